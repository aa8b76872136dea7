/*
 * Shows a nurse's appointments for the next seven days. If a network is connected at creation, a
 * timer re-posts a Volley request every 50 seconds and rebuilds the list from the JSON reply;
 * otherwise rows come from the local database by status code. The status spinner filters both
 * sources and decides what a row tap does: start a consultation, view a past one, or show a
 * notice. Cancel, reschedule, patient search and logout go through MyTask, and each reply returns
 * to onTaskComplete keyed by a mode string. Fields such as cancelpos and itemSelectedPosition
 * carry context from request to reply.
 */
package com.brilarix.remedi_mobile.nurse.appointmentList;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;

import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.nurse.activities.AboutUs;
import com.brilarix.remedi_mobile.nurse.activities.NurseScreen;
import com.brilarix.remedi_mobile.nurse.appConfiguration.AppConfiguration;
import com.brilarix.remedi_mobile.nurse.common.CircularNetworkImageView;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.FileOperations;
import com.brilarix.remedi_mobile.nurse.common.ImageVolleyRequest;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.NurseDetails;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.nurse.consultation.viewConsultation.ViewConsultActivity;
import com.brilarix.remedi_mobile.nurse.fixAppointment.DialogRecycleAdapter;
import com.brilarix.remedi_mobile.nurse.fixAppointment.MainActivity;
import com.brilarix.remedi_mobile.nurse.fixAppointment.MyReceiver;
import com.brilarix.remedi_mobile.nurse.fixAppointment.TimeSlots;
import com.brilarix.remedi_mobile.nurse.fixAppointment.notificationServices.JobSchedulerService;
import com.brilarix.remedi_mobile.nurse.searchPatient.SearchPatient;
import com.brilarix.remedi_mobile.utils.Constants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the MyTask completion listener, so every MyTask reply lands in onTaskComplete. It is
 * also the row listener for the appointment adapter, so row taps, cancel requests and reschedule
 * requests arrive in onItemClick, onCancelAppointment and onRescheduleAppointment.
 */
