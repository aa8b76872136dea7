/*
 * Runs the patient registration screen. It collects identity, age, location, a profile photo, an
 * optional document and an optional fingerprint template, stores the patient in the local
 * MyDatabase, then posts it to the server with Volley. The register button works as a state
 * machine keyed on its own label: validate_number sends an OTP through sendotp, verify_otp checks
 * it in verifyOtpFunctionality and reveals the form, and any other label runs
 * registerPatientFunctionality, which validates the form and calls register. register fills the
 * shared Patient field in setvalue, saves it with saveIndb, and, when a network is connected,
 * calls response two seconds later; offline it goes straight to the login screen with a
 * saved-offline notice. Location spinners cascade from country down to village, each choice
 * reloading the level below from the database. The fingerprint path runs from the SDK's
 * finger-present callback through a Handler into CaptureFingerPrint.
 */
package com.brilarix.remedi_mobile.nurse.createPatient;

import SecuGen.FDxSDKPro.JSGFPLib;
import SecuGen.FDxSDKPro.SGDeviceInfoParam;
import SecuGen.FDxSDKPro.SGFingerInfo;
import SecuGen.FDxSDKPro.SGFingerPresentEvent;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ImageTypes;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.NurseDetails;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.fixAppointment.FileChooser;
import com.brilarix.remedi_mobile.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SGFingerPresentEvent so the fingerprint SDK can report a finger on the sensor. The
 * callback only posts a message to fingerDetectedHandler, which then runs CaptureFingerPrint on
 * that handler's looper.
 */
public class RegisterPatient extends AppCompatActivity implements SGFingerPresentEvent {
    public static final String TAG = RegisterPatient.class.getSimpleName();

    Button registerbutton, resendOtp;
    /**
     * Permission request codes. onRequestPermissionsResult switches on them to resume the action
     * that asked: PERMISSION_CAMERA resumes the profile-photo camera (activity request 1) and
     * PERMISSION_STORAGE resumes the gallery pick (request 2).
     */
    public static final int PERMISSION_CAMERA = 11;
    public static final int PERMISSION_STORAGE = 12;

    /**
     * The _DOX pair serves the document section. PERMISSION_CAMERA_DOX resumes the document camera
     * (activity request 3) and PERMISSION_STORAGE_DOX reopens the FileChooser.
     */
    public static final int PERMISSION_CAMERA_DOX = 13;
    public static final int PERMISSION_STORAGE_DOX = 14;
    /**
     * Age is entered one of two ways. The etyr/etmonth/etday trio is visible at start; etage
     * becomes visible, and the trio is hidden, once a birth date is picked. checkE and setvalue
     * read whichever input is visible.
     */
    EditText etname, etlname, etage, etaddress, etdob, etUid, etweight, etyr, etday, etmonth, etemail, etheight, etmobile;
    private EditText etOtp;
    LinearLayout show, showupload, showimagelayout;

    EditText enterpass, confirmpass;
    LinearLayout cameraButton, doxpic_galButton, doxpic_camButton;
    ImageView setImage,setimage2;
    /**
     * Set by the month and day text watchers in onCreate; registerPatientFunctionality refuses to
     * register while either flag is true.
     */
    boolean etmontherror = false;
    boolean etdayerror = false;
    /**
     * rg holds the gender buttons and must have a selection before registering; rg2 holds marital
     * status, which setvalue reads.
     */
    RadioGroup rg, rg2;
    RadioButton radiobtn;
    RadioButton radiobtn2;
    /**
     * Profile photo: either the camera thumbnail (request 1) or the gallery bitmap (request 2).
     * saveIndb writes it to a file whose path becomes the patient's pimage.
     */
    Bitmap mPatientpic;
    /**
     * A single Patient instance shared by registerPatientFunctionality, setvalue and saveIndb. It
     * is filled field by field and then inserted, so values from an earlier attempt in the same
     * activity persist unless they are overwritten.
     */
    Patient patient = new Patient();
    private String patientId, deviceid;
    String did = "";
    /**
     * Local patient id returned by database.insertPatient in saveIndb; it is later replaced by the
     * local_id echoed in a successful server reply.
     */
    String localpid;
    String source;
    /**
     * Sent as the action parameter in response(). onCreate keeps register for most sources and
     * switches it to updatePatientAndNurse or registerPatientAndNurse when the screen is opened
     * from the login screen.
     */
    private String action = "register";
    MyDatabase database;
    /**
     * Values from the launching intent. Only the login-screen passwordUnavailable branch uses
     * them, to prefill the form.
     */
    String username, firstName, lastName, userAge, userEmail, userMobileNumber, userGender, userBirthDate, userId, userHeight, userWeight, userAddress, userMaritalstatus, userDistrict, userState,userCountry, userPostalcode,registrationstatus;
    /**
     * Server-assigned patient id and domain-wise id. They are filled from patientProfile on a
     * successful reply and stored against the local row with insert_PatientId_fromServer.
     */
    String pid = "";
    /**
     * Birth date as MM/dd/yyyy, set only by the date picker. It stays empty when the user types
     * the age instead.
     */
    String date = "";
    /**
     * Display pattern for etdob, taken from preferences. A null or empty value falls back to
     * MM/dd/yyyy in onDateSet.
     */
    String dateFormat;
    /**
     * phonelength is the required mobile length, held as text. onCreate turns it into a max-length
     * filter, and registerPatientFunctionality checks the entered length against it.
     */
    String filePath, phonelength;
    Spinner imagetype;
    RadioButton rbmale, rbfemale, rbothers, rb_married, rb_seperate, rb_widow, rbsingle;
    LinearLayout fingerLayout;
    TextView fingerClick;
    LinearLayout fingerHeading, stateLayout, districtLayout, blockLayout, villageLayout, countryLayout;
    Spinner statespinner, districtspinner, blockspinner, villagespinner, countryspinner;
    ImageView fingerImage;
    /**
     * Fingerprint template bytes written by CaptureFingerPrint. setvalue serialises them with
     * Arrays.toString, which yields the text null when no capture happened.
     */
    byte[] SG400minutiaeBuffer1;
    /**
     * One-element arrays used as out-parameters for the SDK. GetMaxTemplateSize writes maxSize[0]
     * and GetTemplateSize writes size_image[0]; quality[0] is copied into SGFingerInfo.
     */
    int[] quality = new int[1];
    int[] maxSize = new int[1];
    int[] size_image = new int[1];
    TextView stateTv, districtTv, blockTv, villageTv, countryTv;
    /**
     * Stays null if the JSGFPLib constructor throws in onCreate, since that failure is only
     * printed.
     */
    private JSGFPLib sgfplib;
    /**
     * Created and shown by register(). It is closed by the response listeners, including the JSON
     * error path, and by the offline branch.
     */
    private ProgressDialog pdia;
    private String deviceUserName = "";
    /**
     * Broadcast delivered by the USB permission dialog; connectDevice passes it to
     * requestPermission when the sensor is not yet allowed.
     */
    private PendingIntent mPermissionIntent;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private IntentFilter filter;
    String url, generatedOtp = "", domainname;
    /**
     * The lookaheads require a digit, a lowercase letter, an uppercase letter, one of @#$%^&+=, no
     * whitespace, and 8 or more characters. For example, Abcdef1@ matches, abcdef1@ fails for lack
     * of an uppercase letter, and Abc def1@ fails on the space.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,}$");
    /**
     * Database rows behind each location spinner. Row i sits at spinner position i+1 because
     * position 0 is the Select prompt, which is why the listeners read position - 1.
     */
    List<Country> countrylist;
    List<State> statelist;
    List<District> districtlist;
    List<Block> blocklist;
    List<Village> villagelist;
    private GoogleApiClient client;
    private LinearLayout layoutRegisterFields, layoutTermsAndConditions;
    private CheckBox cbTermsAndConditions;
    private TextView tvTermsAndConditions, tvPrivacyPolicy;

    /**
     * Backing lists for the location adapters. An enabled level holds its Select prompt at index
     * 0; a list that stays empty marks a level the location config left hidden.
     */
    private ArrayList<String> country_options;
    private ArrayList<String> state_options;
    private ArrayList<String> district_options;
    private ArrayList<String> block_options;
    private ArrayList<String> village_options;
    ArrayAdapter<String> countryadapter;
    ArrayAdapter<String> stateAdapter;
    ArrayAdapter<String> districtAdapter;
    ArrayAdapter<String> blockAdapter;
    ArrayAdapter<String> villageAdapter;
    /**
     * Location level labels from getLocationDetail. Indexes 1 to 5 name the country, state,
     * district, block and village levels, and they build both the Select prompts and the prompt
     * comparisons in the listeners.
     */
    String[] locationArr;
    /**
     * Length of locationArr, counted down by the level-enabling loop in onCreate. It stays 0 when
     * no location detail exists.
     */
    int size;

    /**
     * Sensor image size from GetDeviceInfo. It must be read before CaptureFingerPrint runs,
     * because that method sizes its raw buffer as width times height.
     */
    private int mImageWidth, mImageHeight;
    /**
     * Whether the profile preview is currently stretched to fill its parent; each tap on setImage
     * flips it.
     */
    boolean isImageFitToScreen;

