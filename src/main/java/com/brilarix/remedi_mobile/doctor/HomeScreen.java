/*
 * Doctor home screen: it loads the signed-in doctor's saved settings and database record, then
 * routes taps to the calendar, patient search, appointment queue or a QR scan. Each of those tiles
 * opens its screen only once a periodic backup job has been scheduled. The options menu opens a
 * profile dialog, a password change checked locally and on the server, logout, patient
 * registration, and a sync that posts offline-registered patients, edited patients and pending
 * record images through Volley. Scanned QR text is decrypted and split into a Patient held in
 * pExtract, then matched against the local database or the server before a consultation row is
 * created and Diagnostic is opened. Calls made through MyTask report back to onTaskComplete, keyed
 * by the tag passed to execute, so fields such as pExtract, lidd, confirm and the progress dialog
 * p must be set before those replies arrive.
 */
package com.brilarix.remedi_mobile.doctor;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.dev.nscpl_sachin.scanit.BarcodeScan;
import com.dev.nscpl_sachin.scanit.CameraActivity;
import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.databackup.MyJobService;
import com.brilarix.remedi_mobile.databackup.SharedPref;
import com.brilarix.remedi_mobile.databackup.SharedPrefConstant;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.doctor.diagnostic.Optical_Reader_Detail;
import com.brilarix.remedi_mobile.doctor.diagnostic.ProfileDetials;
import com.brilarix.remedi_mobile.doctor.mycalendar.MyCalendar;
import com.brilarix.remedi_mobile.doctor.showAppointments.PatientAppointments;
import com.brilarix.remedi_mobile.httpRequests.HttpRequests;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.DoctorDetails;
import com.brilarix.remedi_mobile.nurse.common.FileOperations;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.nurse.createPatient.RegisterPatient;
import com.brilarix.remedi_mobile.nurse.patientsRecord.Record;
import com.brilarix.remedi_mobile.nurse.searchPatient.SearchPatient;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * With Volley's default delivery, the response listeners here run on the main thread, as does the
 * AsyncTask's onPostExecute. Each getParams override runs later, when Volley builds the request
 * body on its network thread, and it reads the database from there.
 */
public class HomeScreen extends AppCompatActivity implements MyTask.MyTaskCompleteListener, CameraActivity.ScanComplete {
    Context context = this;
    static int j;
    /**
     * Request code for the storage permission prompt. onRequestPermissionsResult treats it as the
     * trigger to schedule the backup job, and takeAutoBackUp passes it in directly. The camera
     * request uses the literal 1 instead.
     */
    public static final int PERMISION_CODE = 25;

    public static final String TAG = HomeScreen.class.getSimpleName();
    LinearLayout calander, adv_src, QRCode, patient_queue;
    Dialog dialog1;
    JobScheduler mJobScheduler;
    /**
     * Loaded from SharedPref in onCreate and set true only after JobScheduler accepts the job.
     * Every home tile checks it before opening its screen, so until the job is scheduled a tap
     * only starts the permission or scheduling step.
     */
    boolean isScheduled;
    SharedPref shredPref;
    MyDatabase databasepro;

    Button cancel_pass, change_pass, patientRecord, extractDb, button_ok;
    EditText old_pass, new_pass, confirm_pass, patient_id;
    String pass, old, newp, confirm, profileImage, gen, spec, num, qua, qualify, maleOrFemale, mobile, usertype, userName, docName, special, uid, specialization, DOCTOR_PHOTO_PATH,
            NURSE_PHOTO_PATH, PATIENT_PHOTO_PATH, DOCTOR_SIGN_PATH, PATIENT_PASTRECORD_PATH, dateOfBirth, domain, domainName, id1;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String MYPREFERENCES_OFFINE = "MyPrefOffline";
    SharedPreferences sharedpreferences, preferencesOffline;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Storage permissions checked by checkpermission. takeAutoBackUp also passes this same array
     * as the permissions argument when it calls onRequestPermissionsResult itself.
     */
    String[] appPermision = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String loginData, lidd, url, url2, url4, conurl, doctorId, registrationstatus, dob, DateOfBirth, age, weight, height,
            name, address, domainId, gender, village, district, state, country, email, firstName, lastName, mobileServer,
            domainServer, consultationurl, loginDetails, OfflineLogin, offline;
    HttpRequests httpRequests = new HttpRequests();
    private ImageLoader imageLoader;
    String head_fname, head_lname, maritalstatus, block, applicationUrl, imagePath;
    AlertDialog.Builder builder;
    /**
     * Kept static so it can be reached without this instance. onCreate shows it for the master
     * data download when the stored version is 0; this class only creates and shows it.
     */
    public static ProgressDialog progDialog;
    SharedPrefConstant sharefPrefConstant;
    String dateformat, profile_patientId, profile_id, primary_localid, patId, serverPath, realid;
    ArrayList<ProfileDetials> pro_list;
    TextView user_name, qualification, user_gender, user_dob, user_mobile_no, user_specialization;
    ImageView image_user, profile;
    String patientId, createdby, createdat, img, realPatId;
    /**
     * p is the scan progress dialog. onScanComplete creates it, and whichever path finishes the
     * scan dismisses it, including the checkPatient, register and search replies in
     * onTaskComplete.
     */
    ProgressDialog p, progressDialog, progressDialog1;
    /**
     * Patient decoded from the latest QR scan. onTaskComplete later inserts it or fills it from
     * the server reply, so it must not be replaced while a checkPatient, register or search reply
     * is pending.
     */
    Patient pExtract;

