package com.brilarix.remedi_mobile.nurse.activities;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dev.nscpl_sachin.scanit.BarcodeScan;
import com.dev.nscpl_sachin.scanit.CameraActivity;
import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.databackup.MyJobService;
import com.brilarix.remedi_mobile.databackup.SharedPref;
import com.brilarix.remedi_mobile.databackup.SharedPrefConstant;
import com.brilarix.remedi_mobile.doctor.LoginScreen;

import com.brilarix.remedi_mobile.doctor.diagnostic.ConsultationDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.doctor.diagnostic.Optical_Reader_Detail;
import com.brilarix.remedi_mobile.httpRequests.HttpRequests;
import com.brilarix.remedi_mobile.nurse.Survey.ConnectToServerInBackground;
import com.brilarix.remedi_mobile.nurse.Survey.HistroyTable;
import com.brilarix.remedi_mobile.nurse.Survey.HouseHoldTable;
import com.brilarix.remedi_mobile.nurse.Survey.SurveyResponse;
import com.brilarix.remedi_mobile.nurse.appConfiguration.AppConfiguration;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.FileOperations;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.NurseDetails;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.nurse.fixAppointment.MainActivity;
import com.brilarix.remedi_mobile.nurse.patientsRecord.Record;
import com.brilarix.remedi_mobile.nurse.searchPatient.SearchPatient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onTaskComplete dispatches on a source string that matches the third argument given to each
 * mytask.execute call in this class (logout, changepassword, search, checkPatient, register and
 * pastrecord-N), while onScanComplete receives the raw scanned text from the camera scanner.
 */
public class NurseScreen extends AppCompatActivity implements MyTask.MyTaskCompleteListener, CameraActivity.ScanComplete {

    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * Request code for the storage permission prompt raised by checkpermission;
     * onRequestPermissionsResult reacts to it by scheduling the backup job, and takeAutoBackUp
     * passes the same code when it calls that handler directly.
     */
    public static final int PERMISION_CODE = 25;
    public static final String TAG = NurseScreen.class.getSimpleName();

    /**
     * Single database helper shared by UI code, Volley callbacks and background tasks; callers
     * open it before querying and mostly close it again in a finally block, so a step that leaves
     * it open or closed is seen by the next user of the handle.
     */
    MyDatabase database;
    /**
     * Counts of registrations and patient updates the server accepted during this activity's
     * lifetime; the response handlers increment them and, unlike fileSynced, showSyncProgress does
     * not reset them.
     */
    int localidCount = 0, updateIdCount = 0;

    View view_survey;

    /**
     * Household id shared with the survey upload: sendSurveyResponse sets it in a loop and its
     * success callback reads it later to mark the household synced, so it holds whatever value was
     * last assigned when the reply arrives. requestHHData resets it to null and reassigns it per
     * row, but its callback marks the id returned by the server instead.
     */
    String hhId = null;

    /**
     * Replaced by a fresh anonymous instance before every request in this class, with the query
     * string handed over through setJson and the URL, plus an optional JSON body, passed to
     * execute.
     */
    ConnectToServerInBackground connectAndGetResponseInBackground;

    SharedPreferences sharedPreferences;
    /**
     * Name of the preferences file holding offline-login state; logout reads "OfflineLogin" from
     * it to decide whether signing out without a network is allowed.
     */
    public static final String MYPREFERENCES_OFFINE = "MyPrefOffline";
    SharedPreferences preferencesOffline;
    AlertDialog.Builder builder;
    SharedPrefConstant sharefPrefConstant;
    SharedPref shredPref;

    LinearLayout find_doctor_btn;

    LinearLayout see_appointment_btn, pastpatient_button, profile_btn, advnce_search_btn, diagnostic_btn;

    String gender, name, dob, logintime, username, userType, password, consultationurl;

    JobScheduler mJobScheduler;
    Dialog profileDialog;
    Button logout, precords, extractDb;
    String profileImage;
    String nursepath;
    /**
     * The activity itself; onScanComplete and the profile fallback use it for toasts and
     * resources, and the consultation loop passes it to httpRequests.getJsonObject.
     */
    Context context = this;
    HttpRequests httpRequests = new HttpRequests();
    ProgressDialog progressDialog1;
    String domain, domainnname, nurseid;
    String url, url2, url3, url4, domainid, OfflineLogin, loginDetails, offline, mobileNo;
    /**
     * lidd holds the local id of a scanned patient inserted after a failed checkPatient lookup;
     * the later "register" reply links that row to the server id and opens its consultation.
     * realPatId is overwritten per image in uploadMedicalImages with that image's patient server
     * id.
     */
    String lidd, realid, realPatId;
    JSONObject jsonprofileDetail;
    EditText pid;

    Dialog dialog1;
    /**
     * Hashes of the three password entries from the change-password dialog; confirm outlives the
     * click because sendChangePassword sends it and the "changepassword" reply stores it as the
     * new local password.
     */
    String old = null, newp = null, confirm = null;

    /**
     * last is set to true just before patient updates are sent; lastHHId is set to false when a
     * registration or update reply reports failure.
     */
    boolean last = false;
    boolean lastHHId = true;
    /**
     * Public and static, so it is reachable through the class without an instance; onCreate
     * assigns and shows it as a non-cancelable dialog when the stored database version is zero.
     */
    public static ProgressDialog progressDialog;

    /**
     * Local ids whose registration failed during the current sync: sendConsultationRecordToServer
     * clears it, response() appends to it, and displayDialog prints it through List.toString, for
     * example "[12, 15]".
     */
    ArrayList<String> failureRegdList = new ArrayList<>();
    /**
     * Patient built from the most recent QR scan by extractData; the search reply fills in more
     * fields from the server, and the checkPatient, register and offline branches insert it into
     * the local database.
     */
    Patient pExtract;
    ProgressDialog loadingDialog;
    ProgressDialog progressBar;
    String registrationstatus;
    /**
     * finalfilename keeps the last name readExternalFile opened, with ".txt" appended.
     */
    String finalfilename, resGot;
    ArrayList<String> hh_master_JsonKeysList;

    String uname = "";
    String pswd = "";
    String url1 = "https://test.server.example/prms/api.do";
    String offsetSubString = "05:30";
    String masterUrl = "https://test.server.example/prms/api.do";
    String usertype = "Nurse";
    String imagepath = "", id = "", country = "", fee = "", sign = "", createdAt = "", isDeleted = "";
    String doctorId = "", block = "", district = "", state = "", village = "", email = "";
    String honorific = "", forAndroid = "", registrationNumber = "", organization = "";
    String designation = "", pass = "", qualify = "", maleOrFemale = "", DateOfBirth = "";
    String specialization = "", mobile = "", createdby = "", dateformat = "";
    String loginTime = "", domainName = "", domainId = "", videomode = "", phonelength = "";

    /**
     * Storage permissions checked together by checkpermission; takeAutoBackUp also passes this
     * array as the permissions argument when it calls onRequestPermissionsResult itself.
     */
    String[] appPermision = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Folder on shared external storage from which readExternalFile reads "<name>.txt" files; the
     * path is computed once, when the class is loaded.
     */
    public static final String READ_JSON_WRITE_DB_FOLDER = Environment.getExternalStorageDirectory().toString() + File.separator + "Remedi" + File.separator + "Read_Json_WrireDB" + File.separator;

    /**
     * Number of items the server accepted since showSyncProgress last reset it; registration,
     * update, household, survey and consultation success handlers increment it, and the polling
     * thread reads it to drive the progress bar.
     */
    public int fileSynced = 0;

    /**
     * Total set by showSyncProgress; it is the progress bar's maximum and the value at which the
     * polling loop stops.
     */
    public int totalFileToSync = 0;
    /**
     * Last value the polling thread copied from fileSynced; the posted runnable reads it on the
     * main thread to set the bar.
     */
    public int progressBarStatus = 0;

    /**
     * Created with the activity on the main thread, so runnables posted to it from the polling
     * thread run on the main thread, where the dialog may be touched.
     */
    Handler progressBarHandler = new Handler();
    /**
     * Static index into the consultation list from which the delayed upload loop starts; the sync
     * menu item resets it to 0 and the loop increments it per request, and being static it keeps
     * its value across instances of this screen.
     */
    static int syncIndex;

    File file_e = null;
    String HH_Master_JsonRes = "";

    /**
     * uploadOpticalImages declares a local list with the same name, which hides this field inside
     * that method.
     */
    List<Optical_Reader_Detail> image_list = new ArrayList<>();

    @Override
    protected void onStart() {
        super.onStart();

        // Puts the diagnostic screen's page counter back to the first page each time this screen
        // becomes visible.
        Diagnostic.PAGE_NO=1;
        Log.d("devlog", "in nurse screen onstart page number " + Diagnostic.PAGE_NO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Log Crashraytics messages
        FirebaseCrash.log(TAG + ":came in oncreate");
        setContentView(R.layout.activity_nurse_mainscreen);

        // Created before the version checks below, which query it.
        database = new MyDatabase(this);

        // Return values are discarded; the platform creates the app-specific external media and
        // files directories as part of these calls.
        getExternalMediaDirs();

        ContextCompat.getExternalFilesDirs(this, null);

        shredPref = new SharedPref(this);
        // isScheduled gates the four tiles below and keeps the backup job from being scheduled a
        // second time; it comes from SharedPref, where onRequestPermissionsResult stores true
        // after a successful schedule.
        isScheduled = shredPref.getSchedulePref("ScheduledPrefTxt", "ScheduledPrefKey");

        // Session preferences written at login; the reads below return null for any key that is
        // absent.
        sharedPreferences = getSharedPreferences("userSession", 0);

        // url serves logout, coupons, household uploads and medical images; url2 serves patient
        // update, search and the QR registration; url3 reads the same property as url2 and is used
        // by the offline registration in response(); url4 receives optical reader results.
        url = Config.getInstance(this).getProperty("COMMON_OPERATIONS_URL");
        url2 = Config.getInstance(this).getProperty("PATIENTS_OPERATION_URL");
        url3 = Config.getInstance(this).getProperty("PATIENTS_OPERATION_URL");
        url4 = Config.getInstance(this).getProperty("REMOTE_CONSULTATION_URL");

        find_doctor_btn = (LinearLayout) findViewById(R.id.findDoctor_button);
        see_appointment_btn = (LinearLayout) findViewById(R.id.appointment_button);
        profile_btn = (LinearLayout) findViewById(R.id.profile);
        pastpatient_button = (LinearLayout) findViewById(R.id.pastpatient_button);

        view_survey = findViewById(R.id.view_survey);

        consultationurl = Config.getInstance(this).getProperty("CONSULTATION_OPERATIONS_URL");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_home);
        actionBar.setDisplayShowCustomEnabled(true);
        // The title view lives in the custom action-bar layout, so its id is resolved by name at
        // run time after setCustomView has inflated that layout, using the app's own package.
        final int titleId = this.getResources().getIdentifier("title", "id", this.getPackageName());
        TextView textView = (TextView) findViewById(titleId);
        textView.setText(R.string.myRemedi);
        actionBar.show();

        // username is the key used for logout, password change and the local logout record in
        // MyDatabase.
        username = sharedPreferences.getString("userName", null);

        name = sharedPreferences.getString("name", null);
        gender = sharedPreferences.getString("gender", null);
        mobileNo = sharedPreferences.getString("mobileNo", null);

        nursepath = sharedPreferences.getString("nursepic", null);

        dob = sharedPreferences.getString("dob", null);

        logintime = sharedPreferences.getString("logintime", null);

        password = sharedPreferences.getString("password", null);

        userType = sharedPreferences.getString("usertype", null);

        domain = sharedPreferences.getString("domain", null);

        domainnname = sharedPreferences.getString("domainname", null);
        profileImage = sharedPreferences.getString("profileImage", null);

        domainid = sharedPreferences.getString("domainid", null);

        nurseid = sharedPreferences.getString("nurseid", null);

        //check the compatibibility of the db
        database.open();
        // versionCheck runs before getVersionNo for the same domain id. The returned text is
        // parsed as an int: "0" shows a non-cancelable "Readying your App" dialog, "3" shows
        // nothing, and a non-numeric value throws NumberFormatException, which the catch below
        // only logs.
        database.versionCheck(domainid);
        String getDBversionNo = database.getVersionNo(domainid);
        try {
            Log.d("version no nurse", "" + getDBversionNo);

            if (getDBversionNo != null) {
                if (Integer.parseInt(getDBversionNo) == 0) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setTitle("Please wait");
                    progressDialog.setMessage("Readying your App");
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }
            }
        } catch (Exception e) {
            Log.d("devlog", "in nurse scren version numbetr is null " + e.getMessage());

        }

        // Offline-login values; a non-null OfflineLogin is what lets logout() sign out without a
        // network.
        preferencesOffline = getSharedPreferences(MYPREFERENCES_OFFINE, Context.MODE_PRIVATE);
        OfflineLogin = preferencesOffline.getString("OfflineLogin", null);
        loginDetails = preferencesOffline.getString("loginDetail", null);
        offline = preferencesOffline.getString("offline", null);

        // When MyApplication's static device id is still null, the three static fields are filled
        // from the session; the registration, update, household and coupon requests read them.
        if (MyApplication.thisDeviceId == null) {
            MyApplication.thisDeviceId = sharedPreferences.getString("deviceid", null);
            MyApplication.thisDeviceUsername = sharedPreferences.getString("deviceuser", null);
            MyApplication.usertype = sharedPreferences.getString("usertype", null);

        }