    final String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Binds the views, reads the launch extras and the preferences chosen by the source extra,
     * builds the image-type and location spinners, and wires every listener. source must be
     * present, because equalsIgnoreCase is called on it directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG + ":came in oncreate");
        setContentView(R.layout.activity_first_screen);

        // Single endpoint for every request here: the send-OTP, verify-OTP and registration posts
        // all go to this url and differ only by their action parameter.
        url = Config.getInstance(RegisterPatient.this).getProperty("PATIENTS_OPERATION_URL");
        database = new MyDatabase(this);
        // Opened here for the spinner and image-type queries; saveIndb and the request parameters
        // call open again before their own use.
        database.open();
        Intent intent = getIntent();
        // source selects which preference file supplies the username, domain, date format and
        // phone length: doctorscreen, loginscreen, or anything else.
        source = intent.getStringExtra("source");
        deviceid = intent.getStringExtra("deviceid");

        // A status of passwordUnavailable, read only in the loginscreen branch, turns the screen
        // into a prefilled update form that skips the OTP steps.
        String status = intent.getStringExtra("status");
        patientId = intent.getStringExtra("patientid");
        Log.d(TAG, "device id id " + deviceid);
        firstName = intent.getStringExtra("firstname");
        lastName = intent.getStringExtra("lastname");
        userAge = intent.getStringExtra("age");
        userEmail = intent.getStringExtra("email");
        userMobileNumber = intent.getStringExtra("mobile");
        userGender = intent.getStringExtra("gender");
        userBirthDate = intent.getStringExtra("birthdate");
        userId = intent.getStringExtra("uid");
        userHeight = intent.getStringExtra("height");
        userWeight = intent.getStringExtra("weight");
        userAddress = intent.getStringExtra("addres");
        userMaritalstatus = intent.getStringExtra("maritalstatus");
        userDistrict = intent.getStringExtra("district");
        userCountry = intent.getStringExtra("country");
        userState = intent.getStringExtra("state");
        userPostalcode=intent.getStringExtra("postcode");

        Log.d(TAG, "status of server" + status);
        etname = findViewById(R.id.name_edittext);
        etlname = findViewById(R.id.lname_edittext);
        etaddress = findViewById(R.id.addres_edittext);

        // Capitalises the first letter as the user types; setvalue also normalises capitalisation
        // before saving.
        etname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        etlname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        etage = findViewById(R.id.age_edittext);
        etyr = findViewById(R.id.yr_edittext);
        etmonth = findViewById(R.id.month_edittext);
        etday = findViewById(R.id.days_edittext);
        etemail = findViewById(R.id.email_registerpatient);
        etweight = findViewById(R.id.weight_registerpatient);
        etheight = findViewById(R.id.et_height);
        etmobile = findViewById(R.id.et_mobile);
        etdob = findViewById(R.id.etdob);
        etOtp = findViewById(R.id.et_otp);
        layoutRegisterFields = findViewById(R.id.layoutRegisterFields);
        countryTv = findViewById(R.id.country_tv);
        stateTv = findViewById(R.id.state_tv);
        districtTv = findViewById(R.id.district_tv);

        etUid = findViewById(R.id.uid_edittext);
        enterpass = findViewById(R.id.enterpass);
        confirmpass = findViewById(R.id.confirmpass);
        doxpic_galButton = findViewById(R.id.upload_dox_gallery);
        doxpic_camButton = findViewById(R.id.upload_dox_camera);
        cameraButton = findViewById(R.id.cam_button);
        setimage2 = findViewById(R.id.upload_dox_gallery_imageview);
        imagetype = findViewById(R.id.imagetype_spinner);
        fingerLayout = findViewById(R.id.finger_layout);
        fingerClick = findViewById(R.id.finger_click);
        fingerImage = findViewById(R.id.finger_image);
        fingerHeading = findViewById(R.id.finger_heading);
        cbTermsAndConditions = findViewById(R.id.cbTermsAndConditions);
        layoutTermsAndConditions = findViewById(R.id.layoutTermsAndConditions);
        tvTermsAndConditions = findViewById(R.id.tvTermsAndConditions);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        registerbutton = findViewById(R.id.register_button);
        // The button label is the step marker for the whole flow. The click handler compares it
        // with validate_number and verify_otp, and treats any other label as register.
        updateButtonText(getResources().getString(R.string.validate_number));
        rbmale = findViewById(R.id.rbmale);
        rbfemale = findViewById(R.id.rbfemale);
        rbothers = findViewById(R.id.rbothers);

        rb_married = findViewById(R.id.rb_married);
        rb_seperate = findViewById(R.id.rb_seperate);
        rb_widow = findViewById(R.id.rb_widow);
        rbsingle = findViewById(R.id.rb_single);

        // Register for USB Permission Check
        mPermissionIntent = PendingIntent.getBroadcast(RegisterPatient.this, 0, new Intent(ACTION_USB_PERMISSION), 0);

        // Filter for the USB permission reply and for sensor attach and detach broadcasts.
        filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // The SDK is bound to the system UsbManager. A failure here is only printed and leaves
        // sgfplib null.
        try {
            // Create JSGFPLib object
            sgfplib = new JSGFPLib((UsbManager) getSystemService(Context.USB_SERVICE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        List<String> list = new ArrayList<>();
        // Domain id used to load image types. Each source branch reads it from a different
        // preference file and key.
        String domainId=null;
        if (source.equalsIgnoreCase("doctorscreen")) {
            Constants.printLogs(TAG, "domainDebug, doctorscreen.........");
            // Doctor sessions keep their settings in MyPrefs.
            username = getSharedPreferences("MyPrefs", 0).getString("userName", null);
            domainname = getSharedPreferences("MyPrefs", 0).getString("domainName",
                    null);
            dateFormat = getSharedPreferences("MyPrefs", 0).getString("dateformat",
                    null);
            phonelength = getSharedPreferences("MyPrefs", 0).getString("phonelength",
                    null);
            domainId=getSharedPreferences("MyPrefs", 0).getString("domainId",
                    null);
        } else if (source.equalsIgnoreCase("loginscreen")) {
            Constants.printLogs(TAG,"domainDebug, loginscreen.........");
            // Registration from the login screen reads the domain from the app configuration
            // preferences; username, date format and phone length are not read here.
            domainId = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", MODE_PRIVATE).getString("DOMAIN_ID",null);
            domainname = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", MODE_PRIVATE).getString("DOMAIN_NAME",null);
            if(status!=null && status.equals("passwordUnavailable")){
                // Update mode shows the form at once with the register label and hides the terms
                // row. The terms checkbox is only checked before an OTP is sent, which this mode
                // skips.
                action="updatePatientAndNurse";
                layoutRegisterFields.setVisibility(View.VISIBLE);
                registerbutton.setText(R.string.register);
                layoutTermsAndConditions.setVisibility(View.GONE);
                etname.setText(firstName);
                etlname.setText(lastName);
                etaddress.setText(userAddress);
                // Splits a stored age text into three numbers by turning every run of other
                // characters into a space. For example, 25 Years , 3 Months and 10 Days becomes 25
                // 3 10, giving years 25, months 3 and days 10. Fewer than three numbers makes the
                // get calls throw.
                List<String> items = Arrays.asList(userAge.replaceAll("[^-?0-9]+", " ").trim().split(" "));
                etyr.setText(String.valueOf(items.get(0)));
                etmonth.setText(String.valueOf(items.get(1)));
                etday.setText(String.valueOf(items.get(2)));
                etheight.setText(userHeight);
                etweight.setText(userWeight);
                etmobile.setText(userMobileNumber);
                etemail.setText(userEmail);
                etUid.setText(userId);
                // Matching ignores case. A gender other than male, female or other leaves all
                // three unchecked, and registerPatientFunctionality will then ask for one.
                if(userGender.equalsIgnoreCase("male")){
                    rbmale.setChecked(true);
                }else if(userGender.equalsIgnoreCase("female")){
                    rbfemale.setChecked(true);
                }else if(userGender.equalsIgnoreCase("other")){
                    rbothers.setChecked(true);
                }
                Log.d(TAG, "birth date " + userBirthDate);
                if (!userBirthDate.isEmpty()) {
                    if (userBirthDate != null) {
                        etdob.setText(userBirthDate);
                    }
                }
                // A stored value of 0 means no location; only real values overwrite the level
                // labels.
                if (!userCountry.equals("0")) {
                    countryTv.setText(userCountry);
                }
                if (!userDistrict.equals("0")) {
                    districtTv.setText(userDistrict);
                }
                if (!userState.equals("0")) {
                    stateTv.setText(userState);
                }
                // Any marital status other than single, married or Separated, including an empty
                // one, checks the widow button.
                if(userMaritalstatus.equalsIgnoreCase("single")){
                    rbsingle.setChecked(true);
                }else if (userMaritalstatus.equalsIgnoreCase("married")){
                    rb_married.setChecked(true);
                }else if(userMaritalstatus.equalsIgnoreCase("Separated")){
                    rb_seperate.setChecked(true);
                }else {
                    rb_widow.setChecked(true);
                }

            }else {
                // Fresh self-registration. username is read from the mobile field now, and
                // response() reads that field again if username is still null or empty at send
                // time.
                action="registerPatientAndNurse";
                username = etmobile.getText().toString();
                // Empty values select the fallbacks: dates display as MM/dd/yyyy, and neither the
                // mobile length filter nor the length check applies.
                dateFormat = "";
                phonelength = "";
                Constants.printLogs(TAG,"domainDebug, domainname: "+domainname);
                Constants.printLogs(TAG,"domainDebug, domainId: "+domainId);
            }
        } else {
            Constants.printLogs(TAG,"domainDebug, else........");
            // Other sources use the nurse session in userSession, whose keys are lowercase, such
            // as domainname and domainid.
            username = getSharedPreferences("userSession", 0).getString("userName", null);
            domainname = getSharedPreferences("userSession", 0).getString("domainname", null);
            dateFormat = getSharedPreferences("userSession", 0).getString("dateformat",
                    null);
            phonelength = getSharedPreferences("userSession", 0).getString("phonelength",
                    null);
            domainId = getSharedPreferences("userSession", 0).getString("domainid",
                    null);
        }
        // Image types offered for an uploaded document, read from the local table for this domain.
        List<ImageTypes> listImageTypes = database.query_tbl_image_type(domainId);

        Log.d("phonelength in regd pat", "" + phonelength);
        // Caps typing at the configured length: with phonelength 10, an eleventh digit is
        // rejected. The exact-length check happens later, in registerPatientFunctionality.
        if (phonelength != null && !phonelength.isEmpty()) {
            int maxLength = Integer.parseInt(phonelength);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            etmobile.setFilters(FilterArray);
        }
        Log.d("username====", "===>" + username);


        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.action_bar_register);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            // The title view belongs to the custom action bar layout and is found by its resource
            // name, title.
            TextView titleTV = (TextView) findViewById(getResources().getIdentifier("title", "id", getPackageName()));
            titleTV.setText(R.string.register_patient_title);
            mActionBar.show();
        }


        for (int i = 0; i < listImageTypes.size(); i++) {
            list.add(listImageTypes.get(i).getImagetype());

        }


        ArrayAdapter<String> Image_Type_Adapter = new ArrayAdapter<String>(this, R.layout.spinner_view_item, list);
        Image_Type_Adapter.setDropDownViewResource(R.layout.spinner_row);
        imagetype.setAdapter(Image_Type_Adapter);

        // The four collapsible sections. Each header click below toggles its own section and hides
        // the other three, so at most one section is open after any header click.
        LinearLayout addInfoLayout = (LinearLayout) findViewById(R.id.add_info1);
        showimagelayout = (LinearLayout) findViewById(R.id.show_image_layout);
        LinearLayout uploadLayout = (LinearLayout) findViewById(R.id.upload_layout);
        LinearLayout imageLayout = (LinearLayout) findViewById(R.id.image_layout);


        etweight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        resendOtp = findViewById(R.id.resend_Bt);

        rg = findViewById(R.id.rg);
        rg2 = findViewById(R.id.rg2);
        countryspinner = findViewById(R.id.country_spinner);
        statespinner = findViewById(R.id.state_spinner);
        districtspinner = findViewById(R.id.district_spinner);
        blockspinner = findViewById(R.id.block_spinner);
        villagespinner = findViewById(R.id.village_spinner);
        setImage = findViewById(R.id.image_set);
        countryLayout = findViewById(R.id.countryLayout);
        stateLayout = findViewById(R.id.stateLayout);
        districtLayout = findViewById(R.id.districtLayout);
        blockLayout = findViewById(R.id.blockLayout);
        villageLayout = findViewById(R.id.villageLayout);
        blockTv = findViewById(R.id.block_tv);
        villageTv = findViewById(R.id.village_tv);

        // A null detail array leaves size at 0, so no location level is enabled and all five
        // option lists stay empty.
        String[] arr = database.getLocationDetail();
        locationArr = arr;
        if (arr != null) {
            try {
                size = arr.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Every spinner gets an empty adapter first, so each reset method and listener has one
        // even for hidden levels. The loop below then enables only as many levels as the config
        // names.
        country_options = new ArrayList<String>();
        countryadapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_view_item, country_options);
        countryadapter.setDropDownViewResource(R.layout.spinner_row);
        countryspinner.setAdapter(countryadapter);

        state_options = new ArrayList<String>();
        stateAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_item, state_options);
        stateAdapter.setDropDownViewResource(R.layout.spinner_row);
        statespinner.setAdapter(stateAdapter);


        district_options = new ArrayList<String>();
        districtAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_item, district_options);
        districtAdapter.setDropDownViewResource(R.layout.spinner_row);
        districtspinner.setAdapter(districtAdapter);


        block_options = new ArrayList<String>();
        blockAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_item, block_options);
        blockAdapter.setDropDownViewResource(R.layout.spinner_row);
        blockspinner.setAdapter(blockAdapter);

        village_options = new ArrayList<String>();
        villageAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_item, village_options);
        villageAdapter.setDropDownViewResource(R.layout.spinner_row);
        villagespinner.setAdapter(villageAdapter);

        // Enables levels in a fixed order, one per pass, decrementing size until it reaches 1, so
        // an array of length n enables n - 1 levels and index 0 is never used as a label. For
        // example, a length of 4 enables country, state and district, leaving block and village
        // hidden with empty lists.
        boolean country = true, state = true, district = true, block = true, village = true;
        while (size > 1) {

            if (country) {
                countryTv.setText(locationArr[1]);
                countryLayout.setVisibility(View.VISIBLE);
                country_options.add("Select " + locationArr[1]);

                // Only countries are loaded up front. The lower levels start with just their
                // prompt and are filled by the reset methods when the level above is chosen.
                countrylist = database.query_tblcountry();
                Log.d("Countrylist", "" + countrylist);
                for (int i = 0; i < countrylist.size(); i++) {
                    country_options.add(countrylist.get(i).getCountryname());
                }
                // A fresh adapter over the same country_options list, which now holds the prompt
                // followed by every country name.
                countryadapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_view_item, country_options);
                countryadapter.setDropDownViewResource(R.layout.spinner_row);
                countryspinner.setAdapter(countryadapter);
                size--;
                country = false;
            } else if (state) {
                stateTv.setText(locationArr[2]);
                stateLayout.setVisibility(View.VISIBLE);
                state_options.add("Select " + locationArr[2]);

                stateAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_item, state_options);
                stateAdapter.setDropDownViewResource(R.layout.spinner_row);
                statespinner.setAdapter(stateAdapter);
                size--;
                state = false;
            } else if (district) {
                districtTv.setText(locationArr[3]);
                districtLayout.setVisibility(View.VISIBLE);
                district_options.add("Select " + locationArr[3]);

                districtAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_item, district_options);
                districtAdapter.setDropDownViewResource(R.layout.spinner_row);
                districtspinner.setAdapter(districtAdapter);
                size--;
                district = false;
            } else if (block) {
                blockTv.setText(locationArr[4]);
                blockLayout.setVisibility(View.VISIBLE);
                block_options.add("Select " + locationArr[4]);

                blockAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_item, block_options);
                blockAdapter.setDropDownViewResource(R.layout.spinner_row);
                blockspinner.setAdapter(blockAdapter);
                size--;
                block = false;
            } else if (village) {
                villageTv.setText(locationArr[5]);
                villageLayout.setVisibility(View.VISIBLE);
                village_options.add("Select " + locationArr[5]);

                villageAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_item, village_options);
                villageAdapter.setDropDownViewResource(R.layout.spinner_row);
                villagespinner.setAdapter(villageAdapter);
                size--;
                village = false;
            }

        }


        fingerClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Loading...Please wait!", Toast.LENGTH_SHORT).show();

                new Thread(new Runnable() {
                    public void run() {
                    }
                }).start();


            }
        });

        // Terms and privacy documents open in the browser
        tvTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://consent.example/docs/Informed_Consent_Form_English.pdf"));
                startActivity(browse);
            }
        });
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://consent.example/docs/PatientConsentForm.pdf"));
                startActivity(browse);
            }
        });

        // An empty mobile number blocks every step. Otherwise the current label decides the step,
        // and the terms checkbox is checked only before the first OTP is sent.
        registerbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etmobile.getText().toString().isEmpty()) {
                    String textMessage = registerbutton.getText().toString();
                    if (textMessage.equalsIgnoreCase(getResources().getString(R.string.validate_number))) {
                        if (cbTermsAndConditions.isChecked()) {
                            sendotp();
                        } else {
                            Toast.makeText(RegisterPatient.this, getResources().getString(R.string.agree_terms_and_conditions), Toast.LENGTH_SHORT).show();
                        }
                    } else if (textMessage.equalsIgnoreCase(getResources().getString(R.string.verify_otp))) {
                        verifyOtpFunctionality();
                    } else {
                        registerPatientFunctionality();
                    }
                } else {
                    Toast.makeText(RegisterPatient.this, "" + getResources().getString(R.string.no_mobile_number), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Resending goes through sendotp again, using the mobile number currently in the field.
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendotp();
            }
        });