public class AppointmentList extends AppCompatActivity implements MyTask
        .MyTaskCompleteListener, AppiontmentRecycleAdapter.OnItemClickListener {
    public static final String TAG = AppointmentList.class.getSimpleName();

    /**
     * Read from the userSession preferences in onCreate. It is sent as nurseId to the server and
     * used as the owner filter for offline database queries, so a missing preference yields null
     * in both.
     */
    String nurseid;
    /**
     * Volley queue created in onCreate; searchAppointments creates a new one if creation failed
     * and left it null.
     */
    RequestQueue queue;
    RecyclerView recyclerView;

    /**
     * The single server endpoint read from Config; every request in this class posts to it and
     * selects the operation with an action parameter.
     */
    String url;
    SharedPreferences sharedPreferences;

    /**
     * Local store for patients, consultations and reminder state. Several methods close it after
     * use, so code that touches it reopens it first, either unconditionally or after an isOpen
     * check.
     */
    MyDatabase database;
    ProgressDialog loadingDialog;

    /**
     * Captured once in onCreate and not refreshed, so the spinner listener and both consultation
     * dialogs branch on the connectivity state at creation time, not the current one.
     */
    NetworkInfo activeNetworkInfo;
    /**
     * Empty-state view; it is made visible whenever a load yields no rows, and the recycler view
     * is hidden in its place.
     */
    LinearLayout ll;
    String usertype;
    /**
     * Rows currently bound to the adapter. Adapter positions index straight into it, so it must
     * not change between a tap and the handling of that tap's server reply. Online refreshes clear
     * and refill the same list, while offline loads replace the reference with a new list from
     * get().
     */
    List<Appointment> list;
    private AppiontmentRecycleAdapter adapter;
    /**
     * fromdate is today and todate is seven days later, both MM/dd/yyyy, fixed at creation. offset
     * is the device zone's raw UTC offset as hours:minutes, sent with list, slot and booking
     * requests.
     */
    String fromdate, todate, offset;
    String username;
    /**
     * Non-null only while periodic list polling is active. checkAppointments replaces it,
     * stopSearch nulls it, and the displayappointments reply branch is processed only while it is
     * set.
     */
    Timer timer;
    String domainid;
    private String profileImage;

    /**
     * Taken from the launching intent's extras; here it is only logged, not used to decide
     * anything.
     */
    public static String consultType;

    /**
     * Counts spinner selection callbacks, so the first one, fired when the spinner reports its
     * initial selection, can be ignored.
     */
    int count;


    Spinner statusSpinner;
    /**
     * Spinner labels. Online they are All, Active, Cancelled and Completed. Offline they are
     * lowercase and have no All, because searchoffline switches on the lowercased label.
     */
    List<String> options = new ArrayList<>();

    ArrayAdapter<String> spinerAdapter;


    private String userName;
    private Dialog profileDialog;
    private ProgressDialog progressDialog1;

    /**
     * Static flag set false only when onCreate takes the offline path; onCreate's online path and
     * onResume set it back to true.
     */
    public static boolean isRemote = true;
    /**
     * Moment the activity was created. The reschedule dialog refuses dates before it, which
     * effectively means days before today.
     */
    private Date real;
    //for reschedule purpose
    private List<TimeSlots> timeList ;
    /**
     * Slot the user confirmed for rescheduling; startBook reads its id as newSlotId.
     */
    private TimeSlots timeSlots;
    /**
     * Date label inside the slot dialog. Its text, in the user's date format, is what
     * showAppointmentConfirmDialog reads back when booking.
     */
    private TextView dateedit;
    /**
     * Date of the slots being shown, as MM/dd/yyyy. It is set by the picker and the previous/next
     * buttons, or by parsing the label at booking, and startBook converts it to yyyy-MM-dd.
     */
    private String selectedDate;
    private DialogRecycleAdapter dialogRecycleAdapter;
    private Dialog timeSlotDialog;
    /**
     * Adapter position of the last tapped row. onSuccess reads it after the asynchronous patient
     * search, so a list refresh in between changes which row's doctor details are used.
     */
    private int itemSelectedPosition ;

    /**
     * Hour bounds sent as minhrs and maxhrs with the first slot request; "0" to "24" asks for the
     * whole day.
     */
    private String minTym = "0";
    private String maxTym = "24";

    private ProgressBar mProgressBar;
    private Button btnScheduleAppointment;

    /**
     * Row being rescheduled. It supplies the doctor id for date-change slot requests, the old slot
     * id and consultation id for booking, and the doctor header in the slot dialog. It must be set
     * before refreshtimelist or startBook run.
     */
    private Appointment selectedAppointmentForReschedule ;
    /**
     * Lower hour bound for date-change slot requests; it is sent as minhrs together with maxTym.
     */
    private int minHour = 0;

    /**
     * Launch source from the intent. It is forwarded to ViewConsultActivity and checked in
     * onBackPressed.
     */
    String source;

    /**
     * Resets the shared Diagnostic page counter to 1 each time this screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Diagnostic.PAGE_NO=1;
        Log.d("pavan", "in appointment list page  onstart page number "+Diagnostic.PAGE_NO );
    }


    /**
     * Setup order matters. The database, endpoint, preferences and spinner adapter must exist
     * before the first load, because searchAppointments reads the spinner's current selection when
     * Volley builds the request body, and searchoffline switches on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG+":came in oncreate");
        setContentView(R.layout.activity_appointment_page2);

        // Fixed lower bound for reschedule dates.
        real = new Date( );
        isRemote = true;
        database = new MyDatabase(this);
        database.open();
        //get url from config file
        Config config = Config.getInstance(this);
        url = config.getProperty("COMMON_OPERATIONS_URL");


        list = new ArrayList<>();


        ll = findViewById(R.id.no_appointment);
        statusSpinner = findViewById(R.id.spinner_status);

        recyclerView = findViewById(R.id.appointment_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // All user details on this screen come from the userSession preference file; missing keys
        // give null, except name, which defaults to empty.
        sharedPreferences = getSharedPreferences("userSession", Context.MODE_PRIVATE);

        usertype = sharedPreferences.getString("usertype", null);
        nurseid = sharedPreferences.getString("nurseid", null);
        userName = sharedPreferences.getString("name", "");

        ActionBar actionBar = getSupportActionBar();
        docName =  findViewById(R.id.doc_name);

        mProgressBar = findViewById(R.id.mProgressBar);

        btnScheduleAppointment = findViewById(R.id.btnScheduleAppointment);

        // The custom action bar layout supplies the title view. It is found by the resource name
        // "title" at run time and is present only after setCustomView.
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout
                    .action_bar_home);

            actionBar.setDisplayHomeAsUpEnabled(false);

            // getIdentifier resolves the id by name; a layout without a view of that id would make
            // appTitle null.
            TextView appTitle = findViewById(getResources().getIdentifier("title",
                    "id", getPackageName()));
            appTitle.setText(R.string.appointmets);

            actionBar.show();
        }

        username = sharedPreferences.getString("userName", null);
        domainid = sharedPreferences.getString("domainid", null);

        // Doctor details and launch source arrive as extras; without extras they stay null.
        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null) {
            source = extraBundle.getString("source");
            consultType = extraBundle.getString("consultType");
            dImageUrl = extraBundle.getString("docImage");
            dName = extraBundle.getString("docName");
            dspecialization = extraBundle.getString("docSpecial");
            dQualification = extraBundle.getString("docQulification");
            Log.d(TAG,"Urrl doc Image "+dImageUrl);
        }
        // If queue creation fails here, searchAppointments creates one lazily.
        try {
            queue = Volley.newRequestQueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Date currentdate = new Date();

        // The list window is today through the same clock time seven days later; only the date
        // part reaches the server through MM/dd/yyyy.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 7);
        Date d1 = new Date();
        d1.setTime(calendar.getTimeInMillis());


        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        todate = dateFormat.format(d1);

        fromdate = dateFormat.format(currentdate);

        // getRawOffset ignores daylight saving. Dividing by 1000 and then 60 gives minutes. For
        // example, 19800000 ms gives 19800 s, then 330 min, then hr 5 and min 30, so offset is
        // "5:30". A zone of -12600000 ms yields "-3:-30", because integer division and % keep the
        // sign.
        int milliSeconds = TimeZone.getDefault().getRawOffset();
        Log.d("timezone ", " " + milliSeconds);
        // converting milli seconds in hh:mm format
        int doublemilisecond = milliSeconds / 1000;
        int min = doublemilisecond / 60;
        int hr = min / 60;
        // The remainder keeps the minute part below 60; minutes are not zero-padded, so 60 minutes
        // past the hour gives "1:0".
        min = min % 60; // for getting min between 0 to 59 range
        offset = hr + ":" + min;

        // Connectivity is read once here; the result picks between server polling and local lookup
        // for the life of this activity.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context
                .CONNECTIVITY_SERVICE);
        activeNetworkInfo = connMgr.getActiveNetworkInfo();


        // Online: selection index 1 is Active, so the first server request asks for active
        // appointments.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {

            options.add("All");
            options.add("Active");
            options.add("Cancelled");
            options.add("Completed");
            spinerAdapter = new ArrayAdapter<>(this, R.layout.spinner_view_item, options);

            spinerAdapter.setDropDownViewResource(R.layout.spinner_row);
            statusSpinner.setAdapter(spinerAdapter);
            // Setting the selection before checkAppointments matters, because the request's
            // apptType is read from the spinner when Volley builds its body.
            statusSpinner.setSelection(1);
            isRemote=true;
            checkAppointments();

        } else {
            // Offline: the default selection is index 0, "active", which searchoffline maps to
            // local status "1".
            docName.setText("Nurse Name");
            options.add("active");
            options.add("cancelled");
            options.add("completed");
            spinerAdapter = new ArrayAdapter<>(this, R.layout.spinner_view_item, options);

            spinerAdapter.setDropDownViewResource(R.layout.spinner_row);
            statusSpinner.setAdapter(spinerAdapter);
            isRemote=false;
            searchoffline();

        }


         // The first callback comes from the spinner reporting its initial selection and is
         // skipped, because onCreate has already loaded the list. Later selections reload from the
         // server or the database.
         statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long
                            id) {
                        FirebaseCrash.log(TAG+":statusSpinner item clickd");
                            count++;
                        if (count>1){
                          Log.d("coming here "," here");
                            // Uses the connectivity captured in onCreate, so the source never
                            // switches while this activity lives.
                            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                                checkAppointments();
                            } else {
                                searchoffline();
                            }
                        }


                    }


                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

        // Opens the appointment booking screen; the list here picks up changes on the next poll or
        // resume.
        btnScheduleAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scheduleAppointmentIntent = new Intent(AppointmentList.this, MainActivity.class);
                startActivity(scheduleAppointmentIntent);
            }
        });
    }

    TextView docName;

    /**
     * Inflates the shared menu and explicitly shows the profile, past records, about, home and
     * survey items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflr = getMenuInflater();
        inflr.inflate(R.menu.back_button, menu);
        menu.findItem(R.id.myProfile).setVisible(true);
        menu.findItem(R.id.pastRecords).setVisible(true);
        menu.findItem(R.id.about_us).setVisible(true);
        menu.findItem(R.id.nurse_home).setVisible(true);
        menu.findItem(R.id.survey).setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Filled from the launch extras in onCreate. The consultation-launch code in this class
     * declares per-row locals with the same names, which shadow these fields.
     */
    String dName,dImageUrl,dspecialization,dQualification;
    /**
     * Returns true for each handled item. Other ids fall through to the superclass, which handles
     * the home/up action and returns false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        FirebaseCrash.log(TAG+":ononptionitemselected=="+item.getItemId());
        switch (item.getItemId()) {

            case R.id.myProfile:
                myProfile();
                return true;
            case R.id.logout:
                logout();
                return true;
            case R.id.pastRecords:
                // Past records are browsed through SearchPatient, tagged with source nursescreen.
                Intent intent=new Intent(AppointmentList.this,SearchPatient.class);
                intent.putExtra("source","nursescreen");
                startActivity(intent);
                return true;
            case R.id.about_us:
                startActivity(new Intent(this, AboutUs.class));
                return true;
            case R.id.nurse_home:
                startActivity(new Intent(this, NurseScreen.class));
                return true;
            case R.id.survey:
                startActivity(new Intent(this, com.brilarix.remedi_mobile.nurse.Survey.SurveyHome.class).putExtra("source", "nursescreen"));
                return true;
            default:


                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Builds and shows a profile dialog. Name, gender and birth date come from preferences. Mobile
     * number and picture path come from the local nurse record of the logged-in user. Any failure
     * while reading the record leaves those fields blank and the picture path unchanged.
     */
    public void myProfile() {
        profileDialog = new Dialog(this);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(R.layout.my_profile);
        profileDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        TextView userNameTv = profileDialog.findViewById(R.id.user_name);
        TextView qualification = profileDialog.findViewById(R.id.qualification);
        TextView gender = profileDialog.findViewById(R.id.user_gender);
        TextView dob = profileDialog.findViewById(R.id.user_dob);
        TextView specialization = profileDialog.findViewById(R.id.user_specialization);
        TextView mNumber = profileDialog.findViewById(R.id.user_mobile_no);
        Button okBtn = profileDialog.findViewById(R.id.button_ok);
        ImageView imgview = (ImageView) profileDialog.findViewById(R.id.image_user);

        String genderLabel = sharedPreferences.getString("gender", "");
        String dobLabel = sharedPreferences.getString("dob", "");

        Log.d(TAG, "user name " + userName);
        userNameTv.setText(userName);

        qualification.setText("");
        gender.setText(genderLabel);

        String mobileNumber  = sharedPreferences.getString("mobileNo", null);

        // Birth date is shown only when the stored value parses as dd/MM/yyyy; it is then shown as
        // a comma followed by the stored text. An empty or unparsable value blanks the field.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date startDate = null;
        if(dobLabel != null) {
            try {
                startDate = df.parse(dobLabel);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(startDate != null) {


            String datepresent=Utilss.getDateinDateformat(startDate,sharedPreferences.getString("dateformat",null));
            dob.setText("," + dobLabel);
        }
        else{
            dob.setText("");
        }
        specialization.setText("");
        Log.d("gender", "" + genderLabel);
        try {

            database.open();
            // Looks up the logged-in nurse id locally, then that nurse's stored details.
            String nurseId = database.checkIfsm1_isLoggedin();

            Log.d(TAG, "mobileNumberDebug: nurse: " + nurseId);

            NurseDetails nurseData = database.queryNurseDetails(nurseId);
            Log.d(TAG, "mobileNumberDebug: nurseData: "+nurseData.toString());
            Log.d(TAG, "mobileNumberDebug: "+nurseData.getMobile() );
            // The server can store a missing mobile number as the literal text "null"; in that
            // case, or when it is absent, the dialog shows the user name labelled UMID.
            if (nurseData.getMobile() != null && !nurseData.getMobile().equalsIgnoreCase("null")) {
                mNumber.setText("Mob: " + nurseData.getMobile());
            } else {
                mNumber.setText("UMID: " + nurseData.getUserName());
            }

            profileImage = nurseData.getProfile();
            Log.d("picccc", " ==" + profileImage);
        } catch (Exception e) {
            e.printStackTrace();
        }




        try {

            // With inJustDecodeBounds ending up false and inSampleSize 2, the bundled default
            // picture is decoded at half width and half height.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            // A stored picture path is loaded from internal storage and drawn as a circle. Without
            // one, the default picture is used, and both gender branches pick the same drawable.
            if (profileImage != null && !profileImage.equals("")) {
                Log.d("cming in ", " No gender");

                Bitmap bitmap = FileOperations.loadImageFromStorage(profileImage);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                roundedBitmapDrawable.setCircular(true);
                imgview.setImageDrawable(roundedBitmapDrawable);


            } else {
                if (genderLabel.equalsIgnoreCase("male")) {
                    Bitmap malebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_profile, options);
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), malebitmap);
                    roundedBitmapDrawable.setCircular(true);
                    imgview.setImageDrawable(roundedBitmapDrawable);
                } else {
                    Bitmap maleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_profile, options);
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), maleBitmap);
                    roundedBitmapDrawable.setCircular(true);
                    imgview.setImageDrawable(roundedBitmapDrawable);
                }
            }

        } catch (Exception e) {
            // Reached when loading the stored picture or decoding throws. The default picture is
            // then decoded at full size, whatever the gender.
            try {
                if (genderLabel.equalsIgnoreCase("female")) {


                    Bitmap femalebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_profile);
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), femalebitmap);
                    roundedBitmapDrawable.setCircular(true);
                    imgview.setImageDrawable(roundedBitmapDrawable);



                } else {


                    Bitmap femalebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_profile);
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), femalebitmap);
                    roundedBitmapDrawable.setCircular(true);
                    imgview.setImageDrawable(roundedBitmapDrawable);


                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDialog.dismiss();
            }
        });

        profileDialog.show();
    }

    /**
     * Does nothing when offline. Otherwise it shows a cancelable progress dialog and posts
     * logoutservices with the user name twice, the device id and an empty login time. The reply is
     * handled in the logout case of onTaskComplete, which dismisses the dialog only on success.
     */
    public void logout() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            progressDialog1 = ProgressDialog.show(this, "Please Wait", "Logging out");
            progressDialog1.setCancelable(true);
            progressDialog1.show();
            String params = null;
            try {
                // Each value is URL-encoded into a form body; a null username throws
                // NullPointerException here, which this catch does not handle.
                params = "action=" + URLEncoder.encode("logoutservices", "UTF-8") + "&username=" + URLEncoder.encode(username, "UTF-8") + "&deviceusername=" + URLEncoder.encode(username, "UTF-8") + "&deviceid=" + URLEncoder.encode(MyApplication.getDeviceID(), "UTF-8") + "&logintime=" + URLEncoder.encode("", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.d("paramet", "hiii  " + params);
            Log.d("logout ", "url  " + url);
            MyTask mt = new MyTask(this);
            mt.execute(url, params, "logout");
        }
    }

    /**
     * Reads appointments with the given local status code for this nurse, then closes the
     * database. Callers that use the database afterwards reopen it. searchoffline passes "1" for
     * active, "3" for cancelled and "5" for completed.
     */
    public List<Appointment> get(String status) {
        database.open();

        List<Appointment> list = database.queryappoint(status, nurseid, "nurse");
        database.close();
        return list;
    }

    /**
     * Starts an active consultation. Online, the server patient id is mapped to a local id; if
     * none exists, the patient is fetched from the server first and onSuccess completes the
     * launch. If the local patient has no stored picture, the row's image is downloaded before
     * launch.
     */
    public void displayActionDialog(final int position) {
        // Connectivity here is the state captured in onCreate and is not checked again. Offline,
        // the row's local patient id is passed straight through with consultType "local", and nothing
        // is written to the database.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // pid is the server patient id; pdid is the domain-wise id, which the server patient
            // search expects.
            final String pid = list.get(position).getPid();
            final String pdid = list.get(position).getPdid();
            final String cid = list.get(position).getCid();
            final String status = list.get(position).getStatus();
            Log.d("TAG", "status jkl " + status);
            Log.d(TAG, "tme is ");

            // Closing and reopening gives a freshly opened database, whatever state earlier calls
            // left it in.
            database.close();
            database.open();

            final String lid;

            lid = database.querypatient_byrealid(pid);

            // The lookup returns the text "false" when no local patient carries this server id;
            // the patient is then fetched by searchPatientByID, and onTaskComplete continues the
            // launch.
            if (lid.equals("false")) {
                searchPatientByID(pid, cid, pdid);
            } else {

                //check patient image if empty do asynktask

                List<Patient> pList = database.querypatient(lid);
                // Takes the first local patient row for the id; the local lookup just succeeded,
                // so at least one row is expected.
                String path = pList.get(0).getPimage();

                Log.d(TAG, "specialixxation " + list.get(position).getDspeciality() + list.get(position).getDate());
                Log.d(TAG, "patirnt ima images " + list.get(position).getPimage());
                Log.d(TAG, "patirnt ima images " + list.get(position).getDoctorImage());

                // A stored picture path means no download is needed and Diagnostic can open at
                // once.
                if (path != null && !path.equals("")) {
                    Log.d("TAG", "Line numb 2");
                    Constants.printLogs(TAG, "dignosticParamDebug, displayActionDialog, ....625");
                    Intent intent1 = new Intent(AppointmentList.this, Diagnostic.class);
                    final String dImageUrl = list.get(position).getDoctorImage();
                    final String dName = list.get(position).getDname();
                    final String dspecialization = list.get(position).getSpeciality();
                    final String dQualification = list.get(position).getQualification();
                    final String startTime = list.get(position).starttime;
                    final String doctorId = list.get(position).getDid();
                    final String endTime = list.get(position).endtime;
                    final String appointmentDate = list.get(position).appdate;

                    Constants.printLogs(TAG, "doctorDetailsDebug, (appointmentList) doctorName: " + dName);
                    Constants.printLogs(TAG, "doctorDetailsDebug, (appointmentList) dspecialization: " + dspecialization);
                    Constants.printLogs(TAG, "doctorDetailsDebug, (appointmentList) dQualification: " + dQualification);
                    Constants.printLogs(TAG, "doctorDetailsDebug, (appointmentList) dImageUrl: " + dImageUrl);
                    // Diagnostic receives the local patient id, not the server one, plus the
                    // server consultation id and the doctor and slot details of the tapped row.
                    intent1.putExtra("pid", lid);
                    intent1.putExtra("consultationid", cid);
                    intent1.putExtra("source", "appointment");
                    intent1.putExtra("consultType", "remote");
                    intent1.putExtra("doctorImage", dImageUrl);
                    intent1.putExtra("docName", dName);
                    intent1.putExtra("docSpecial", dspecialization);
                    intent1.putExtra("docQulification", dQualification);
                    intent1.putExtra("startTime", startTime);
                    intent1.putExtra("doctorId", doctorId);
                    intent1.putExtra("endTime", endTime);
                    intent1.putExtra("appointmentDate", appointmentDate);
                    // Records the consultation locally and sets its status to "5", the same code
                    // searchoffline lists under completed, before Diagnostic starts.
                    database.insert_consultationdetail(lid, "NurseScreen", cid);
                    database.updateStatus(cid, "5");
                    startActivity(intent1);
                    database.close();


                } else {

                    // Download and get the path of image from async task
                    new AsyncTask<String, Void, String>() {
                        // Path of the saved picture; it stays empty when the URL is empty or the
                        // download fails, and the consultation is still started.
                        String pimage = "";

                        @Override
                        protected String doInBackground(String... strings) {


                            Bitmap bitmap = null;
                            if (strings[0] != null && !strings[0].equals("")) {
                                URL url;
                                try {
                                    url = new URL(strings[0]);
                                    try {
                                        // getContent on an image URL yields an InputStream; it is
                                        // decoded to a bitmap, saved to internal storage, and the
                                        // stream is closed in finally.
                                        InputStream stream = (InputStream) url.getContent();
                                        try {
                                            bitmap = BitmapFactory.decodeStream(stream);
                                            pimage = FileOperations.saveToInternalStorage(bitmap, AppointmentList.this);
                                        } finally {
                                            stream.close();
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("shuld cm secnd", " ??");
                            Log.d("pimage in IS is=", " " + pimage);
                            return pimage;
                        }

                        // Runs on the main thread after the download. It stores the picture path
                        // on the local patient, which may be empty, and then launches Diagnostic
                        // exactly as the stored-picture branch does.
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            try {

                                database.open();
                                database.insertPatientImage(lid, s);
                                Log.d("TAG", "value of s " + s);
                                Log.d(TAG, "log num 1 " + list.get(position).getDname());
                                Log.d("TAG", "Line numb 1");
                                Constants.printLogs(TAG, "dignosticParamDebug, displayActionDialog, ....583");
                                Intent intent = new Intent(AppointmentList.this, Diagnostic.class);
                                intent.putExtra("pid", lid);

                                final String dImageUrl = list.get(position).getDoctorImage();
                                final String dName = list.get(position).getDname();
                                final String dspecialization = list.get(position).getSpeciality();
                                final String dQualification = list.get(position).getQualification();
                                final String doctorId = list.get(position).getDid();
                                final String startTime = list.get(position).starttime;
                                final String endTime = list.get(position).endtime;
                                final String appointmentDate = list.get(position).appdate;

                                Log.d("pavan", "in appointment list cons id " + cid);
                                intent.putExtra("consultationid", cid);
                                intent.putExtra("source", "appointment");
                                intent.putExtra("consultType", "remote");
                                intent.putExtra("doctorId", doctorId);
                                intent.putExtra("doctorImage", dImageUrl);
                                intent.putExtra("docName", dName);
                                intent.putExtra("docSpecial", dspecialization);
                                intent.putExtra("docQulification", dQualification);
                                intent.putExtra("startTime", startTime);
                                intent.putExtra("endTime", endTime);
                                intent.putExtra("appointmentDate", appointmentDate);
                                database.insert_consultationdetail(lid, "NurseScreen", cid);
                                database.updateStatus(cid, "5");
                                startActivity(intent);
                                database.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute(list.get(position).getPimage());

                }

            }
        } else {
            // Offline launch: the row's ids are passed unchanged with consultType local, and the
            // database is only reopened, not written.
            database.close();
            database.open();
            final String pid = list.get(position).getPid();
            final String cid = list.get(position).getCid();
            final String dImageUrl = list.get(position).getDoctorImage();
            final String dName = list.get(position).getDname();
            final String dspecialization = list.get(position).getSpeciality();
            final String dQualification = list.get(position).getQualification();
            final String startTime = list.get(position).starttime;
            final String doctorId = list.get(position).getDid();
            final String endTime = list.get(position).endtime;
            final String appointmentDate = list.get(position).appdate;
            Log.d(TAG, "log num 1 " + list.get(position).getDname());
            Log.d("TAG", "Line numb 3");
            Constants.printLogs(TAG, "dignosticParamDebug, displayActionDialog, ....666");
            Intent intent1 = new Intent(AppointmentList.this, Diagnostic.class);
            intent1.putExtra("pid", pid);
            intent1.putExtra("consultationid", cid);
            intent1.putExtra("source", "appointment");
            intent1.putExtra("consultType", "local");
            intent1.putExtra("doctorImage", dImageUrl);
            intent1.putExtra("docName", dName);
            intent1.putExtra("docSpecial", dspecialization);
            intent1.putExtra("docQulification", dQualification);
            intent1.putExtra("startTime", startTime);
            intent1.putExtra("doctorId", doctorId);
            intent1.putExtra("endTime", endTime);
            intent1.putExtra("appointmentDate", appointmentDate);
            startActivity(intent1);

        }

        Log.d("alert dialog", "inside method");

    }

    /**
     * Builds the action dialog used for rows listed under the All filter. Online, its single
     * positive button runs the same launch flow as displayActionDialog, and also passes the
     * spinner label as consultReview. Offline, the dialog shows only its title and can be
     * dismissed.
     */
    public void dialogCreationReview(final int position, final String status) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.Choose_action);
        alert.setCancelable(true);

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            alert.setPositiveButton(R.string.start_consultation, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int whichButton) {
                    final String pid = list.get(position).getPid();
                    final String pdid = list.get(position).getPdid();
                    final String cid = list.get(position).getCid();
                    list.get(position).getStatus();

                    Log.d("gotIdAppointment", "" + pdid);
                    database.close();
                    database.open();
                    final String lid;
                    lid = database.querypatient_byrealid(pid);
                    // Same "false" sentinel as in displayActionDialog: an unknown patient is first
                    // fetched from the server, and onSuccess launches Diagnostic.
                    if (lid.equals("false")) {
                        searchPatientByID(pid, cid, pdid);
                    } else {
                        //check patient image if empty do asynktask

                        List<Patient> pList = database.querypatient(lid);
                        String path = pList.get(0).getPimage();
                        if (path != null && !path.equals("")) {


                            Log.d(TAG, "log num 3 " + list.get(position).getDname());
                            Constants.printLogs(TAG, "dignosticParamDebug, displayActionDialog, ....820");
                            final String dImageUrl = list.get(position).getDoctorImage();
                            final String dName = list.get(position).getDname();
                            final String dspecialization = list.get(position).getSpeciality();
                            final String dQualification = list.get(position).getQualification();
                            final String doctorId = list.get(position).getDid();
                            final String startTime = list.get(position).starttime;
                            final String endTime = list.get(position).endtime;
                            final String appointmentDate = list.get(position).appdate;
                            Intent intent = new Intent(AppointmentList.this, Diagnostic.class);
                            intent.putExtra("pid", lid);
                            intent.putExtra("consultationid", cid);
                            intent.putExtra("source", "appointment");
                            intent.putExtra("consultType", "remote");
                            intent.putExtra("doctorImage", dImageUrl);
                            intent.putExtra("docName", dName);
                            intent.putExtra("docSpecial", dspecialization);
                            intent.putExtra("docQulification", dQualification);
                            intent.putExtra("startTime", startTime);
                            intent.putExtra("doctorId", doctorId);
                            intent.putExtra("endTime", endTime);
                            intent.putExtra("appointmentDate", appointmentDate);
                            // Carries the spinner label the row was tapped under, which from
                            // onItemClick is All.
                            intent.putExtra("consultReview", status);
                            database.insert_consultationdetail(lid, "NurseScreen", cid);
                            database.updateStatus(cid, "5");
                            startActivity(intent);

                        } else {
                            // Download and get the path of image from async task
                            new AsyncTask<String, Void, String>() {
                                // Empty unless the patient picture downloads and saves;
                                // onPostExecute stores whatever it holds.
                                String pimage = "";

                                @Override
                                protected String doInBackground(String... strings) {


                                    Bitmap bitmap = null;
                                    if (strings[0] != null && !strings[0].equals("")) {
                                        URL url;
                                        try {
                                            url = new URL(strings[0]);
                                            try {
                                                // Unlike the stream in displayActionDialog, this one
                                                // is not closed in a finally block.
                                                InputStream stream = (InputStream) url.getContent();

                                                bitmap = BitmapFactory.decodeStream(stream);
                                                pimage = FileOperations.saveToInternalStorage(bitmap, AppointmentList.this);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }

                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("shuld cm secnd", " ??");
                                    Log.d("pimage in IS is=", " " + pimage);
                                    return pimage;
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    super.onPostExecute(s);
                                    try {
                                        Log.d(TAG, "log num 2 " + list.get(position).getDname());


                                        database.open();
                                        database.insertPatientImage(lid, s);
                                        final String dImageUrl = list.get(position).getDoctorImage();
                                        final String dName = list.get(position).getDname();
                                        final String dspecialization = list.get(position).getSpeciality();
                                        final String dQualification = list.get(position).getQualification();
                                        final String doctorId = list.get(position).getDid();
                                        final String startTime = list.get(position).starttime;
                                        final String endTime = list.get(position).endtime;
                                        final String appointmentDate = list.get(position).appdate;
                                        Constants.printLogs(TAG, "dignosticParamDebug, displayActionDialog, ....799");
                                        Intent intent = new Intent(AppointmentList.this, Diagnostic.class);
                                        intent.putExtra("pid", lid);
                                        intent.putExtra("consultationid", cid);
                                        intent.putExtra("source", "appointment");
                                        intent.putExtra("consultType", "remote");
                                        intent.putExtra("doctorImage", dImageUrl);
                                        intent.putExtra("docName", dName);
                                        intent.putExtra("docSpecial", dspecialization);
                                        intent.putExtra("docQulification", dQualification);
                                        intent.putExtra("startTime", startTime);
                                        intent.putExtra("doctorId", doctorId);
                                        intent.putExtra("endTime", endTime);
                                        intent.putExtra("appointmentDate", appointmentDate);
                                        intent.putExtra("consultReview", status);
                                        database.insert_consultationdetail(lid, "NurseScreen", cid);
                                        database.updateStatus(cid, "5");
                                        startActivity(intent);
                                        database.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.execute(list.get(position).getPimage());

                        }

                    }
                    // Closes the action dialog right after the launch or download has been
                    // started; the download continues and launches on its own.
                    dialog.cancel();
                }
            });
        }

        AlertDialog al = alert.create();
        al.show();

        Log.d("alert dialog", "inside method");

    }

    /**
     * Tells the user that a row cannot be started. The title depends on consultationStatus:
     * "cancelled" in any case picks the cancelled message, and any other value picks the completed
     * one. In this class it is called only from onItemClick, with "cancelled".
     */
    public void dialogcreationForCancel(final int position, String consultationStatus) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        if (consultationStatus.equalsIgnoreCase("cancelled")) {

            alert.setTitle(R.string.cancelled_appointment_cannotStarted);
        } else {
            Log.d(TAG, "Line num 592");
            alert.setTitle(R.string.completed_appointment_cannotStarted);

        }


        alert.setCancelable(true);

        alert.setNegativeButton(R.string.Posotivebtn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        AlertDialog al = alert.create();
        al.show();

        Log.d("alert dialog", "inside method");

    }


    /**
     * Starts list polling: the first request runs immediately and then repeats every 50000 ms. The
     * Timer runs on its own thread, so each tick posts searchAppointments to a Handler bound to
     * the calling thread, the main thread, where views may be touched.
     */
    public void checkAppointments() {

        showProgressBar();
        final Handler handler = new Handler();
        final TimerTask doAsynchronousTask= new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        try {


                            searchAppointments("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                });


            }
        };
        // Cancelling any running timer first keeps a single polling loop; onResume calls this
        // right after onCreate, so the timer from onCreate is replaced.
        if(timer != null){
            stopSearch();
        }
        timer=new Timer();
        timer.schedule(doAsynchronousTask,0,50000);


    }

    /**
     * Stops polling and clears the timer; with no timer it does nothing, so onStop and
     * checkAppointments can call it freely.
     */
    public void stopSearch() {


        if (timer != null){
            timer.cancel();
            timer.purge();
            timer=null;
        }
    }

    /**
     * Polling stops while the screen is hidden; onResume restarts it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("onstop ===", " called");
        stopSearch();

    }

    /**
     * Restarts polling on every resume, including after an offline creation, and marks the screen
     * as remote.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isRemote=true;
        checkAppointments();
    }

    /**
     * Fetches the selected status's appointments for the seven-day window and rebuilds the list. A
     * reply of "0" shows the empty view. A JSON reply with status success replaces the rows. A
     * non-empty updatedConsultationId, which is passed after a reschedule, schedules a reminder
     * for that consultation.
     */
    public void searchAppointments(final String updatedConsultationId) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {

                Constants.printLogs(TAG, "displayAppointmentDebugNew, response: " + response);

                try {
                    // The server answers with the bare text 0 when there are no appointments;
                    // anything else is parsed as JSON.
                    if (response.equals("0")) {
                        //no appointments
                        ll.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);


                    } else {
                        JSONObject jsonResponse = new JSONObject(response);
                        String result = jsonResponse.getString("status");
                        // Any status other than success leaves the current rows and views as they
                        // were.
                        if (result.equals("success")) {

                            // Rows are cleared before parsing, so a row whose JSON fails to parse
                            // is dropped rather than kept from the previous load.
                            list.clear();

                            JSONArray dataarray = jsonResponse.getJSONArray("data");
                            for (int i = 0; i < dataarray.length(); i++) {
                                // Each row is parsed in its own try, so one malformed entry skips
                                // only that row.
                                try {
                                    JSONObject jo = dataarray.getJSONObject(i);
                                    Constants.printLogs(TAG, "docImageDebug, jo: " + jo.toString());
                                    Appointment appt = new Appointment();
                                    appt.setCid(jo.getString("consultationId"));
                                    appt.setPid(jo.getString("patientId"));
                                    appt.setDid(jo.getString("doctorId"));
                                    appt.setPdid(jo.getString("domainwiseid"));
                                    appt.setPname(jo.getString("patientName"));
                                    appt.setDname(jo.getString("doctorName"));
                                    appt.setStarttime(jo.getString("startTime"));
                                    appt.setEndtime(jo.getString("endTime"));
                                    appt.setAppdate(jo.getString("ApptDate"));
                                    appt.setStatus(jo.getString("status"));
                                    appt.setPgender(jo.getString("pat_gender"));
                                    // slotids is read as an int; it becomes oldSlotId when the row
                                    // is rescheduled.
                                    appt.setSlotids(jo.getInt("slotids"));
                                    if (updatedConsultationId != null && !updatedConsultationId.isEmpty()) {
                                        String consultId = jo.getString("consultationId");
                                        if (updatedConsultationId.equalsIgnoreCase(consultId)) {
                                            String doctorName = jo.getString("doctorName");
                                            String consultationTime = jo.getString("startTime");
                                            String consultationDate = jo.getString("ApptDate");
                                            // Reminders go through JobScheduler from API 26
                                            // onwards and through AlarmManager below that.
                                            int mSdkVersion = Build.VERSION.SDK_INT;
                                            if (mSdkVersion >= 26) {
                                                createNotificationJob(doctorName, consultationTime, consultationDate, consultId);
                                            } else {
                                                setAlarm(doctorName, consultationTime, consultationDate, consultId);
                                            }
                                        }
                                    }
                                    // Only the empty-string comparison decides the outcome here.
                                    // An empty S3URL stores an empty image URL, which later makes
                                    // the picture download a no-op; a missing key throws and drops
                                    // the row.
                                    if (!jo.getString("S3URL").equals(null) && !jo.getString("S3URL")
                                            .equals("")) {
                                        appt.setPimage(jo.getString("S3URL"));
                                    } else {

                                        appt.setPimage("");
                                    }
                                    if (!jo.getString("drS3URL").equals(null) && !jo.getString("drS3URL")
                                            .equals("")) {
                                        appt.setDoctorImage(jo.getString("drS3URL"));
                                    } else {

                                        appt.setDoctorImage("");
                                    }

                                    if (!jo.getString("qualification").equals(null) && !jo.getString
                                            ("qualification").equals("")) {
                                        appt.setQualification(jo.getString("qualification"));
                                    } else {

                                        appt.setQualification("");
                                    }
                                    if (!jo.getString("speciality").equals(null) && !jo.getString
                                            ("speciality").equals("")) {
                                        appt.setSpeciality(jo.getString("speciality"));
                                    } else {

                                        appt.setSpeciality("");
                                    }

                                    // reviewBy is required; a row without it is skipped by the
                                    // JSONException catch.
                                    appt.setReview(jo.getString("reviewBy"));

                                    list.add(appt);
                                    Log.d("IDAppointment", "" + jo.getString("domainwiseid"));


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            Log.d("list size====", "" + list.size());
                            ll.setVisibility(View.GONE);

                            // A new adapter is built on every successful poll, passing true as its
                            // mode flag; searchoffline passes false.
                            adapter = new AppiontmentRecycleAdapter(AppointmentList.this, list, true);

                            recyclerView.setVisibility(View.VISIBLE);

                            recyclerView.setAdapter(adapter);

                            // The click listener has to be attached again because the adapter
                            // object is new.
                            adapter.SetOnItemClickListener(AppointmentList.this);


                        }
                    }

                    // Hidden on every parsed reply, including "0" and non-success statuses.
                    hideProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Constants.printLogs(TAG, "displayAppointmentDebugNew, error: " + error.toString
                        ());
                hideProgressBar();
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "displayappointment");
                params.put("fromDate", fromdate);
                params.put("toDate", todate);
                params.put("usertype", usertype);
                params.put("nurseId", nurseid);
                params.put("domain", domainid);
                params.put("offset", offset);
                params.put("apptType", statusSpinner.getSelectedItem().toString().toLowerCase());
                params.put("local", "false");
                params.put("deviceusername", MyApplication.thisDeviceUsername);
                params.put("deviceid", MyApplication.thisDeviceId);
                Constants.printLogs(TAG, "displayAppointmentDebugNew, params: " + params);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");

                return headers;
            }


        };
        if (queue == null) {
            queue = Volley.newRequestQueue(AppointmentList.this);
        }
        queue.add(stringRequest);


    }

    /**
     * Row whose cancellation is in progress. It is set before each request and read in the cancel
     * replies, so the list must keep that row at that position until the reply arrives.
     */
    int cancelpos;

    /**
     * First step of cancelling: asks the server for the consultation's current state with action
     * startlocalconsultation. The checkAppointmentsToCancel reply decides whether
     * cancelappointment is called.
     */
    public void checkappointmenttoCancel(int position) {
        cancelpos = position;

        String params = null;
        try {
            params = "action=" + URLEncoder.encode("startlocalconsultation", "UTF-8") + "&consultationId=" + URLEncoder.encode(list.get(cancelpos).getCid(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii  " + params);

        MyTask mt = new MyTask(this);
        mt.execute(url, params, "checkAppointmentsToCancel");
    }

    /**
     * Time of day sent as created_at with a cancellation; it keeps its previous value, initially
     * 0, if the time cannot be parsed.
     */
    long currentTime;

    /**
     * Second step of cancelling: posts cancellocalconsultation with the user type, the current
     * time of day, the row's consultation id and the domain. The cancelappointments reply removes
     * the row and its reminder.
     */
    public void cancelappointment(int position) {
        cancelpos = position;


        try {
            Date now = new Date();
            // Formatting only the time and parsing it back gives a Date on the epoch day, so
            // getTime carries just the time of day in milliseconds from the epoch in UTC. For
            // example, 10:30:00 in a UTC zone gives 37800000.
            String formattedTime = new SimpleDateFormat("kk:mm:ss").format(now);
            Date d = new SimpleDateFormat("kk:mm:ss").parse(formattedTime);

            currentTime = d.getTime();
            Log.d(TAG,"Current time is "+currentTime);

            Log.d(TAG,"Domain is, "+domainid);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String params = null;
        try {
            params = "action=" + URLEncoder.encode("cancellocalconsultation", "UTF-8") + "&usertype=" + URLEncoder.encode(usertype, "UTF-8") + "&created_at=" + URLEncoder.encode(String.valueOf(currentTime), "UTF-8") + "&consultationId=" + URLEncoder.encode(list.get(cancelpos).getCid(), "UTF-8") + "&domain=" + URLEncoder.encode(domainid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii  " + params);

        MyTask mt = new MyTask(this);
        mt.execute(url, params, "cancelappointments");
    }


    /**
     * Offline load: maps the lowercased spinner label to a local status code and reads matching
     * rows for this nurse. An unknown label shows a toast and leaves the current list unchanged.
     */
    public void searchoffline() {
        String type = statusSpinner.getSelectedItem().toString().toLowerCase();
        //which to search
        Log.d("TYPE", "" + type);
        switch (type) {
            case "active":

                list = get("1");
                //results are in list
                break;
            case "cancelled":

                list = get("3");

                break;
            case "completed":

                list = get("5");

                break;

            default:
                Toast.makeText(this, R.string.wrong, Toast.LENGTH_SHORT)
                        .show();

        }


        // The empty view replaces the recycler view when no rows match.
        if (list.size() > 0) {


            Log.d("list size==", " " + list.size());
            recyclerView.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);


            // Offline rows use the adapter's false mode; a new adapter means the click listener is
            // attached again.
            adapter = new AppiontmentRecycleAdapter(this, list, false);
            Log.d("m here", "sdasa");
            recyclerView.setAdapter(adapter);

            adapter.SetOnItemClickListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));


        } else {
            recyclerView.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Routing depends on the spinner label, compared case-insensitively, so the online and offline
     * labels behave alike. Completed opens the consultation record; Cancelled shows a notice; All
     * checks the row's own status first; the remaining label, Active, asks for confirmation and
     * then displayActionDialog.
     */
    @Override
    public void onItemClick(View view, final int position) {

        FirebaseCrash.log(TAG+":onitemclicked recyclerview");
        // Remembered for onSuccess, which runs after an asynchronous patient search and needs the
        // tapped row's doctor details.
        itemSelectedPosition=position;
        long start = System.nanoTime();

        String status = statusSpinner.getSelectedItem().toString();
        Log.d(TAG, "seecteed items " + status);
        Log.d("ConsultatonQueue", "" + status);
        if (status.equalsIgnoreCase("completed")) {
            Log.d(TAG, "Line num 785");

            // The record screen receives the server consultation and patient ids, with consultType
            // fixed to remote and the launch source passed on.
            String cid = list.get(position).getCid();
            String pid = list.get(position).getPid();

            String lid;

            lid = database.querypatient_byrealid(pid);
            Log.d(TAG, "seekecteed doctot " + list.get(position).getDname());
            Intent viewconsultationIntent = new Intent(this, ViewConsultActivity.class);
            viewconsultationIntent.putExtra("consultid", cid);
            viewconsultationIntent.putExtra("patientid", pid);

            Log.d("cid while clicking", ": " + cid);
            Log.d("pid while clicking", ": " + pid);
            Log.d("lid while clicking", ": " + lid);
            Log.d(TAG, "counsult type " + consultType);
            viewconsultationIntent.putExtra("consultType", "remote");
            Log.d("TAG", "Source name is " + source);
            viewconsultationIntent.putExtra("source", source);


            startActivity(viewconsultationIntent);
        } else if (status.equalsIgnoreCase("Cancelled")) {
            dialogcreationForCancel(position, "cancelled");
        } else if (status.equalsIgnoreCase("Pending") || status.equalsIgnoreCase("All")|| status.equalsIgnoreCase("Reviewed")) {
            Log.d("ListOf status", "" + list.get(position).getStatus());

            // Under All, rows whose status is Pending or In Review cannot be started; every other
            // status opens the review action dialog.
            if (list.get(position).getStatus().equalsIgnoreCase("Pending")) {
                Toast.makeText(this, "Can't start pending consultation", Toast.LENGTH_SHORT).show();
            } else if (list.get(position).getStatus().equalsIgnoreCase("In Review")) {
                Toast.makeText(this, "Can't start the consultation,It's under review", Toast.LENGTH_SHORT).show();
            } else {
                dialogCreationReview(position, status);
            }

        } else {


            // Asks the user to keep the app open during a consultation; Yes starts it and No only
            // closes the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Consultation Regulations")
                    .setMessage("Please do not close the app during consultation. You may lose your appointment.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            displayActionDialog(position);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(R.drawable.ic_warning_blue)
                    .show();
        }

        // Logs the time spent handling the tap, in nanoseconds.
        long end = System.nanoTime();
        long elapsed = end - start;
        Log.d("duration is ==", " " + elapsed);
    }

    /**
     * Confirmation that cannot be dismissed by tapping outside. OK starts the server state check
     * for that row, and Cancel just closes the dialog.
     */
    @Override
    public void onCancelAppointment(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Cancel Appointment");
        alert.setMessage("Do you really want to cancel the appointment ?");
        alert.setCancelable(false);
        alert.setNegativeButton(R.string.Posotivebtn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton(R.string.Posotivebtn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkappointmenttoCancel(position);

            }
        });
        AlertDialog al = alert.create();
        al.show();

    }

    /**
     * On OK, remembers the row and sends two slot requests. One, by the row's slot id, opens the
     * slot dialog when it returns. The other asks for the doctor's slots on today's date and
     * refills the shared slot list. Both replies arrive asynchronously through onTaskComplete.
     */
    @Override
    public void onRescheduleAppointment(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Reschedule Appointment");
        alert.setMessage("Do you really want to Reschedule the appointment ?");
        alert.setCancelable(false);
        alert.setNegativeButton(R.string.Posotivebtn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton(R.string.Posotivebtn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedAppointmentForReschedule = list.get(position);
                getDoctorsTimeSlot(selectedAppointmentForReschedule);

                // Replaces the slot list reference set moments earlier by getDoctorsTimeSlot; the
                // replies fill whichever list is current when they arrive.
                timeList = new ArrayList<TimeSlots>();


                Date date = new Date();
                // Today's date in the MM/dd/yyyy form the slot request expects.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                String chosenDate = dateFormat.format(date);
                refreshtimelist(chosenDate,"onRescheduleAppointment");
            }
        });
        AlertDialog al = alert.create();
        al.show();
    }

    /**
     * After the default back handling, an activity launched with source nursescreen is also
     * finished explicitly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (source != null && source.equals("nursescreen")) {
          finish();
        }
    }


    /**
     * Context saved for the asynchronous patient search: searchpid is the server patient id passed
     * to onSuccess, and searchcid is the consultation to start.
     */
    String searchpid, searchcid;

    /**
     * Fetches a patient missing from the local store. rid is the server patient id, kept for
     * onSuccess; realpid is the domain-wise id, sent as patientid. The search reply is handled in
     * onTaskComplete, which downloads the picture and calls onSuccess.
     */
    public void searchPatientByID(String rid, String cid, String realpid) {
        searchpid = rid;
        searchcid = cid;


        String params = null;
        try {
            params =
                    "action=" + URLEncoder.encode("search", "UTF-8") + "&domain=" + URLEncoder.encode
                            (domainid, "UTF-8") + "&patientid=" + URLEncoder.encode(realpid,
                            "UTF-8")
                            + "&username=" + URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii  " + params);

        final MyTask mt = new MyTask(this);
        mt.execute(url, params, "search");
    }

    /**
     * Patient built from the search reply; it is read again when the picture download finishes.
     */
    Patient patient;

    /**
     * Saves the fetched patient locally, then finds its new local id through the server id passed
     * as answer. It links the server id and domain-wise id to that local id, and launches
     * Diagnostic for the consultation. Doctor details come from the row at itemSelectedPosition,
     * not from the search.
     */
    public void onSuccess(Patient patient, String answer, String consultatoinid) {
        Log.d("patient image insert==", " " + patient.getPimage());

        Log.d("TAG", "Line numb 832");
        database.insertPatientwithrealid(patient);

        Constants.printLogs(TAG, "dignosticParamDebug, displayActionDialog, ....1293");
        Intent intent1 = new Intent(AppointmentList.this, Diagnostic.class);
        String lid;
        // The local id can be looked up only after insertPatientwithrealid has stored the row.
        lid = database.querypatient_byrealid(answer);
        database.insert_PatientId_fromServer(lid, answer, patient.getDid());
        Constants.printLogs(TAG,"doctorDetailsApiDebug, onSuccess called......... ");
        final String dImageUrl = list.get(itemSelectedPosition).getDoctorImage();
        final String dName = list.get(itemSelectedPosition).getDname();
        final String dspecialization = list.get(itemSelectedPosition).getSpeciality();
        final String dQualification = list.get(itemSelectedPosition).getQualification();
        final String doctorId = list.get(itemSelectedPosition).getDid();
        final String startTime = list.get(itemSelectedPosition).starttime;
        final String endTime = list.get(itemSelectedPosition).endtime;
        final String appointmentDate = list.get(itemSelectedPosition).appdate;

        intent1.putExtra("pid", lid);
        intent1.putExtra("consultationid", consultatoinid);
        intent1.putExtra("source", "appointment");
        intent1.putExtra("consultType", "remote");
        intent1.putExtra("doctorImage", dImageUrl);
        intent1.putExtra("docName", dName);
        intent1.putExtra("docSpecial", dspecialization);
        intent1.putExtra("docQulification", dQualification);
        intent1.putExtra("startTime", startTime);
        intent1.putExtra("doctorId", doctorId);
        intent1.putExtra("endTime", endTime);
        intent1.putExtra("appointmentDate", appointmentDate);
        // As in the other launch paths, the consultation is recorded and set to status "5" before
        // Diagnostic starts.
        database.insert_consultationdetail(lid, "NurseScreen", consultatoinid);
        database.updateStatus(consultatoinid, "5");
        startActivity(intent1);
    }

    /**
     * Before the per-mode handling, any reply that parses as JSON and carries the device-mismatch
     * msg forces a logout to LoginScreen. Plain-text replies such as connected or 0 skip that
     * check; they fail to parse or are excluded. The mode switch below runs in every case, even
     * after a forced logout.
     */
    @Override
    public void onTaskComplete(String result, String mode) {
        try {
            Log.d(TAG, "onTaskComplete: " + mode + ", result: " + result);
            if (!result.equalsIgnoreCase("0")) {
                JSONObject response = new JSONObject(result);
                if (response.has("msg")) {

                    // Only this exact msg text triggers the forced logout; other msg values are
                    // ignored here.
                    if (response.getString("msg").equals("device id or user name is mismatched")) {


                        database.open();
                        database.updatelogoutdetail(username);
                        database.close();


                        Log.d("loggin out", " from options");


                        SharedPreferences myPrefs;
                        // Which preference file is cleared depends on the application-wide user
                        // type: nurses use userSession and other users use MyPrefs.
                        if(MyApplication.usertype.equalsIgnoreCase("nurse"))
                         myPrefs = getSharedPreferences("userSession", Context.MODE_PRIVATE);
                        else
                       myPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = myPrefs.edit();
                        editor.clear();
                        editor.commit();
                        // after logout redirect user to Login Activity
                        Intent i = new Intent(this, LoginScreen.class);
                        // CLEAR_TOP with SINGLE_TOP removes activities above an existing
                        // LoginScreen instead of stacking a new one.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(i);
                        finish();


                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // mode is the third argument given to MyTask.execute by the request that produced this
        // reply.
        switch (mode) {
            // Reschedule result: the reply needs status, data and consultationId. On success, the
            // list is reloaded with that consultation id so searchAppointments schedules the moved
            // appointment's reminder. The data text is shown in every parsed case, the slot dialog
            // is closed, and a missing key shows the generic error instead.
            case "updateappointment":



                try {
                    Constants.printLogs(TAG, "rescheduleDebug, (updateappointment) result: " +
                            result);
                    JSONObject jsonObj = new JSONObject(result);

                    String status = jsonObj.getString("status");
                    String msg = jsonObj.getString("data");
                    String consultationId = jsonObj.getString("consultationId");

                    if (status.equalsIgnoreCase("success")) {
                        searchAppointments(consultationId);

                    }
                    Toast.makeText(AppointmentList.this, "" + msg, Toast.LENGTH_SHORT).show();
                    if (timeSlotDialog != null && timeSlotDialog.isShowing()) {
                        timeSlotDialog.dismiss();
                    }
                    hideProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                    Constants.printLogs(TAG, "rescheduleDebug, (updateappointment) exception: " +
                            e.toString());
                    if (timeSlotDialog != null && timeSlotDialog.isShowing()) {
                        timeSlotDialog.dismiss();
                    }
                    hideProgressBar();
                    Toast.makeText(AppointmentList.this, "" + getResources().getString(R.string
                            .label_something_went_wrong), Toast.LENGTH_SHORT).show();
                }

                break;

            // Slots for a newly chosen date. The shared list is cleared and refilled in place,
            // because the dialog's adapter holds this same list and only needs
            // notifyDataSetChanged. A non-success reply leaves the list empty.
            case "refreshtimelist":
                Constants.printLogs(TAG,"rescheduleDebug, refreshtimelist, result: "+result);
                if(timeList == null) {
                    timeList = new ArrayList<>();
                }
                timeList.clear();
                try {
                    JSONObject resObj = new JSONObject(result);
                    String status = resObj.getString("status");
                    if (status.equals("success")) {
                        // Parsing into a separate list first means a malformed entry leaves
                        // timeList empty rather than partly filled.
                        List<TimeSlots> timeList1 = new ArrayList<>();
                        JSONArray dataArray = resObj.getJSONArray("data");

                        for (int i = 0; i < dataArray.length(); i++) {

                            JSONObject dataObr = dataArray.getJSONObject(i);
                            TimeSlots timeslot = new TimeSlots();
                            timeslot.setId(dataObr.getString("id"));
                            timeslot.setFromtime(dataObr.getString("fromTime"));
                            timeslot.setTotime(dataObr.getString("toTime"));
                            timeList1.add(timeslot);
                        }

                        timeList.addAll(timeList1);

                        Log.d("timelist size...", " " + timeList.size());
                        if (dialogRecycleAdapter != null) {
                            dialogRecycleAdapter.notifyDataSetChanged();
                        }
                        hideProgressBar();
                    } else {
                        timeList.clear();
                        Log.d("timelist size...", " " + timeList.size());
                        if (dialogRecycleAdapter != null) {
                            dialogRecycleAdapter.notifyDataSetChanged();
                        }
                        hideProgressBar();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
                break;

            // Logout result: only status success clears the local login state, both preference
            // sets and the progress dialog, then opens Poster. Any other status leaves the
            // cancelable progress dialog on screen.
            case "logout":
                try {
                    JSONObject jsonObj = new JSONObject(result);


                    String status = jsonObj.getString("status");


                    if (status.equals("success")) {

                        progressDialog1.dismiss();
                        Log.d("usernameNursescreen", " " + username);


                        database.open();
                        database.updatelogoutdetail(username);
                        database.close();

                        AppConfiguration.clearLoginPreference(AppointmentList.this);
                        SharedPreferences myPrefs = getSharedPreferences("userSession", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = myPrefs.edit();
                        editor.clear();
                        editor.commit();
                        // after logout redirect user to the poster screen
                        Intent i = new Intent(this, Poster.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(i);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
            case "search":
                // store the patient found on the server locally, then start the consultation

                Log.d("response is ", " " + result);
                // Only the first match in data is used; its fields fill a Patient, and a missing
                // key aborts the whole search without launching.
                Constants.printLogs(TAG, "doctorDetailsApiDebug, result: " + result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    String jobj_status = jobj.getString("status");
                    String imagepath = "";
                    if (jobj_status.equals("success")) {
                        JSONArray dataarry = jobj.getJSONArray("data");

                        JSONObject jo = dataarry.getJSONObject(0);
                        patient = new Patient();
                        patient.setPid(jo.getString("patientid"));
                        patient.setMobile(jo.getString("mobile"));
                        patient.setFname(jo.getString("first_name"));
                        patient.setLname(jo.getString("last_name"));
                        patient.setAddress(jo.getString("address"));
                        patient.setDid(jo.getString("domainwisepid"));
                        Log.d("patient address==", jo.getString("address"));
                        Log.d("patient address==", patient.getAddress());
                        // The birth date is split on slashes, or on hyphens when that gives fewer
                        // than three parts, and its first two parts are swapped. Parts p0, p1, p2
                        // become p1-p0-p2, so a day-month-year value becomes month-day-year,
                        // joined with hyphens.
                        if (!jo.getString("date_of_birth").equals("")) {
                            String dob = jo.getString("date_of_birth");
                            String[] separated = dob.split("/");
                            if (separated.length < 3) {
                                separated = dob.split("-");
                            }
                            String date;

                            date = separated[1] + "-" + separated[0] + "-" + separated[2];

                            // Set the Date To Field
                            patient.setDob(date);
                        } else
                            patient.setDob("");

                        patient.setAge(jo.getString("age"));
                        patient.setGender(jo.getString("gender"));
                        patient.setMarystat(jo.getString("maritalstatus"));
                        patient.setHeight(jo.getString("height"));
                        patient.setWeight(jo.getString("weight"));
                        patient.setEmail(jo.getString("email"));
                        patient.setCreatedAt(jo.getString("createdat"));
                        patient.setCreatedBy(jo.getString("createdby"));
                        patient.setDomain(jo.getString("domain"));

                        patient.setLocalid(jo.getString("localId"));
                        patient.setUid(jo.getString("uid"));

                        patient.setCountry(jo.getString("country"));
                        patient.setState(jo.getString("state"));
                        patient.setDistrict(jo.getString("district"));
                        patient.setBlock(jo.getString("block"));
                        patient.setVillage(jo.getString("village"));
                        patient.setPrimary_localid(jo.getString("localId"));
                        // The picture URL comes from the nested profile object; embedded double
                        // quotes are stripped before it is used.
                        JSONObject profileobject = jo.getJSONObject("profile");

                        if (profileobject.getString("S3URL") != null && !profileobject.getString("S3URL").equals("")) {
                            imagepath = profileobject.getString("S3URL");
                            imagepath = imagepath.replaceAll("\"", "");
                        }
                        Log.d("imagepath in server==", " n" + imagepath);

                        Log.d("patient dob is", patient.getDob());
                        // A final copy is needed so the anonymous task can read the path.
                        final String finalImagepath = imagepath;
                        // Downloads and saves the patient's picture off the main thread; it
                        // returns an empty path when there is no URL or the download fails.
                        new AsyncTask<String, Void, String>() {
                            String pimage = "";

                            @Override
                            protected String doInBackground(String... strings) {


                                Bitmap bitmap = null;
                                if (strings[0] != null && !strings[0].equals("")) {
                                    URL url;
                                    try {
                                        url = new URL(strings[0]);
                                        try {
                                            InputStream stream = (InputStream) url.getContent();

                                            bitmap = BitmapFactory.decodeStream(stream);
                                            pimage = FileOperations.saveToInternalStorage(bitmap, AppointmentList.this);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }

                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("shuld cm secnd", " ??");
                                Log.d("pimage in IS is=", " " + pimage);
                                return pimage;
                            }

                            // Runs on the main thread; the saved path is stored on the patient,
                            // and onSuccess starts the consultation with the ids saved by
                            // searchPatientByID.
                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);
                                // add the stored image path to the patient and start the consultation
                                patient.setPimage(s);

                                onSuccess(patient, searchpid, searchcid);
                            }
                        }.execute(finalImagepath);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Same parsing as searchAppointments for replies that come through MyTask. A reply is
            // applied only while polling is active; otherwise it is dropped and only the progress
            // bar is hidden.
            case "displayappointments":

                Log.d("url srch appents ", url);
                if (timer != null) {


                    Log.d("Rspnse of srch appents ", result);
                    if (result.equals("0")) {
                        //no appointments
                        ll.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);


                    } else {

                        Log.d("Rspns srch appents ", result);
                        try {
                            JSONObject jsonResponse = new JSONObject(result);
                            String result_status = jsonResponse.getString("status");
                            if (result_status.equals("success")) {

                                list.clear();

                                JSONArray dataarray = jsonResponse.getJSONArray("data");
                                for (int i = 0; i < dataarray.length(); i++) {
                                    try {
                                        JSONObject jo = dataarray.getJSONObject(i);
                                        Constants.printLogs(TAG, "docImageDebug, jo: " + jo.toString
                                                ());
                                        Appointment appt = new Appointment();
                                        appt.setCid(jo.getString("consultationId"));
                                        appt.setPid(jo.getString("patientId"));
                                        appt.setDid(jo.getString("doctorId"));
                                        appt.setPdid(jo.getString("domainwiseid"));
                                        appt.setPname(jo.getString("patientName"));
                                        appt.setDname(jo.getString("doctorName"));
                                        appt.setStarttime(jo.getString("startTime"));
                                        appt.setEndtime(jo.getString("endTime"));
                                        appt.setAppdate(jo.getString("ApptDate"));
                                        appt.setStatus(jo.getString("status"));
                                        appt.setPgender(jo.getString("pat_gender"));
                                        appt.setSlotids(jo.getInt("slotids"));
                                        if (!jo.getString("S3URL").equals(null) && !jo.getString
                                                ("S3URL").equals("")) {
                                            appt.setPimage(jo.getString("S3URL"));
                                        } else {

                                            appt.setPimage("");
                                        }
                                        if (!jo.getString("drS3URL").equals(null) && !jo.getString
                                                ("drS3URL").equals("")) {
                                            appt.setDoctorImage(jo.getString("drS3URL"));
                                        } else {

                                            appt.setDoctorImage("");
                                        }

                                        if (!jo.getString("qualification").equals(null) && !jo
                                                .getString("qualification").equals("")) {
                                            appt.setQualification(jo.getString("qualification"));
                                        } else {

                                            appt.setQualification("");
                                        }
                                        if (!jo.getString("speciality").equals(null) && !jo
                                                .getString("speciality").equals("")) {
                                            appt.setSpeciality(jo.getString("speciality"));
                                        } else {

                                            appt.setSpeciality("");
                                        }

                                        appt.setReview(jo.getString("reviewBy"));
                                        list.add(appt);
                                        Log.d("IDAppointment", "" + jo.getString("domainwiseid"));


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                Log.d("list size====", "" + list.size());
                                ll.setVisibility(View.GONE);

                                // A new adapter in online mode, with the click listener attached
                                // again.
                                adapter = new AppiontmentRecycleAdapter(this, list, true);

                                recyclerView.setVisibility(View.VISIBLE);

                                recyclerView.setAdapter(adapter);

                                adapter.SetOnItemClickListener(this);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                        }
                    }
                }
                hideProgressBar();


                break;
            // The server answers in plain text. connected, complete and error cannot be cancelled;
            // cancel means it already is. inqueue, suspended and active, the last in any case, go
            // on to cancelappointment for the remembered row. Any other reply does nothing.
            case "checkAppointmentsToCancel":
                Log.d("response iss=", result);
                if (result.equals("connected")) {
                    Toast.makeText(this, "Cannot cancel", Toast.LENGTH_SHORT).show();
                } else if (result.equals("complete")) {
                    Toast.makeText(this, "Cannot cancel", Toast.LENGTH_SHORT).show();
                } else if (result.equals("error")) {
                    Toast.makeText(this, "Cannot cancel", Toast.LENGTH_SHORT).show();
                } else if (result.equals("cancel")) {
                    Toast.makeText(this, "appointment is already cancelled", Toast.LENGTH_SHORT).show();
                } else if (result.equals("inqueue")) {
                    cancelappointment(cancelpos);
                } else if (result.equals("suspended")) {
                    cancelappointment(cancelpos);
                } else if (result.equalsIgnoreCase("active")) {
                    cancelappointment(cancelpos);
                }

                break;
            // Cancellation result: success removes the reminder job, marks the stored notification
            // inactive, updates the local consultation and removes the row. Status error means the
            // server refused because the appointment is less than 15 minutes away. Anything else
            // shows a generic error.
            case "cancelappointments":

                Log.d("respns for canceltion ", result);

                try {

                    JSONObject jsonResponse = new JSONObject(result);
                    String status = jsonResponse.getString("status");
                    String message = jsonResponse.getString("message");
                    if (status.equalsIgnoreCase("success")) {
                        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
                        database.open();
                        //cancel schedule job if job present
                        int notificationIdToCancel = Integer.parseInt(list.get(cancelpos).getCid());
                        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        if (jobScheduler != null) {
                            jobScheduler.cancel(notificationIdToCancel);
                        }

                        Constants.printLogs(TAG, "cancelNotificationDebug, consultationId: " + notificationIdToCancel);
                        database.updateNotificationStatus(Constants.NOTIFICATION_STATUS_INACTIVE, notificationIdToCancel);
                        database.update_consultationdetail(list.get(cancelpos).getCid());
                        // The removal is announced for the row's current position before it is
                        // taken out of the list, and the full refresh then rebinds the remaining
                        // rows.
                        adapter.notifyItemRemoved(cancelpos);
                        list.remove(cancelpos);

                        adapter.notifyDataSetChanged();
                    } else if (status.equalsIgnoreCase("error")) {
                        Toast.makeText(this, "Appointment can be cancelled prior 15 minutes to scheduled time.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppointmentList.this, "" + getResources().getString(R.string
                                .label_something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                break;
            // First slot reply of a reschedule; it fills the list and opens the slot dialog.
            case "getdoctorslots":
                invokeTimeSlotDialog(result);
                break;
        }

    }

    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Requests the slots tied to the appointment's slot id for the whole day, 0 to 24 hours, with
     * the zone offset. It starts a fresh slot list, and the getdoctorslots reply opens the dialog.
     */
    private void getDoctorsTimeSlot(Appointment appointment) {
        try {
            showProgressBar();
            timeList = new ArrayList<>();
            int slotId = appointment.getSlotids();
            String params = "action=" + URLEncoder.encode("getdoctorslots", "UTF-8") + "&offset=" + URLEncoder.encode(offset, "UTF-8") + "&slotids=" + URLEncoder.encode("" + slotId, "UTF-8")+"&minhrs="+URLEncoder.encode(minTym,"UTF-8")+"&maxhrs="+URLEncoder.encode(maxTym,"UTF-8");
            Constants.printLogs(TAG, "rescheduleDebug, (getDoctorsTimeSlot) params: " + params);
            MyTask mt = new MyTask(this);
            mt.execute(url, params, "getdoctorslots");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hideProgressBar();
        }
    }

    /**
     * Appends each slot in the reply to the current slot list, then hides the progress bar and
     * opens the dialog. A non-success status shows the no-slots toast without opening it, and
     * malformed JSON is only logged.
     */
    private void invokeTimeSlotDialog(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            String jobj_status = jobj.getString("status");
            if (jobj_status.equals("success")) {
                JSONArray dataarry = jobj.getJSONArray("data");
                for (int i = 0; i < dataarry.length(); i++) {
                    JSONObject jo = dataarry.getJSONObject(i);
                    TimeSlots timeslot = new TimeSlots();
                    timeslot.setId(jo.getString("id"));
                    timeslot.setFromtime(jo.getString("fromTime"));
                    timeslot.setTotime(jo.getString("toTime"));
                    Log.d("fromtime", " :" + timeslot.getFromtime());
                    Log.d("to time", " :" + timeslot.getTotime());
                    timeList.add(timeslot);
                }
                hideProgressBar();
                displayDoctorsTimeSlot();
            } else {
                Toast.makeText(AppointmentList.this, R.string.no_slots_for_doctor, Toast
                        .LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the reschedule dialog. A date label starts at today in the user's date format.
     * Previous and next buttons and a date picker change the date and request that day's slots.
     * The slot list is bound to the shared timeList, and a doctor header comes from the row being
     * rescheduled. Tapping a slot opens the booking confirmation.
     */
    public void displayDoctorsTimeSlot() {

        timeSlotDialog = new Dialog(this);
        timeSlotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeSlotDialog.setContentView(R.layout.custom_dialog);
        timeSlotDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar
                .LayoutParams.MATCH_PARENT);
        dateedit = (TextView) timeSlotDialog.findViewById(R.id.date_tv);
        TextView t = (TextView) timeSlotDialog.findViewById(R.id.text_available_slots);
        ImageView backbttn = (ImageView) timeSlotDialog.findViewById(R.id.previousdate_button);
        ImageView nextbttn = (ImageView) timeSlotDialog.findViewById(R.id.nextdate_button);
        ImageView calender = (ImageView) timeSlotDialog.findViewById(R.id.ivCalender);
        LinearLayout linearLayoutDoctor = (LinearLayout) timeSlotDialog.findViewById(R.id.doc_info);
        CircularNetworkImageView doctorImage = (CircularNetworkImageView) timeSlotDialog.findViewById(R.id.doc_img);
        TextView docNameView = (TextView) timeSlotDialog.findViewById(R.id.textview_1);
        TextView docSpecialityView = (TextView) timeSlotDialog.findViewById(R.id.textview_2);
        TextView docQualificationView = (TextView) timeSlotDialog.findViewById(R.id.textview_3);

        // One Calendar shared by the picker and both buttons, so each step moves from the date
        // last chosen.
        final Calendar calendar = Calendar.getInstance();
        t.setText(R.string.available_slot_text);
        String datepresent = Utilss.getDateinDateformat(calendar.getTime(), sharedPreferences.getString("dateformat", null));
        Constants.printLogs(TAG, "rescheduleDebug, date after clicking doc" + datepresent);
        dateedit.setText(datepresent);

        RecyclerView recycleview2 = (RecyclerView) timeSlotDialog.findViewById(R.id.recycleview2);

        // The adapter keeps a reference to timeList itself, which is why slot replies refill that
        // list in place.
        dialogRecycleAdapter = new DialogRecycleAdapter(this.getApplicationContext(), timeList);

        recycleview2.setLayoutManager(new LinearLayoutManager(recycleview2.getContext()));

        recycleview2.setAdapter(dialogRecycleAdapter);

        calender.setVisibility(View.GONE);
        linearLayoutDoctor.setVisibility(View.VISIBLE);
        if (selectedAppointmentForReschedule == null) {
            Constants.printLogs(TAG, "rescheduleDebug, selectedAppointmentForReschedule is null...");
        } else {
            try {
                String mDoctorImage = selectedAppointmentForReschedule.getDoctorImage();
                // Volley's ImageLoader shows the default picture while loading and the alert icon
                // on failure; an exception, such as from an unusable URL, sets the default picture
                // directly.
                ImageLoader imageLoader = ImageVolleyRequest.getInstance(AppointmentList.this)
                        .getImageLoader();
                imageLoader.get(mDoctorImage, ImageLoader.getImageListener(
                        doctorImage, R.drawable.user_profile, android.R.drawable.ic_dialog_alert));
            } catch (Exception e) {
                e.printStackTrace();
                doctorImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_profile));
            }
            docNameView.setText(selectedAppointmentForReschedule.getDname());
            docSpecialityView.setText(selectedAppointmentForReschedule.getSpeciality());
            docQualificationView.setText(selectedAppointmentForReschedule.getQualification());
        }


        // calendar.set changes only the date and keeps the clock time from when the dialog was
        // built. That time is after real, so choosing today passes the check below.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                Date selectdate = calendar.getTime();
                SimpleDateFormat selectd = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
                Log.d("real : select ", " " + selectd.format(real) + " :" + selectd.format(selectdate));

                if (real.before(selectdate) || real.equals(selectdate)) {
                    String myFormat = "dd-MMM-yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                    selectedDate = format.format(selectdate);
                    Log.d("date===", " " + selectedDate);
                    String datepresent=Utilss.getDateinDateformat(selectdate,sharedPreferences.getString("dateformat",null));

                    dateedit.setText(datepresent);


                    // refreshtimelist returns before the reply arrives, so this logs the slots
                    // held before the update.
                    Log.d("new Time", "  " + refreshtimelist(selectedDate,"2117").toString());
                } else {
                    Toast.makeText(AppointmentList.this, R.string.please_choose_future_date, Toast
                            .LENGTH_SHORT).show();
                    dateedit.setText("");
                }

            }
        };

        dateedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today and cannot go earlier, so the before-real branch above
                // is reached only through the calendar's own stepping.
                DatePickerDialog datePickerDialog = new DatePickerDialog(AppointmentList.this,
                        date, Calendar.getInstance().get(
                        Calendar.YEAR), Calendar.getInstance().get(
                        Calendar.MONTH), Calendar.getInstance().get(
                        Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });


        // Steps back one day. A day earlier than the activity's creation is rejected and the
        // calendar is moved forward again. For example, right after opening, the first press lands
        // on yesterday, fails the check and returns to today.
        backbttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":previous clicked inside doctorclick");
                calendar.add(Calendar.DATE, -1);
                Date selectdate = calendar.getTime();
                if (real.before(selectdate) || real.equals(selectdate)) {
                    String datepresent=Utilss.getDateinDateformat(selectdate,sharedPreferences.getString("dateformat",null));

                    dateedit.setText(datepresent);
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                    selectedDate = format.format(selectdate);
                    Log.d("new Time", "  " + selectedDate);
                    Log.d("new Time", "  " + refreshtimelist(selectedDate,"previous button click").toString());
                } else {
                    calendar.add(Calendar.DATE, 1);
                    Toast.makeText(AppointmentList.this, "Cant set", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Steps forward one day with no upper limit and requests slots for the new date.
        nextbttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG+":nextbutton clicked inside doctorclick");
                calendar.add(Calendar.DATE, 1);
                Date selectdate = calendar.getTime();
                Constants.printLogs(TAG, "aaptDateDebug, selecDate: " + selectdate + ", real: " + String.valueOf(real));
                if (real.before(selectdate) || real.equals(selectdate)) {
                    String datepresent=Utilss.getDateinDateformat(selectdate,sharedPreferences.getString("dateformat",null));

                    dateedit.setText(datepresent);
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                    selectedDate = format.format(selectdate);
                    Constants.printLogs(TAG, "aaptDateDebug, selectedDate: " + selectedDate);
                    Log.d("new Time", "  " + refreshtimelist(selectedDate,"next button click").toString());
                } else {
                    Toast.makeText(AppointmentList.this, R.string.cannot_select, Toast
                            .LENGTH_SHORT).show();
                }
            }
        });
        // The height set here replaces the full-screen height set earlier, so the dialog wraps its
        // content.
        timeSlotDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        timeSlotDialog.show();

        // The slot tapped is passed with the date label's current text, which the confirmation
        // dialog parses back into selectedDate.
        dialogRecycleAdapter.SetOnItemClickListener(new DialogRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                FirebaseCrash.log(TAG+":dialogRecycleAdapter clicked inside doctorclick");
                showAppointmentConfirmDialog(position, timeList, dateedit.getText().toString());

            }
        });
    }

    /**
     * Requests the rescheduled doctor's slots for selectedDate, MM/dd/yyyy, between minHour and
     * maxTym. It returns the current slot list at once; the refreshtimelist reply refills that
     * same list later. selectedAppointmentForReschedule must already be set.
     */
    public List<TimeSlots> refreshtimelist(String selectedDate,String source) {
        showProgressBar();
        try {
            String params = "action=" + URLEncoder.encode("getdoctorslotsfordatechange", "UTF-8")
                    + "&offset=" + URLEncoder.encode(offset, "UTF-8")
                    + "&doctor_id=" + URLEncoder.encode(selectedAppointmentForReschedule.getDid(), "UTF-8")
                    + "&chosenDate=" + URLEncoder.encode(selectedDate, "UTF-8")
                    + "&minhrs=" + URLEncoder.encode(String.valueOf(minHour), "UTF-8")
                    + "&maxhrs=" + URLEncoder.encode(String.valueOf(maxTym), "UTF-8");

            MyTask mt1 = new MyTask(this);
            mt1.execute(url, params, "refreshtimelist");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return timeList;
    }

    /**
     * Shows the doctor, date label and slot times for confirmation. Cancel closes the dialog; Book
     * converts the label to selectedDate and sends the booking.
     */
    private void showAppointmentConfirmDialog(final int position, final
    List<TimeSlots> timelist, final String date) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.appointment_confirmation_dialog);
        String rs = "";
        String ss = this.getSharedPreferences("APP_CONFIGURATION_PREFERENCE", Context.MODE_PRIVATE).getString("PAYMENT_GATEWAY_TYPE", "");
        if (ss.equalsIgnoreCase(this.getResources().getString(R.string.sslcommerz))) {
            rs = this.getResources().getString(R.string.bdt);
        } else {
            rs = this.getResources().getString(R.string.rs);
        }
        String appointmentInfo = "Please confirm the appointment details once again : \n \n Doctor Name : " + selectedAppointmentForReschedule.getDname() + "\n Date : " + date + "\n Time : " + timelist.get(position).getFromtime() + " - " + timelist.get(position).getTotime();
        TextView appointmentInfoTv = (TextView) dialog.findViewById(R.id.acd_info_tv);
        Button bookAppointmentBtn = (Button) dialog.findViewById(R.id.acd_book_btn);
        Button cancelAppointmentBtn = (Button) dialog.findViewById(R.id.acd_cancel_btn);


        appointmentInfoTv.setText(appointmentInfo);
        cancelAppointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        bookAppointmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                try {
                    // dateedit shows the date in the user's preferred format, which is read back
                    // in that order. If it fails, selectedDate keeps the value last set by the
                    // date controls.
                    SimpleDateFormat dateinput = new SimpleDateFormat(sharedPreferences.getString("dateformat", null).replace('m', 'M').replace('D', 'd').replace('Y', 'y'));
                    SimpleDateFormat formattedDate = new SimpleDateFormat("MM/dd/yyyy");
                    selectedDate = formattedDate.format(dateinput.parse(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The slot is taken from the list passed in, at the tapped position.
                timeSlots = timelist.get(position);

                Constants.printLogs(TAG, "timeSlotDebug, timeSlots: " + timeSlots.getFromtime() + ", getTotime: " + timeSlots.getTotime());
                startBook(timeSlots);

            }
        });

        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar
                .LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    /**
     * Sends the reschedule. It first marks the consultation's stored reminder inactive, then
     * converts selectedDate from MM/dd/yyyy to yyyy-MM-dd and posts the new and old slot ids,
     * date, consultation id and offset. The updateappointment reply reloads the list and schedules
     * a new reminder.
     */
    public void startBook(TimeSlots timeSlots) {
        showProgressBar();
        Constants.printLogs(TAG, "rescheduleDebug, (need to reschedule) selectedTimeSlot: " + timeSlots.toString());
        this.timeSlots = timeSlots;
        try {
            if (!database.isOpen()) {
                database.open();
            }
            // The consultation id must be numeric to address its notification row; if not, the
            // reminder is left as it is and the booking is still sent.
            int consId = Integer.parseInt(selectedAppointmentForReschedule.getCid());
            Constants.printLogs(TAG, "toastDebug, consId: " + consId);
            int mStatus = database.getNotificationStatus(consId);
            Constants.printLogs(TAG, "toastDebug, mStatus: " + mStatus);
            database.updateNotificationStatus(Constants.NOTIFICATION_STATUS_INACTIVE,
                    consId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Constants.printLogs(TAG, "aaptDateDebug, selectedDate: " + selectedDate +
                    ", old date: " + selectedAppointmentForReschedule.getAppdate());
            String aaptDate = "";
            try {
                // Reorders the date parts, for example MM, dd, yyyy into yyyy-MM-dd; if parsing
                // fails, apptDate stays empty and is sent that way.
                SimpleDateFormat oldFormat = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date aaptUpdatedDate = oldFormat.parse(selectedDate);
                aaptDate = newFormat.format(aaptUpdatedDate);
                Constants.printLogs(TAG, "aaptDateDebug, aaptDate: " + aaptDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String params = "action=" + URLEncoder.encode("updateappointment", "UTF-8") +
                    "&newSlotId=" + URLEncoder.encode(this.timeSlots.getId(), "UTF-8") +
                    "&oldSlotId=" + URLEncoder.encode("" + selectedAppointmentForReschedule.getSlotids(), "UTF-8") +
                    "&apptDate=" + URLEncoder.encode("" + aaptDate, "UTF-8") + "&consId=" + URLEncoder.encode("" + selectedAppointmentForReschedule.getCid(), "UTF-8") +
                    "&offset=" + URLEncoder.encode(offset, "UTF-8");

            Constants.printLogs(TAG, "rescheduleDebug, (updateappointment) param: " + params);

            MyTask mt = new MyTask(this);
            mt.execute(url, params, "updateappointment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reminder for API levels below 26. The reply's date and time are joined and parsed as
     * yyyy-MM-dd HH:mm:ss, and the alarm is set 5 minutes earlier, 5 × 60000 = 300000 ms. If
     * parsing fails, alarmTime stays 0, a moment already in the past.
     */
    private void setAlarm(String doctorName, String consultationTime, String consultationDate, String consultationId) {

        Constants.printLogs(TAG, "notificationDebug, (setAlarm) date: " + consultationDate + " : " + consultationTime);
        String appointmentDateTime = consultationDate + " " + consultationTime;
        long alarmTime = 0;
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date appointmentTime = formatter.parse(appointmentDateTime);
            // alert five minutes before the appointment
            alarmTime = appointmentTime.getTime() - (5 * 60000);
            Constants.printLogs(TAG, "notificationDebug, (setAlarm) alarmTime ==> " + alarmTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(AppointmentList.this, MyReceiver.class);
        intent.putExtra("doctorName", doctorName);
        intent.putExtra("fromTime", consultationTime);
        intent.putExtra("consultationId", consultationId);
        // The consultation id is the request code, and FLAG_UPDATE_CURRENT reuses the matching
        // PendingIntent with fresh extras. Setting an alarm with an equal PendingIntent replaces
        // the earlier one, so a rescheduled consultation keeps one alarm.
        int notificationID = Integer.parseInt(consultationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppointmentList.this, notificationID, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP fires at wall-clock time and wakes the device; the notification row is
            // stored as active under the same id.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            if (!database.isOpen())
                database.open();
            database.insertIntoNotificationTable(notificationID, notificationID,
                    Constants.NOTIFICATION_STATUS_ACTIVE);
        }
    }

    /**
     * Same calculation as setAlarm, returning the alert moment in epoch milliseconds, or 0 when
     * the date and time do not parse.
     */
    private long getAlertTime( String consultationTime, String consultationDate) {

        Constants.printLogs(TAG, "notificationDebug, (setAlarm) date: " + consultationDate + " : " + consultationTime);
        String appointmentDateTime = consultationDate + " " + consultationTime;
        long alarmTime = 0;
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date appointmentTime = formatter.parse(appointmentDateTime);
            alarmTime = appointmentTime.getTime() - (5 * 60000);
            Constants.printLogs(TAG, "notificationDebug, (setAlarm) alarmTime ==> " + alarmTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return alarmTime;
    }

    /**
     * Reminder for API 26 and above. The delay is alert time minus now, and the job may run from
     * one second before to one second after that delay. For example, an appointment at 10:00:00
     * requested at 09:00:00 gives an alert at 09:55:00 and millis 3300000, so latency 3299000 and
     * deadline 3301000.
     */
    private void createNotificationJob(String doctorName, String consultationTime, String consultationDate, String consultationId) {

        long alertTime = getAlertTime(consultationTime, consultationDate);
        long currentTime = System.currentTimeMillis();

        long millis = alertTime - currentTime;
        Constants.printLogs(TAG,"workManager, millis: "+millis);
        Constants.printLogs(TAG,"workManager, consultationId: "+consultationId);
        // The consultation id is the job id, so scheduling the same consultation again replaces
        // its pending job, and cancelling by that id removes it.
        int notificationID = Integer.parseInt(consultationId);

        if (!database.isOpen())
            database.open();

        database.insertIntoNotificationTable(notificationID, notificationID,
                Constants.NOTIFICATION_STATUS_ACTIVE);

        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("doctorName",doctorName);
        bundle.putString("fromTime",consultationTime);
        bundle.putString("consultationId",consultationId);

        ComponentName componentName = new ComponentName(this, JobSchedulerService.class);
        // setPersisted keeps the job across reboots; the extras carry the doctor name, start time
        // and consultation id to JobSchedulerService.
        JobInfo info = new JobInfo.Builder(notificationID,componentName)
                .setMinimumLatency(millis-1000)
                .setOverrideDeadline(millis+1000)
                .setPersisted(true)
                .setExtras(bundle)
                .build();

        JobScheduler mJobScheduler = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (mJobScheduler != null) {
            // Only the outcome is logged; a failed schedule leaves the notification row marked
            // active.
            int resultCode = mJobScheduler.schedule(info);
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                Constants.printLogs(TAG,"jobServiceDebug, job scheduled...");
            } else {
                Constants.printLogs(TAG,"jobServiceDebug, job could not be scheduled...");
            }
        }
    }
}