        // Each tile first calls takeAutoBackUp, which may schedule the backup job synchronously
        // and set isScheduled before the check below. On a first tap without storage permission,
        // checkpermission raises the prompt and returns false, so the tap does nothing; once
        // permission is granted the job is scheduled and the next tap opens the screen.
        find_doctor_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":find_doctor_btn clickd");
                takeAutoBackUp();

                    Log.d("devlog", "in nurse screen find doctor " + isScheduled);
                    if (isScheduled) {
                        Intent intent = new Intent(NurseScreen.this, MainActivity.class);
                        startActivity(intent);

                    }
            }
        });

        // Same gate as the doctor tile; the "source" extra tells AppointmentList that it was
        // opened from this screen.
        see_appointment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":see_apnt_btn clicked");
                takeAutoBackUp();

                   if (isScheduled) {
                       Intent intent = new Intent(NurseScreen.this, AppointmentList.class);
                       intent.putExtra("source", "nursescreen");
                       startActivity(intent);
                   }

            }
        });
        // Opens SearchPatient behind the same backup-job gate, tagged with the same "source"
        // value.
        pastpatient_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":pastpatient_button clicked");
                takeAutoBackUp();

                   if (isScheduled) {
                       Intent intent = new Intent(NurseScreen.this, SearchPatient.class);
                       intent.putExtra("source", "nursescreen");
                       startActivity(intent);
                   }

            }
        });
        // Shows the profile dialog in place rather than starting another activity, still behind
        // the backup-job gate.
        profile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":profile_btn clickd");
                takeAutoBackUp();

                    Log.d("devlog","in nurse screen register patient  " + isScheduled);
                    if (isScheduled) {
                        myProfile();
                    }

            }
        });
    }

    /**
     * Request code 1 ties the camera prompt to the first case in onRequestPermissionsResult, which
     * starts the scan once the user grants access; with permission already held the scan starts at
     * once.
     */
    public void scanQr() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);

        }else {
            Log.d("initiating", " scan");
            BarcodeScan.initiateScan(this);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            switch (requestCode) {
                case 1: {

                    // If request is cancelled, the result arrays are empty.
                    if (requestCode == 1) {
                        // An empty result array means the prompt was cancelled, which is treated
                        // like a denial and shows the camera toast; the return keeps control from
                        // falling through into the storage case.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                        {
                            Log.d("initiating", " scan");
                            BarcodeScan.initiateScan(this);

                        } else {

                            Toast.makeText(this, R.string.camera_permission, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                }

                case PERMISION_CODE: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(NurseScreen.this, "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();

                        // isScheduled stops a second schedule call when permission is granted
                        // again later.
                        if (!isScheduled) {

                            mJobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                            // Job id 1 targets MyJobService in this package; scheduling with an id
                            // already in use replaces the earlier job with that id.
                            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getPackageName(), MyJobService.class.getName()));
                            // From Android N the two-argument form sets a 15-minute period (1000 *
                            // 60 * 15 = 900000 ms) with a 5000 ms flex window; older releases take
                            // only the period.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                builder.setPeriodic(1000 * 60 * 15, 5000);

                            } else {
                                builder.setPeriodic(1000 * 60 * 15);
                            }
                            // After a failed run the job retries after 10 minutes (600000 ms); the
                            // policy value 0 selects linear back-off.
                            builder.setBackoffCriteria(TimeUnit.MINUTES.toMillis(10), 0);
                            // Persisting keeps the job scheduled across device reboots; the
                            // constraints below let it run whether or not the device is idle or
                            // charging.
                            builder.setPersisted(true);
                            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);// A job with this constraint will execute only if the network conditions are met.

                            builder.setRequiresDeviceIdle(false);
                            builder.setRequiresCharging(false);

                            // Only a RESULT_SUCCESS return marks the job as scheduled, both in the
                            // field and in SharedPref, so onCreate reads true on later launches; a
                            // failed schedule leaves both untouched and the tiles stay blocked.
                            if (mJobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS) {
                                Log.d(TAG, "Job scheduled!");
                                isScheduled = true;
                                shredPref.scheduledPref("ScheduledPrefTxt", "ScheduledPrefKey", true);

                            } else {
                                Log.d(TAG, "Job not scheduled");

                            }

                        }

                    }
                    break;
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Three outcomes: with a network the server logout is sent and finished in onTaskComplete
     * under the "logout" tag; without a network but with an offline login stored, the logout
     * happens locally; otherwise a toast says logout is not possible.
     */
    public void logout() {
        //logout API
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
        progressDialog1 = ProgressDialog.show(this, "Please Wait", "Logging out");
        progressDialog1.setCancelable(true);
        String urlParameters = null;
        try {
            // The session username is sent both as username and as deviceusername, and logintime
            // is sent empty.
            urlParameters = "action=" + URLEncoder.encode("logoutservices", "UTF-8") + "&username=" + URLEncoder.encode(username, "UTF-8") + "&deviceusername=" + URLEncoder.encode(username, "UTF-8") + "&deviceid=" + URLEncoder.encode(MyApplication.getDeviceID(), "UTF-8") + "&logintime=" + URLEncoder.encode("", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
            Log.d("paramet", "hiii  " + urlParameters);
            Log.d("logout ", "url  "+url);

        MyTask mytask = new MyTask(this);
        mytask.execute(url, urlParameters, "logout");

        }else if (OfflineLogin != null) {
            database.open();
            Log.d("usernamehome", " " + username);
            database.updatelogoutdetail(username);
            database.close();
            // This is for user Logout
            SharedPreferences.Editor editor = preferencesOffline.edit();
            // Editor.clear() is applied before the puts when the edit is committed, so the offline
            // file ends up holding only loginDetail = "loggedout" and offline = "doctor".
            editor.putString("loginDetail", "loggedout");
            editor.putString("offline", "doctor");
            editor.clear();
            editor.commit();

            // CLEAR_TOP with SINGLE_TOP returns to a LoginScreen already in the back stack, if one
            // is there, instead of stacking a new one, and finish() removes this screen.
            Intent loginintent = new Intent(this, LoginScreen.class);
            loginintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(loginintent);
            finish();
        } else {
            Toast.makeText(this,R.string.cannot_logout_internet_problewm, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_button, menu);
        // These five items are switched on at each inflation; the preference read and the survey
        // and question queries that follow do not change which items are shown.
        menu.findItem(R.id.about_us).setVisible(true);
        menu.findItem(R.id.change_password).setVisible(true);
        menu.findItem(R.id.scan_qr).setVisible(true);
        menu.findItem(R.id.sync_data).setVisible(true);
        menu.findItem(R.id.survey).setVisible(true);
        getSharedPreferences("userSession", 0).getString("domainid", null);
        database.getIsSurveyEnabled();
        List Questionresult = database.queryQuestion(domainid);
        System.out.println("Questionresult2 " + Questionresult.size());
        if (Questionresult != null) {
            Questionresult.size();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        FirebaseCrash.log(TAG + ":ononptionitemselected==" + item.getItemId());

        // Logout, password change and sync each start asynchronous work and return true at once;
        // ids not listed fall through to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.logout:
                logout();
                return true;

            case R.id.about_us:
                Intent intentAboutUs = new Intent(NurseScreen.this, AboutUs.class);
                startActivity(intentAboutUs);
                return true;
            case R.id.change_password:
                changePassword();
                return true;
            case R.id.scan_qr:
                // Resetting counter reopens the single-scan gate in extraction, so the next scan
                // result is processed.
                counter = 0;
                scanQr();
                return true;
            case R.id.sync_data:
                // syncIndex is set back to 0 so the delayed consultation loop starts at the first
                // consultation, and a new HttpRequests is created before the payloads are built.
                syncIndex = 0;
                httpRequests = new HttpRequests();
                // The progress total is the sum of four pending counts: registrations waiting for
                // a server id, updated patients, consultations and unsynced households. For
                // example 2 + 1 + 3 + 0 gives a bar of 6, while 0 in all four only shows the
                // already-synced toast.
                showSyncProgress(database.checkRealIdList().size() + database.checkUpdatedList().size() + database.checkConsultationTable().size() + database.getHHIdListWithoutSynced().size(), "PatientData");
                return true;
            case R.id.survey:
                startActivity(new Intent(this, com.brilarix.remedi_mobile.nurse.Survey.SurveyHome.class).putExtra("source", "nursescreen"));
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows local household counts at once and fills the coupon lines when the server answers;
     * without a network the free-coupon line shows a connect message and the paid line stays
     * empty.
     */
    private void couponsDailog() {
        final Dialog Dialog = new Dialog(this);
        Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog.setContentView(R.layout.my_coupons);
        Dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final TextView tv_freecoupon = (TextView) Dialog.findViewById(R.id.tv_freecoupon);
        final TextView tv_paidcoupon = (TextView) Dialog.findViewById(R.id.tv_paidcoupon);
        final TextView et_requestcoupon = (TextView) Dialog.findViewById(R.id.et_requestcoupon);
        Button cancel = (Button) Dialog.findViewById(R.id.custom_request);
        Button ok = (Button) Dialog.findViewById(R.id.custom_ok);
        final TextView households_added = (TextView) Dialog.findViewById(R.id.households_added);
        final TextView households_synced = (TextView) Dialog.findViewById(R.id.households_synced);
        String urlParameters = null;
        // Counts of households added by and synced for this user come from the local database,
        // with null or empty results shown as "0".
        database.open();
        ArrayList houseHoldHhId = database.getHHIdListForThisUser(username);
        ArrayList syncedhhIdList = database.getSyncedHHIdList(username);
        database.close();
        if (syncedhhIdList != null && syncedhhIdList.size() > 0) {
            households_synced.setText(syncedhhIdList.size() + "");
        } else {
            households_synced.setText("0");
        }
        if (houseHoldHhId != null && houseHoldHhId.size() > 0) {
            households_added.setText(houseHoldHhId.size() + "");
        } else {
            households_added.setText("0");
        }
        try {
            // Unlike the form bodies used with MyTask, this query string starts with "?", and
            // ConnectToServerInBackground receives it through setJson with url passed to execute.
            urlParameters = "?action=" + URLEncoder.encode("getavailablecoupons", "UTF-8") + "&username=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8") + "&deviceusername=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8") + "&deviceid=" + URLEncoder.encode(MyApplication.thisDeviceId, "UTF-8") + "&domain=" + URLEncoder.encode(sharedPreferences.getString("domainid", null), "UTF-8");
            System.out.println("urlParametersgetCoupons " + urlParameters);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        connectAndGetResponseInBackground = new ConnectToServerInBackground() {
            @Override
            public void onResponseReceived(String result) {
                try {
                    // A null or empty result is reported as a server timeout; a status other than
                    // success shows zero coupons; a count missing from a success reply prints as
                    // "null" because both variables start null.
                    if (result != null && !result.isEmpty()) {
                        JSONObject jDataMsg = new JSONObject(result);
                        if (jDataMsg.getString("status").equalsIgnoreCase("success")) {
                            System.out.println("jDataCoupon " + jDataMsg);
                            String availPaidCoupons = null;
                            String availFreeCoupons = null;
                            if (jDataMsg.has("availPaidCoupons")) {
                                availPaidCoupons = jDataMsg.getString("availPaidCoupons");
                            }
                            if (jDataMsg.has("availFreeCoupons")) {
                                availFreeCoupons = jDataMsg.getString("availFreeCoupons");
                            }

                            tv_freecoupon.setText("Available free coupons : " + availFreeCoupons);
                            tv_paidcoupon.setText("Available paid coupons : " + availPaidCoupons);

                        } else {
                            tv_freecoupon.setText("Available free coupons : 0");
                            tv_paidcoupon.setText("Available paid coupons : 0");
                        }
                    } else {
                        Toast.makeText(NurseScreen.this, "Server time out. Please try again later", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The request is sent only with a network; the dialog is shown either way.
        if (Utilss.isNetworkConnected(this)) {
            connectAndGetResponseInBackground.setJson(urlParameters);
            connectAndGetResponseInBackground.execute(new String[]{url});
        } else {
            tv_freecoupon.setText("For coupon status please connect to Internet!");
            tv_paidcoupon.setText("");
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.dismiss();

            }
        });
        // The button held in cancel is the custom_request view and sends the request, while
        // custom_ok only closes the dialog.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reqTxt = et_requestcoupon.getText().toString().trim();
                // Blank text, "0" and anything starting with "00" are rejected, so "5" and "05"
                // pass while "007" and "0" show the error toast; a passing value closes this
                // dialog before the request is sent.
                if (reqTxt != null && !reqTxt.isEmpty() && !reqTxt.equals("") && !reqTxt.startsWith("00") && !reqTxt.equals("0")) {
                    // request Coupens
                    Dialog.dismiss();
                    CouponsRequest(reqTxt);
                } else {
                    Toast.makeText(NurseScreen.this, "enter proper number", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Dialog.show();

    }

    /**
     * Sends the requested count with the same device fields as the coupon query; only a success
     * status gives feedback, and any other status is silent.
     */
    private void CouponsRequest(String reqTxt) {
        String urlParameters = null;
        try {
            urlParameters = "?action=" + URLEncoder.encode("requestCoupons", "UTF-8") + "&deviceusername=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8") + "&deviceid=" + URLEncoder.encode(MyApplication.thisDeviceId, "UTF-8") + "&domain=" + URLEncoder.encode(sharedPreferences.getString("domainid", null), "UTF-8") + "&username=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8") + "&requestedCoupons=" + URLEncoder.encode(reqTxt, "UTF-8");
            System.out.println("urlParametersForCoupons " + urlParameters);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        connectAndGetResponseInBackground = new ConnectToServerInBackground() {
            @Override
            public void onResponseReceived(String result) {
                try {
                    if (result != null && !result.isEmpty()) {
                        JSONObject jDataMsg = new JSONObject(result);
                        if (jDataMsg.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(NurseScreen.this, "Request sent to server successfully", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(NurseScreen.this, "Server time out. Please try again later", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        connectAndGetResponseInBackground.setJson(urlParameters);
        connectAndGetResponseInBackground.execute(new String[]{url});
    }

    // Parses the "key:value;key:value" text of a scanned QR code into a patient
    public static Patient extractData(String patientdata) {
        // The fields set here start as empty strings, so keys missing from the QR text leave ""
        // rather than null in them; nurse, local id, pid, did and domain get no default here and
        // keep whatever the new Patient holds.
        Patient pat = new Patient();
        pat.setFname("");
        pat.setLname("");
        pat.setAge("");
        pat.setAddress("");
        pat.setDob("");
        pat.setGender("");
        pat.setMobile("");
        pat.setCountry("");
        pat.setState("");
        pat.setDistrict("");
        pat.setBlock("");
        pat.setVillage("");
        pat.setWeight("");
        pat.setHeight("");
        pat.setEmail("");
        pat.setMarystat("");
        pat.setEmail("");
        pat.setImagetype("");
        // Input is "key:value" pairs separated by ";". "fname:X;age:30;pid:null" gives first name
        // X, age 30 and pid as the text "null", which extraction treats as no server id. A value
        // holding ":" is cut there ("did:a:b" gives "a"), and a pair without ":" makes elem[1]
        // throw ArrayIndexOutOfBoundsException, which onScanComplete turns into the wrong-QR
        // toast.
        String[] elemns = patientdata.split(";");

        for (int i = 0; i < elemns.length; i++) {
            String[] elem = elemns[i].split(":");
            Log.d("elem1=", " " + elem[0]);
            Log.d("elem2=", " " + elem[1]);
            // Keys not listed are skipped, and a repeated key overwrites the earlier value.
            switch (elem[0]) {

                case "fname":
                    pat.setFname(elem[1]);
                    break;
                case "lname":
                    pat.setLname(elem[1]);
                    break;
                case "age":
                    pat.setAge(elem[1]);
                    break;
                case "gender":
                    pat.setGender(elem[1]);
                    break;
                case "nurse":
                    pat.setPrimary_nurse(elem[1]);
                    break;
                case "lid":
                    pat.setPrimary_localid(elem[1]);
                    break;
                case "pid":
                    pat.setPid(elem[1]);
                    break;
                case "did":
                    pat.setDid(elem[1]);
                    break;
                case "domain":
                    pat.setDomain(elem[1]);
                    Log.d("domain in qr ", " " + elem[1]);
                    break;
            }

        }
        Log.d(" patient", pat.toString());
        return pat;
    }


    /**
     * True once the backup job has been scheduled; loaded in onCreate and set in
     * onRequestPermissionsResult.
     */
    boolean isScheduled;


    /**
     * Checks for unsynced households and hands over to requestHHData, which reads the household
     * master data through a separate query; if the count query throws, the list stays null and
     * nothing is sent.
     */
    public void sendHHDataToServer() {

        ArrayList syncedHHIdList = null;
        try {
            database.open();

            syncedHHIdList = database.getHHIdListWithoutSynced();
            database.close();

            Log.d("devlog", "hhIdlist " + syncedHHIdList.size());
        } catch (Exception e) {
            Log.d("devlog", "in nurse page send hhdatatpserver ");
        } finally {
            if (database.isOpen()) {
                database.close();
            }
        }
        if (syncedHHIdList != null && syncedHHIdList.size() > 0) {
            requestHHData();
        }
    }

    /**
     * Starts a patient sync: the failure list is emptied, the database is opened, and the two
     * pending lists are read and passed to sendOfflineRegdToServer, which queues the requests and
     * schedules the rest of the sync. The household list is read here for the log alone.
     */
    public void sendConsultationRecordToServer() throws JSONException {


        failureRegdList.clear();
        // The handle stays open after this method returns; the getParams callbacks of the queued
        // registration and update requests query it later without opening it themselves.
        database.open();

        ArrayList<String> LocalRegister = new ArrayList<>();
        ArrayList syncedHHIdList = new ArrayList<>();
        ArrayList<String> Localupdated = database.checkUpdatedList();
        syncedHHIdList = database.getHHIdListWithoutSynced();
        LocalRegister = database.checkRealIdList();
        Log.d("paramet", "LocalRegister " + LocalRegister.size());
        Log.d("paramet", "Localupdated " + Localupdated.size());
        Log.d("paramet", "hhIdlist " + syncedHHIdList.size());
        sendOfflineRegdToServer(LocalRegister, Localupdated);

            System.out.println("inside for after synce");
    }

    private void sendSurveyResponse() {
        ArrayList<HouseHoldTable> syncedhHouseHoldMaster = database.getHouseHoldMasterData();
        System.out.println("syncehuseHoldList " + syncedhHouseHoldMaster.size());
        for (int i = 0; i < syncedhHouseHoldMaster.size(); i++) {
            hhId = syncedhHouseHoldMaster.get(i).getHhId();
            System.out.println("syncehhId " + hhId);
        }
        // The loop leaves hhId at the last household's id, so only that household's answers are
        // queried and sent; with no household rows hhId keeps its previous value.
        ArrayList<SurveyResponse> houseHoldSurvey = database.querySurvey(hhId);
        System.out.println("houseHoldSurvey " + houseHoldSurvey);
        // isSurveyStae set to true makes the builder emit only the HHSurvey array, so the empty
        // strings, zero domain id and null member and history lists are not read.
        String requestData = hhDeatilsReqJsonStr(hhId, "", "", "", "", 0, 1, "", null, houseHoldSurvey, null, true);
        System.out.println("requestDatasurvey " + requestData);
        String urlParameters = null;
        try {
            urlParameters = "?action=" + URLEncoder.encode("householdsurveysendtoserver", "UTF-8") + "&domain=" + URLEncoder.encode(sharedPreferences.getString("domainid", null), "UTF-8") + "&deviceid=" + URLEncoder.encode(MyApplication.thisDeviceId, "UTF-8") + "&deviceusername=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8");
            System.out.println("urlParameters " + urlParameters);


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.d("devlog", "in nurse screen url formation exception " + e.getMessage());
        }
        connectAndGetResponseInBackground = new ConnectToServerInBackground() {
            @Override
            public void onResponseReceived(String result) {
                try {
                    Log.d("devlog", "in on response received " + result);
                    if (result != null && !result.isEmpty()) {
                        JSONObject jobjData = new JSONObject(result);
                        String status = jobjData.getString("status");
                        String msg = jobjData.getString("msg");
                        Log.d("devlog", "in on response received msg " + msg + " status msg " + status);
                        // On success the household held in hhId at reply time is marked synced and
                        // counted; a "failure" status only shows a toast, and an empty reply does
                        // nothing.
                        if (status.equalsIgnoreCase("success")) {
                            database.open();
                            database.updateSynceStauts(hhId);
                            database.close();
                            fileSynced++;

                            Toast.makeText(NurseScreen.this, msg, Toast.LENGTH_LONG).show();
                        } else if (status.equalsIgnoreCase("failure")) {
                            Toast.makeText(NurseScreen.this, "survey registration falied", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("devlog", "in nurse screen on response received exception " + e.getMessage());

                } finally {
                    if (database.isOpen()) {
                        database.close();
                    }
                }
            }
        };
        connectAndGetResponseInBackground.setJson(urlParameters);
        connectAndGetResponseInBackground.execute(new String[]{url, requestData});


    }


    /*
     * display error message if Registration of Some records Failed
     *
     */
    public  void displayDialog() {
        // It posts through runOnUiThread and then waits 1.5 seconds before building the dialog, so
        // the message reads failureRegdList at display time and includes failures recorded during
        // the wait.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        builder = new AlertDialog.Builder(NurseScreen.this);
                        builder.setTitle(R.string.Registration_falied);
                        builder.setMessage(getString(R.string.Registration_falied_localid) + failureRegdList);
                        builder.setPositiveButton(R.string.Posotivebtn_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();

                        // Not cancelable by back or an outside touch; only the close button
                        // dismisses it.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }, 1500);
            }
        });
    }


    /**
     * Used to call updated patient data  one by one.
     */

    public void sendUpdatedPatient(ArrayList<String> listOfUpdated) {

        // Queues one Volley request per local id without waiting for replies, so the replies may
        // arrive in any order.
        for (int i = 0; i < listOfUpdated.size(); i++) {

            Log.d("lid of patient=", " " + listOfUpdated.get(i));
            sendUpdatedPatientToServer((String) listOfUpdated.get(i));
        }
    }

    public void sendUpdatedPatientToServer(final String l) {
        // Posts form fields to url2; getParams is called when Volley builds the request body, so
        // the patient row is read at send time rather than when the request is queued.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Log.d("response of update", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // Success stores the server's patientid through insertUpdated and
                            // counts toward the progress bar; other statuses set lastHHId false
                            // and show a toast. A JSON error or the Volley error listener leaves
                            // fileSynced unchanged.
                            if (jsonObject.getString("status").equals("success")) {

                                database.insertUpdated(jsonObject.getString("patientid"));

                                updateIdCount++;
                                fileSynced++;
                            } else {
                                lastHHId = false;
                                Toast.makeText(NurseScreen.this, "Patient Update Failed", Toast.LENGTH_SHORT).show();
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

                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Takes the first row returned for the local id; username, age and address are
                // left out of the form when they are null, while the other optional fields are
                // sent as empty strings.
                List<Patient> querypatient = database.querypatient(l);
                String address = querypatient.get(0).getAddress();
                String localid = querypatient.get(0).getLocalid();
                String dob = querypatient.get(0).getDob();
                String age = querypatient.get(0).getAge();
                String email = querypatient.get(0).getEmail();
                String marystat = querypatient.get(0).getMarystat();
                String mobile = querypatient.get(0).getMobile();
                String fingerprint=querypatient.get(0).getFingerPrintTemplate();
                String height = querypatient.get(0).getHeight();
                String weight = querypatient.get(0).getWeight();
                String primary_nurse = querypatient.get(0).getPrimary_nurse();
                String uuid = querypatient.get(0).getUid();

                String country = querypatient.get(0).getCountry();
                String state = querypatient.get(0).getState();
                String district = querypatient.get(0).getDistrict();
                String block = querypatient.get(0).getBlock();
                String village = querypatient.get(0).getVillage();


                params.put("action", "update");

                params.put("domain", querypatient.get(0).getDomain());

                if (primary_nurse != null) {
                    params.put("username", primary_nurse);
                }
                params.put("patientid", querypatient.get(0).getPid());
                Log.d("patientid", "" + querypatient.get(0).getDomain());
                params.put("firstname", querypatient.get(0).getFname());
                params.put("lastname", querypatient.get(0).getLname());
                params.put("gender", querypatient.get(0).getGender());

                if (age != null) {
                    params.put("age", age);
                }
                if (address != null) {
                    params.put("address", address);
                }
                if (marystat!=null){
                    params.put("marital", marystat);
                }else {
                    params.put("marital", "");

                }

                if (height != null) {
                    params.put("height", height);
                } else {
                    params.put("height", "");
                }
                if (weight != null) {
                    params.put("weight", weight);
                } else {
                    params.put("weight", "");
                }
                if (mobile != null) {
                    params.put("mobile", mobile);
                } else {
                    params.put("mobile", "");
                }

                params.put("deviceid", MyApplication.thisDeviceId);
                params.put("deviceusername", MyApplication.thisDeviceUsername);
                if (email != null) {
                    params.put("email", email);
                } else {
                    params.put("email", "");
                }
                if (uuid != null) {
                    params.put("uid", uuid);
                } else {
                    params.put("uid", "");
                }

                if (dob != null) {
                    params.put("dob", dob);
                } else {
                    params.put("dob", "");
                }
                if (country != null) {
                    params.put("country", country);
                } else {
                    params.put("country", "");
                }
                if (state != null) {
                    params.put("state", state);
                } else {
                    params.put("state", "");
                }
                if (district != null) {
                    params.put("district", district);
                } else {
                    params.put("district", "");
                }
                if (block != null) {
                    params.put("block", block);
                } else {
                    params.put("block", "");
                }
                if (village != null) {
                    params.put("village", village);
                } else {
                    params.put("village", "");
                }
                params.put("deviceid", MyApplication.thisDeviceId);
                params.put("deviceusername", MyApplication.thisDeviceUsername);
                if (fingerprint != null) {
                    params.put("fingerPrintTemplate", fingerprint);
                } else {
                    params.put("fingerPrintTemplate", "");
                }
                // inSampleSize 2 decodes the stored photo at half width and height, which is then
                // stretched to 620 x 480 whatever its aspect ratio and JPEG-encoded at quality
                // 100; a missing or unreadable file leaves bitmap null and no profilePic field is
                // sent.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                Log.d("imagePathRes", "" + querypatient.get(0).getPimage());
                Bitmap bitmap = BitmapFactory.decodeFile(querypatient.get(0).getPimage(), options);
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 620, 480, true);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    Log.d("ppic ", ":" + bitmap);
                    String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    Log.d("image in base64==  ", ": " + image_str);
                    params.put("profilePic", "data:image/png;base64," + image_str);
                }

                Log.d("listOfUpdate", params + " " + url2);
                return params;
            }
        };
        // The queue comes from Utilss.requestQueue; this request keeps Volley's default retry
        // policy, unlike the registration and consultation requests.
        RequestQueue requestQueue = Utilss.requestQueue(this);

        requestQueue.add(stringRequest);
    }

    /**
     * Sends the offline registrations, then the updated patients and the pending consultations.
     */
    public void sendOfflineRegdToServer(final ArrayList<String> aftersyncUpdate, final ArrayList<String> listOfUpdated) {

        // Fires one registration request per local id in aftersyncUpdate without waiting for
        // replies; the updated patients in listOfUpdated go out right after.
        for (int m = 0; m < aftersyncUpdate.size(); m++) {
            System.out.println("inside for local");
            response((String) aftersyncUpdate.get(m));

        }

        System.out.println("inside for local after for loop");

        last = true;
        if (last) {

            System.out.println("inside for last");
            try {
                sendUpdatedPatient(listOfUpdated);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on the main thread; the failure check below sees only the registration replies that
        // have already arrived.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //To display failed Record Name if exception
                if (failureRegdList.size() > 0) {
                    displayDialog();
                }

                // After a 1.5-second delay this block uploads medical images and households, then
                // consultations. Consultations are sent only for patients whose server id is
                // stored when it runs, so a registration whose reply comes later leaves its
                // consultations for a later sync.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        try {
                            Log.d("paramet", "uploadMedicalImages");
                            // A failure while queueing medical images is printed and the household
                            // and consultation steps still run.
                            uploadMedicalImages();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Household upload starts after the medical images are queued and is
                        // independent of the consultation steps below.
                        sendHHDataToServer();
                        ArrayList clist = new ArrayList();
                        ArrayList midlist = new ArrayList();
                        ArrayList<ConsultationDetail> consultationList = new ArrayList<>();
                        try {
                            database.open();
                            clist = database.checkConsultationTable();
                        } catch (Exception e) {
                            Log.d("devlog", "checkConsultationTable exception " + e.getMessage());
                        } finally {
                            if (database.isOpen()) {
                                database.close();
                            }
                        }
                        Log.d("listdatais", "" + clist.size());
                        // No consultation rows means there is nothing more to send, shown as the
                        // already-inserted toast.
                        if (clist.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(NurseScreen.this, R.string.Record_alredy_inserted, Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        // Keeps the consultation ids whose patient already has a server id from
                        // checkRealId; the database is opened and closed around each lookup.
                        for (int i = 0; i < clist.size(); i++) {
                            String realId = null;
                            try {
                                database.open();
                                realId = database.checkRealId(((ConsultationDetail) clist.get(i)).getPatId());
                            } catch (Exception e) {
                                Log.d("devlog", "in checkRealId exception " + e.getMessage());
                            } finally {
                                if (database.isOpen()) {
                                    database.close();
                                }
                            }

                            // To check if patient Registeration is Done or not as it is offline.
                            if (realId != null) {
                                midlist.add(((ConsultationDetail) clist.get(i)).getConsulId());
                            }
                        }

                        // checkConsultationTableWithRealId is queried only when at least one
                        // consultation passed, so consultationList stays empty otherwise and the
                        // loop below does nothing.
                        if (midlist.size() > 0) {
                            try {
                                database.open();
                                consultationList = database.checkConsultationTableWithRealId(midlist);
                            } catch (Exception e) {
                                Log.d("devlog", "in checkConsultationTableWithRealId exception " + e.getMessage());
                            } finally {
                                if (database.isOpen()) {
                                    database.close();
                                }
                            }
                        }


                        // Starts at syncIndex rather than 0: with syncIndex 0 and three
                        // consultations the loop sends indexes 0, 1 and 2 and leaves syncIndex at
                        // 3, so a second run of this block before the menu resets it sends nothing
                        // for those three.
                        for (int i = syncIndex; i < consultationList.size(); i++) {
                            Log.d("inside the loop", "inside");
                            JSONObject jo = new JSONObject();
                            // The request body comes from httpRequests.getJsonObject, wrapped as
                            // {"action":"consultationService","data":...}; index i is used in the
                            // reply, to pair the local consultation id with the server's new one.
                            jo = httpRequests.getJsonObject(context, "nurse");
                            Log.d("jo inside for loop", jo.toString());
                            syncIndex++;
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.accumulate("action", "consultationService");
                                jsonObject.accumulate("data", jo);
                                Log.d("jsonobject", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Final copies let the reply listener reach the list and this
                            // iteration's index after the loop has moved on.
                            final ArrayList finalConsultationList = consultationList;
                            final int finalI = i;
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, consultationurl, jsonObject,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.d("success request", response.toString());

                                            try {
                                                String jsonString = String.valueOf(response);
                                                JSONObject respObj = new JSONObject(jsonString);
                                                String newConsultationId = respObj.getString("consultationId");
                                                // midlist holds consultation ids, so this test
                                                // passes unless one of them is the literal
                                                // "updated"; the old id is then swapped for the
                                                // server's id, the optical results tied to the old
                                                // id are uploaded under the new one, and the item is
                                                // counted.
                                                if (!midlist.contains("updated")) {
                                                    database.open();

                                                    database.setNewConsultationId(((ConsultationDetail) finalConsultationList.get(finalI)).getConsulId(), newConsultationId);
                                                    Log.d("oldConsultationId", ((ConsultationDetail) finalConsultationList.get(finalI)).getConsulId());
                                                    Log.d("newConsultationId", String.valueOf(newConsultationId));
                                                    uploadOpticalImages(((ConsultationDetail) finalConsultationList.get(finalI)).getConsulId(), newConsultationId);
                                                    fileSynced++;
                                                }
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast.makeText(NurseScreen.this, R.string.sata_sent_server, Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } finally {
                                                if (database.isOpen()) {
                                                    database.close();
                                                }
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        // Errors are logged and not counted toward fileSynced.
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.d("failure request", error.toString());
                                        }
                                    }) {
                                // Declares the body as UTF-8 JSON.
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    Map<String, String> header = new HashMap<>();
                                    header.put("Content-Type", "application/json; charset=utf-8");
                                    return header;
                                }
                            };

                            RequestQueue rQueue = Utilss.requestQueue(NurseScreen.this);
                            request.shouldRetryServerErrors();
                            int socketTimeout = 120000;


                            // 120000 ms initial timeout, 2 retries and Volley's default multiplier
                            // of 1: each retry doubles the timeout, so the attempts wait 120 s,
                            // 240 s and 480 s.
                            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                                    2,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                            request.setRetryPolicy(policy);
                            rQueue.add(request);

                        }


                    }


                }, 1500);


            }
        });
    }

    /**
     * Registers one offline patient on the server. Both success and the "patient already exist."
     * message carry patientid, local_id and domainwiseid, which are written to the patient and
     * member tables and counted; a device mismatch signs the user out; other failures are toasted
     * and recorded.
     */
    public void response(final String localid) {
        System.out.println("inside for response1");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url3,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("devlog", "in response of response () " + response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            registrationstatus = jsonObject.getString("status");
                            if (registrationstatus.equals("success")) {

                                String serverRegPid = jsonObject.getString("patientid");
                                String localId = jsonObject.getString("local_id");
                                Log.d("devlog", "in response method " + localid);
                                String domainwiseId = jsonObject.getString("domainwiseid");
                                database.open();
                                // The local id stored here comes from the server reply, while the
                                // failure path below records the local id this method was called
                                // with.
                                database.insert_PatientId_fromServer(localId, serverRegPid, domainwiseId);
                                database.insert_PatientId_fromServerToMembertable(serverRegPid, localId);
                                database.close();

                                localidCount++;

                                Log.d("devlog", "in response of send offline data localidcount " + localidCount);
                                fileSynced++;

                                } else if (jsonObject.getString("msg").equalsIgnoreCase("patient already exist.")) {
                                // The message is checked only when status is not success; this
                                // branch links the server's existing record in the same way as a
                                // new registration.
                                String serverRegPid = jsonObject.getString("patientid");
                                String localId = jsonObject.getString("local_id");
                                Log.d("devlog", "in response method " + localid);
                                String domainwiseId = jsonObject.getString("domainwiseid");
                                database.open();
                                database.insert_PatientId_fromServer(localId, serverRegPid, domainwiseId);
                                database.insert_PatientId_fromServerToMembertable(serverRegPid, localId);
                                database.close();

                                localidCount++;

                                Log.d("devlog", "in response of send offline data localidcount " + localidCount);
                                fileSynced++;

                            } else {
                                // A device-id or user-name mismatch marks the user logged out
                                // locally, clears the session file for nurses or the "MyPrefs"
                                // file for other user types, and returns to LoginScreen; the
                                // failure is still recorded below.
                                if (jsonObject.getString("msg").equals("device id or user name is mismatched")) {
                                    database.open();
                                    database.updatelogoutdetail(username);
                                    database.close();
                                    Log.d("loggin out", " from options");

                                    SharedPreferences.Editor editor;

                                    if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                                        editor = getSharedPreferences("userSession", 0).edit();
                                    } else {
                                        editor = getSharedPreferences("MyPrefs", 0).edit();
                                    }


                                    // clear() with commit() writes the emptied preferences
                                    // synchronously before the login screen starts.
                                    editor.clear();
                                    editor.commit();
                                    Intent intent = new Intent(NurseScreen.this, LoginScreen.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    lastHHId = false;
                                    Toast.makeText(NurseScreen.this, "Patient Registration Failed", Toast.LENGTH_SHORT).show();
                                }

                                // Both failure paths end here. Only the first failure of a batch
                                // opens the dialog from this point, since the list was emptied
                                // when the sync began, and that dialog prints the whole list after
                                // its delay.
                                registrationstatus = "Failed";

                                failureRegdList.add(localid);
                                if (failureRegdList.size() == 1) {
                                    displayDialog();
                                }
                            }


                        } catch (Exception e) {
                            Log.d("devlog", "in response of exception bloack " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(NurseScreen.this, error.toString(), Toast.LENGTH_LONG).show();

                    }

                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // querypatient uses the captured parameter; the local declared next hides it with
                // the row's own local id, which is what goes into local_id.
                List<Patient> querypatient = database.querypatient(localid);
                String address = querypatient.get(0).getAddress();
                String localid = querypatient.get(0).getLocalid();
                String dob = querypatient.get(0).getDob();
                String age = querypatient.get(0).getAge();
                String email = querypatient.get(0).getEmail();
                String marystat = querypatient.get(0).getMarystat();
                String mobile = querypatient.get(0).getMobile();
                String fingerPrint=querypatient.get(0).getFingerPrintTemplate();
                String height = querypatient.get(0).getHeight();
                String weight = querypatient.get(0).getWeight();
                String primary_nurse = querypatient.get(0).getPrimary_nurse();
                String lname = querypatient.get(0).getLname();
                String uuid = querypatient.get(0).getUid();
                params.put("action", "register");

                // Registration sends the session's domain name, whereas the update request sends
                // the domain stored on the patient row.
                params.put("domain", domainnname);
                // Missing optional text fields are sent as empty strings rather than left out.
                if (primary_nurse != null) {
                    params.put("username", primary_nurse);
                } else {
                    params.put("username", "");
                }
                if (localid != null) {
                    params.put("local_id", localid);
                } else {
                    params.put("local_id", "");
                }


                if (address != null) {
                    params.put("address", address);
                } else {
                    params.put("address", "");
                }

                if (uuid != null) {
                    params.put("uid", uuid);
                } else {
                    params.put("uid", "");
                }
                params.put("deviceid", MyApplication.thisDeviceId);
                params.put("deviceusername", MyApplication.thisDeviceUsername);


                if (age != null) {
                    params.put("age", age);
                } else {
                    params.put("age", "");
                }
                // Location names are mapped to ids through local lookup tables: a value containing
                // "Select " is sent as "", a name with no id in the table also gives "", and a
                // found name sends its id. Each lookup opens and closes the shared handle.
                if (querypatient.get(0).getBlock() != null && !querypatient.get(0).getBlock().contains("Select ")) {
                    database.open();
                    String idlblock = database.getIDlblock(querypatient.get(0).getBlock());
                    if (idlblock != null) {
                        params.put("block", idlblock);
                    } else {
                        params.put("block", "");
                    }
                    database.close();
                }
                else {
                    params.put("block", "");
                }

                if (querypatient.get(0).getCountry() != null && !querypatient.get(0).getCountry().contains("Select ")) {
                    database.open();
                    String idcountry = database.getIDCountry(querypatient.get(0).getCountry());
                    if (idcountry != null) {
                        params.put("country", idcountry);
                    } else {
                        params.put("country", "");
                    }
                    database.close();
                } else {
                    params.put("country", "");
                }
                if (querypatient.get(0).getDistrict() != null && !querypatient.get(0).getDistrict().contains("Select ")) {
                    database.open();
                    String iddistrict = database.getIDDistrict(querypatient.get(0).getDistrict());
                    if (iddistrict != null) {
                        params.put("district", iddistrict);
                    } else {
                        params.put("district", "");
                    }
                    database.close();
                } else {
                    params.put("district", "");
                    Log.d("coming to district ", ":" + querypatient.get(0).getDistrict());
                }
                if (dob != null) {
                    params.put("dob", dob);
                } else {
                    params.put("dob", "");
                }
                if (email != null) {
                    params.put("email", email);
                } else {
                    params.put("email", "");
                }
                params.put("firstname", querypatient.get(0).getFname());
                if (lname != null) {
                    params.put("lastname", lname);
                } else {
                    params.put("lastname", "");
                }
                params.put("gender", querypatient.get(0).getGender());
                if (height != null) {
                    params.put("height", height);
                } else {
                    params.put("height", "");
                }
                if (marystat!=null){
                    params.put("marital", marystat);
                }else {
                    params.put("marital", "");

                }
                if (mobile != null) {
                    params.put("mobile", mobile);
                } else {
                    params.put("mobile", "");
                }

                if (querypatient.get(0).getPimage() != null && !querypatient.get(0).getPimage().equals("")) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The decoder rounds a sample size of 6 down to 4, so a 4000 x 3000 photo
                    // decodes at 1000 x 750 before being scaled to 400 x 300, smaller than the 620
                    // x 480 image sent with updates.
                    options.inSampleSize = 6;
                    Bitmap bitmap = BitmapFactory.decodeFile(querypatient.get(0).getPimage(), options);

                    Log.d("ppic ", ":" + bitmap);
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 400, 300, true);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byte_arr = stream.toByteArray();
                        String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                        params.put("profilePic", "data:image/png;base64," + image_str);
                    }
                }

                if (querypatient.get(0).getState() != null && !querypatient.get(0).getState().contains("Select ")) {
                    database.open();
                    String idstate = database.getIDState(querypatient.get(0).getState());
                    if (idstate != null) {
                        params.put("state", idstate);
                    } else {
                        params.put("state", "");
                    }
                    database.close();
                } else {
                    params.put("state", "");
                }
                Log.d("state ", ":" + querypatient.get(0).getState());
                if (querypatient.get(0).getVillage() != null && !querypatient.get(0).getVillage().contains("Select ")) {
                    database.open();
                    String idvillage = database.getIDVillage(querypatient.get(0).getVillage());
                    if (idvillage != null) {
                        params.put("village", idvillage);
                    } else {
                        params.put("village", "");
                    }
                    database.close();
                } else {
                    params.put("village", "");
                }
                if (weight != null) {
                    params.put("weight", weight);
                } else {
                    params.put("weight", "");
                }

                if (fingerPrint != null) {
                    params.put("fingerPrintTemplate", fingerPrint);
                } else {
                    params.put("fingerPrintTemplate", "");
                }

                System.out.println("inside for response params" + params.toString());
                return params;
            }


            //adding the headers to be send with request

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the form encoding that Volley uses for the getParams body.
                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/x-www-form-urlencoded");
                return header;
            }
        };
        RequestQueue rQueue = Utilss.requestQueue(this);
        stringRequest.shouldRetryServerErrors();
        // Same policy as the consultation upload: 120 s for the first attempt, then 240 s and 480
        // s on the two retries.
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        rQueue.add(stringRequest);
    }

    /**
     * Sends one request per household master row, each carrying its members, its survey answers
     * and the history rows; the server echoes HHId, and that id rather than the hhId field is
     * marked synced.
     */
    public void requestHHData() {
        hhId = null;
        ArrayList syncedhHouseHoldMaster = null;
        try {
            database.open();
            syncedhHouseHoldMaster = database.getHouseHoldMasterData();
            Log.d("devlog", "in nurse requestHHData() getHouseHoldMasterData size is " + syncedhHouseHoldMaster);
        } catch (Exception e) {
            Log.d("devlog", "in requestHHData() " + e.getMessage());
        } finally {
            if (database.isOpen()) {
                database.close();
            }
        }

        // With no master rows the already-inserted toast is shown and nothing is sent.
        if (syncedhHouseHoldMaster != null && syncedhHouseHoldMaster.size() > 0) {
                String urlParameters2 = null;
                for (int i = 0; i < syncedhHouseHoldMaster.size(); i++) {

                    hhId = ((HouseHoldTable) syncedhHouseHoldMaster.get(i)).getHhId();
                    System.out.println("syncehhId " + hhId);
                    String reName = ((HouseHoldTable) syncedhHouseHoldMaster.get(i)).getRe_name();
                    String reUserName = ((HouseHoldTable) syncedhHouseHoldMaster.get(i)).getRe_userName();
                    int isEnable = ((HouseHoldTable) syncedhHouseHoldMaster.get(i)).getIsEnable();
                    String createdAt = ((HouseHoldTable) syncedhHouseHoldMaster.get(i)).getCreatedDate();
                    String updatedAt = ((HouseHoldTable) syncedhHouseHoldMaster.get(i)).getUpdatedDate();
                    String newHhid = ((HouseHoldTable) syncedhHouseHoldMaster.get(i)).getNewHHid();
                    // The domain id is turned into text here and parsed back to an int for the
                    // builder.
                    String domainId = String.valueOf(((HouseHoldTable) syncedhHouseHoldMaster.get(i)).getDomainId());
                    ArrayList<HouseHoldTable> syncedHHMemeberData = null;
                    try {
                        database.open();
                        syncedHHMemeberData = database.getHHMemeberData(hhId);

                    } catch (Exception e) {
                        Log.d("devlog", "in nurse page getHHMemeberData(hhId) exception " + e.getMessage());
                    } finally {
                        if (database.isOpen()) {
                            database.close();
                        }

                    }
                    ArrayList<SurveyResponse> syncedhouseHoldSurvey = null;
                    try {
                        database.open();
                        syncedhouseHoldSurvey = database.querySurvey(hhId);
                        System.out.println("syncehouseHoldSurvey " + syncedhouseHoldSurvey);
                    } catch (Exception e) {
                        Log.d("devlog", "in nurse page querySurvey(hhId) eception " + e.getMessage());
                    } finally {
                        if (database.isOpen()) {
                            database.close();
                        }
                    }
                    ArrayList<HistroyTable> syncedHistroyData = null;
                    try {
                        database.open();
                        // The history query takes no household id, so the same unfiltered query
                        // runs for each household in this loop.
                        syncedHistroyData = database.getHistroyData();
                    } catch (Exception e) {
                        Log.d("devlog", "in nurse page getHistroyData() eception " + e.getMessage());
                    } finally {
                        if (database.isOpen()) {
                            database.close();
                        }
                    }
                    // A null member, survey or history list, or a member whose server id is not a
                    // number, makes the builder return null, and null is then passed as the body.
                    String requestData = hhDeatilsReqJsonStr(hhId, reName, reUserName, createdAt, updatedAt, Integer.parseInt(domainId), isEnable, newHhid, syncedHHMemeberData, syncedhouseHoldSurvey, syncedHistroyData, false);
                    System.out.println("syncerequestData " + requestData);
                    try {
                        urlParameters2 = "?action=" + URLEncoder.encode("householdsurveysendtoserver", "UTF-8") + "&domain=" + URLEncoder.encode(sharedPreferences.getString("domainid", null), "UTF-8") + "&deviceid=" + URLEncoder.encode(MyApplication.thisDeviceId, "UTF-8") + "&deviceusername=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8");
                        System.out.println("urlParameters " + urlParameters2);
                        Log.d("devlog", " house hold survey " + requestData);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.d("devlog", "in nurse hhid,  hhservay, survey exception " + e.getMessage());
                    }
                    // Each row gets its own instance and the field is overwritten on the next
                    // iteration; the callback reads the id from the reply, not from the field.
                    connectAndGetResponseInBackground = new ConnectToServerInBackground() {
                        @Override
                        public void onResponseReceived(String result) {
                            Log.d("devlog", "in connect and get response " + result);
                            try {
                                if (result != null && !result.isEmpty()) {
                                    JSONObject jobjData = new JSONObject(result);
                                    String status = jobjData.getString("status");
                                    String msg = jobjData.getString("msg");
                                    if (status.equalsIgnoreCase("success")) {
                                        // The handle opened here is closed by the finally block
                                        // below.
                                        String syncedHHId = jobjData.getString("HHId");
                                        database.open();
                                        database.updateSynceStauts(syncedHHId);
                                        fileSynced++;
                                        Log.d("devlog", "in nurse screen request hht data  response file synced " + fileSynced);


                                    }
                                } else {
                                    Toast.makeText(NurseScreen.this, "Server time out. Please try again later", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("devlog", "in request hh data exception msge " + e.getMessage());
                            } finally {
                                if (database.isOpen()) {
                                    database.close();
                                }
                            }
                        }
                    };
                    connectAndGetResponseInBackground.setJson(urlParameters2);
                    connectAndGetResponseInBackground.execute(new String[]{url, requestData});
                }


        } else {
            // Reached when getHouseHoldMasterData returned nothing or threw.
            Toast.makeText(NurseScreen.this, R.string.Record_alredy_inserted, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Queues one MyTask per pending medical image, tagged "pastrecord-<index>"; onTaskComplete
     * parses that index back and looks the record up in imagelist, so the list must stay unchanged
     * until the replies are in.
     */
    public void uploadMedicalImages() {
        try {
            database.open();
            imagelist = database.queryRecordforSend();
            Log.d("paramet", "imagelist.size" + imagelist.size());
            if (imagelist.size() > 0) {

                for (int l = 0; l < imagelist.size(); l++) {
                    Log.d("paramet", "inner======loop" + l);
                    // The server patient id is sent; checkRealId finds it from the local patient
                    // id stored with the image.
                    realPatId = database.checkRealId(imagelist.get(l).getPid());
                    Log.d("paramet", "realpatid" + realPatId);
                    Log.d("paramet", "imagelist.size_inside" + imagelist.size());
                    Log.d("paramet", "image.get(l)" + imagelist.get(l).getPath());
                    String base64Str = "";
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    Bitmap decodedByte = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The full image is decoded without sampling and stretched to 1080 x 1024
                    // before JPEG encoding at quality 100.
                    decodedByte = BitmapFactory.decodeFile(imagelist.get(l).getPath(), options);
                    decodedByte = Bitmap.createScaledBitmap(decodedByte, 1080, 1024, true);
                    decodedByte.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    byte[] byte_arr = outStream.toByteArray();
                    Log.d("paramet ", "ppic:" + decodedByte);
                    base64Str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    Log.d("paramet", "image id in sent" + imagelist.get(l).getPath());
                    Log.d("paramet", "image value==" + "data:image/png;base64," + base64Str);

                    String urlParameters = null;
                    try {
                        // The image type name is turned into its id with queryImageId, and the
                        // record's own timestamp is sent as actualtime.
                        urlParameters = "action=" + URLEncoder.encode("pastrecord", "UTF-8") + "&username=" + URLEncoder.encode(username, "UTF-8") + "&patientId=" + URLEncoder.encode(realPatId, "UTF-8") + "&imagetype=" + URLEncoder.encode(database.queryImageId(imagelist.get(l).getType()), "UTF-8") + "&actualtime=" + URLEncoder.encode(imagelist.get(l).getTimstamp(), "UTF-8") + "&record=" + URLEncoder.encode("data:image/png;base64," + base64Str, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("paramet", "hiii  " + urlParameters);
                    MyTask mytask = new MyTask(NurseScreen.this);
                    mytask.execute(url, urlParameters, "pastrecord-" + l);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database.isOpen()) {
                database.close();
            }
        }


    }

    /**
     * Records queued by uploadMedicalImages; the pastrecord reply handler reads it by index.
     */
    List<Record> imagelist = new ArrayList<Record>();

    /**
     * Called from a consultation reply with the local consultation id that the optical rows still
     * carry and the new server id; each row becomes its own form request to url4.
     */
    public void uploadOpticalImages(String oldid, final String newid) {
        try {
            database.open();
            ArrayList<Optical_Reader_Detail> cidlist = new ArrayList<>();
            final List<Optical_Reader_Detail> image_list = database.checkOpticalTable(oldid);
            Log.d("Optical image list", "" + image_list.size());
            Log.d("Optical cid list", "" + cidlist.size());
            for (int i = 0; i < image_list.size(); i++) {
                // Each row's patient is resolved to its server id now, before the request is
                // queued.
                final String realid = database.checkRealId(image_list.get(i).getPid());
                Log.d("Optical patient", "" + image_list.get(i).getPid());
                Log.d("Optical image size", "" + image_list.size());
                Log.d("Optical image path", "" + image_list.get(i).getImagePath());
                final int finalI = i;
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url4,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                Log.d("Response in rapid", response);
                                try {
                                    // The reply is compared as plain text, not JSON; a "success"
                                    // reply only opens the handle, which the finally block closes
                                    // again.
                                    if (response.equalsIgnoreCase("success")) {
                                        Log.d("sent", "successfull");
                                        database.open();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (database.isOpen()) {
                                        database.close();
                                    }
                                }


                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("optical error response", "" + error.toString());
                                Toast.makeText(NurseScreen.this, error.toString(), Toast.LENGTH_LONG).show();
                            }

                        }) {


                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("action", "SaveRapidReader");
                        params.put("testName", (String) image_list.get(finalI).getTestName());
                        params.put("testresult", (String) image_list.get(finalI).getTestResult());
                        params.put("imgName", (String) image_list.get(finalI).getImageName());
                        String manual = (String) image_list.get(finalI).getImageName();
                        params.put("consultationId", newid);
                        params.put("patientId", realid);
                        params.put("deviceid", MyApplication.thisDeviceId);
                        params.put("deviceusername", MyApplication.thisDeviceUsername);

                        try {
                            // A row whose image name is "manualentry" sends that text as img with
                            // isManualEntry 1; any other row sends its image file scaled to 640 x
                            // 480. If the file cannot be decoded the scaling throws, the catch
                            // prints it, and the form goes out without img.
                            if (!"manualentry".equalsIgnoreCase(manual)) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                Bitmap bitmap = BitmapFactory.decodeFile(image_list.get(finalI).getImagePath(), options);
                                bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byte_arr = stream.toByteArray();

                                String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                                if (bitmap != null) {
                                    params.put("img", "data:image/png;base64," + image_str);
                                }
                                Log.d("ppic ", ":" + bitmap);
                            } else {
                                params.put("img", manual);
                                params.put("isManualEntry", "1");

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("tester:image_server_exception");
                        }

                        Log.d("Optical send testName", "" + image_list.get(finalI).getTestName());
                        Log.d("Optical send testresult", "" + image_list.get(finalI).getTestResult());
                        Log.d("Optical send imgName", "" + image_list.get(finalI).getImageName());
                        Log.d("Optical send imagepath", "" + image_list.get(finalI).getImagePath());
                        return params;
                    }


                    //adding the headers to be send with request

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> header = new HashMap<>();
                        header.put("Content-Type", "application/x-www-form-urlencoded");
                        return header;
                    }
                };
                // Same retry policy as the other uploads: 120 s, then 240 s and 480 s.
                RequestQueue rQueue = Utilss.requestQueue(this);
                stringRequest.shouldRetryServerErrors();
                int socketTimeout = 120000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        2,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                stringRequest.setRetryPolicy(policy);
                rQueue.add(stringRequest);

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setListener();
    }


    /**
     * Replies from MyTask arrive here with the tag given at execute time; changepassword, logout
     * and pastrecord have their own checks, while checkPatient, register and search share one
     * else-if chain, and pastrecord tags carry an index after a dash.
     */
    @Override
    public void onTaskComplete(String response, String source) {
        Log.d("paramet", "source :" + source);
        if (source.equals("changepassword")) {
            Log.d("Response", response);
            JSONObject jdata;
            String status;
            try {
                jdata = new JSONObject(response);
                status = jdata.getString("status").trim();
                if (status.equalsIgnoreCase("success")) {
                    Log.d("res", status);
                    database.open();
                    // On a success status the new hash held in confirm becomes the local password
                    // for this user and the dialog closes; other statuses leave everything as it
                    // was.
                    database.updatePassword(username, confirm);
                    Log.d("changedPassword", "password updated");
                    dialog1.dismiss();
                    Toast.makeText(this, R.string.password_changed, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (database.isOpen()) {
                    database.close();
                }
            }
        }

        if (source.equals("logout")) {
            try {
                JSONObject jsonobj = new JSONObject(response);
                String status = jsonobj.getString("status");

                // A successful server logout marks the local logout, clears the login preference
                // and the session file, and opens Poster with CLEAR_TOP and SINGLE_TOP before
                // finishing this screen.
                if (status.equals("success")) {
                    progressDialog1.dismiss();
                    Log.d("usernameNursescreen", " " + username);
                    database.open();
                    database.updatelogoutdetail(username);
                    database.close();
                    Log.d("loggin out", " from options");
                    AppConfiguration.clearLoginPreference(this);
                    SharedPreferences.Editor editor;

                    editor = getSharedPreferences("userSession", 0).edit();
                    editor.clear();
                    editor.commit();
                    Intent intent = new Intent(this, Poster.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (source.equals("checkPatient")) {
            Log.d("response check patient", " : " + response);
            JSONObject jsonobj = null;
            try {
                jsonobj = new JSONObject(response);
                String status = jsonobj.getString("status");
                // checkPatient looked the QR patient up by nurse and local id. On success the
                // server id is matched against local records; a known patient gets a new
                // consultation, and an unknown one is inserted from pExtract and linked to that id
                // first.
                if (status.equals("success")) {
                    String real_id = jsonobj.getString("patientId");
                    database.open();
                    String lid = database.querypatient_byrealid(real_id);
                    // querypatient_byrealid returns the text "false" when no local row has this
                    // server id.
                    if (!lid.equals("false")) {
                        String cid = database.insert_consultationdetail(lid, "NurseScreen", "");
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // insert_consultationdetail returns "false" when it refuses a new
                        // consultation, which is reported as an already-active consultation.
                        if (!cid.equals("false")) {
                            Intent intent = new Intent(this, Diagnostic.class);
                            intent.putExtra("pid", lid);
                            intent.putExtra("consultationid", cid);
                            intent.putExtra("source", "nursescreen");
                            database.close();
                            Log.d("yoooooo", " 1");


                            startActivity(intent);
                        } else {
                            database.close();
                            Log.d("yoooooo", " 2");
                            Toast.makeText(this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.d("yoooooo", " 3");
                        String local_id_new = database.insertPatient(pExtract);


                        Log.d("real id from serverrrr=", " ugh " + pExtract.getPid());
                        Log.d("real id from serverrrr=", " ugh " + real_id);
                        Log.d("lid id from database=", " ugh " + local_id_new);

                        database.open();
                        database.insert_PatientId_fromServer(local_id_new, real_id);
                        String cid = database.insert_consultationdetail(local_id_new, "NurseScreen", "");
                        if (loadingDialog != null) loadingDialog.dismiss();

                        if (!cid.equals("false")) {
                            Intent intent = new Intent(this,Diagnostic.class);
                            intent.putExtra("pid", local_id_new);
                            intent.putExtra("consultationid", cid);
                            intent.putExtra("source", "nursescreen");
                            database.close();
                            startActivity(intent);
                        }
                    }
                } else {
                    // Not found on the server: the QR patient is inserted locally into lidd and
                    // registered with the QR's nurse and local id under the session domain, and
                    // the reply comes back under the "register" tag.
                    Log.d("result ", " " + response);
                    database.open();
                    lidd = database.insertPatient(pExtract);
                    String urlParameters = null;
                    try {
                        urlParameters = "action=" + URLEncoder.encode("register", "UTF-8") + "&username=" + URLEncoder.encode(pExtract.getPrimary_nurse(), "UTF-8") + "&local_id=" + URLEncoder.encode(pExtract.getPrimary_localid(), "UTF-8") + "&domain=" + URLEncoder.encode(getSharedPreferences("userSession", 0).getString("domain", null), "UTF-8") + "&age=" + URLEncoder.encode(pExtract.getAge(), "UTF-8") + "&gender=" + URLEncoder.encode(pExtract.getGender(), "UTF-8") + "&firstname=" + URLEncoder.encode(pExtract.getFname(), "UTF-8") + "&lastname=" + URLEncoder.encode(pExtract.getLname(), "UTF-8");
                        MyTask mytask = new MyTask(this);
                        Log.d("paramet", "parameters:" + urlParameters);
                        mytask.execute(url2, urlParameters, "register");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (source.equals("register")) {
            Log.d("response of register=", " " + response);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                String register = jsonObject.getString("status");
                if (register.equals("success")) {
                    database.open();
                    String serverid = jsonObject.getString("patientid");
                    String localid = jsonObject.getString("local_id");
                    // Links lidd, the row inserted before registering, to the server id; the link
                    // uses lidd rather than the reply's local_id.
                    database.insert_PatientId_fromServer(lidd, serverid);
                    loadingDialog.dismiss();
                    String cid = database.insert_consultationdetail(lidd, "NurseScreen", "");
                    if (loadingDialog != null) loadingDialog.dismiss();
                    if (!cid.equals("false")) {

                        Intent intent = new Intent(this, Diagnostic.class);
                        intent.putExtra("pid", lidd);
                        intent.putExtra("consultationid", cid);
                        intent.putExtra("source", "nursescreen");
                        database.close();
                        startActivity(intent);

                    } else {
                        database.close();
                        Toast.makeText(this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (loadingDialog != null) loadingDialog.dismiss();

                    Toast.makeText(this, R.string.Registration_falied, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (source.equals("search")) {
            Log.d("response of register=", " " + response);
            JSONObject jsonobj = null;
            try {
                jsonobj = new JSONObject(response);
                String status = jsonobj.getString("status");
                if (status.equals("success")) {
                    // Only the first match in data is used.
                    JSONArray data = jsonobj.getJSONArray("data");
                    JSONObject object = data.getJSONObject(0);
                    pExtract.setPid(object.getString("patientid"));
                    pExtract.setMobile(object.getString("mobile"));
                    pExtract.setFname(object.getString("first_name"));
                    pExtract.setLname(object.getString("last_name"));
                    pExtract.setAddress(object.getString("address"));

                    Log.d("patient address==", object.getString("address"));
                    Log.d("patient address==", pExtract.getAddress());
                    // Dates without "/" are read as year-month-day and ones with "/" as
                    // month/day/year; both become day-month-year, so "1990-05-20" and "05/20/1990"
                    // both give "20-05-1990". An empty date stays empty.
                    String dateStr = object.getString("date_of_birth");
                    if (dateStr.equals("")) {
                        pExtract.setDob("");
                    } else {
                        if (!dateStr.contains("/")) {
                            Log.d("date==", " " + dateStr);
                            String date[] = dateStr.split("-");
                            pExtract.setDob(date[2] + "-" + date[1] + "-" + date[0]);
                        } else {
                            Log.d("date==", " " + dateStr);
                            String date[] = dateStr.split("/");
                            pExtract.setDob(date[1] + "-" + date[0] + "-" + date[2]);
                        }
                    }
                    pExtract.setAge(object.getString("age"));
                    pExtract.setGender(object.getString("gender"));
                    pExtract.setMarystat(object.getString("maritalstatus"));
                    pExtract.setHeight(object.getString("height"));
                    pExtract.setWeight(object.getString("weight"));
                    pExtract.setEmail(object.getString("email"));
                    pExtract.setCreatedAt(object.getString("createdat"));
                    pExtract.setCreatedBy(object.getString("createdby"));
                    pExtract.setDomain(object.getString("domain"));
                    pExtract.setLocalid(object.getString("localId"));
                    pExtract.setUid(object.getString("uid"));
                    pExtract.setCountry(object.getString("country"));
                    pExtract.setState(object.getString("state"));
                    pExtract.setDistrict(object.getString("district"));
                    pExtract.setBlock(object.getString("block"));
                    pExtract.setVillage(object.getString("village"));
                    JSONObject profileobject = object.getJSONObject("profile");
                    String imagepath = "";
                    // A photo path becomes a full URL from two configured properties plus ".jpg";
                    // with no path the URL stays empty and the background task skips the download.
                    if (profileobject.getString("imagepath") != null && !profileobject.getString("imagepath").equals("")) {
                        imagepath = Config.getInstance(this).getProperty("TESTING_SERVER_URL") + Config.getInstance(this).getProperty("PATIENT_PHOTO_PATH") + "/" + profileobject.getString("imagepath") + ".jpg";
                    }
                    Log.d("imagepath in server==", " " + imagepath);
                    // Downloads and saves the photo off the main thread, then on the main thread
                    // inserts the patient with the saved path, links its server id and opens a
                    // consultation; a failed download leaves the path empty.
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... urls) {
                            String imagepath = "";
                            if (urls[0] != null && !urls[0].equals("")) {
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(urls[0]).getContent());
                                    imagepath = FileOperations.saveToInternalStorage(bitmap, NurseScreen.this);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            return imagepath;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            loadingDialog.dismiss();
                            pExtract.setPimage(s);
                            database.open();
                            String localid = database.insertPatient(pExtract);
                            database.insert_PatientId_fromServer(localid, pExtract.getPid());

                            String cid = database.insert_consultationdetail(localid, "NurseScreen", "");
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            if (!cid.equals("false")) {
                                Intent intent = new Intent(NurseScreen.this, Diagnostic.class);
                                intent.putExtra("pid", localid);
                                intent.putExtra("consultationid", cid);
                                intent.putExtra("source", "nursescreen");
                                startActivity(intent);

                            } else {
                                Toast.makeText(NurseScreen.this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute(imagepath);
                    Log.d("patient dob is", pExtract.getDob());


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This close runs right after the task is started, before onPostExecute reopens the
            // handle for its inserts.
            database.close();

        }
        // Image replies are tagged "pastrecord-<index>", so they are matched with contains rather
        // than equals.
        if (source.contains("pastrecord")) {
            Log.d("paramet : ", " came to pastrecord ");
            try {
                // The index after the dash, as in "pastrecord-3" giving 3, picks the record in
                // imagelist to mark as sent.
                int count = Integer.parseInt(source.split("-")[1]);
                JSONObject jsonobj = new JSONObject(response);
                String res_pastrecord = jsonobj.getString("status").trim();
                Log.d("paramet", "res_pastrecord" + res_pastrecord);
                if (res_pastrecord.equalsIgnoreCase("success")) {
                    database.updatePatientPastRecord(imagelist.get(count).getPid(), imagelist.get(count).getPath());
                    Log.d("paramet", "successfullsuccessfull_pastrecord");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The dialog is offered only with a network; the save button checks connectivity again and
     * then validates either against the session hash online or against the local database offline.
     */
    public void changePassword() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {

            dialog1 = new Dialog(this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.change_password);
            dialog1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            final EditText old_pass = (EditText) dialog1.findViewById(R.id.old_pass);
            final EditText new_pass = (EditText) dialog1.findViewById(R.id.new_pass);
            final EditText confirm_pass = (EditText) dialog1.findViewById(R.id.confirm_pass);
            Button cancel = (Button) dialog1.findViewById(R.id.cancel_pass);
            Button button_password = (Button) dialog1.findViewById(R.id.button_password);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            button_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.isConnected()) {

                        String oldpass = old_pass.getText().toString();
                        String newpass = new_pass.getText().toString();
                        String confirmpass = confirm_pass.getText().toString();

                        // Each entry is hashed with a configured key appended, so the comparisons
                        // below are between hashes; the raw texts are still used for the empty and
                        // length checks.
                        old = Utilss.hashCal(oldpass + Config.getInstance(NurseScreen.this).getProperty("SECRET_KEY"));
                        newp = Utilss.hashCal(newpass + Config.getInstance(NurseScreen.this).getProperty("SECRET_KEY"));
                        confirm = Utilss.hashCal(confirmpass + Config.getInstance(NurseScreen.this).getProperty("SECRET_KEY"));

                        Log.d("PasswordChange", "validating password change");

                        if (old.equals("") || newp.equals("") || confirm.equals("") || oldpass.equals("") || newpass.equals("") || confirmpass.equals("")) {
                            Toast.makeText(NurseScreen.this, R.string.enter_empty_fields, Toast.LENGTH_LONG).show();
                        } else {

                            if (old.equals(newp)) {
                                Toast.makeText(NurseScreen.this, R.string.old_new_passwords_same, Toast.LENGTH_LONG).show();
                            } else {
                                // Online order of checks: all six values non-empty, new differs
                                // from old, old matches the session password hash, new matches the
                                // confirmation, and the confirmation is longer than 5 characters,
                                // so "abc12" fails and "abc123" passes.
                                if (password.equals(old)) {
                                    if (newp.equals(confirm)) {
                                        if (confirmpass.length() > 5) {
                                            sendChangePassword();
                                        } else {
                                            Toast.makeText(NurseScreen.this, R.string.passowrd_sixcharachters_long, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(NurseScreen.this, R.string.new_pwd_not_matching, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(NurseScreen.this, R.string.incorrect_ld_password, Toast.LENGTH_LONG).show();
                                }
                            }


                        }
                    } else {
                        // Offline path: each field is checked for emptiness in turn with its own
                        // message, then searchPassword confirms the old hash locally and the new
                        // hash is written straight to the database without a server call.
                        String oldpass = old_pass.getText().toString();
                        String newpass = new_pass.getText().toString();
                        String confirmpass = confirm_pass.getText().toString();
                        old = Utilss.hashCal(oldpass + Config.getInstance(NurseScreen.this).getProperty("SECRET_KEY"));
                        newp = Utilss.hashCal(newpass + Config.getInstance(NurseScreen.this).getProperty("SECRET_KEY"));
                        confirm = Utilss.hashCal(confirmpass + Config.getInstance(NurseScreen.this).getProperty("SECRET_KEY"));
                        if (old.equals("") || oldpass.equals("")) {
                            Toast.makeText(NurseScreen.this, R.string.enter_old_pwd, Toast.LENGTH_LONG).show();
                        } else {
                            if (newp.equals("") || newpass.equals("")) {
                                Toast.makeText(NurseScreen.this, R.string.enter_new_passwords, Toast.LENGTH_LONG).show();
                            } else {
                                if (confirm.equals("") || confirmpass.equals("")) {
                                    Toast.makeText(NurseScreen.this, R.string.enter_confirmed_passwords, Toast.LENGTH_LONG).show();
                                } else {
                                    database.open();
                                    boolean changedFlag = database.searchPassword(old);
                                    Log.d("changedPasswordOffine", changedFlag + "");
                                    if (changedFlag) {
                                        if (newp.equals(confirm)) {
                                            if (confirmpass.length() > 5) {
                                                database.open();
                                                database.updatePassword(username, confirm);
                                                Toast.makeText(NurseScreen.this, R.string.password_changed, Toast.LENGTH_LONG).show();
                                                dialog1.dismiss();
                                            } else {
                                                Toast.makeText(NurseScreen.this, R.string.passowrd_sixcharachters_long, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(NurseScreen.this, R.string.new_pwd_not_matching, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(NurseScreen.this, R.string.incorrect_ld_password, Toast.LENGTH_LONG).show();
                                    }


                                }
                            }
                        }

                    }

                }

            });
            dialog1.show();
        } else {
            Toast.makeText(this,R.string.cannot_change_pwd, Toast.LENGTH_LONG).show();
        }
    }

    public void sendChangePassword() {
        String urlParameters = null;
        try {
            // The confirmed hash, not the plain text, is sent as newpassword together with user
            // type, domain and username; the reply is handled under "changepassword".
            urlParameters = "action=" + URLEncoder.encode("changepassword", "UTF-8") + "&usertype=" + URLEncoder.encode(userType, "UTF-8") + "&domain=" + URLEncoder.encode(domain, "UTF-8") + "&username=" + URLEncoder.encode(username, "UTF-8") + "&newpassword=" + URLEncoder.encode(confirm, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("paramet", "hiii  changepassword request");
        MyTask mytask = new MyTask(NurseScreen.this);
        mytask.execute(url, urlParameters, "changepassword");

    }


    /**
     * Fills a dialog from the session fields and the nurse row in the database; the profile
     * picture falls back to a built-in drawable when none is stored or loading fails.
     */
    public void myProfile() {
        profileDialog = new Dialog(this);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(R.layout.my_profile);
        profileDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView user_name = (TextView) profileDialog.findViewById(R.id.user_name);
        TextView qualification = (TextView) profileDialog.findViewById(R.id.qualification);
        TextView user_gender = (TextView) profileDialog.findViewById(R.id.user_gender);
        TextView user_dob = (TextView) profileDialog.findViewById(R.id.user_dob);
        TextView user_specialization = (TextView) profileDialog.findViewById(R.id.user_specialization);
        TextView user_mobile_no = (TextView) profileDialog.findViewById(R.id.user_mobile_no);
        Button button_ok = (Button) profileDialog.findViewById(R.id.button_ok);
        ImageView image_user = (ImageView) profileDialog.findViewById(R.id.image_user);
        user_name.setText(name);
        String quafication = "";
        qualification.setText(quafication);
        user_gender.setText(gender);
        mobileNo = sharedPreferences.getString("mobileNo", null);
        DateFormat srcDf = new SimpleDateFormat("dd/MM/yyyy");
        // parse the date string into Date object
        Date date = null;
        try {
            // dob is parsed as day/month/year to decide whether it is shown: "05/07/1990" shows as
            // ",05/07/1990", while null or an unparsable value shows nothing. The displayed text
            // is the raw dob.
            if (dob != null) {
                date = srcDf.parse(dob);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            Utilss.getDateinDateformat(date, sharedPreferences.getString("dateformat", null));
            user_dob.setText("," + dob);
        } else {
            user_dob.setText("");
        }
        user_specialization.setText("");
        Log.d("gender", "" + gender);


        try {
            database.open();

            String nurse = database.checkIfsm1_isLoggedin();
            Log.d(TAG, "mobileNumberDebug: nurse: " + nurse);


            NurseDetails nurseData = database.queryNurseDetails(nurse);

            Log.d(TAG, "mobileNumberDebug: nurseData: " + nurseData.toString());

            Log.d(TAG, "mobileNumberDebug: " + nurseData.getMobile());


            // A missing mobile, or the text "null" stored as one, shows the UMID label with the
            // user name instead.
            if (nurseData.getMobile() == null || nurseData.getMobile().equalsIgnoreCase("null")) {
                user_mobile_no.setText("UMID: " + nurseData.getUserName());
            } else {
                user_mobile_no.setText("Mob: " + nurseData.getMobile());
            }

            // The stored profile path from the nurse row replaces the one read from the session in
            // onCreate.
            profileImage = nurseData.getProfile();
            Log.d("picccc", " ==" + profileImage);

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds is set and cleared again, so the default images are decoded
            // fully, at half size through inSampleSize 2.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            if (profileImage != null && !profileImage.equals("")) {
                Log.d("cming in ", " No gender");
                Bitmap bmp = FileOperations.loadImageFromStorage(profileImage);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bmp);
                roundedBitmapDrawable.setCircular(true);
                image_user.setImageDrawable(roundedBitmapDrawable);
            } else {
                if(gender.equalsIgnoreCase("male")){
                    Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.user_profile, options);
                    RoundedBitmapDrawable roundedBitmapDrawable=RoundedBitmapDrawableFactory.create(getResources(),bmp);
                    roundedBitmapDrawable.setCircular(true);
                    image_user.setImageDrawable(roundedBitmapDrawable);
                } else{
                    Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.user_profile, options);
                    RoundedBitmapDrawable roundedBitmapDrawable=RoundedBitmapDrawableFactory.create(getResources(),bmp);
                    roundedBitmapDrawable.setCircular(true);
                    image_user.setImageDrawable(roundedBitmapDrawable);
                }

            }
        } catch (Exception e) {
            // Fallback used when loading the stored image throws or gender is null; the default
            // drawable is decoded at full size here, and a further error leaves the image view
            // unchanged.
            try {
                if (gender.equalsIgnoreCase("female")) {
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_profile);
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bmp);
                    roundedBitmapDrawable.setCircular(true);
                    image_user.setImageDrawable(roundedBitmapDrawable);
                } else {
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_profile);
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bmp);
                    roundedBitmapDrawable.setCircular(true);
                    image_user.setImageDrawable(roundedBitmapDrawable);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDialog.dismiss();
            }

        });

        profileDialog.show();
    }


    @Override
    public void onScanComplete(String data) {
        try{
            // A decryption failure goes to the outer catch, which closes any loading dialog and
            // shows the invalid-code toast; a failure while parsing the decrypted text is caught
            // inside and shows the wrong-QR toast.
            data = Utilss.decrypt(data);
            Log.d("scanned string==>"," "+data);
            try {
                extraction(data);
            }catch(Exception e){
                Log.d("eroor is "," "+ e);

                Toast.makeText(context, R.string.wrong_QRcode, Toast.LENGTH_SHORT).show();

            }
        }catch(Exception e){
            e.printStackTrace();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(context, "Invalid QR code", Toast.LENGTH_SHORT).show();
        }
    }




   /**
    * Single-scan gate for extraction: 0 lets the next result through and is then raised to 1, and
    * the scan menu item puts it back to 0.
    */
   public int counter;

    /**
     * Routes one decoded QR: the domain must match the session; a QR with a server id is looked up
     * locally or searched on the server, and one without is checked by nurse and local id, or
     * stored locally when offline.
     */
    public void extraction(String data){
        if(counter==0){
            counter++;
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.please_wait));
            loadingDialog.show();
            // The loading dialog is shown before parsing; the local branches dismiss it when they
            // finish, and the server branches leave it to the reply handlers.
            pExtract = extractData(data);
            Log.d("data extracted", " " + data);
            ConnectivityManager connectivityManager;
            final NetworkInfo networkInfo;
            Log.d("domain in Qr ", " " + pExtract.getDomain() + " domain in act= " + domain);
            // A QR for another domain is rejected with the invalid-code toast.
            if (pExtract.getDomain().equals(domain)) {
                // A pid of the text "null" counts as no server id.
                if (pExtract.getPid() != null && !pExtract.getPid().equals("null")) {
                    Log.d("Patient real id ", " is in QR");
                    database.open();
                    String lid = database.querypatient_byrealid(pExtract.getPid());
                    // Known locally: a consultation is opened for the stored local id, or refused
                    // when one is already active.
                    if (!lid.equals("false")) {

                        Log.d("Patient real id ", " is in local database");
                        List<Patient> querypatient = database.querypatient(lid);
                        if (querypatient.size() > 0) {
                            Log.d("Patient ", "is there");
                            String localid = querypatient.get(0).getLocalid();

                            String cid = database.insert_consultationdetail(localid, "NurseScreen", "");
                            if (!cid.equals("false")) {
                                Log.d("Consulataion id", cid);
                                Log.d("patient id", localid);

                                Intent intent = new Intent(this, Diagnostic.class);
                                intent.putExtra("pid", localid);
                                intent.putExtra("consultationid", cid);
                                intent.putExtra("source", "nursescreen");
                                startActivity(intent);
                            } else {
                                Toast.makeText(this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                            }
                        }
                        database.close();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    } else {
                        Log.d("Patient real id ", " is not in  local database");
                        if ((ConnectivityReciever.isConnected())) {
                            try {
                                String pid = null;
                                // The search key is did when present, otherwise pid; the reply is
                                // handled under the "search" tag.
                                if (pExtract.getDid() == null) {
                                    pid = pExtract.getPid();
                                } else {
                                    pid = pExtract.getDid();
                                }
                                String urlParameters = "action=" + URLEncoder.encode("search", "UTF-8") + "&username=" + URLEncoder.encode(username, "UTF-8") + "&domain=" + URLEncoder.encode(domain, "UTF-8") + "&patientid=" + URLEncoder.encode(pid, "UTF-8");
                                MyTask mytask = new MyTask(this);
                                Log.d("parameters", " " + urlParameters);
                                mytask.execute(url2, urlParameters, "search");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d("Patient real id ", " is not in local database");
                        } else {

                            // Offline with a server id: the patient is stored locally with its pid
                            // and did linked, then a consultation is opened.
                            String local_id_new = database.insertPatient(pExtract);
                            Log.d("real id from serverrrr=", " ugh " + pExtract.getPid());
                            database.insert_PatientId_fromServer(local_id_new, pExtract.getPid(), pExtract.getDid());

                            String cid = database.insert_consultationdetail(local_id_new, "NurseScreen", "");
                            if (!cid.equals("false")) {

                                Intent intent = new Intent(this, Diagnostic.class);
                                intent.putExtra("pid", local_id_new);
                                intent.putExtra("consultationid", cid);
                                intent.putExtra("source", "nursescreen");
                                startActivity(intent);
                            } else {
                                Toast.makeText(this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                            }
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            database.close();
                            Log.d("Patient real id ", " is not in local database");

                        }
                    }
                } else {
                    // No server id in the QR: with a network, checkPatient asks the server by the
                    // QR's nurse and local id.
                    Log.d("Patient real id", " Not in QR");
                    connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    networkInfo = connectivityManager.getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.isConnected()) {
                        String urlParameters = null;
                        try {
                            urlParameters = "action=" + URLEncoder.encode("checkpatient", "UTF-8") + "&nurseuname=" + URLEncoder.encode(pExtract.getPrimary_nurse(), "UTF-8") + "&localId=" + URLEncoder.encode(pExtract.getPrimary_localid(), "UTF-8");
                            MyTask mytask = new MyTask(this);
                            Log.d("parameters", " " + urlParameters);
                            mytask.execute(url2, urlParameters, "checkPatient");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    } else {
                        //absent patiets will be stored locallly even if user is offline
                        database.open();
                        // Offline without a server id the patient is stored locally with no server
                        // link and a consultation is opened for it.
                        String lid = database.insertPatient(pExtract);
                        String cid = database.insert_consultationdetail(lid, "NurseScreen", "");
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (!cid.equals("false")) {

                            Intent intent = new Intent(this, Diagnostic.class);
                            intent.putExtra("pid", lid);
                            intent.putExtra("consultationid", cid);
                            intent.putExtra("source", "nursescreen");
                            database.close();
                            startActivity(intent);
                        } else {
                            database.close();
                            Toast.makeText(this, R.string.Already_active, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            else  {
                loadingDialog.dismiss();
                Toast.makeText(this, R.string.Invalid_QR_code, Toast.LENGTH_SHORT).show();

            }

        }

    }

    /**
     * Builds the household upload body. With isSurveyStae true the result is
     * {"data":{"HHSurvey":[...]}}, or {"data":{}} with no answers; otherwise data holds HHMaster
     * plus HHMembers, HHSurvey and HHHistory, each array left out when empty. An exception, such
     * as from a null list or a non-numeric member server id, is printed and null is returned.
     */
    public static String hhDeatilsReqJsonStr(String hhId, String reName, String reUserName, String createdAT, String updatedAT, int domainId, int isEnable, String newHhId, ArrayList<HouseHoldTable> hhMememberArr, ArrayList<SurveyResponse> syreArr, ArrayList<HistroyTable> histroyData, boolean isSurveyStae) {
        String reJsonStr = null;
        try {
            JSONObject jMainDetails = new JSONObject();
            JSONObject jdataDetails = new JSONObject();
            JSONObject jhhMasterdetails = new JSONObject();
            JSONArray jhhmemberDetialsArr = new JSONArray();
            JSONArray jhhSurveyArr = new JSONArray();
            JSONArray jhhHIstroyArr = new JSONArray();
            if (isSurveyStae) {
                for (int i = 0; i < syreArr.size(); i++) {
                    JSONObject jSurveyDetails = new JSONObject();
                    String hhId1 = syreArr.get(i).getHH_id();
                    int queId = syreArr.get(i).getQuestion_id();
                    String ansId = syreArr.get(i).getAnswer_id();
                    String ansStr = syreArr.get(i).getAnswer_text();
                    jSurveyDetails.put("HHId", hhId1);
                    jSurveyDetails.put("questionId", queId);
                    jSurveyDetails.put("answerId", ansId);
                    jSurveyDetails.put("answerText", ansStr);
                    jhhSurveyArr.put(jSurveyDetails);
                    System.out.println("jHHsurveydetails " + jSurveyDetails);
                }
                if (jhhSurveyArr.length() > 0) {
                    jdataDetails.put("HHSurvey", jhhSurveyArr);
                }
                jMainDetails.put("data", jdataDetails);
                reJsonStr = jMainDetails.toString();

            } else {
                jhhMasterdetails.put("HHId", hhId);
                jhhMasterdetails.put("REName", reName);
                jhhMasterdetails.put("REUsername", reUserName);
                jhhMasterdetails.put("createdAt", createdAT);
                jhhMasterdetails.put("updatedAt", updatedAT);
                jhhMasterdetails.put("domainId", domainId);
                jhhMasterdetails.put("isEnable", isEnable);
                jhhMasterdetails.put("newHHId", newHhId);

                for (int i = 0; i < hhMememberArr.size(); i++) {
                    JSONObject jhhmemberDetials = new JSONObject();
                    String hhId23 = hhMememberArr.get(i).getHhId();
                    // The member's server id must parse as a long: "1024" works, while null or
                    // "abc" throws and the whole body becomes null.
                    long pid = Long.parseLong(hhMememberArr.get(i).getServerId());
                    String localId = hhMememberArr.get(i).getPatientId();
                    int isHead = hhMememberArr.get(i).getIsHead();
                    String xmlData = hhMememberArr.get(i).getXmlData();
                    int isManualEntry = hhMememberArr.get(i).getManualEntry();
                    jhhmemberDetials.put("HHId", hhId23);
                    jhhmemberDetials.put("pId", pid);
                    jhhmemberDetials.put("localId", localId);
                    jhhmemberDetials.put("isHead", isHead);
                    // Each member is given the household's isEnable value as isEnabled.
                    jhhmemberDetials.put("isEnabled", isEnable);
                    jhhmemberDetials.put("aadharXmlData", xmlData);
                    jhhmemberDetials.put("isManualEntry", isManualEntry);
                    jhhmemberDetialsArr.put(jhhmemberDetials);
                    System.out.println("jHHmemberdetails " + jhhmemberDetials.get("pId") + " " + jhhmemberDetials.get("localId"));
                }

                for (int i = 0; i < syreArr.size(); i++) {
                    JSONObject jSurveyDetails = new JSONObject();
                    String hhId1 = syreArr.get(i).getHH_id();
                    int queId = syreArr.get(i).getQuestion_id();
                    String ansId = syreArr.get(i).getAnswer_id();
                    String ansStr = syreArr.get(i).getAnswer_text();
                    jSurveyDetails.put("HHId", hhId1);
                    jSurveyDetails.put("questionId", queId);
                    jSurveyDetails.put("answerId", ansId);
                    jSurveyDetails.put("answerText", ansStr);
                    jhhSurveyArr.put(jSurveyDetails);
                    System.out.println("jHHsurveydetails " + jSurveyDetails);
                }

                // History rows carry no household id in the output; only column, old and new
                // values and comment are sent.
                for (int i = 0; i < histroyData.size(); i++) {
                    JSONObject jhhHIstroyDetialsArr = new JSONObject();
                    String oldValueStr = histroyData.get(i).getOldValue();
                    String newValueStr = histroyData.get(i).getNewValue();
                    String commentStr = histroyData.get(i).getComments();
                    String colunmChanged = histroyData.get(i).getColunmChanged();
                    jhhHIstroyDetialsArr.put("columnChanged", colunmChanged);
                    jhhHIstroyDetialsArr.put("oldValue", oldValueStr);
                    jhhHIstroyDetialsArr.put("newValue", newValueStr);
                    jhhHIstroyDetialsArr.put("comment", commentStr);
                    jhhHIstroyArr.put(jhhHIstroyDetialsArr);
                    System.out.println("jHHHistroydetails " + jhhHIstroyDetialsArr);
                }

                jdataDetails.put("HHMaster", jhhMasterdetails);
                if (jhhmemberDetialsArr.length() > 0) {
                    jdataDetails.put("HHMembers", jhhmemberDetialsArr);
                }
                if (jhhSurveyArr.length() > 0) {
                    jdataDetails.put("HHSurvey", jhhSurveyArr);
                }
                if (jhhHIstroyArr.length() > 0) {
                    jdataDetails.put("HHHistory", jhhHIstroyArr);
                }
                jMainDetails.put("data", jdataDetails);
                reJsonStr = jMainDetails.toString();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return reJsonStr;
    }

    /**
     * Returns true when both storage permissions are held. Otherwise it requests the missing ones
     * under PERMISION_CODE and returns false at once; the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkpermission() {
        List<String> listPermissionNeeded = new ArrayList<>();
        for (String perm : appPermision) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                listPermissionNeeded.add(perm);
            }
        }
        // Ask for non-granted permissions
        if (!listPermissionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]), PERMISION_CODE);
            return false;


        }
        return true;
    }


    /**
     * Reads <filename>.txt from the shared-storage folder and joins its lines without separators,
     * so lines "[{" and "}]" give "[{}]". A missing or empty file returns null. The permission
     * check runs first, but reading goes ahead whatever it returns.
     */
    public String readExternalFile(String filename) {


        String contents = null;
        checkpermission();
        finalfilename = filename + ".txt";

        file_e = new File(READ_JSON_WRITE_DB_FOLDER);

        File yourFile = new File(file_e, finalfilename);
        try {
            FileInputStream stream = new FileInputStream(yourFile);
            DataInputStream in = new DataInputStream(stream);
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                contents = (contents == null ? "" : contents) + strLine;
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("devlog", "in file not found exception file " + e.getMessage());

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("devlog", "in io exception of read file " + e.getMessage());

        }
        return contents;
    }

    /**
     * Same reading as readExternalFile but from the app-specific "NovaDbBackup" folder, which is
     * created when absent; a missing file returns "" here instead of null.
     */
    public  String readExternalFileTest(Context context, String filename) {
        String contents = "";
        checkpermission();
        File fileTxt = context.getExternalFilesDir("NovaDbBackup");
        if (!fileTxt.exists()) {
            fileTxt.mkdir();
        }


        String link = fileTxt+File.separator+filename+".txt";
        File yourFile = new File(link);

        try {
            FileInputStream stream = new FileInputStream(yourFile);
            DataInputStream in = new DataInputStream(stream);
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                contents += strLine;
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("devlog", "in file not found exception file " + e.getMessage());

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("devlog", "in io exception of read file " + e.getMessage());

        }
        return contents;
    }


    /**
     * Collects the keys of the first object only, in the JSONObject's iteration order; an empty
     * array throws JSONException inside and gives an empty list.
     */
    public ArrayList<String> getJsonKeys(JSONArray jsonArr) {
        ArrayList<String> keyList = new ArrayList<>();
        try {

            for (Iterator<String> iter = jsonArr.getJSONObject(0).keys(); iter.hasNext(); ) {
                String n = iter.next();
                keyList.add(n);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keyList;
    }

    /**
     * Replaces a table's contents: its rows are deleted, then one multi-row INSERT is built with
     * every value as a quoted text literal. With keys [a, b] and row {"a":"x","b":"O'k"} it builds
     * insert into T (a,b) values  ('x','O''k' ), and a key missing from a row gives ''.
     * readWriteDB calls it only with a non-empty array, since an empty one leaves no values list.
     */
    public void insertDataToSpecificTable(String tableName, List<String> jsonKeysList, String res) {
        String q = null;
        if (res != null) {
            try {
                JSONArray jArray = new JSONArray(res);

                    try {
                        // The finally closes the handle the caller opened; the insert below
                        // reopens it.
                        database.customdeletetable(tableName);
                    } catch (Exception e) {
                        Log.d("devlog", "in customdeletetable nurse scren " + e.getMessage());
                    } finally {
                        if (database.isOpen()) {
                            database.close();
                        }
                    }

                    q = "insert into " + tableName + " (";
                    for (String s : jsonKeysList) {
                        q += s + ",";
                    }
                    // The substring calls drop the trailing comma after the column list, after
                    // each row's values and after the last row.
                    q = q.substring(0, q.length() - 1) + ") values ";
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobj = jArray.getJSONObject(i);
                        q += " (";
                        for (int j = 0; j < jsonKeysList.size(); j++) {
                            // Single quotes are doubled so a value cannot end its literal early.
                            q += "'" + jobj.optString(jsonKeysList.get(j)).replaceAll("'", "''") + "',";

                        }
                        q = q.substring(0, q.length() - 1) + " ),";
                    }
                    q = q.substring(0, q.length() - 1);
                    Log.d("devlog", "in db write " + q);
                    try {
                        database.open();
                        database.excecuteCustomeQuery(q);
                    } catch (Exception e) {
                        Log.d("devlog", "in nurse screen excecuteCustomeQuery(q); " + e.getMessage());

                    } finally {
                        if (database.isOpen()) {
                            database.close();
                        }
                    }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("devlog", "in db write exception " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("devlog", "in db write exception " + e.getMessage());
            }
        }


    }

    /**
     * Loads the backup file named after the table, checks that it is a non-empty JSON array and
     * dispatches on the lower-cased name to a fixed column list, so "HH_Master" becomes
     * "hh_master". Names not listed do nothing, and an empty or malformed file throws inside and
     * is only logged.
     */
    public  void readWriteDB(String t) {
        HH_Master_JsonRes = readExternalFileTest(NurseScreen.this, t);
        try {
            if (new JSONArray(HH_Master_JsonRes).length() > 0) {

                    // These lists decide which keys are copied from each JSON object; extra keys
                    // in the file are ignored and listed keys missing from it are written as ''.
                    String[] hh_MasterCols = {"id", "hh_id", "hh_name", "hh_username", "created_at", "updated_at", "domain_id", "is_enabled", "is_synced", "new_hhid"};
                    String[] hh_MembersCols = {"hh_id", "patient_id", "is_enable", "is_synced", "server_id", "is_head", "domain", "aadhar_xml_data", "is_manual_entry"};
                    String[] hh_SurveyCols = {"hh_id", "question_Id", "answer_Id", "answer_text", "category_id", "is_synced", "domain"};
                    String[] hh_HistroyCols = {"id", "file_changed", "old_value", "new_value", "updated_at", "comment", "is_synced", "domain"};
                    String[] patientdetailCols = {"patientid", "first_name", "last_name", "date_of_birth", "age", "gender", "maritalstatus", "height", "weight", "mobile", "email", "head_of_household_fname", "head_of_household_lname", "country", "state", "district", "block", "village", "address", "createdat", "createdby", "domain", "local_id", "uid", "isUpdated", "primary_localid", "primary_nurse", "domainwisepid", "fingerPrintTemplate"};
                    String[] patientprofilepicCols = {"id", "patientid", "imagepath", "isUpdated"};

                    switch (t.toLowerCase()) {
                        case "hh_master":
                            insertDataToSpecificTable(t, Arrays.asList(hh_MasterCols), HH_Master_JsonRes);
                            break;
                        case "hh_members":
                            insertDataToSpecificTable(t, Arrays.asList(hh_MembersCols), HH_Master_JsonRes);
                            break;
                        case "hh_survey":
                            insertDataToSpecificTable(t, Arrays.asList(hh_SurveyCols), HH_Master_JsonRes);
                            break;
                        case "hh_history":
                            insertDataToSpecificTable(t, Arrays.asList(hh_HistroyCols), HH_Master_JsonRes);
                            break;


                        case "patientdetail":
                            insertDataToSpecificTable(t, Arrays.asList(patientdetailCols), HH_Master_JsonRes);
                            break;
                        case "patientprofilepic":
                            insertDataToSpecificTable(t, Arrays.asList(patientprofilepicCols), HH_Master_JsonRes);
                            break;

                    }

            }
        } catch (Exception e) {
            Log.d("devlog", "in nurse screen read db exception " + e.getMessage());
        }


    }

    /**
     * Copies a file byte by byte, or a directory recursively, creating each destination directory
     * with mkdir, so the destination's parent must already exist. Errors are logged here rather
     * than thrown.
     */
    public void copyFolder(File src, File dest) throws IOException {

        try {


            if (!src.isDirectory()) {

                //if file, then copy it
                //Use bytes stream to support all file types
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest);

                // 1024-byte buffer; read returns the count filled, and the loop stops at end of
                // file.
                byte[] buffer = new byte[1024];

                int length;
                //copy the file content in bytes
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }

                in.close();
                out.close();

                Log.d("devlog", "in copy folder " + src + " to " + dest);
            } else {
                //if dir, then create dir, list the dir content
                //and copy one by one by call copyFolder
                if (!dest.exists()) {
                    dest.mkdir();
                    System.out.println("Directory copied from "
                            + src + "  to " + dest);

                }


                // Each entry of the source directory is copied under the same name in the
                // destination, recursing into subdirectories.
                String files[] = src.list();

                for (String file : files) {
                    //construct the src and dest file structure
                    File srcFile = new File(src, file);
                    File destFile = new File(dest, file);
                    //recursive copy
                    copyFolder(srcFile, destFile);
                }

            }

        } catch (Exception e) {
            Log.d("devlog", "in copy file exception" + e.getMessage());

        }

    }

    /**
     * Starts a sync of the given kind with a bar sized to totalFileToSync. The sync calls queue
     * their requests and return quickly; a background thread then copies fileSynced into the bar
     * once a second until it reaches the total or the dialog is gone, and then dismisses the
     * dialog.
     */
    public void showSyncProgress(int totalFileToSync, final String str) {

        this.totalFileToSync = totalFileToSync;

        // Reset before any request is queued, so replies from this run count from zero.
        fileSynced = 0;

        if (this.totalFileToSync > 0) {

            progressBar = new ProgressDialog(this);
            // Back closes the dialog, which also ends the polling below, when an item never counts.
            progressBar.setCancelable(true);
            progressBar.setMessage("Please wait data is syncing ...");
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setProgress(0);
            progressBar.setMax(this.totalFileToSync);

            progressBar.show();

            //reset progress bar status
            progressBarStatus = 0;


            try {
                // "PatientData" runs the full patient sync; "ServeyData" sends households alone.
                if (str.equalsIgnoreCase("PatientData")) {

                    sendConsultationRecordToServer();

                    Log.d("devlog", "in nurse screen file sync and update log " + fileSynced);

                } else if (str.equalsIgnoreCase("ServeyData")) {

                    sendHHDataToServer();

                }
            } catch (JSONException e) {
                Log.d("devlog", "in sync nurse page exception " + e.getMessage());

            }


            // Polls the synced count in a background thread and updates the progress bar
            new Thread(new Runnable() {
                public void run() {
                    // The loop ends when the last read of fileSynced has reached the total: with a
                    // total of 6 it stops on the first pass after the sixth success, up to about a
                    // second later.
                    while (progressBarStatus < totalFileToSync && progressBar.isShowing()) {

                        progressBarStatus = fileSynced;

                        Log.d("devlog","in nurse screen while loop inside "   + progressBarStatus + " file synced " + fileSynced);

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        //update the progress bar
                        progressBarHandler.post(new Runnable() {
                            public void run() {
                                progressBar.setProgress(progressBarStatus);
                            }
                        });
                    }
                    // Posted to the main thread to close the dialog when the loop ends; dismissing
                    // a dialog the user already closed has no further effect.
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            progressBar.dismiss();
                        }
                    });
                }
            }).start();

        } else {
            // A total of zero skips the dialog and the sync calls entirely.
            Toast.makeText(this, "All Recoards are synced already.", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * When both storage permissions are already held and no job is scheduled yet, the permission
     * handler is called directly with a granted result, so the job is scheduled now; when
     * permissions are missing, checkpermission raises the prompt and scheduling waits for the
     * answer.
     */
    public void takeAutoBackUp() {
        if (checkpermission() && !isScheduled) {
            onRequestPermissionsResult(PERMISION_CODE, appPermision, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }




    /**
     * Restores six tables from the backup text files in a fixed order, replacing their rows, then
     * copies the image backup folder into the app's image directory; the work runs in
     * doInBackground and the dialog closes in onPostExecute.
     */
    public class ReadTxtWriteDb_task extends AsyncTask<Void, Void, String> {

        ProgressDialog progDialog;

        @Override
        protected void onPreExecute() {
            progDialog = new ProgressDialog(NurseScreen.this);
            progDialog.setTitle("Please wait");
            progDialog.setMessage("Reading the data...");
            progDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // Each table gets its own open and close; insertDataToSpecificTable also closes
                // and reopens the handle while it works.
                database.open();
                readWriteDB("HH_Master");
                database.close();

                database.open();
                readWriteDB("HH_Survey");
                database.close();

                database.open();
                readWriteDB("patientprofilepic");
                database.close();

                database.open();
                readWriteDB("HH_Members");
                database.close();

                database.open();
                readWriteDB("HH_History");
                database.close();

                database.open();
                readWriteDB("PatientDetail");
                database.close();


                // The source of the image copy is the backup image folder under the app's external
                // files; the destination is a fixed internal image directory path, and copyFolder
                // copies from the first into the second.
                File backupDB_DestFile = getExternalFilesDir( "NovaDbBackup" + File.separator+"NovaImagesBackUp");
                if (!backupDB_DestFile.exists()) {
                    backupDB_DestFile.mkdir();
                }
                else{
                    Log.d("devlog","in copy folder not exists ");
                }

                File backupDB_Dest= new File("/data/user/0/com.neurosynaptic.remedi_nova/app_imageDir/");
                if (!backupDB_Dest.exists()) {
                    backupDB_Dest.mkdir();
                }
                else{
                    Log.d("devlog","in store folder not exists ");
                }

                copyFolder(backupDB_DestFile , backupDB_Dest);

            } catch (Exception e) {
                Log.d("devlog", "in ReadTxtWriteDb_task exception " + e.getMessage());
            }finally {
                if (database.isOpen()) {
                    database.close();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {
            progDialog.dismiss();
            Toast.makeText(NurseScreen.this, "db updated ", Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Writes six tables and the patient images out through MyDatabase's dumpTable and
     * getPatientImages, one open and close per call, in the background behind a progress dialog.
     */
    public class DB_clone_task extends AsyncTask<Void, Void, String> {

        ProgressDialog progDialog;

        @Override
        protected void onPreExecute() {
            progDialog = new ProgressDialog(NurseScreen.this);
            progDialog.setTitle("Please wait");
            progDialog.setMessage("Downloading the data ");
            progDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {

            try {

                database.open();

                database.dumpTable("PatientDetail");
                database.close();

                database.open();
                database.dumpTable("patientprofilepic");
                database.close();

                database.open();
                database.dumpTable("HH_History");
                database.close();

                database.open();
                database.dumpTable("HH_Master");
                database.close();


                database.open();
                database.dumpTable("HH_Members");
                database.close();

                database.open();
                database.dumpTable("HH_Survey");
                database.close();

                // Patient images are handled last, after the six table dumps; an exception at any
                // step stops the remaining ones and is only logged.
                database.open();
                database.getPatientImages();
                database.close();

            } catch (Exception e) {
                Log.d("devlog", "in nurse screen extract db exception " + e.getMessage());
            }finally {
                if (database.isOpen()) {
                    database.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            progDialog.dismiss();
            Toast.makeText(NurseScreen.this, "db extracted ", Toast.LENGTH_LONG).show();
        }
    }

}