// ON CLICK FOR UPLOADING DOCUMENT PICTURE
        doxpic_galButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":doxpic_galbutton clicked");

                // Without storage permission, the request is made with PERMISSION_STORAGE_DOX and
                // onRequestPermissionsResult opens the chooser once permission is granted. With
                // permission, the chooser opens here.
                if (ContextCompat.checkSelfPermission(RegisterPatient.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RegisterPatient.this
                            , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_DOX);
                } else {
                    FileChooser fileChooser = new FileChooser(RegisterPatient.this);
                    fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
                        @Override
                        public void fileSelected(final File file) {
                            filePath = file.toString();
                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                            // inSampleSize 2 decodes at half width and half height, a quarter of
                            // the pixels: a 4000 x 3000 file arrives as 2000 x 1500. The
                            // permission-result path decodes at full size.
                            bitmapOptions.inSampleSize = 2;
                            Bitmap myBitmap = BitmapFactory.decodeFile(filePath, bitmapOptions);
                            setimage2.setImageBitmap(myBitmap);
                        }
                    }).showDialog();
                }
            }
        });
        /*ON ITEM SELECTED FOR THE COUNTRY SPINNER*/
        countryspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 is the prompt, so countryId stays null for it; any other row maps to
            // countrylist[position - 1], so position 3 reads countrylist.get(2). Every lower level
            // is reset to its prompt before resetstate reloads the states. Android also calls this
            // for the initial selection, which leaves the states at their prompt.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FirebaseCrash.log(TAG + ":countryspinner clicked");
                Log.d("inside spinner==", "country");
                String countryId = null;
                if (!countryspinner.getSelectedItem().toString().equalsIgnoreCase("Select " + locationArr[1])) {
                    countryId = countrylist.get(position - 1).getCountryid();
                }
                Log.d("country id==", " " + countryId);
                // A level is reset only if the config enabled it, which is exactly when its list
                // already holds its prompt.
                if (state_options.size() >= 1) {
                    state_options.clear();
                    state_options.add("Select " + locationArr[2]);
                    stateAdapter.notifyDataSetChanged();
                }
                if (district_options.size() >= 1) {
                    district_options.clear();
                    district_options.add("Select " + locationArr[3]);
                    districtAdapter.notifyDataSetChanged();
                }
                if (district_options.size() >= 1) {
                    district_options.clear();
                    district_options.add("Select " + locationArr[3]);
                    districtAdapter.notifyDataSetChanged();
                }
                if (block_options.size() >= 1) {
                    block_options.clear();
                    block_options.add("Select " + locationArr[4]);
                    blockAdapter.notifyDataSetChanged();
                }
                if (village_options.size() >= 1) {
                    village_options.clear();
                    village_options.add("Select " + locationArr[5]);
                    villageAdapter.notifyDataSetChanged();
                }
                resetstate(countryId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d("coming  country ", "onNothingSelected");
            }
        });
        /*ON ITEM SELECTED FOR THE STATE SPINNER*/
        statespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Same pattern one level down. The prompt gives a null stateId and any other row maps
            // to statelist[position - 1]. The district, block and village lists are cut back to
            // their prompts, then resetDistrict refills the districts.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FirebaseCrash.log(TAG + ":statespinner clicked");
                String stateId = null;
                if (!statespinner.getSelectedItem().toString().equalsIgnoreCase("Select " + locationArr[2])) {
                    stateId = statelist.get(position - 1).getStateid();
                }
                Log.d("satte id --", " " + stateId);
                if (district_options.size() >= 1) {
                    district_options.clear();
                    district_options.add("Select " + locationArr[3]);
                    districtAdapter.notifyDataSetChanged();
                }
                if (block_options.size() >= 1) {
                    block_options.clear();
                    block_options.add("Select " + locationArr[4]);
                    blockAdapter.notifyDataSetChanged();
                }
                if (village_options.size() >= 1) {
                    village_options.clear();
                    village_options.add("Select " + locationArr[5]);
                    villageAdapter.notifyDataSetChanged();
                }
                resetDistrict(stateId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        /*ON ITEM SELECTED FOR THE DISTRICT SPINNER*/
        districtspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A district choice resets block and village to their prompts. resetBlock then loads
            // the blocks for that district, or only the prompt when districtId is null.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FirebaseCrash.log(TAG + ":districtspinner clicked");
                String districtId = null;
                if (!districtspinner.getSelectedItem().toString().equals("Select " + locationArr[3])) {
                    districtId = districtlist.get(position - 1).getDistrictid();

                }
                if (block_options.size() >= 1) {
                    block_options.clear();
                    block_options.add("Select " + locationArr[4]);
                    blockAdapter.notifyDataSetChanged();
                }
                if (village_options.size() >= 1) {
                    village_options.clear();
                    village_options.add("Select " + locationArr[5]);
                    villageAdapter.notifyDataSetChanged();
                }
                resetBlock(districtId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        /*ON ITEM SELECTED FOR THE BLOCK SPINNER*/
        blockspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Only a real block reloads the villages; choosing the block prompt leaves the village
            // list as it was.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FirebaseCrash.log(TAG + ":blockspinner clicked");

                if (!blockspinner.getSelectedItem().toString().equals("Select " + locationArr[4])) {
                    String blockID = blocklist.get(position - 1).getBlockid();
                    resetVillage(blockID);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        /*ON ITEM SELECTED FOR THE VILLAGE SPINNER*/
        villagespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        show = findViewById(R.id.show_text);
        showupload = findViewById(R.id.upload_text);
        //shows layout of upload documents
        showupload.setOnClickListener(new View.OnClickListener() {
            // Toggles the document section and closes the other three.
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":showupload clicked");
                int vis = uploadLayout.getVisibility();
                if (vis == View.GONE) {
                    uploadLayout.setVisibility(View.VISIBLE);
                } else {
                    uploadLayout.setVisibility(View.GONE);
                }
                addInfoLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                fingerLayout.setVisibility(View.GONE);
            }
        });
        //shows layout of upload pictures
        showimagelayout.setOnClickListener(new View.OnClickListener() {
            // Toggles the profile-photo section and closes the other three.
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":showimagelayout clicked");
                int vis = imageLayout.getVisibility();
                if (vis == View.GONE) {
                    imageLayout.setVisibility(View.VISIBLE);
                } else {
                    imageLayout.setVisibility(View.GONE);
                }
                addInfoLayout.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.GONE);
                fingerLayout.setVisibility(View.GONE);
            }
        });
        //shows layout of add information
        show.setOnClickListener(new View.OnClickListener() {
            // Toggles the additional-information section and closes the other three.
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":show clicked");
                int vis = addInfoLayout.getVisibility();
                if (vis == View.GONE) {
                    addInfoLayout.setVisibility(View.VISIBLE);

                } else {
                    addInfoLayout.setVisibility(View.GONE);
                }
                uploadLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                fingerLayout.setVisibility(View.GONE);
            }
        });
        //shows layout of finger print capture
        fingerHeading.setOnClickListener(new View.OnClickListener() {
            // Toggles the fingerprint section and closes the other three.
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":Finger clicked");
                int vis = fingerLayout.getVisibility();
                if (vis == View.GONE) {
                    fingerLayout.setVisibility(View.VISIBLE);
                } else {
                    fingerLayout.setVisibility(View.GONE);
                }
                uploadLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                addInfoLayout.setVisibility(View.GONE);
            }
        });

        // Shared by the date listener and the etdob click handler; the click resets it to now
        // before the picker opens.
        final Calendar calendar = Calendar.getInstance();
        // DatePicker delivers month zero-based, as Calendar.set expects. Picking a date switches
        // age entry to etage: it clears and hides the year, month and day fields and fills etage
        // with the getAgeCAl text. It also keeps the MM/dd/yyyy form in date for the server and
        // shows etdob in the domain pattern.
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(year, month, day);
                getAge(year, month, day);
                etage.setVisibility(View.VISIBLE);
                etage.setText("");
                etyr.setText("");
                etmonth.setText("");
                etday.setText("");
                etyr.setVisibility(View.GONE);
                etmonth.setVisibility(View.GONE);
                etday.setVisibility(View.GONE);
                try {
                    // getAgeCAl returns text such as 29 Years,9 Months and 18 Days, which setvalue
                    // stores as the age while etage is visible.
                    String ag = getAgeCAl(year, month, day);
                    etage.setText(ag);
                    Log.d("LogAge", "" + ag);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date datedob = calendar.getTime();
                // Server format: month index 2 and day 5 give 03/05 followed by the four-digit
                // year. This string later goes to patient.setDob.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                date = dateFormat.format(datedob);
                Log.d("dateFormat in dob ===", "" + RegisterPatient.this.dateFormat);

                String dobDateFormat = ((RegisterPatient.this.dateFormat != null) && (RegisterPatient.this.dateFormat.length() > 0) ? RegisterPatient.this.dateFormat : "MM/dd/yyyy");
                etdob.setText(Utilss.getDateinDateformat(datedob, dobDateFormat));

            }
        };
        /*ON CLICK FOR THE CAMERA LAYOUT TO GRAB CAMERA ACTIVITY*/
        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":cameraButton clicked");
                // Profile photo via the camera app with request 1. With no output file given, the
                // result carries a thumbnail in the data extra, which onActivityResult reads.
                if (ContextCompat.checkSelfPermission(RegisterPatient.this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RegisterPatient.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 1);
                }
            }
        });

        etdob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The picker opens on today's date.
                DatePickerDialog dialog = new DatePickerDialog(RegisterPatient.this, listener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                // no birth dates in the future
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });
        setImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap stretches the preview to fill its parent with FIT_XY, distorting
                // it if the aspect ratio differs. The next tap returns it to wrap_content with
                // adjusted bounds.
                if (isImageFitToScreen) {
                    isImageFitToScreen = false;
                    setImage.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    setImage.setAdjustViewBounds(true);
                } else {
                    isImageFitToScreen = true;
                    setImage.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    setImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        });
        // for OPEN CAMERA IN UPLOAD DOCUMENTS XML
        doxpic_camButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Document photo via the camera app with request 3; onActivityResult puts the
                // thumbnail into setimage2.
                if (ContextCompat.checkSelfPermission(RegisterPatient.this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RegisterPatient.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_DOX);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 3);
                }

            }
        });
        // Months above 11 are rejected, since twelve months make a year: 11 clears the error,
        // while 12 sets it and sets etmontherror. Text that is not a number throws, is caught, and
        // leaves the flag unchanged.
        etmonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String monthst = etmonth.getText().toString().trim();
                    if (monthst != null && !monthst.isEmpty()) {
                        int month = Integer.parseInt(monthst);
                        if (month > 11) {
                            etmonth.setError("enter valid month");
                            etmontherror = true;
                        } else {
                            etmontherror = false;
                            etmonth.setError(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Days above 30 are rejected: 30 clears the error, while 31 sets it and sets etdayerror.
        // Non-numeric text throws inside the try and leaves the flag unchanged.
        etday.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,

                                      int count) {
                try {
                    String dt = etday.getText().toString().trim();

                    if (dt != null && !dt.isEmpty()) {
                        int day = Integer.parseInt(dt);
                        if (day > 30) {
                            etday.setError("enter valid day");
                            etdayerror = true;
                        } else {
                            etdayerror = false;
                            etday.setError(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /*SEND AND VERIFY OTP VIA API*/
    private void updateButtonText(String buttonText) {
        // Sets the label that the register button handler reads as its current step.
        registerbutton.setText(buttonText);
    }

    /**
     * Posts action=sendotp with the domain and mobile number as a form body. Any successful HTTP
     * reply, whatever its body, reveals the OTP field and resend button and moves the label to
     * verify_otp. A Volley error is only logged, so the label stays on validate_number.
     */
    void sendotp() {
        String url1 = "";
        Log.d(TAG, "urril " + url);
        StringRequest request;
        String phonenummber = etmobile.getText().toString();
        if (url.contains("http")) {
            url1 = url;
        } else {
            url1 = "https://" + domainname + url;
        }

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        Log.d(TAG, "urrlliomm " + url + "\n kjfhkjsh " + url1);
        request = new StringRequest(Request.Method.POST, url1, new Response.Listener<String>() {

            public void onResponse(String response) {
                Log.d(TAG, "success resdi " + response);
                etOtp.setVisibility(View.VISIBLE);
                updateButtonText(getResources().getString(R.string.verify_otp));
                resendOtp.setVisibility(View.VISIBLE);
                Toast.makeText(RegisterPatient.this, "OTP sent", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "errorre " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds the form body from this map. The mobile number was captured when
                // sendotp ran, not when the request is sent.
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("action", "sendotp");
                parameter.put("domain", domainname);
                parameter.put("mobileNum", phonenummber);
                Log.d(TAG, "request " + parameter);
                return parameter;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                Log.d(TAG, "parameter " + params);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Checks the entered OTP with action=verifyotp and steers the UI by the exact message text in
     * the JSON reply.
     */
    private void verifyOtpFunctionality() {
        final String phonenummber = etmobile.getText().toString();
        Log.d(TAG, "urrlliomm " + url);
        // Same absolute-or-prefixed rule as sendotp, without changing the url field.
        final String urlotp = url.contains("http") ? url : "https://" + domainname + url;
        StringRequest request = new StringRequest(Request.Method.POST, urlotp, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "success resdi " + response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String message = responseObject.getString("message");
                    Log.d(TAG, "Type of respondse " + message);
                    // Only OTP verified success advances: the label becomes register, the OTP
                    // controls hide, and the registration fields appear. The other known messages
                    // show a toast. An unknown message changes nothing, and a reply without a
                    // message field ends in the JSONException catch.
                    if (message.equals("OTP verified success")) {
                        registerbutton.setText(getResources().getString(R.string.register));
                        etOtp.setVisibility(View.GONE);
                        resendOtp.setVisibility(View.GONE);
                        layoutRegisterFields.setVisibility(View.VISIBLE);
                        etname.requestFocus();
                    } else if (message.equals("Otp empty or not numeric")) {
                        Toast.makeText(RegisterPatient.this, "Please Enter OTP", Toast.LENGTH_LONG).show();
                    } else if (message.equals("OTP not match")) {
                        Toast.makeText(RegisterPatient.this, "Invalid OTP", Toast.LENGTH_LONG).show();
                    } else if (message.equals("OTP expired")) {
                        Toast.makeText(RegisterPatient.this, "Otp expired", Toast.LENGTH_LONG).show();
                    } else if (message.equals("Mobile no. already verified")) {
                        Toast.makeText(RegisterPatient.this, "Mobile no. already verified", Toast.LENGTH_LONG).show();
                    } else if (message.equals("Mobile no. not found")) {
                        Toast.makeText(RegisterPatient.this, "Mobile no. not found", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "errorre " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("action", "verifyotp");
                parameter.put("domain", domainname);
                parameter.put("mobileNum", phonenummber);
                // The OTP is read when Volley builds the body, so it is whatever the field holds
                // at send time.
                parameter.put("otp", etOtp.getText().toString());
                Log.d(TAG, "request " + parameter);
                return parameter;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                Log.d(TAG, "parameter " + params);
                return params;
            }
        };
        Volley.newRequestQueue(RegisterPatient.this).add(request);
    }

    public void otpResend() {
        String resendotp = "";
        StringRequest requestotpresend;
        final String phonenummber = etmobile.getText().toString();
        if (url.contains("https")) {
            resendotp = url + "?action=resendotp&domain=s3test2&mobileNum=" + phonenummber;

        } else {
            resendotp = "https://" + domainname + url + "?action=resendotp&domain=s3test2&mobileNum=" + phonenummber;
        }

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        Log.d(TAG, "urrlliomm " + url + "\n kjfhkjsh " + resendotp);
        requestotpresend = new StringRequest(Request.Method.POST, resendotp, new Response.Listener<String>() {

            public void onResponse(String response) {
                Log.d(TAG, "success resdi " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String message = obj.getString("message");
                    Log.d(TAG, "Type of respondse " + message);
                    if (message.equals("otp_sent_successfully")) {
                        Toast.makeText(RegisterPatient.this, "OTP sent", Toast.LENGTH_LONG).show();
                    } else if (message.equals("Mobile number empty or not numeric")) {
                        Toast.makeText(RegisterPatient.this, "Mobile number is empty", Toast.LENGTH_LONG).show();
                    } else if (message.equals("OTP expired")) {
                        Toast.makeText(RegisterPatient.this, "OTP expired", Toast.LENGTH_LONG).show();
                    } else if (message.equals("OTP retry count maxed out")) {
                        Toast.makeText(RegisterPatient.this, "OTP retry count maxed out", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "errorre " + error);
            }
        });

        requestQueue.add(requestotpresend);
    }
/*REGISTRATION VALIDATION BEFORE SAVING TO SERVER*/

    private void registerPatientFunctionality() {
        // Validation runs in a fixed order and stops at the first failure with a toast. The order
        // is: gender, mobile length, names and age, both passwords present, password pattern,
        // passwords equal, month and day flags, email format when one is given, and image type
        // when a document is attached. Only after all of these does register() run.
        FirebaseCrash.log(TAG + ":register button clicked");

        String email = etemail.getText().toString().trim();
        if (rg.getCheckedRadioButtonId() == -1) {
            Log.d("gender check", " here");
            Toast.makeText(RegisterPatient.this, "Please select Gender", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The checked button's label becomes the gender; setvalue later stores it again in
            // lower case.
            radiobtn = findViewById(rg.getCheckedRadioButtonId());
            Log.d("gender check", " here");
            patient.setGender(radiobtn.getText().toString());
        }

        // Marital status is optional here; an unchecked group leaves radiobtn2 as it was.
        if (rg2.getCheckedRadioButtonId() != -1) {
            radiobtn2 = findViewById(rg2.getCheckedRadioButtonId());
            Log.d("gender check", " here");
            patient.setMarystat(radiobtn2.getText().toString());
        }
        // The mobile number must match phonelength exactly when a nonzero length is configured.
        // For example, with 10, a 5-digit number fails and the toast names 10. An empty mobile
        // field skips this check.
        if (phonelength != null && !phonelength.isEmpty() && Integer.parseInt(phonelength) != 0 && etmobile.getText().toString().trim().length() != Integer.parseInt(phonelength)
                && etmobile.getText().toString().trim().length() != 0) {
            Toast.makeText(RegisterPatient.this, getString(R.string.not_valid_mobno) + " " + phonelength, Toast.LENGTH_LONG).show();
        } else if (check(etname) || check(etlname) || checkE()) {
            Toast.makeText(RegisterPatient.this, R.string.toast_selectFields,
                    Toast.LENGTH_SHORT).show();
        } else if (enterpass.getText().toString().isEmpty() || confirmpass.getText().toString().isEmpty()) {
            Toast.makeText(RegisterPatient.this, "Please select the mandatory field ",
                    Toast.LENGTH_LONG).show();
        } else {
            String pas = enterpass.getText().toString().trim();

            Matcher matcher = PASSWORD_PATTERN.matcher(pas);
            if (!matcher.matches()) {
                Toast.makeText(this, "Password must contain at least 8 characters [1 special character,1 Number,1 Capital Latter ]", Toast.LENGTH_LONG).show();
            } else {
                // Compares the raw, untrimmed texts, whereas the pattern check above used the
                // trimmed password.
                if (enterpass.getText().toString().equals(confirmpass.getText().toString())) {
                    if (etmontherror || etdayerror) {
                        Toast.makeText(RegisterPatient.this, "Please enter valid age.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Email is optional; only a non-empty field has to match emailPattern.
                        if (etemail.getText().toString().length() > 0) {
                            // Has some Text here.Check Valid or not.
                            if (!email.matches(emailPattern)) {
                                Toast.makeText(RegisterPatient.this, R.string.enter_valid_email, Toast.LENGTH_SHORT).show();
                            } else if (setimage2.getDrawable() != null) {
                                // With a document attached, a selected type equal to the text
                                // imageType counts as no type chosen and blocks registration.
                                if (imagetype.getSelectedItem().toString().equals("imageType")) {
                                    Toast.makeText(RegisterPatient.this, R.string.select_image_type,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Constants.printLogs(TAG, "emailRegDebug, do register .......1");
                                    register();
                                }
                            } else {
                                Constants.printLogs(TAG, "emailRegDebug, do register .......2");
                                register();
                            }
                        } else { // No Text Entered,
                            if (setimage2.getDrawable() != null) {
                                if (imagetype.getSelectedItem().toString().equals("imageType")) {
                                    Toast.makeText(RegisterPatient.this, R.string.select_image_type,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Constants.printLogs(TAG, "emailRegDebug, do register .......3");
                                    register();
                                }
                            } else {
                                Constants.printLogs(TAG, "emailRegDebug, do register .......4");
                                register();
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, "Create Password and Confirm Password should be same", Toast.LENGTH_LONG).show();
                    Toast.makeText(RegisterPatient.this, "Please select the mandatory field ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Rebuilds the state options for a country: the prompt first, then the state names from the
     * database, or the prompt alone when countryID is null. Nothing happens if the state level is
     * hidden and its list is empty. Re-setting the adapter returns the spinner to its first row,
     * the prompt. For example, two states A and B give Select label, A, B, and picking B is
     * position 2, which reads statelist.get(1).
     */
    public void resetstate(String countryID) {
        Log.d("State", "" + countryID);
        if (state_options.size() >= 1) {
            state_options.clear();
            state_options.add("Select " + locationArr[2]);
            if (countryID != null) {
                statelist = database.query_tblstate(countryID);
                for (int i = 0; i < statelist.size(); i++) {
                    state_options.add(statelist.get(i).getStatename());
                    Log.d("StateId", "" + statelist.get(i).getStateid());
                }
            }
            stateAdapter.notifyDataSetChanged();
            statespinner.setAdapter(stateAdapter);
        }
    }

    /**
     * Same rebuild for districts, keyed by stateID; districtlist stays aligned with spinner
     * positions 1 onward.
     */
    public void resetDistrict(String stateID) {
        if (district_options.size() >= 1) {
            district_options.clear();
            district_options.add("Select " + locationArr[3]);
            if (stateID != null) {
                districtlist = database.query_tbldistrict(stateID);
                for (int i = 0; i < districtlist.size(); i++) {
                    district_options.add(districtlist.get(i).getDistrictname());
                }
            }
            districtAdapter.notifyDataSetChanged();
            districtspinner.setAdapter(districtAdapter);

        }
    }

    /**
     * Same rebuild for blocks, keyed by DistId; blocklist stays aligned with spinner positions 1
     * onward.
     */
    public void resetBlock(String DistId) {

        if (block_options.size() >= 1) {
            block_options.clear();
            block_options.add("Select " + locationArr[4]);

            Log.d("sis", " " + DistId);
            if (DistId != null) {
                blocklist = database.query_tblblock(DistId);
                for (int i = 0; i < blocklist.size(); i++) {
                    block_options.add(blocklist.get(i).getBlockname());
                }
            }
            blockAdapter.notifyDataSetChanged();
            blockspinner.setAdapter(blockAdapter);
        }
    }

    /**
     * Same rebuild for villages, keyed by BlockId; villagelist stays aligned with spinner
     * positions 1 onward.
     */
    public void resetVillage(String BlockId) {

        if (village_options.size() >= 1) {
            village_options.clear();
            village_options.add("Select " + locationArr[5]);
            if (BlockId != null) {
                villagelist = database.query_tblvillage(BlockId);
                for (int i = 0; i < villagelist.size(); i++) {
                    village_options.add(villagelist.get(i).getVillagename());
                }
            }
            villageAdapter.notifyDataSetChanged();
            villagespinner.setAdapter(villageAdapter);
        }
    }

    /**
     * A resultCode of 0 is a cancel and is ignored; any other code is handled by request code.
     * Requests 1 and 3 read the camera thumbnail from the data extra into the profile and document
     * previews, and request 2 shows a gallery URI and decodes it into mPatientpic.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // a result code of 0 means the user cancelled
        if (resultCode != 0) {
            if (requestCode == 1) {
                mPatientpic = (Bitmap) data.getExtras().get("data");
                setImage.setImageBitmap(mPatientpic);
                setImage.setVisibility(View.VISIBLE);
            }

            // IMAGE PICK/CHOOSE FROM GALLERY
            else if (requestCode == 2) {
                // Request 2 is launched only from the PERMISSION_STORAGE branch of
                // onRequestPermissionsResult.
                Uri selectedImageUri = data.getData();
                setImage.setImageURI(selectedImageUri);
                try {
                    mPatientpic = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                setimage2.setImageBitmap((Bitmap) data.getExtras().get("data"));
            }
        }
    }

    /**
     * Ends the flow. It shows the registration status in a toast, then starts LoginScreen with
     * NEW_TASK, CLEAR_TOP and CLEAR_TASK, which clears the existing task so back does not return
     * here.
     */
    public void showid() {
        Toast.makeText(this, getString(R.string.registration) + " " + registrationstatus, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(this, LoginScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    /**
     * True when the field's text is empty; whitespace alone counts as filled.
     */
    public boolean check(EditText et) {
        return et.getText().toString().equals("") || et.getText().toString().equals(null);
    }

    /**
     * Validates whichever age input is visible: etage after a birth date was picked, otherwise
     * only the years field. Empty month and day fields become 0 in setvalue.
     */
    public boolean checkE() {
        if (etage.getVisibility() == View.VISIBLE) {
            if (check(etage))
                return true;
            else
                return false;
        } else {
            if (check(etyr))
                return true;
            else
                return false;
        }

    }

    /**
     * Persists the patient locally before any network work. It writes the profile photo and any
     * document to private files, stamps the creation date as dd/MM/yyyy, records the current
     * username as primary nurse, and inserts the patient, keeping the returned id in localpid.
     */
    public void saveIndb() {

        File direct = new File(Environment.getExternalStorageDirectory(), "MyImages");

        if (!direct.exists()) {
            direct.mkdirs();
        }
        String pimagepath = "";
        // No profile drawable leaves pimagepath empty, and response() then sends no profilePic.
        if (setImage.getDrawable() != null) {
            pimagepath = saveToInternalStorage(mPatientpic);
            Log.d("piimagepath", "" + pimagepath);
        }

        String rimage = null;
        if (setimage2.getDrawable() != null) {
            rimage = saveToInternalStorage(((BitmapDrawable) setimage2.getDrawable()).getBitmap());
            Log.d("riimagepath", "" + rimage);
        }
        database.open();
        Log.d("addresss isss ===", "add");
        SimpleDateFormat parseFormat = new SimpleDateFormat("dd/MM/yyyy");
        String createdDate = parseFormat.format(new Date());
        patient.setCreatedAt(createdDate);
        patient.setPimage(pimagepath);
        patient.setPrimary_nurse(username);
        // localpid links the document record below to this patient row.
        localpid = database.insertPatient(patient);
        if (rimage != null) {
            // the document waits, with its type, for the sync that uploads medical images
            database.addRecord(localpid, imagetype.getSelectedItem().toString(), rimage, "0");
        }
        Log.d("insert", "intersing in db:");
    }

    /**
     * Copies the form into the shared patient. Names are lower-cased, trimmed and given an
     * uppercase first letter, so jOHN becomes John. Empty names must already have been rejected,
     * since substring(0, 1) on an empty string throws.
     */
    public void setvalue() {
        Log.d("Setvalue", "valuue are being set");
        String firstName = etname.getText().toString().toLowerCase().trim();
        firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
        String lastName = etlname.getText().toString().toLowerCase().trim();
        lastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1);
        Log.w(TAG, "nameDebug, firstName: " + firstName + ", lastName: " + lastName);
        patient.setFname(firstName);
        patient.setLname(lastName);
        // With etage visible, its text is the age. Otherwise the three fields are joined, with 0
        // for blanks: years 25, an empty month and day 4 give 25 Years , 0 Months and 4 Days. The
        // prefill parser in onCreate splits this back into 25, 0 and 4.
        if (etage.getVisibility() == View.VISIBLE) {
            String age = etage.getText().toString().toLowerCase().trim();
            Toast.makeText(RegisterPatient.this, "AGE " + age, Toast.LENGTH_SHORT).show();
            patient.setAge(age);
        } else {
            String year = etyr.getText().toString().toLowerCase().trim();
            String month = etmonth.getText().toString().toLowerCase().trim();
            String day = etday.getText().toString().toLowerCase().trim();

            StringBuilder mAge = new StringBuilder();
            mAge.append(check(etyr) ? "0" : year).append(" Years , ")
                    .append(check(etmonth) ? "0" : month).append(" Months and ")
                    .append(check(etday) ? "0" : day).append(" Days");
            patient.setAge(mAge.toString());
        }
        patient.setAddress(etaddress.getText().toString().toLowerCase().trim());
        // Empty unless a date was picked in the dialog.
        patient.setDob(date);
        patient.setUid(etUid.getText().toString());
        // Gender is stored again in lower case, replacing the label set during validation.
        patient.setGender(radiobtn.getText().toString().toLowerCase().trim());
        patient.setMobile(etmobile.getText().toString().toLowerCase().trim());
        // Only enabled levels are stored, each as its display text, which may be the Select
        // prompt. response() converts the names to ids and sends an empty string for a prompt.
        if (country_options.size() >= 1) {
            patient.setCountry(countryspinner.getSelectedItem().toString());
        }
        if (state_options.size() >= 1) {
            patient.setState(statespinner.getSelectedItem().toString());
        }
        if (district_options.size() >= 1) {
            patient.setDistrict(districtspinner.getSelectedItem().toString());
        }
        if (block_options.size() >= 1) {
            patient.setBlock(blockspinner.getSelectedItem().toString());
        }
        if (village_options.size() >= 1) {
            patient.setVillage(villagespinner.getSelectedItem().toString());
        }
        patient.setWeight(etweight.getText().toString().toLowerCase().trim());
        patient.setHeight(etheight.getText().toString().toLowerCase().trim());
        patient.setEmail(etemail.getText().toString().toLowerCase().trim());
        patient.setMarystat(radiobtn2.getText().toString().toLowerCase().trim());
        patient.setEmail(etemail.getText().toString().toLowerCase().trim());
        // A captured template becomes text such as [12, -3, 40, ...]; with no capture, the text is
        // null.
        String arrayString = Arrays.toString(SG400minutiaeBuffer1);
        patient.setFingerPrintTemplate(arrayString);
    }

    /**
     * Sends the patient saved by saveIndb to the server. The url field is made absolute in place,
     * so later requests reuse the prefixed value. An empty username falls back to the mobile
     * number.
     */
    public void response() {
        if (!url.contains("http")) {
            url = "https://" + domainname + url;
        }
        if(username==null || username.isEmpty()){
            username = etmobile.getText().toString();
        }
        Log.d("regiter patient url==", "" + url);
        StringRequest registerrequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("RegisterResponse", "" + response);

                        // The progress dialog closes on any reply, before parsing begins.
                        pdia.dismiss();
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            // A status of success leads to the login screen; anything else goes to
                            // the msg and message handling below.
                            registrationstatus = obj.getString("status");
                            if (registrationstatus.equals("success")) {
                                // Login-screen registrations leave without reading the nurse or
                                // patient profiles.
                                if(source.equalsIgnoreCase("loginscreen")){
                                    showid();
                                }else {
                                    // Other sources expect nurseProfile and patientProfile. A
                                    // missing one throws a JSONException, which is caught below,
                                    // and the screen stays open. A successful nurseProfile Record
                                    // is saved through updateLocalStorage.
                                    JSONObject nurseDetailsObj = obj.getJSONObject("nurseProfile");

                                    if(nurseDetailsObj.getString("status").equals("success")) {
                                        JSONObject nurseObj = nurseDetailsObj.getJSONObject("Record");
                                        if (nurseObj != null) {
                                            updateLocalStorage(nurseObj);
                                        }
                                    }

                                    JSONObject PatientObj = obj.getJSONObject("patientProfile");


                                    // Links the server patient id and domain-wise id to the local
                                    // row named by local_id.
                                    pid = PatientObj.getString("patientid");
                                    localpid = PatientObj.getString("local_id");
                                    did = PatientObj.getString("domainwiseid");
                                    database.insert_PatientId_fromServer(localpid, pid, did);
                                    showid();
                                }
                            } else {
                                // A device or user mismatch logs the user out. The database marks
                                // the logout, the userSession or MyPrefs file is cleared depending
                                // on MyApplication.usertype, and LoginScreen starts while this
                                // activity finishes. The message toast below still runs.
                                try {
                                    String error = obj.getString("msg");
                                    if (error.equals("device id or user name is mismatched")) {
                                        database.open();
                                        database.updatelogoutdetail(username);
                                        database.close();
                                        Log.d("loggin out", " from options");
                                        SharedPreferences.Editor editor;

                                        if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                                            SharedPreferences pref = getSharedPreferences(
                                                    "userSession", MODE_PRIVATE);
                                            editor = pref.edit();
                                        } else {
                                            SharedPreferences pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                                            editor = pref.edit();
                                        }
                                        editor.clear();
                                        editor.commit();

                                        Intent logout = new Intent(RegisterPatient.this, LoginScreen.class);
                                        logout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(logout);
                                        finish();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                }
                                // A reply without a message field throws into the JSONException
                                // catch. Messages containing already exist are shown as they are;
                                // any other message gives the generic failure toast.
                                String message = obj.getString("message");

                                if (message.contains("already exist")) {
                                    Toast.makeText(RegisterPatient.this, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RegisterPatient.this, R.string.Registration_falied, Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pdia.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network or HTTP errors close the dialog and show the error in a toast; the patient
            // remains in the local database from saveIndb.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pdia.dismiss();
                Toast.makeText(RegisterPatient.this, error.toString(),
                        Toast.LENGTH_LONG).show();
            }
        }) {

            // Builds the form body from the first patient returned by database.querypatient with
            // create, not from the patient field, so that query must return the row just saved.
            // The password is taken directly from the field.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                List<Patient> patient = database.querypatient("create");
                String firstName = patient.get(0).getFname();
                // Only the first letter is raised, so john becomes John.
                firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
                String lastName = patient.get(0).getLname();
                lastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1);
                Log.w(TAG, "nameDebug, firstName: " + firstName + ", lastName: " + lastName);

                Constants.printLogs(TAG,"registerDebug, domainname: "+domainname);
                Constants.printLogs(TAG,"registerDebug, username: "+username);
                Constants.printLogs(TAG,"registerDebug, local_id: "+patient.get(0).getPrimary_localid());
                Constants.printLogs(TAG,"registerDebug, deviceid: "+deviceid);
                Constants.printLogs(TAG,"registerDebug, deviceusername: "+deviceUserName);

                Log.d(TAG, "device user name " + MyApplication.thisDeviceUsername + "\n" + MyApplication.thisDeviceId);
                // deviceid and deviceusername come from MyApplication. For login-screen
                // registrations, the second put replaces them with the intent deviceid and
                // deviceUserName.
                params.put("action", action);
                params.put("domain", domainname);
                params.put("username", username);
                params.put("local_id", patient.get(0).getPrimary_localid());
                params.put("address", patient.get(0).getAddress());
                params.put("deviceid",MyApplication.thisDeviceId);
                params.put("deviceusername",MyApplication.thisDeviceUsername);
                if (source.equalsIgnoreCase("loginscreen")) {
                    params.put("deviceid",deviceid);
                    params.put("deviceusername",deviceUserName);
                }

                params.put("age", patient.get(0).getAge());
                params.put("password", enterpass.getText().toString());
                // Location names are turned back into ids with the getID lookups; a null value or
                // the level's Select prompt sends an empty string. The same rule applies to
                // country, district, state and village below.
                if(patient.get(0).getBlock()!=null && !patient.get(0).getBlock().equalsIgnoreCase("Select " + locationArr[4])) {
                    database.open();
                    params.put("block", database.getIDlblock(patient.get(0).getBlock()));
                }else{
                    params.put("block", "");
                }
                if(patient.get(0).getCountry()!=null && !patient.get(0).getCountry().equalsIgnoreCase("Select " + locationArr[1])) {
                    database.open();
                    params.put("country", database.getIDCountry(patient.get(0).getCountry()));
                } else {
                    params.put("country","" );
                }
                if(patient.get(0).getDistrict()!=null && !patient.get(0).getDistrict().equalsIgnoreCase("Select " + locationArr[3])) {
                    database.open();
                    params.put("district", database.getIDDistrict(patient.get(0).getDistrict()));
                } else {
                    params.put("district","" );
                }
                params.put("dob", patient.get(0).getDob());
                params.put("email", patient.get(0).getEmail());
                params.put("firstname", firstName);
                params.put("lastname", lastName);
                params.put("gender", patient.get(0).getGender());
                params.put("height", patient.get(0).getHeight());
                params.put("marital", patient.get(0).getMarystat());
                params.put("mobile", patient.get(0).getMobile());
                params.put("uid", patient.get(0).getUid());
                // The photo is decoded at half size, scaled to exactly 620 x 480 regardless of its
                // aspect ratio, and compressed as JPEG at quality 100. It is then Base64-encoded
                // with DEFAULT flags, which wrap lines, and sent as a data URI in profilePic.
                if (patient.get(0).getPimage() != null && !patient.get(0).getPimage().equals("")) {
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Log.d("imagePathRes", "" + patient.get(0).getPimage());
                    Bitmap bm = BitmapFactory.decodeFile(patient.get(0).getPimage(), options);
                    Bitmap bm2 = Bitmap.createScaledBitmap(bm, 620, 480, true);
                    bm2.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
                    byte[] image = bytearrayoutputstream.toByteArray();
                    Log.d("ppic ", ":" + bm);


                    if (bm != null) {
                        String base64Image = Base64.encodeToString(image, Base64.DEFAULT);
                        Log.d("image in base64==  ", ": " + base64Image);
                        base64Image = "data:image/png;base64," + base64Image;

                        params.put("profilePic", base64Image);
                    }
                }
                if(patient.get(0).getState()!=null && !patient.get(0).getState().equalsIgnoreCase("Select " + locationArr[2])) {
                    database.open();
                    params.put("state", database.getIDState(patient.get(0).getState()));
                } else {
                    params.put("state","" );
                    Log.d("coming to state==",""+patient.get(0).getState());
                }
                Log.d("state ", ":" + patient.get(0).getState());
                if(patient.get(0).getVillage()!=null && !patient.get(0).getVillage().equalsIgnoreCase("Select " + locationArr[5])) {
                    database.open();
                    params.put("village", database.getIDVillage(patient.get(0).getVillage()));
                } else {
                    params.put("village","" );
                    Log.d("coming to village==",""+patient.get(0).getVillage());
                }
                Log.d("village ", ":" + patient.get(0).getVillage());
                params.put("weight", patient.get(0).getWeight());
                Log.d("weight ", ":" + patient.get(0).getWeight());
                // A null template is sent as an empty string.
                if(patient.get(0).getFingerPrintTemplate() == null){
                    params.put("fingerPrintTemplate", "");
                }else {
                    params.put("fingerPrintTemplate", patient.get(0).getFingerPrintTemplate());
                }
                database.queryPatientRecord(localpid);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                Log.d(TAG, "parameter " + params);
                return params;
            }

        };
        RequestQueue queue = Volley.newRequestQueue(this);
        // Volley's DefaultRetryPolicy adds the current timeout times the multiplier after each
        // failure. With 120000 ms, 2 retries and a multiplier of 1.0, the attempts wait 120 s, 240
        // s and 480 s, for at most three sends.
        registerrequest.setRetryPolicy(new DefaultRetryPolicy(
                120000, 2, (float) 1.0));
        queue.add(registerrequest);
    }

    /**
     * Writes a bitmap as JPEG at quality 100 into the app's private imageDir, named QR_ plus a
     * yyyyMMdd_HHmmss.SSS timestamp and .png, and returns the absolute path. The path is returned
     * even when writing fails, because the exception is only printed.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        String strDate = new SimpleDateFormat(
                "yyyyMMdd_HHmmss.SSS").format(new java.util.Date());
        // private app directory "imageDir"
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "QR_" + strDate + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            long st = System.nanoTime();
            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            long time = (System.nanoTime() - st) / 1000000;
            Log.d("time ytaken==", " " + time / 1000.);
            Log.d("yahooooooooooooooooo", " weeeeeeeeeeeeeeee");
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mypath.getAbsolutePath();
    }

    private Bitmap loadImageFromStorage(String path) {

        Bitmap b = null;
        try {
            File f = new File(path);
            Log.d("profile pic path", " " + path);
            b = BitmapFactory.decodeStream(new FileInputStream(f));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return b;

    }

    /**
     * Each granted request resumes the action that asked for it, using the same activity request
     * codes as the click handlers. A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CAMERA_DOX: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent open = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(open, 3);
                }
                return;
            }
            case PERMISSION_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent open = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(open, 1);
                }
                return;
            }
            case PERMISSION_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2);
                }
                return;
            }
            case PERMISSION_STORAGE_DOX: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This chooser decodes the file at full size, unlike the inSampleSize 2 decode
                    // in the click handler.
                    FileChooser fileChooser = new FileChooser(RegisterPatient.this);
                    fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
                        @Override
                        public void fileSelected(final File file) {
                            filePath = file.toString();
                            Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
                            setimage2.setImageBitmap(myBitmap);
                        }
                    }).showDialog();
                }
                return;
            }
            default:
                break;
        }
    }

    /*COMING TO REGISTRATION AFTER VALIDATION....THE FUNCTION HERE REGISTERS VALUES IN APP AND POST IT TO SERVERS VIA API CALL*/
    public void register() {
        // Shows progress, then fills patient with setvalue and saves it with saveIndb before
        // checking the network. setvalue must come first, because saveIndb inserts whatever
        // patient holds. Online, response() is posted to run 2 s later; offline, the user goes to
        // the login screen with an offline status and the dialog closes.
        pdia = new ProgressDialog(RegisterPatient.this);
        pdia.setMessage(getString(R.string.please_wait));
        pdia.show();

        setvalue();
        saveIndb();
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
        }
        if (networkInfo != null && networkInfo.isConnected()) {

            Log.d("register", "======doing");
            Log.d("yahooooooooooooooooo", " uuuuuuuuuuuuuuuuuu");

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    response();
                }
            }, 2000);
        } else {
            // Text shown by showid in place of a server status.
            pid = "not available in offline registration, saved locally";
            registrationstatus = "successfully saved offline, please sync with server register in server.";
            showid();
            pdia.dismiss();
            Toast.makeText(RegisterPatient.this, R.string.no_internet_connection_saved_offline, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Whole years: the year difference, minus one when today's day of the year is still before the
     * birth day's. For example, a birth on day 300 and today on day 100 of a year 20 years later
     * give 19.
     */
    private String getAge(int year, int month, int day) {
        String age;
		/*getting the time properties of current date and the passed in date*/
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
		/*setting the passed in date*/
        dob.set(year, month, day);
        age = Integer.toString(today.get(Calendar.YEAR) - dob.get(Calendar.YEAR));
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age = Integer.toString(Integer.parseInt(age) - 1);
        }
        return age;
    }

    private String calAge(int year, int month, int day) {

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d/M/yyyy");
        LocalDate currentDate = LocalDate.now();
		/*convert String to LocalDate*/
        LocalDate len = LocalDate.parse("1/1/1960", formatter);
        Period p = Period.between(len, currentDate);
        System.out.println("You are " + p.getYears() + " years, " + p.getMonths() + " months and " + p.getDays() + " days old.");
        String age = p.getYears() + " years, " + p.getMonths() + " months and " + p.getDays() + " days";

        return age;
    }

    /**
     * Calculates the age in years, months and days from a birth date.
     */
    public static String getAgeCAl(int year, int month, int day) throws ParseException {
        // Years, months and days between the birth date and now. For example, born month 5 day 20
        // and today month 3 day 10, 30 calendar years later: months is -2, so years becomes 29 and
        // months 12 - 5 + 3 = 10, minus one for the unreached day, giving 9. Days are the previous
        // month's length (28) - 20 + 10 = 18, so the output is 29 Years,9 Months and 18 Days.
        int years = 0;
        int months = 0;
        int days = 0;
        //create calendar object for birth day
        try {
            Calendar birthDay = Calendar.getInstance();
            birthDay.set(year, month, day);
            //create calendar object for current day
            long currentTime = System.currentTimeMillis();
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(currentTime);

            //Get difference between years
            years = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
            // Months are shifted to the range 1-12 for the arithmetic below.
            int currMonth = now.get(Calendar.MONTH) + 1;
            int birthMonth = birthDay.get(Calendar.MONTH) + 1;

            //Get difference between months
            months = currMonth - birthMonth;

            //if month difference is in negative then reduce years by one
            //and calculate the number of months.
            if (months < 0) {
                years--;
                months = 12 - birthMonth + currMonth;
                if (now.get(Calendar.DATE) < birthDay.get(Calendar.DATE)) {
                    months--;
                }
            } else if (months == 0 && now.get(Calendar.DATE) < birthDay.get(Calendar.DATE)) {
                // Same month but the birth day not yet reached: the year is not complete, so 11
                // months remain.
                years--;
                months = 11;
            }

            //Calculate the days
            if (now.get(Calendar.DATE) > birthDay.get(Calendar.DATE)) {
                days = now.get(Calendar.DATE) - birthDay.get(Calendar.DATE);
            } else if (now.get(Calendar.DATE) < birthDay.get(Calendar.DATE)) {
                // Borrows from the previous month: its length minus the birth day plus today. For
                // example, birth day 25 and today 10 after a 31-day month give 16.
                int today = now.get(Calendar.DAY_OF_MONTH);
                now.add(Calendar.MONTH, -1);
                days = now.getActualMaximum(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH) + today;
            } else {
                days = 0;
                if (months == 12) {
                    years++;
                    months = 0;
                }
            }
            // A later month but an unreached day gives one month back. For example, birth month 3
            // day 25 and today month 6 day 10 give 3 - 1 = 2 months and 16 days.
            if (currMonth > birthMonth) {
                if (birthDay.get(Calendar.DATE) > now.get(Calendar.DATE)) {
                    months--;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // This text, with Years, and Months and, is split back into numbers by the prefill parser
        // in onCreate.
        String age = years + " Years," + months + " Months and " + days + " Days ";

        return age;
    }

    /**
     * Called by the SDK when a finger touches the sensor. It only posts an empty message, so the
     * capture itself runs in fingerDetectedHandler.
     */
    @Override
    public void SGFingerPresentCallback() {
        Log.d("mUsbCall", " call");
        fingerDetectedHandler.sendMessage(new Message());
    }

    /**
     * Holds the activity weakly so a queued message does not keep a closed activity alive; a
     * cleared reference drops the message.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RegisterPatient> myClassWeakReference;

        MyHandler(RegisterPatient myclassInstance) {
            myClassWeakReference = new WeakReference<RegisterPatient>(myclassInstance);

        }

        @Override
        public void handleMessage(Message msg) {

            RegisterPatient myClass = myClassWeakReference.get();
            if (myClass != null) {
                myClass.CaptureFingerPrint();
            }


        }
    }

    /**
     * Created during field initialisation on the thread that constructs the activity, and bound to
     * that thread's looper.
     */
    public Handler fingerDetectedHandler = new MyHandler(this);
    /**
     * Last SDK status codes: error for the connect and open steps, err for the capture steps; 0
     * means success.
     */
    long error;
    long err;

    /**
     * Captures one image and builds its template. The raw buffer holds one byte per pixel, width
     * times height, and GetImageEx waits up to 10000 ms. On success, the preview is posted to the
     * UI thread, then template format, maximum size, buffer allocation, template creation and
     * template size follow in that order, since each needs the one before. On failure, the LED is
     * turned off and the SDK error text is shown in a toast.
     */
    public void CaptureFingerPrint() {
        try {
            byte[] buffer = new byte[mImageWidth * mImageHeight];
            int timeoutms = 10000;

            //get the Minutiae Data that will be used to register (enroll)
            err = sgfplib.GetImageEx(buffer, timeoutms, 50);
            if (err == 0L) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Capture Successful", Toast.LENGTH_SHORT).show();
                        fingerImage.setImageBitmap(toGrayscale(buffer));
                    }
                });
                //set the template format
                err = sgfplib.SetTemplateFormat((short) 512);

                //get the max template size
                err = sgfplib.GetMaxTemplateSize(maxSize);

                //initialize the byte array that will hold the minutiae data of the first image
                SG400minutiaeBuffer1 = new byte[maxSize[0]];

                System.out.println("Call CreateTemplate()");
                SGFingerInfo fpInfo = new SGFingerInfo();
                fpInfo.FingerNumber = 7;
                fpInfo.ImageQuality = quality[0];
                fpInfo.ImpressionType = 0;
                fpInfo.ViewNumber = 1;

                //create template
                err = sgfplib.CreateTemplate(fpInfo, buffer, SG400minutiaeBuffer1);

                //get the size of the generated template
                err = sgfplib.GetTemplateSize(SG400minutiaeBuffer1, size_image);

            } else {
                sgfplib.SetLedOn(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), Utilss.getErrorDesc(err), Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands each 8-bit grey sample into four bytes for ARGB_8888, copied in memory order R, G,
     * B, A. For example, grey 0x80 becomes 80 80 80 FF, where -1 is the byte 0xFF for full
     * opacity. The input must hold width times height bytes so the result fills the bitmap
     * exactly.
     */
    public Bitmap toGrayscale(byte[] mImageBuffer) {
        byte[] Bits = new byte[mImageBuffer.length * 4];
        for (int i = 0; i < mImageBuffer.length; i++) {
            Bits[i * 4 + 2] = Bits[i * 4 + 1] = Bits[i * 4] = mImageBuffer[i];
            Bits[i * 4 + 3] = -1;
        }
        Bitmap bmpGrayscale = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
        bmpGrayscale.copyPixelsFromBuffer(ByteBuffer.wrap(Bits));
        return bmpGrayscale;
    }

    /**
     * Prepares the sensor for capture: Init, find the USB device, check for USB permission, open
     * the device, light the LED, read the image size and capture. A missing permission is
     * requested with mPermissionIntent and the method returns. Failures show a dialog through
     * runOnUiThread, so the method can run off the UI thread.
     */
    public void connectDevice() {
        Log.d("SgfmUsbClick",""+sgfplib);
        // 255: auto-detect the device
        error = sgfplib.Init(255L);
        if (error != 0L) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(RegisterPatient.this);
                    // Init status 55 gets the unsupported-device message; any other nonzero status
                    // gets the generic failure message.
                    if (error == 55L)
                        dlgAlert.setMessage("The attached fingerprint device is not supported on Android");
                    else
                        dlgAlert.setMessage("Fingerprint device initialization failed!");
                    dlgAlert.setTitle("SecuGen Fingerprint SDK");
                    dlgAlert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                //dismiss the dialog
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    return;
                                }
                            }
                    );
                    dlgAlert.setCancelable(false);
                    dlgAlert.create().show();
                    return;
                }
            });
            return;
        } else {
            UsbDevice usbDevice = sgfplib.GetUsbDevice();
            if (usbDevice == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(RegisterPatient.this);
                        dlgAlert.setMessage("SDU04P or SDU03P fingerprint sensor not found!");
                        dlgAlert.setTitle("SecuGen Fingerprint SDK");
                        dlgAlert.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    //dismiss the dialog
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        return;
                                    }
                                }
                        );
                        dlgAlert.setCancelable(false);
                        dlgAlert.create().show();
                        return;
                    }
                });
            } else {
                final boolean hasPermission = sgfplib.GetUsbManager().hasPermission(usbDevice);
                Log.d("mUSBPerm",""+hasPermission);
                if (!hasPermission) {
                    sgfplib.GetUsbManager().requestPermission(usbDevice, mPermissionIntent);
                    return;
                }else{
                    error = sgfplib.OpenDevice(0);
                    if (error == 0L) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Toast toaster_Green = Toast.makeText(getApplicationContext(), "Place the finger on the device", Toast.LENGTH_SHORT);
                                toaster_Green.show();
                            }
                        });
                        sgfplib.SetLedOn(true);
                        SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
                        error = sgfplib.GetDeviceInfo(deviceInfo);
                        // The image size must be read before CaptureFingerPrint, which sizes its
                        // buffer from it.
                        mImageWidth = deviceInfo.imageWidth;
                        mImageHeight = deviceInfo.imageHeight;
                        CaptureFingerPrint();
                    }
                }
            }
        }

    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "mUsbReceiver.onReceive() " + action);
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        //user has allowed this device
                        if (usbDevice != null) {
                            Log.d(TAG, "mUsbReceiverVendor ID : " + usbDevice.getVendorId() + "\n");
                            Log.d(TAG, "mUsbReceiverProduct ID: " + usbDevice.getProductId() + "\n");
                            error = sgfplib.OpenDevice(0);
                            if(error == 0L){
                                sgfplib.SetLedOn(true);
                                SGDeviceInfoParam deviceInfo = new SGDeviceInfoParam();
                                error = sgfplib.GetDeviceInfo(deviceInfo);
                                mImageWidth = deviceInfo.imageWidth;
                                mImageHeight = deviceInfo.imageHeight;
                                CaptureFingerPrint();
                            }
                        } else {
                            Log.d(TAG, "mUsbReceiver.onReceive() Device is null");
                        }
                    } else {
                        Log.d(TAG, "mUsbReceiver.onReceive() permission denied for device " + usbDevice);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Toast.makeText(getApplicationContext(),"USB ATTACHED",Toast.LENGTH_SHORT).show();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Toast.makeText(getApplicationContext(),"USB DETACHED",Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Shows a cancelable message dialog, dismisses it after 3000 ms from a Timer thread, and then
     * cancels the timer so its thread ends.
     */
    public void showToast(String msg){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(true);
        final androidx.appcompat.app.AlertDialog closedialog=builder.create();
        closedialog.show();
        final Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            public void run() {
                closedialog.dismiss();
                timer2.cancel();
            }
        }, 3000);
    }
    /**
     * Saves the nurse profile returned with a registration. Every key is read with getString, so a
     * single missing key throws before insertNurse and nothing is stored. Otherwise the nurse row
     * is inserted and the userSession preferences are rewritten for a nurse session, with the
     * password and image entries left empty.
     */
    private void updateLocalStorage(JSONObject doctor) {
        String country = null, gender = null, doctorid = null, mobile = null, userName = null,
                password = null, defaultIsDomainDateFormat=null,dob=null,
                district = null, block = null, state = null, place = null, email = null, honorific = null;
        try {
            country = doctor.getString("country");
            gender = doctor.getString("gender");
            doctorid = doctor.getString("nurseId");
            mobile = doctor.getString("mobile");
            userName = doctor.getString("userName");
            password = doctor.getString("password");
            defaultIsDomainDateFormat = doctor.getString("defaultIsDomainDateFormat");
            dob = doctor.getString("dob");
            district = doctor.getString("district");
            block = doctor.getString("block");
            state = doctor.getString("state");
            place = doctor.getString("village");
            email = doctor.getString("email");
            honorific = doctor.getString("honorific");
            NurseDetails nurseData = new NurseDetails();
            nurseData.setNurseId(doctorid);
            nurseData.setHonorific(honorific);
            nurseData.setName(userName);
            nurseData.setUserName(userName);
            nurseData.setPassword(password);
            nurseData.setGender(gender);
            nurseData.setDob(dob);
            nurseData.setCountry(country);
            nurseData.setState(state);
            nurseData.setDistrict(district);
            nurseData.setBlock(block);
            nurseData.setVillage(place);
            nurseData.setMobile(mobile);
            nurseData.setEmail(email);
            nurseData.setProfile("");
            nurseData.setServerprofile("");
            nurseData.setDateformat(defaultIsDomainDateFormat);
            // Domain id and name come from the defaultDomainName resource, not from the reply.
            nurseData.setDomainId(getResources().getString(R.string.defaultDomainName));
            nurseData.setDomain(getResources().getString(R.string.defaultDomainName));
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String createdDate = parseFormat.format(new Date());
            nurseData.setLogintime(createdDate);
            nurseData.setCreatedBy(honorific);
            nurseData.setPhonelength(phonelength);
            database.insertNurse(nurseData);
            // userName and name take this activity's username field, while the nurse row above
            // uses the reply's userName.
            SharedPreferences.Editor editor = getSharedPreferences("userSession", MODE_PRIVATE).edit();
            editor.putString("logintime", "");
            editor.putString("usertype", "nurse");
            editor.putString("domainname", domainname);
            editor.putString("domainid", domainname);
            editor.putString("domain", domainname);
            editor.putString("gender", gender);
            editor.putString("mobileNo", mobile);
            editor.putString("dateformat", defaultIsDomainDateFormat);
            editor.putString("phonelength", phonelength);
            editor.putString("currencysymbolImg", "");
            editor.putString("currencyName", "");
            editor.putString("nurseid", doctorid);
            editor.putString("userName", username);
            editor.putString("name", username);
            editor.putString("dob", dob);
            editor.putString("horrific", honorific);
            editor.putString("profileImage", "");
            editor.putString("nursepic", "");
            editor.putString("password", "");
            editor.putString("video", "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