    boolean last = false;
    String doctor_id;
    /**
     * Local ids whose registration the server refused during the current sync. It is cleared at
     * the start of sendConsultationRecordToServer and listed by displayDialog.
     */
    ArrayList<String> failureRegdList = new ArrayList<>();
    /**
     * Pending past-record images for the current upload. The response listeners index this field
     * by position when they run, so it must still hold the same list until every reply has come
     * back.
     */
    List<Record> imagelist = new ArrayList<>();
    List<Optical_Reader_Detail> image_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG+":"+"on create");
        setContentView(R.layout.activity_homescreen);

        shredPref = new SharedPref(this);
        // Restores whether the backup job was already scheduled in an earlier session, so the
        // tiles work at once without scheduling again.
        isScheduled = shredPref.getSchedulePref("ScheduledPrefTxt", "ScheduledPrefKey");
        Config config = Config.getInstance(this);
        url = config.getProperty("COMMON_OPERATIONS_URL");
        consultationurl = config.getProperty("CONSULTATION_OPERATIONS_URL");

        TextView tv = (TextView) findViewById(R.id.find_txt);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        databasepro = new MyDatabase(this);
        pro_list = new ArrayList<>();
        url2 = config.getProperty("PATIENTS_OPERATION_URL");
        url4 = config.getProperty("REMOTE_CONSULTATION_URL");
        calander = (LinearLayout) findViewById(R.id.lay_cal);
        adv_src = (LinearLayout) findViewById(R.id.lay_search);
        QRCode = (LinearLayout) findViewById(R.id.lay_bar_code);
        patient_queue = (LinearLayout) findViewById(R.id.lay_pat_que);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_home);
        // The title view belongs to the custom action bar layout, so it is looked up by resource
        // name only after setCustomView has inflated it. If it were looked up earlier, the lookup
        // would return null and setText would throw.
        TextView title = (TextView) findViewById(getResources().getIdentifier("title", "id", getPackageName()));
        title.setText(R.string.app_name);

        actionBar.show();
        //getting saved values from shared pref and assigning the values
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        pass = sharedpreferences.getString("pass", null);
        qualify = sharedpreferences.getString("qualify", null);
        maleOrFemale = sharedpreferences.getString("maleOrFemale", null);
        Log.d("gender", maleOrFemale + "");
        // DateOfBirth, from preferences, is what myProfile formats. The similarly named
        // dateOfBirth is filled from the database further down.
        DateOfBirth = sharedpreferences.getString("DateOfBirth", null);
        specialization = sharedpreferences.getString("specialization", null);
        // domain and domainName both come from the domainName key. domain is compared with a
        // scanned QR domain and sent with registrations, while domainName is sent with QR
        // searches.
        domain = sharedpreferences.getString("domainName", null);
        mobile = sharedpreferences.getString("mobile", null);
        usertype = sharedpreferences.getString("usertype", null);
        userName = sharedpreferences.getString("userName", null);
        docName = sharedpreferences.getString("name", null);
        Log.d("usernamehomescreen", userName + "");
        DOCTOR_PHOTO_PATH = sharedpreferences.getString("DOCTOR_PHOTO_PATH", null);
        profileImage = sharedpreferences.getString("profileImage", null);
        Log.d("profile", profileImage + "");
        loginData = sharedpreferences.getString("loginTime", null);
        NURSE_PHOTO_PATH = sharedpreferences.getString("NURSE_PHOTO_PATH", null);
        PATIENT_PHOTO_PATH = sharedpreferences.getString("PATIENT_PHOTO_PATH", null);
        DOCTOR_SIGN_PATH = sharedpreferences.getString("DOCTOR_SIGN_PATH", null);
        PATIENT_PASTRECORD_PATH = sharedpreferences.getString("PATIENT_PASTRECORD_PATH", null);
        doctorId = sharedpreferences.getString("doctorId", null);
        domainName = sharedpreferences.getString("domainName", null);
        dateformat = sharedpreferences.getString("dateformat", null);
        domainId = sharedpreferences.getString("domainId", null);
        Log.d("domain Name", domain + "");

        // Device id, device user and user type are copied into MyApplication only when it has no
        // device id yet, so values already set in the process are kept. Every Volley request in
        // this class sends thisDeviceId and thisDeviceUsername.
        if (MyApplication.thisDeviceId == null) {
            //these values are kept in static fields of MyApplication
            MyApplication.thisDeviceId = sharedpreferences.getString("deviceid", null);
            MyApplication.thisDeviceUsername = sharedpreferences.getString("deviceuser", null);
            MyApplication.usertype = sharedpreferences.getString("usertype", null);
        }
        //checking if version is zero show downloading master data
        databasepro.open();
        databasepro.versionCheck(domainId);
        String versionNo = databasepro.getVersionNo(domainId);
        Log.d("version no nurse", versionNo + "");
        try {
            // A null or non-numeric version makes parseInt throw, and the catch skips the dialog.
            // Only the exact value 0 shows it, and setCancelable(false) stops back presses and
            // outside touches from closing it.
            if (Integer.parseInt(versionNo) == 0) {
                progDialog = new ProgressDialog(this);
                progDialog.setTitle("Please wait");
                progDialog.setMessage("Downloading the master data ");
                progDialog.show();

                progDialog.setCancelable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Offline preferences are read only when there is no active network, so OfflineLogin,
        // loginDetails and offline stay null when the screen opens online.
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.d("Online", "Online");
        } else {
            preferencesOffline = getSharedPreferences(MYPREFERENCES_OFFINE, Context.MODE_PRIVATE);
            Log.d("user", userName + "");
            OfflineLogin = preferencesOffline.getString("OfflineLogin", null);
            loginDetails = preferencesOffline.getString("loginDetail", null);
            offline = preferencesOffline.getString("offline", null);
        }
        try {
            databasepro.open();

            // userName is replaced by the logged-in user from the database, and the profile fields
            // below override the preference values. If any step throws, the catch leaves every
            // field already assigned as it is, so profileImage can keep its preference value.
            userName = databasepro.checkIfsm1_isLoggedin();
            DoctorDetails doctorDetails = databasepro.queryDoctorDetails(userName);
            dateOfBirth = doctorDetails.getDob();
            num = doctorDetails.getMobile();
            gen = doctorDetails.getGender();
            qua = doctorDetails.getQualification();
            spec = doctorDetails.getSpecialization();
            profileImage = doctorDetails.getProfile();
            Log.d("pro", profileImage + "");
            Log.d("userOffline", userName + dateOfBirth + num + gen + qua + spec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        calander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":"+"calender clickd");
                // takeAutoBackUp runs on every tap, and the calendar opens only once isScheduled
                // is true. A tap that triggers the storage prompt therefore does nothing more, and
                // the user must tap again after granting. The other three tiles follow the same
                // rule.
                takeAutoBackUp();
                if (isScheduled) {
                    Intent myCalander = new Intent(HomeScreen.this, MyCalendar.class);
                    startActivity(myCalander);
                }

            }
        });
        adv_src.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":"+"adv_src clickd");
                takeAutoBackUp();
                if (isScheduled) {
                    Intent search = new Intent(HomeScreen.this, SearchPatient.class);
                    search.putExtra("source", "doctorscreen");
                    startActivity(search);
                }
            }
        });
        patient_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":"+"patient_queue clickd");
                takeAutoBackUp();
                if (isScheduled) {
                    Intent queue = new Intent(HomeScreen.this, PatientAppointments.class);
                    startActivity(queue);
                }
            }
        });
        QRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":"+"QrCode clickd");
                takeAutoBackUp();
                if (isScheduled) {
                    // counter gates onScanComplete. Zeroing it here lets the first result of this
                    // scan through, while further results from the same scan are ignored.
                    counter = 0;


                    scanQr();
                }
            }
        });

    }

    /**
     * Camera permission uses request code 1. When it is missing, the scan starts from
     * onRequestPermissionsResult after the user grants it; otherwise it starts at once. The
     * decoded text is handled in onScanComplete, the CameraActivity.ScanComplete callback.
     */
    public void scanQr() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            BarcodeScan.initiateScan(this);
        }
    }

    //  calling initiate scan from request code of on request permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from scanQr. PERMISION_CODE comes either from the real storage prompt or
        // from takeAutoBackUp, which calls this method directly with a granted result.
        switch (requestCode) {
            case 1:
                if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("initiating", " scan");
                    BarcodeScan.initiateScan(HomeScreen.this);
                } else {

                    // A denied or cancelled camera request gives an empty or denied result. Only a
                    // toast follows, and the next QR tap asks for the permission again.
                    Toast.makeText(this, R.string.camera_permission, Toast.LENGTH_SHORT).show();

                }
                break;
            case PERMISION_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This toast also shows each time takeAutoBackUp calls in directly, because
                    // that call always passes a granted result.
                    Toast.makeText(
                            HomeScreen.this,
                            "Permission granted now you can read the storage",
                            Toast.LENGTH_LONG).show();

                    // The job is built only while the flag is false. JobScheduler replaces any
                    // existing job with the same id, so job id 1 always refers to the one backup
                    // job run by MyJobService.
                    if (!isScheduled) {
                        mJobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                        ComponentName componentName = new ComponentName(getPackageName(), MyJobService.class.getName());
                        JobInfo.Builder builder = new JobInfo.Builder(1, componentName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // 900000 ms is 15 minutes, the shortest period JobScheduler allows.
                            // The two-argument form with a flex value exists only from Android N
                            // on, so older versions get the plain period.
                            builder.setPeriodic(900000L, 5000L);
                        } else {
                            builder.setPeriodic(900000L);
                        }
                        // Retries after a failed run start from a 10-minute backoff. The policy
                        // argument 0 is JobInfo.BACKOFF_POLICY_LINEAR, so the delay grows by 10
                        // minutes per failure: 10, 20, 30 minutes.
                        builder.setBackoffCriteria(TimeUnit.MINUTES.toMillis(10), 0);
                        // A persisted job survives reboots; the platform accepts it only when the
                        // app holds RECEIVE_BOOT_COMPLETED.
                        builder.setPersisted(true);
                        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        builder.setRequiresDeviceIdle(false);
                        builder.setRequiresCharging(false);
                        // The flag is saved only on RESULT_SUCCESS. A refused schedule leaves
                        // isScheduled false, so the tiles stay closed and the next tap tries
                        // again.
                        if (mJobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS) {
                            Log.d(TAG, "Job scheduled!");
                            isScheduled = true;
                               shredPref.scheduledPref("ScheduledPrefTxt", "ScheduledPrefKey", isScheduled);


                        } else {
                            Log.d(TAG, "Job not scheduled");
                        }

                    }

                }
                break;

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.back_button, menu);
        // Makes the register, profile, change password and sync items visible. The logout item is
        // handled in onOptionsItemSelected, but its visibility comes from the menu resource.
        MenuItem item6=menu.findItem(R.id.regd_patient);
        item6.setVisible(true);
        menu.findItem(R.id.profile).setVisible(true);
        menu.findItem(R.id.change_password).setVisible(true);
        menu.findItem(R.id.sync_data).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.profile:
                myProfile();
                return true;
            case R.id.logout:
                logOut();
                return true;
            case R.id.change_password:
                changePassword();
                return true;
            case R.id.sync_data:
                try {
                    // Registrations and edits are queued first and the image uploads right after,
                    // without waiting for any reply. Each upload therefore sends whatever real
                    // patient id checkRealId returns at the moment it is queued.
                    sendConsultationRecordToServer();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This still runs when sendConsultationRecordToServer throws a JSONException,
                // because that catch only logs.
                uploadMedicalImages();
                return true;
            case R.id.regd_patient:
                // Passes the same doctorscreen source tag used by the search tile and by every
                // consultation started from this screen.
                Intent i=new Intent(this,RegisterPatient.class);
                i.putExtra("source","doctorscreen");
                startActivity(i);

               return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the MyApplication
        // listener is set again each time the screen returns to the front.
        MyApplication.getInstance().setListener();

    }

    /**
     * Logout needs a network. Online, it posts logoutservices through MyTask with the tag logout,
     * and local cleanup waits for a success status in onTaskComplete. Offline, it only shows a
     * toast and nothing is cleared.
     */
    public void logOut() {

        try {


            final ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();


            if (networkInfo != null && networkInfo.isConnected()) {
                progressDialog1 = ProgressDialog.show(this, "Please Wait", "Logging out");
                progressDialog1.setCancelable(true);
                String loginTime = "";


                String params = null;
                try {
                    // URLEncoder turns spaces into + and escapes & and =, so a user name
                    // containing them cannot break the form body. A null userName makes encode
                    // throw a NullPointerException, which the outer catch only logs. The login
                    // time is sent as an empty string.
                    params = "action=" + URLEncoder.encode("logoutservices", "UTF-8") +
                            "&username=" + URLEncoder.encode(userName, "UTF-8") +


                            "&logintime=" + URLEncoder.encode(loginTime, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d("paramet", "hiii  " + params);
                MyTask task = new MyTask(this);

                task.execute(url, params, "logout");
            } else {
                Toast.makeText(this, R.string.cannot_logout_internet_problewm, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //my profile method for doctor
    public void myProfile() {
        // Builds a fresh dialog on each call and points the profile view fields at it. The name
        // comes from the name preference; qualification, gender and mobile come from the database
        // fields set in onCreate.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_profile);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        user_name = (TextView) dialog.findViewById(R.id.user_name);
        qualification = (TextView) dialog.findViewById(R.id.qualification);
        user_gender = (TextView) dialog.findViewById(R.id.user_gender);
        user_dob = (TextView) dialog.findViewById(R.id.user_dob);
        user_specialization = (TextView) dialog.findViewById(R.id.user_specialization);
        user_mobile_no = (TextView) dialog.findViewById(R.id.user_mobile_no);
        button_ok = (Button) dialog.findViewById(R.id.button_ok);
        image_user = (ImageView) dialog.findViewById(R.id.image_user);
        try {
            user_name.setText(docName);
            qualification.setText(qua);
            user_gender.setText(gen);
            // A value such as 05/03/1990 parses as day 5, month 3, and Utilss.getDateinDateformat
            // then renders it in the saved dateformat. If parsing fails, convertedDate stays empty
            // and the view shows only the leading comma.
            if (DateOfBirth != null) {
                Log.d("dob=", "" + DateOfBirth);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy"); //your format
                String convertedDate = "";

                try {
                    Date date = sdf.parse(DateOfBirth);

                    //convert the date to the saved date format
                    convertedDate = Utilss.getDateinDateformat(date, getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString("dateformat", null));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.d("converted dob=", "" + convertedDate);
                user_dob.setText(", " + convertedDate);
            }
            user_mobile_no.setText("Mob:" + num);
            databasepro.open();
            // spec holds the stored specialization value, and getSpecialization maps it to the
            // text shown.
            special = databasepro.getSpecialization(spec);
            Log.d("special", spec + "");
            user_specialization.setText(special);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.d("picccc", " ==" + profileImage);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            // inSampleSize 2 decodes the placeholder at half width and half height, a quarter of
            // the pixels. inJustDecodeBounds is false again before any decode, so the real pixels
            // are loaded.
            int scaleFactor = 2;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inJustDecodeBounds = false;
            // A saved profile path takes precedence. Otherwise both gender branches show the same
            // user_profile placeholder. A null gen makes equalsIgnoreCase throw, which falls
            // through to the catch below.
            if (profileImage != null && !profileImage.equals("")) {
                Log.d("cming in ", " No gender");
                Bitmap myBitmap = FileOperations.loadImageFromStorage(profileImage);
                Log.d("bitmap==", " " + myBitmap);
                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), myBitmap);
                imageDrawable.setCircular(true);
                image_user.setImageDrawable(imageDrawable);

            } else if (gen.equalsIgnoreCase("male")) {
                Bitmap myBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.user_profile, bmOptions);
                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), myBitmap);
                imageDrawable.setCircular(true);

                image_user.setImageDrawable(imageDrawable);

            } else {
                Bitmap myBitmap = BitmapFactory.decodeResource((this).getResources(), R.drawable.user_profile, bmOptions);
                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), myBitmap);
                imageDrawable.setCircular(true);
                image_user.setImageDrawable(imageDrawable);
            }

        } catch (Exception e) {
            // The fallback decodes the same placeholder at full size. If gen is still null this
            // throws again, and the inner catch leaves image_user unchanged.
            try {

                if (gen.equalsIgnoreCase("female")) {
                    Bitmap myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_profile);
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), myBitmap);
                    imageDrawable.setCircular(true);
                    image_user.setImageDrawable(imageDrawable);
                } else {
                    Bitmap myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_profile);
                    RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), myBitmap);
                    imageDrawable.setCircular(true);
                    image_user.setImageDrawable(imageDrawable);

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    //this method shows changepassword dialog
    public void changePassword() {
        // The dialog opens only when online. The offline branch inside the change button therefore
        // runs only if the connection drops while the dialog is open.
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            dialog1 = new Dialog(this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.change_password);
            dialog1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            old_pass = (EditText) dialog1.findViewById(R.id.old_pass);
            new_pass = (EditText) dialog1.findViewById(R.id.new_pass);
            confirm_pass = (EditText) dialog1.findViewById(R.id.confirm_pass);
            cancel_pass = (Button) dialog1.findViewById(R.id.cancel_pass);
            change_pass = (Button) dialog1.findViewById(R.id.button_password);
            cancel_pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            change_pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.isConnected()) {
                        String oldPassword = old_pass.getText().toString();
                        String newPassword = new_pass.getText().toString();
                        String confirmPassword = confirm_pass.getText().toString();

                        // Each entry is hashed with the SECRET_KEY config value appended before
                        // any comparison, so the pass value read from preferences must already be
                        // in that hashed form.
                        old = Utilss.hashCal(oldPassword + Config.getInstance(HomeScreen.this).getProperty("SECRET_KEY"));
                        newp = Utilss.hashCal(newPassword + Config.getInstance(HomeScreen.this).getProperty("SECRET_KEY"));
                        confirm = Utilss.hashCal(confirmPassword + Config.getInstance(HomeScreen.this).getProperty("SECRET_KEY"));

                        // Checks run in this order: all fields filled, old differs from new, old
                        // matches the saved hash, new equals confirm, then length. The length test
                        // is on the raw confirm text and needs more than 5 characters, so abc12 is
                        // rejected and abc123 passes. Equal inputs give equal hashes, which is how
                        // old and new are caught as the same.
                        if (!(old.equals("")) && !(newp.equals("")) && !(confirm.equals("")) && !(oldPassword.equals("")) && !(newPassword.equals("")) && !(confirmPassword.equals(""))) {
                            if (old.equals(newp)) {
                                Toast.makeText(HomeScreen.this, R.string.old_new_passwords_same, Toast.LENGTH_LONG).show();
                            } else {
                                if (pass.equals(old)) {
                                    if (newp.equals(confirm)) {
                                        if (confirmPassword.length() > 5) {
                                            Log.d("usertype", usertype);
                                            // This only sends the request. Updating the local
                                            // password and dismissing the dialog wait for a
                                            // success status in the changepassword branch of
                                            // onTaskComplete, which reads confirm from the field
                                            // set here.
                                            sendChangePassword();
                                        } else {
                                            Toast.makeText(HomeScreen.this, R.string.passowrd_sixcharachters_long, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(HomeScreen.this, R.string.new_pwd_not_matching, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(HomeScreen.this, R.string.incorrect_ld_password, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Toast.makeText(HomeScreen.this, R.string.enter_empty_fields, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //when there is no internet then compare entered password with the saved password and if it is same then set changed password into the database with out checking it on server
                        String oldpass = old_pass.getText().toString();
                        String newpass = new_pass.getText().toString();
                        String confirmpass = confirm_pass.getText().toString();

                        old = Utilss.hashCal(oldpass + Config.getInstance(HomeScreen.this).getProperty("SECRET_KEY"));
                        newp = Utilss.hashCal(newpass + Config.getInstance(HomeScreen.this).getProperty("SECRET_KEY"));
                        confirm = Utilss.hashCal(confirmpass + Config.getInstance(HomeScreen.this).getProperty("SECRET_KEY"));
                        if (!old.equals("") && !oldpass.equals("")) {
                            if (!newp.equals("") && !newpass.equals("")) {
                                if (!confirm.equals("") && !confirmpass.equals("")) {
                                    //checking if password is same
                                    databasepro.open();
                                    // Offline, the hashed old password is checked against the
                                    // database with searchPassword, not against the preference
                                    // value used online.
                                    boolean isPasswordSame = databasepro.searchPassword(old);
                                    Log.d("changedPasswordOffine", isPasswordSame + "");
                                    if (isPasswordSame) {
                                        if (newp.equals(confirm)) {
                                            if (confirmpass.length() > 5) {

                                                //update password in database at userName row
                                                databasepro.open();
                                                // Stores the hashed confirm value for userName
                                                // locally; no request is sent to the server.
                                                databasepro.updatePassword(userName, confirm);
                                                Toast.makeText(HomeScreen.this, R.string.password_changed, Toast.LENGTH_LONG).show();
                                                dialog1.dismiss();
                                            } else {
                                                Toast.makeText(HomeScreen.this, R.string.passowrd_sixcharachters_long, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(HomeScreen.this, R.string.new_pwd_not_matching, Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        Toast.makeText(HomeScreen.this, R.string.incorrect_ld_password, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(HomeScreen.this, R.string.enter_confirmed_passwords, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(HomeScreen.this, R.string.enter_new_passwords, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(HomeScreen.this, R.string.enter_old_pwd, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            dialog1.show();
        } else {
            Toast.makeText(this, R.string.cannot_logout_internet_problewm, Toast.LENGTH_LONG).show();

        }
    }

    //this method sends the new password to the server to change the password on the server
    public void sendChangePassword() {
        String params = null;
        try {
            // newpassword carries the hash held in confirm, not the typed text.
            params = "action=" + URLEncoder.encode("changepassword", "UTF-8") +
                    "&usertype=" + URLEncoder.encode(usertype, "UTF-8") +
                    "&domain=" + URLEncoder.encode(domain, "UTF-8") +
                    "&username=" + URLEncoder.encode(userName, "UTF-8") +
                    "&newpassword=" + URLEncoder.encode(confirm, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyTask task = new MyTask(this);
        task.execute(url, params, "changepassword");

    }

    //this method sends offline registered patients and updated patients to the server
    public void sendConsultationRecordToServer() throws JSONException {
        // Clearing first means the failure dialog for this sync lists only the ids refused in this
        // run.
        failureRegdList.clear();
        databasepro.open();
        ArrayList localIdList = new ArrayList<>();
        ArrayList updatedList = new ArrayList<>();
        // The list from checkRealIdList is sent as registrations, and the list from
        // checkUpdatedList as updates.
        updatedList = databasepro.checkUpdatedList();
        localIdList = databasepro.checkRealIdList();
        Log.d("local_id_list", "localIdList.size" + localIdList.size());
        Log.d("local_id_list", "updatedList.size" + updatedList.size());
        sendOfflineRegdToServer(localIdList, updatedList);

    }

    //this method registers an offline patient on the server and stores the returned ids
    public void response(String ids) {
        // Each call queues one POST to url2. Volley builds the body later, so the patient row is
        // read when the request is sent, and read again on each retry.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("local_id_list", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            registrationstatus = jsonObject.getString("status");
                            // On success, the server's patient id and domain-wise id are stored
                            // against the local_id echoed in the reply, not against ids.
                            if (registrationstatus.equals("success")) {
                                String patientId = jsonObject.getString("patientid");
                                String localid_from_server = jsonObject.getString("local_id");
                                String did_server = jsonObject.getString("domainwiseid");
                                Log.d("local id from server===", "" + ids);
                                databasepro.insert_PatientId_fromServer(localid_from_server, patientId, did_server);
                            } else {
                                try {
                                    String msg = jsonObject.getString("msg");
                                    // On this exact server message, the session ends at once:
                                    // logout is recorded, the session preferences are cleared, and
                                    // LoginScreen opens with CLEAR_TOP and SINGLE_TOP before this
                                    // activity finishes.
                                    if (msg.equals("device id or user name is mismatched")) {

                                        databasepro.open();
                                        databasepro.updatelogoutdetail(userName);
                                        databasepro.close();
                                        Log.d("loggin out", " from options");
                                        SharedPreferences sharedPreferences;

                                        // Nurses keep their session in userSession and doctors in
                                        // MyPrefs, so the file cleared depends on
                                        // MyApplication.usertype.
                                        if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                                            sharedPreferences = getSharedPreferences("userSession", Context.MODE_PRIVATE);
                                        } else {
                                            sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

                                        }
                                        SharedPreferences.Editor editor = sharedPreferences.edit();

                                        editor.clear();
                                        editor.commit();
                                        Intent i = new Intent(HomeScreen.this, LoginScreen.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(i);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Any non-success reply, including the forced-logout case, adds
                                // ids to the failures. Only the first failure in a sync opens the
                                // dialog. It is built 1.5 s later and reads the list then, so
                                // failures that arrive within that window appear in the same
                                // dialog.
                                registrationstatus = "Failed";
                                failureRegdList.add(ids);
                                if (failureRegdList.size() == 1) {
                                    displayDialog();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A network error or timeout shows a toast but does not add the id to
                        // failureRegdList.
                        Toast.makeText(HomeScreen.this, error.toString(), Toast.LENGTH_LONG).show();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Every field reads element 0, so ids must match at least one patient row; an
                // empty list throws IndexOutOfBoundsException when Volley builds the body.
                List<Patient> patientRegistrationDetail = databasepro.querypatient(ids);
                Map<String, String> params = new HashMap<>();
                params.put("action", "register");
                params.put("domain", domain);
                Log.d("domaubn==", " " + domain);
                Log.d("domaubnName==", " " + domain);
                params.put("username", patientRegistrationDetail.get(0).getPrimary_nurse());
                params.put("local_id", patientRegistrationDetail.get(0).getPrimary_localid());
                Log.d("local pid ", ":" + patientRegistrationDetail.get(0).getPrimary_localid());
                params.put("address", patientRegistrationDetail.get(0).getAddress());
                Log.d("address ", ":" + patientRegistrationDetail.get(0).getAddress());
                params.put("age", patientRegistrationDetail.get(0).getAge());
                Log.d("age ", ":" + patientRegistrationDetail.get(0).getAge());

                // A location still holding its placeholder, meaning any text that contains Select
                // followed by a space, is sent as an empty string. Otherwise the stored name is
                // converted to its id with the matching getID lookup. Block, country, district,
                // state and village all follow this rule.
                if (patientRegistrationDetail.get(0).getBlock() != null && !patientRegistrationDetail.get(0).getBlock().contains("Select ")) {
                    databasepro.open();
                    String idOfBluck = databasepro.getIDlblock(patientRegistrationDetail.get(0).getBlock());
                    params.put("block", idOfBluck);

                } else {
                    params.put("block", "");
                }

                Log.d("block ", ":" + patientRegistrationDetail.get(0).getBlock());
                if (patientRegistrationDetail.get(0).getCountry() != null && !patientRegistrationDetail.get(0).getCountry().contains("Select ")) {
                    databasepro.open();
                    String idOfCountry = databasepro.getIDCountry(patientRegistrationDetail.get(0).getCountry());
                    params.put("country", idOfCountry);
                } else {
                    params.put("country", "");
                }

                Log.d("cntery ", ":" + patientRegistrationDetail.get(0).getCountry());
                if (patientRegistrationDetail.get(0).getDistrict() != null && !patientRegistrationDetail.get(0).getDistrict().contains("Select ")) {
                    databasepro.open();
                    String idOfDistrict = databasepro.getIDDistrict(patientRegistrationDetail.get(0).getDistrict());
                    params.put("district", idOfDistrict);

                } else {
                    params.put("district", "");
                }
                Log.d("district ", ":" + patientRegistrationDetail.get(0).getDistrict());
                params.put("dob", patientRegistrationDetail.get(0).getDob());
                Log.d("dob ", ":" + patientRegistrationDetail.get(0).getDob());
                params.put("email", patientRegistrationDetail.get(0).getEmail());
                Log.d("email ", ":" + patientRegistrationDetail.get(0).getEmail());
                params.put("firstname", patientRegistrationDetail.get(0).getFname());
                Log.d("fname ", ":" + patientRegistrationDetail.get(0).getFname());
                params.put("lastname", patientRegistrationDetail.get(0).getLname());
                Log.d("lname ", ":" + patientRegistrationDetail.get(0).getLname());
                params.put("gender", patientRegistrationDetail.get(0).getGender());
                Log.d("gender ", ":" + patientRegistrationDetail.get(0).getGender());
                params.put("height", patientRegistrationDetail.get(0).getHeight());
                Log.d("height ", ":" + patientRegistrationDetail.get(0).getHeight());
                params.put("marital", patientRegistrationDetail.get(0).getMarystat());
                Log.d("marital ", ":" + patientRegistrationDetail.get(0).getMarystat());
                params.put("mobile", patientRegistrationDetail.get(0).getMobile());
                Log.d("mobile ", ":" + patientRegistrationDetail.get(0).getMobile());
                // BitmapFactory rounds inSampleSize 6 down to 4. A 4000x3000 photo therefore
                // decodes to 1000x750 before it is scaled to 400x300 and compressed as JPEG at
                // quality 100. An unreadable file decodes to null, and profilePic is left out.
                if (patientRegistrationDetail.get(0).getPimage() != null && !patientRegistrationDetail.get(0).getPimage().equals("")) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inSampleSize = 6;
                    Log.d("imagePathRes", "" + patientRegistrationDetail.get(0).getPimage());
                    Bitmap bms = BitmapFactory.decodeFile(patientRegistrationDetail.get(0).getPimage(), option); //reading the path
                    Log.d("ppic ", ":" + bms);
                    if (bms != null) {
                        Bitmap.createScaledBitmap(bms, 400, 300, true).compress(Bitmap.CompressFormat.JPEG, 100, stream); // image object
                        byte[] byte_arr = stream.toByteArray();
                        // Base64.DEFAULT inserts a line break every 76 characters, and the result
                        // is sent behind a data URI prefix.
                        String encodedImage = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                        Log.d("image in base64==  ", ": " + encodedImage);
                        params.put("profilePic", "data:image/png;base64," + encodedImage);
                    }

                }

                if (patientRegistrationDetail.get(0).getState() != null && !patientRegistrationDetail.get(0).getState().contains("Select ")) {
                    databasepro.open();
                    String idOfstate = databasepro.getIDState(patientRegistrationDetail.get(0).getState());
                    params.put("state", idOfstate);

                } else {
                    params.put("state", "");
                }
                Log.d("state ", ":" + patientRegistrationDetail.get(0).getState());

                if (patientRegistrationDetail.get(0).getVillage() != null && !patientRegistrationDetail.get(0).getVillage().contains("Select ")) {
                    databasepro.open();
                    String idOfvillege = databasepro.getIDVillage(patientRegistrationDetail.get(0).getVillage());
                    params.put("village", idOfvillege);

                } else {
                    params.put("village", "");
                }
                Log.d("village ", ":" + patientRegistrationDetail.get(0).getVillage());

                params.put("weight", patientRegistrationDetail.get(0).getWeight());
                Log.d("weight ", ":" + patientRegistrationDetail.get(0).getWeight());
                // These are the values onCreate copied into MyApplication.
                params.put("deviceid", MyApplication.thisDeviceId);
                params.put("deviceusername", MyApplication.thisDeviceUsername);
                params.put("fingerPrintTemplate", patientRegistrationDetail.get(0).getFingerPrintTemplate());
                databasepro.queryPatientRecord(ids);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the form-encoded type of the body that Volley builds from getParams.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        RequestQueue requestQueue = Utilss.requestQueue(this);
        postRequest.shouldRetryServerErrors();
        // Timeout 120000 ms, 2 retries, backoff multiplier 1.0. On each retry Volley adds timeout
        // times multiplier to the timeout, so the three attempts wait 120 s, 240 s and 480 s.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(120 * 1000, 2, 1.0f);
        postRequest.setRetryPolicy(policy);

        requestQueue.add(postRequest);


    }  // if offline patient sync failure then creating dialog failure
    /**
     * Posts to the main thread and waits 1500 ms before building the dialog, so the message shows
     * failureRegdList as it is at that moment. Back presses and outside touches are disabled, so
     * only the close button dismisses it.
     */
    public void displayDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This Handler binds to the main looper because it is created inside the
                // runOnUiThread runnable.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        builder = new AlertDialog.Builder(HomeScreen.this);
                        builder.setTitle(R.string.Registration_falied);
                        builder.setMessage(getString(R.string.Registration_falied_localid) + failureRegdList);
                        builder.setPositiveButton("close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setCancelable(false);
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();
                    }
                }, 1500);


            }
        });
    }

    //sending offline patients saved in database without sync data to server this method is called from sendConsultationRecordToServer()
    public void sendOfflineRegdToServer(ArrayList<String> localid_list, ArrayList<String> updatedList) {

        // Each registration and update request goes to the app's one RequestQueue. They run side
        // by side, and their answers can come back in any order.
        for (int i = 0; i < localid_list.size(); i++) {
            response(localid_list.get(i));
        }
        // Updates are queued right after the registrations, without waiting for any registration
        // reply.
        last = true;
        if (last) {
            sendUpdatedPatient(updatedList);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replies are delivered later on the main thread, so failures that arrive
                    // after this check open the dialog from response() instead.
                    if (failureRegdList.size() > 0) {
                        displayDialog();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 1500);

                }
            });
        }
    }

    //sending updated patient to server
    public void sendUpdatedPatient(ArrayList<String> updatedList) {
        for (int j = 0; j < updatedList.size(); j++) {
            Log.d("lid of patient=", " " + updatedList.get(j));
            sendUpdatedPatientToServer(updatedList.get(j));
        }
    }

    /**
     * Posts an update for one edited patient to url2. On success, insertUpdated is called with the
     * server patient id taken from the reply; failures are only logged.
     */
    public void sendUpdatedPatientToServer(final String localid) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, url2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String sucessStatus;
                        try {
                            Log.d("response of update", response);
                            JSONObject jsonObject = new JSONObject(response);
                            sucessStatus = jsonObject.getString("status");
                            if (sucessStatus.equals("success")) {
                                String patid = jsonObject.getString("patientid");
                                databasepro.insertUpdated(patid);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error in Volley", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                List<Patient> patientRegistrationDetail = databasepro.querypatient(localid);
                params.put("action", "update");
                // Unlike registration, the domain comes from the patient row, and location fields
                // are sent as stored names, without the getID lookups or the placeholder check.
                params.put("domain", patientRegistrationDetail.get(0).getDomain());
                Log.d("here i come", "yooo");
                // Sent under the doctor's userName, not the patient's primary nurse that
                // registration uses.
                params.put("username", userName);
                params.put("patientid", patientRegistrationDetail.get(0).getPid());
                params.put("firstname", patientRegistrationDetail.get(0).getFname());
                params.put("lastname", patientRegistrationDetail.get(0).getLname());
                params.put("gender", patientRegistrationDetail.get(0).getGender());
                params.put("age", patientRegistrationDetail.get(0).getAge());
                params.put("marital", patientRegistrationDetail.get(0).getMarystat());
                params.put("height", patientRegistrationDetail.get(0).getHeight());
                params.put("weight", patientRegistrationDetail.get(0).getWeight());
                params.put("mobile", patientRegistrationDetail.get(0).getMobile());
                params.put("email", patientRegistrationDetail.get(0).getEmail());
                params.put("uid", patientRegistrationDetail.get(0).getUid());
                params.put("dob", patientRegistrationDetail.get(0).getDob());
                params.put("country", patientRegistrationDetail.get(0).getCountry());
                params.put("state", patientRegistrationDetail.get(0).getState());
                params.put("district", patientRegistrationDetail.get(0).getDistrict());
                params.put("block", patientRegistrationDetail.get(0).getBlock());
                params.put("village", patientRegistrationDetail.get(0).getVillage());
                params.put("deviceid", MyApplication.thisDeviceId);
                params.put("deviceusername", MyApplication.thisDeviceUsername);
                params.put("fingerPrintTemplate", patientRegistrationDetail.get(0).getFingerPrintTemplate());

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each dimension before the image is scaled to 620x480. If
                // the path is null or cannot be decoded, decodeFile returns null,
                // createScaledBitmap throws, and the catch returns the params without profilePic.
                options.inSampleSize = 2;
                try {
                    Bitmap bms = BitmapFactory.decodeFile(patientRegistrationDetail.get(0).getPimage(), options); //reading the path
                    Bitmap.createScaledBitmap(bms, 620, 480, true).compress(Bitmap.CompressFormat.JPEG, 100, stream); // image object
                    byte[] byte_arr = stream.toByteArray();
                    Log.d("ppic ", ":" + bms);
                    if (bms != null) {

                        String encodedImage = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                        params.put("profilePic", "data:image/png;base64," + encodedImage);

                    }
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                    return params;

                }

            }


        };
        RequestQueue requestQueue = Utilss.requestQueue(this);
        Log.d("request sent for==", " update");
        requestQueue.add(postRequest);
    }

    //uploads the pending past record images to the server
    public void uploadMedicalImages() {


        try {
            databasepro.open();
            imagelist = new ArrayList();
            // The field now holds this call's records, and the listeners below index it by
            // position.
            imagelist = databasepro.queryRecordforSend();
            Log.d("local_id_list", " imagelist:" + imagelist.size());

            for (int l = 0; l < imagelist.size(); l++) {
                Log.d("local_id_list", "  l==: " + l);
                // position is copied into a final variable so that each listener and getParams use
                // their own record.
                final int position = l;
                // The server patient id is looked up now, when the request is queued. The image
                // type id, by contrast, is looked up in getParams when the body is built.
                final String realPatId = databasepro.checkRealId(imagelist.get(l).getPid());
                Log.d("patient id in home", "" + realPatId);
                Log.d("image id in home", "" + imagelist.size());
                Log.d("image id in home", "" + imagelist.get(l).getPath());

                StringRequest postRequest = new StringRequest(Request.Method.POST, url2,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("local_id_list", " response==: " + response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // trim allows spaces around the status, and the comparison
                                    // ignores case, unlike the exact success match used for
                                    // registrations.
                                    String status = jsonObject.getString("status").trim();
                                    if (status.equalsIgnoreCase("success")) {
                                        Log.d("updating image of pid=", " " + imagelist.get(position).getPid());
                                        // A record is marked sent only on a success status,
                                        // matched by patient id and file path. Errors only show a
                                        // toast and mark nothing.
                                        databasepro.updatePatientPastRecord(imagelist.get(position).getPid(), imagelist.get(position).getPath());
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(HomeScreen.this, error.toString(), Toast.LENGTH_LONG).show();


                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("action", "pastrecord");
                        params.put("username", userName);
                        params.put("patientId", realPatId);
                        Log.d("before type arraylist=", imagelist + "");
                        params.put("actualtime", imagelist.get(position).getTimstamp());
                        Log.d("before type id in sent", imagelist.get(position).getType() + "");
                        String typeID = databasepro.queryImageId(imagelist.get(position).getType());
                        Log.d(" type id in sent", position + "  " + typeID);
                        params.put("imagetype", typeID);
                        Log.d("after type id in sent", position + "  " + imagelist.get(position).getType() + "");
                        params.put("deviceid", MyApplication.thisDeviceId);
                        params.put("deviceusername", MyApplication.thisDeviceUsername);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        BitmapFactory.Options option = new BitmapFactory.Options();
                        // BitmapFactory rounds inSampleSize 6 down to 4, so the image decodes at a
                        // quarter of each dimension. It is then stretched to 1080x1024 whatever
                        // its aspect ratio.
                        option.inSampleSize = 6;

                        Bitmap bms = BitmapFactory.decodeFile(imagelist.get(position).getPath(), option); //reading the path
                        bms = Bitmap.createScaledBitmap(bms, 1080, 1024, true); // image object
                        bms.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byte_arr = stream.toByteArray();
                        String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                        Log.d("image id in sent", imagelist.get(position).getPath() + "");

                        params.put("record", "data:image/png;base64," + image_str);

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        return headers;
                    }
                };


                RequestQueue requestQueue = Utilss.requestQueue(this);
                requestQueue.add(postRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //uploads the rapid reader test results and images of a consultation to the server
    public void uploadOpticalImages(String nxturl, String newConsultationId) {
        try {
            databasepro.open();
            ArrayList imagelist = new ArrayList();
            // Records come from checkOpticalTable(nxturl), and newConsultationId is sent as the
            // consultation id for every one of them.
            final List<Optical_Reader_Detail> image_list = databasepro.checkOpticalTable(nxturl);
            Log.d("Optical cid list", imagelist.size() + "");
            for (int i = 0; i < image_list.size(); i++) {
                final int position = i;
                final String realid = databasepro.checkRealId(image_list.get(position).getPid());
                Log.d("Optical patient", image_list.get(position).getPid() + "");
                Log.d("Optical image size", image_list.size() + "");
                Log.d("Optical image path", image_list.get(position).getImagePath() + "");

                StringRequest postRequest = new StringRequest(Request.Method.POST, url4,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Response in rapid", response);
                                try {
                                    // This endpoint answers with a bare string, not JSON. Only the
                                    // text success, in any case, calls opticalUpdated, which takes
                                    // no record argument.
                                    if (response.equalsIgnoreCase("success")) {
                                        Log.d("sent", "successfull");
                                        databasepro.open();
                                        databasepro.opticalUpdated();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(HomeScreen.this, error.toString(), Toast.LENGTH_LONG).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("action", "SaveRapidReader");
                        params.put("testName", image_list.get(position).getTestName());
                        params.put("testresult", image_list.get(position).getTestResult());
                        params.put("imgName", image_list.get(position).getImageName());
                        String s = image_list.get(position).getImageName();
                        params.put("consultationId", newConsultationId);
                        params.put("patientId", realid);
                        params.put("deviceid", MyApplication.thisDeviceId);
                        params.put("deviceusername", MyApplication.thisDeviceUsername);

                        try{
                            // An image name of manualentry, in any case, marks a typed result: no
                            // file is read, the name is sent as img and isManualEntry is 1.
                            // Otherwise the file is decoded at full size and scaled to 640x480.
                            if(!"manualentry".equalsIgnoreCase(s)){
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                Bitmap bms = BitmapFactory.decodeFile(image_list.get(position).getImagePath(), options); //reading the path
                                bms = Bitmap.createScaledBitmap(bms, 640, 480, true); // image object
                                bms.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                String image_str = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                                params.put("img", "data:image/png;base64," + image_str);

                            }else{
                                params.put("img", s);
                                params.put("isManualEntry","1");
                            }

                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                            System.out.println("Alex:image_server_exception");
                        }

                        Log.d("Optical send testName", image_list.get(position).getTestName() + "");
                        Log.d("Optical send testresult", image_list.get(position).getTestResult() + "");
                        Log.d("Optical send imgName", image_list.get(position).getImageName() + "");
                        Log.d("Optical send imagepath", image_list.get(position).getImagePath() + "");


                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        return headers;
                    }
                };

                RequestQueue requestQueue = Utilss.requestQueue(this);
                requestQueue.add(postRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("OfflineBack", "going");
        finish();
    }

    /**
     * Parses key:value pairs separated by semicolons; fname:A;age:30;domain:d sets first name A,
     * age 30 and domain d. Only the text between the first and second colon is kept, so domain:a:b
     * gives a. A pair with no colon makes elements[1] throw, which onScanComplete reports as an
     * invalid QR code. Each unknown key shows a no_data_available toast, but parsing continues.
     */
    public Patient extractData(String s) {
        FirebaseCrash.log(TAG+":"+"came in extract data");
        Patient patientqr = new Patient();
        String str[] = s.split(";");
        Log.d("QRextract", " " + s);
        for (int i = 0; i < str.length; i++) {
            String[] elements = str[i].split(":");
            Log.d("QRelem1=", " " + elements[0]);
            Log.d("QRelem2=", " " + elements[1]);
            switch (elements[0]) {
                case "fname":
                    patientqr.setFname(elements[1]);
                    break;
                case "lname":
                    patientqr.setLname(elements[1]);
                    break;
                case "age":
                    patientqr.setAge(elements[1]);
                    break;
                case "gender":
                    patientqr.setGender(elements[1]);
                    break;
                case "nurse":
                    patientqr.setPrimary_nurse(elements[1]);
                    break;
                case "lid":
                    patientqr.setPrimary_localid(elements[1]);
                    break;
                case "pid":
                    patientqr.setPid(elements[1]);
                    break;
                case "did":
                    patientqr.setDid(elements[1]);
                    break;
                case "domain":
                    patientqr.setDomain(elements[1]);
                    Log.d("domain in qr", " " + elements[1]);
                    break;
                default:
                    Toast.makeText(this, R.string.no_data_available, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
        return patientqr;

    }

    @Override
    public void onTaskComplete(String response, String httpTask) {
        if (httpTask.equals("changepassword")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String res = jsonObject.getString("status").trim();
                if (res.equalsIgnoreCase("success")) {
                    Log.d("res", res);
                    databasepro.open();

                    // confirm still holds the hash computed when the change button was pressed.
                    databasepro.updatePassword(userName, confirm);
                    dialog1.dismiss();
                    Toast.makeText(HomeScreen.this, R.string.password_changed, Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (httpTask.equals("logout")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String res = jsonObject.getString("status").trim();
                // Cleanup happens only on success: logout is recorded for userName, MyPrefs is
                // cleared, and LoginScreen opens with CLEAR_TOP and SINGLE_TOP before this
                // activity finishes.
                if (res.equalsIgnoreCase("success")) {

                    //insert logout time into database
                    databasepro.open();
                    Log.d("usernamehome", " " + userName);
                    databasepro.updatelogoutdetail(userName);
                    databasepro.close();
                    SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.clear();
                    editor.commit();
                    Intent i = new Intent(HomeScreen.this, LoginScreen.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (httpTask.equals("checkPatient")) {
            Log.d("QRCheckResponse", " : " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String resStatus = jsonObject.getString("status");
                // The server knows this patient, so its id is tied to a local row: the existing
                // one if querypatient_byrealid finds it, or else a new row built from the QR data.
                // The text false is that lookup's not-found value.
                if (resStatus.equals("success")) {
                    String pid = jsonObject.getString("patientId");

                    databasepro.open();
                    String localid = databasepro.querypatient_byrealid((pid));
                    p.dismiss();
                    if (!localid.equals("false")) {

                        // If insert_consultationdetail returns the text false, the Already_active
                        // message is shown and Diagnostic is not opened.
                        String consultationId = databasepro.insert_consultationdetail(localid, "doctorscreen", "");
                        if (!consultationId.equals("false")) {

                            Intent intentDiagnostic = new Intent(this, Diagnostic.class);
                            intentDiagnostic.putExtra("pid", localid);
                            intentDiagnostic.putExtra("consultationid", consultationId);
                            intentDiagnostic.putExtra("source", "doctorscreen");
                            databasepro.close();
                            Log.d("yoooooo", " 1");
                            startActivity(intentDiagnostic);
                        } else {
                            databasepro.close();
                            Log.d("yoooooo", " 2");
                            Toast.makeText(this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.d("yoooooo", " 3");
                        // The QR patient is inserted and then mapped with the two-argument
                        // insert_PatientId_fromServer, which takes no domain-wise id.
                        String pidBylocal = databasepro.insertPatient(pExtract);
                        databasepro.insert_PatientId_fromServer(pidBylocal, pid);

                        String consultationId = databasepro.insert_consultationdetail(pidBylocal, "doctorscreen", "");
                        if (!consultationId.equals("false")) {

                            Intent intentDiagnostic = new Intent(this, Diagnostic.class);
                            intentDiagnostic.putExtra("pid", pidBylocal);
                            intentDiagnostic.putExtra("consultationid", consultationId);
                            intentDiagnostic.putExtra("source", "doctorscreen");
                            databasepro.close();
                            startActivity(intentDiagnostic);
                        }
                    }
                } else {
                    Log.d("result ", " " + response);
                    databasepro.open();
                    // The server does not have this patient. The QR patient is saved locally first
                    // and its local id kept in lidd, then a register request goes out. The
                    // register branch below maps lidd to the returned server id, so lidd must not
                    // change before that reply arrives.
                    lidd = databasepro.insertPatient(pExtract);

                    try {
                        String params = "action=" + URLEncoder.encode("register", "UTF-8") +
                                "&username=" + URLEncoder.encode(pExtract.getPrimary_nurse(), "UTF-8") +
                                "&local_id=" + URLEncoder.encode(pExtract.getPrimary_localid(), "UTF-8") +
                                "&domain=" + URLEncoder.encode(getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString("domain", null), "UTF-8") +
                                "&age=" + URLEncoder.encode(pExtract.getAge(), "UTF-8") +
                                "&gender=" + URLEncoder.encode(pExtract.getGender(), "UTF-8") +
                                "&firstname=" + URLEncoder.encode(pExtract.getFname(), "UTF-8") +
                                "&lastname=" + URLEncoder.encode(pExtract.getLname(), "UTF-8");
                        MyTask task = new MyTask(this);
                        Log.d("parameters", " " + params);
                        task.execute(url2, params, "register");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (httpTask.equals("register")) {

            Log.d("response of register=", " " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                if (status.equals("success")) {
                    databasepro.open();
                    String serverLocalId = jsonObject.getString("patientid");
                    String local_id = jsonObject.getString("local_id");
                    // Maps lidd, saved by the checkPatient branch, to the new server id.
                    databasepro.insert_PatientId_fromServer(lidd, serverLocalId);
                    String consultationId = databasepro.insert_consultationdetail(lidd, "doctorscreen", "");
                    p.dismiss();
                    if (!consultationId.equals("false")) {


                        Intent intent = new Intent(HomeScreen.this, Diagnostic.class);
                        intent.putExtra("pid", lidd);
                        intent.putExtra("consultationid", consultationId);
                        intent.putExtra("source", "doctorscreen");


                        databasepro.close();

                        startActivity(intent);

                    } else {
                        databasepro.close();
                        Toast.makeText(HomeScreen.this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On failure, the local row created for lidd stays in the database and no
                    // consultation starts.
                    p.dismiss();

                    Toast.makeText(HomeScreen.this, R.string.Registration_falied, Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (httpTask.equals("search")) {
            Log.d("QRSearchResponse", " " + response);
            JSONObject jsonObject, jsonObject1;
            JSONArray jsonArray;
            String age, patient_address;
            try {
                jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("success")) {
                    jsonArray = jsonObject.getJSONArray("data");

                    // Only the first match in data is used.
                    jsonObject1 = jsonArray.getJSONObject(0);
                    pExtract.setPid(jsonObject1.getString("patientid"));
                    pExtract.setMobile(jsonObject1.getString("mobile"));
                    pExtract.setFname(jsonObject1.getString("first_name"));
                    pExtract.setLname(jsonObject1.getString("last_name"));
                    //patient address

                    pExtract.setAddress(jsonObject1.getString("address"));
                    Log.d("patient address==", jsonObject1.getString("address"));
                    Log.d("patient address==", pExtract.getAddress());

                    // With a slash, a date_of_birth of 12/05/1990 becomes 05-12-1990, with the
                    // first two parts swapped. With dashes, 1990-05-12 becomes 12-05-1990, fully
                    // reversed. An empty value stays empty.
                    patient_address = jsonObject1.getString("date_of_birth");

                    if (!patient_address.equals("")) {
                        if (patient_address.contains("/")) {
                            Log.d("date==", " " + patient_address);
                            String[] dob_pat = patient_address.split("/");
                            pExtract.setDob(dob_pat[1] + "-" + dob_pat[0] + "-" + dob_pat[2]);
                        } else {
                            Log.d("date==", " " + patient_address);
                            String[] dob_pat = patient_address.split("-");
                            pExtract.setDob(dob_pat[2] + "-" + dob_pat[1] + "-" + dob_pat[0]);
                        }
                    } else {
                        pExtract.setDob("");
                    }

                    age = jsonObject1.getString("age");

                    pExtract.setAge(age);
                    pExtract.setGender(jsonObject1.getString("gender"));
                    pExtract.setMarystat(jsonObject1.getString("maritalstatus"));
                    pExtract.setHeight(jsonObject1.getString("height"));
                    pExtract.setWeight(jsonObject1.getString("weight"));
                    pExtract.setEmail(jsonObject1.getString("email"));
                    pExtract.setCreatedAt(jsonObject1.getString("createdat"));
                    pExtract.setCreatedBy(jsonObject1.getString("createdby"));
                    pExtract.setDomain(jsonObject1.getString("domain"));
                    pExtract.setLocalid(jsonObject1.getString("localId"));
                    pExtract.setUid(jsonObject1.getString("uid"));
                    pExtract.setCountry(jsonObject1.getString("country"));
                    pExtract.setState(jsonObject1.getString("state"));
                    pExtract.setDistrict(jsonObject1.getString("district"));
                    pExtract.setBlock(jsonObject1.getString("block"));
                    pExtract.setVillage(jsonObject1.getString("village"));
                    String imagepath = "";
                    JSONObject profile_object = jsonObject1.getJSONObject("profile");
                    // An image is downloaded only when the profile has a non-empty imagepath. The
                    // URL used is the S3URL value with any double quotes removed.
                    if (profile_object.getString("imagepath") != null && !profile_object.getString("imagepath").equals("")) {
                        imagepath = profile_object.getString("S3URL");
                        imagepath = imagepath.replaceAll("\"", "");
                    }
                    Log.d("imagepath in server==", " " + imagepath);
                    // The download runs off the main thread. doInBackground returns the saved file
                    // path, or an empty string when there is no URL or any I/O step fails.
                    // onPostExecute then finishes the import on the main thread.
                    AsyncTask<String, Void, String> setImageToBitmap = new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            String path = "";
                            String imagepath = params[0];
                            if (imagepath != null && !params[0].equals("")) {

                                try {
                                    Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(params[0]).getContent());
                                    path = FileOperations.saveToInternalStorage(bitmap, HomeScreen.this);

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            return path;
                        }

                        @Override
                        protected void onPostExecute(String path) {
                            // The patient is inserted only after the image step, so the stored row
                            // carries the local image path, or an empty path.
                            p.dismiss();
                            pExtract.setPimage(path);
                            databasepro.open();
                            String localid = databasepro.insertPatient(pExtract);
                            databasepro.insert_PatientId_fromServer(localid, pExtract.getPid());

                            String consultationId = databasepro.insert_consultationdetail(localid, "doctorscreen", "");

                            if (!consultationId.equals("false")) {

                                Intent intentDiagnostic = new Intent(HomeScreen.this, Diagnostic.class);
                                intentDiagnostic.putExtra("pid", localid);
                                intentDiagnostic.putExtra("consultationid", consultationId);
                                intentDiagnostic.putExtra("source", "doctorscreen");
                                startActivity(intentDiagnostic);

                            } else {

                                Toast.makeText(HomeScreen.this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                            }


                        }
                    };
                    setImageToBitmap.execute(imagepath);

                    Log.d("patient dob is", pExtract.getDob());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // This close runs as soon as the download starts; onPostExecute reopens the database
            // before it uses it.
            databasepro.close();


        }
    }

    /**
     * The QR tile sets this to 0 before each scan. onScanComplete handles a result only while it
     * is 0 and then raises it to 1, so repeat results are ignored until the next tap.
     */
    public int counter = 0;

    @Override
    public void onScanComplete(String result) {
        try {
            // Decryption runs first. A failure there or in extractData, or a null domain, lands in
            // the catch below and shows Invalid QR code.
            String decryptResult = Utilss.decrypt(result);
            Log.d("QRDecrypt", decryptResult.toString() + "");
            if (counter == 0) {
                counter++;
                if (p != null) {
                    p.dismiss();
                }
                p = new ProgressDialog(HomeScreen.this);
                p.setMessage(getString(R.string.please_wait));
                p.show();
                pExtract = extractData(decryptResult);
                // A QR code from another domain is rejected; the comparison ignores case.
                if (pExtract.getDomain().equalsIgnoreCase(domain)) {
                    Log.d("QRDomain", pExtract.getDomain() + " QRId " + pExtract.getPid());
                    // A missing pid, or the literal text null, means the QR carries no server id,
                    // and the scan takes the checkpatient path below.
                    if (pExtract.getPid() != null && !pExtract.getPid().equals("null")) {
                        databasepro.open();
                        String localId = databasepro.querypatient_byrealid(pExtract.getPid());
                        Log.d("QRLocalId", localId + "");
                        if (!localId.equals("false")) {
                            Log.d("Patient real id ", " is in local database");
                            List<Patient> patient = databasepro.querypatient(localId);
                            // The patient is known locally, so a consultation starts at once with
                            // no server call. If querypatient finds no row, nothing starts and no
                            // message shows.
                            p.dismiss();
                            if (patient.size() > 0) {
                                Log.d("Patient ", "is there");
                                String pid = patient.get(0).getLocalid();
                                String consultationId = databasepro.insert_consultationdetail(pid, "doctorscreen", "");
                                if (!consultationId.equals("false")) {
                                    Log.d("Consulataion id", consultationId);
                                    Log.d("patient id", pid);
                                    Intent intent = new Intent(HomeScreen.this, Diagnostic.class);
                                    intent.putExtra("pid", pid);
                                    intent.putExtra("consultationid", consultationId);
                                    intent.putExtra("source", "doctorscreen");
                                    startActivity(intent);
                                } else {
                                    Log.d("came ===", " here in 1");
                                    Toast.makeText(HomeScreen.this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                                }
                            }
                            databasepro.close();

                        } else {
                            Log.d("QRLocalID", "Not present");
                            if (ConnectivityReciever.isConnected()) {

                                //search on the server by domain wise id when present, else by pid
                                try {
                                    String patient_Id = "";
                                    // Searches by the domain-wise id when the QR has one, and
                                    // otherwise by the server pid. The reply arrives in the search
                                    // branch of onTaskComplete.
                                    if (pExtract.getDid() == null) {
                                        patient_Id = pExtract.getPid();
                                    } else {
                                        patient_Id = pExtract.getDid();
                                    }
                                    String params = "action=" + URLEncoder.encode("search", "UTF-8") +
                                            "&username=" + URLEncoder.encode(userName, "UTF-8") +
                                            "&domain=" + URLEncoder.encode(domainName, "UTF-8") +
                                            "&patientid=" + URLEncoder.encode(patient_Id, "UTF-8");
                                    MyTask task = new MyTask(this);
                                    task.execute(url2, params, "search");

                                    Log.d("QRSearchUrl", params + "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Offline, the QR patient is saved locally, mapped to the pid and
                                // domain-wise id from the QR, and the consultation starts without
                                // the server.
                                String pid = databasepro.insertPatient(pExtract);
                                databasepro.insert_PatientId_fromServer(pid, pExtract.getPid(), pExtract.getDid());
                                String consultationId = databasepro.insert_consultationdetail(pid, "doctorscreen", "");
                                p.dismiss();
                                if (!consultationId.equals("false")) {
                                    Intent intent = new Intent(HomeScreen.this, Diagnostic.class);
                                    intent.putExtra("pid", pid);
                                    intent.putExtra("consultationid", consultationId);
                                    intent.putExtra("source", "doctorscreen");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(HomeScreen.this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                                }

                                databasepro.close();

                            }
                        }
                    } else {
                        Log.d("QRPatient", " Not Present");
                        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            //process of register from barcode

                            try {
                                // Asks the server whether this nurse's local id is registered,
                                // using the primary nurse and local id from the QR. The reply goes
                                // to the checkPatient branch.
                                String params = "action=" + URLEncoder.encode("checkpatient", "UTF-8") +
                                        "&nurseuname=" + URLEncoder.encode(pExtract.getPrimary_nurse(), "UTF-8") +
                                        "&localId=" + URLEncoder.encode(pExtract.getPrimary_localid(), "UTF-8");
                                MyTask task = new MyTask(this);
                                Log.d("parameters", " " + params);
                                task.execute(url2, params, "checkPatient");
                                Log.d("QRCheckPatientURl", params + "");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            databasepro.open();
                            Log.d("QROfflineNot", "InsertPatient");
                            // Offline and with no server id, the patient is only saved locally,
                            // with no server id mapping.
                            String pid = databasepro.insertPatient(pExtract);
                            String consultationId = databasepro.insert_consultationdetail(pid, "doctorscreen", "");
                            p.dismiss();
                            if (!consultationId.equals("false")) {
                                Intent intent = new Intent(HomeScreen.this, Diagnostic.class);
                                intent.putExtra("pid", pid);
                                intent.putExtra("consultationid", consultationId);
                                intent.putExtra("source", "doctorscreen");
                                databasepro.close();
                                startActivity(intent);
                            } else {
                                databasepro.close();
                                Toast.makeText(HomeScreen.this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // On a domain mismatch, the dialog is dismissed and the scan ends; counter
                    // stays at 1 until the next QR tap.
                    p.dismiss();
                    Toast.makeText(this, R.string.Invalid_QR_code, Toast.LENGTH_SHORT).show();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            if (p != null) {
                p.dismiss();

            }

            Toast.makeText(context, "Invalid QR code", Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Collects only the storage permissions not yet granted and requests just those, with
     * PERMISION_CODE. If read is granted but write is missing, it asks for write alone and returns
     * false. It returns true only when nothing is missing.
     */
    public boolean checkpermission() {
        List<String> list = new ArrayList<>();
        for (String perm : appPermision) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                list.add(perm);
            }
        }
        if (!list.isEmpty()) {
            ActivityCompat.requestPermissions(this, list.toArray(new String[list.size()]), PERMISION_CODE);
            return false;
        }
        return true;
    }

    /**
     * The backup job is scheduled in onRequestPermissionsResult, after a granted storage request
     * or at once when storage is already allowed and the job is not yet scheduled.
     */
    public void takeAutoBackUp() {
        // When both permissions are held, the scheduling code runs by calling
        // onRequestPermissionsResult directly with a granted result. When they are not,
        // checkpermission has already started the prompt, and the real result arrives later.
        if (checkpermission() && !isScheduled) {
            onRequestPermissionsResult(PERMISION_CODE, appPermision, new int[]{PackageManager.PERMISSION_GRANTED});
        }

    }

}
