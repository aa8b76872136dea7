/*
 * Splash screen that shows a configured or bundled logo and then decides where the user goes. A
 * deep link carrying a domain id goes straight to app configuration. With no stored login, after a
 * two-second delay the user goes to login if a domain name is saved, and to configuration if not.
 * A stored login is restored into shared preferences as a nurse or doctor session before that
 * role's start screen opens. onCreate must set database and username before fromSecondTimeLogin
 * runs; the phone-state permission request sits between them, and its result callback resumes the
 * flow. A separate path posts the hashed device id to a login service and opens the returned OAuth
 * URL in a web view.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.HomeScreen;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.appConfiguration.AppConfigurationActivity;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.searchPatient.MacInc;
import com.brilarix.remedi_mobile.nurse.webViewLogin.LoginWebViewActivity;
import com.brilarix.remedi_mobile.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Poster extends Activity {

    public static final String TAG = Poster.class.getSimpleName();
    /**
     * Splash delay in milliseconds, used by each postDelayed call here, so every route opens about
     * two seconds after it is chosen.
     */
    public static final int TIME_OUT = 2000;
    /**
     * Opened in onCreate and queried later by fromSecondTimeLogin's delayed runnables; it stays
     * null when the deep-link branch returns first.
     */
    MyDatabase database;
    /**
     * Result of the logged-in check; later it is the key for every user-type, detail and domain-id
     * lookup.
     */
    String username;
    private ImageView ivSplashLogo;

    String requestBody = "";
    /**
     * Request code 111, distinct from code 1 used in onCreate, so onRequestPermissionsResult can
     * tell the two permission flows apart.
     */
    int PERMISSION_ALL = 111;


    /**
     * Permission set that is requested again under PERMISSION_ALL whenever phone-state access is
     * refused.
     */
    String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle icicle) {
        try {
            super.onCreate(icicle);
            FirebaseCrash.log(TAG + ":came in oncreat");
            setContentView(R.layout.activity_poster);

            ivSplashLogo = (ImageView) findViewById(R.id.ivSplashLogo);

            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            conMgr.getActiveNetworkInfo();

            SharedPreferences configFile = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", Context.MODE_PRIVATE);
            String splashLogo = configFile.getString("SPLASH_LOGO", "");
            Constants.printLogs(TAG, "logoDebug, splashLogo: " + splashLogo);
            // A non-empty SPLASH_LOGO is passed to Glide as a path or URL; otherwise the bundled
            // logo resource is loaded, so the splash always has an image source.
            if (!splashLogo.isEmpty()) {
                Glide.with(this)
                        .load(splashLogo)
                        .into(ivSplashLogo);
            } else {
                Glide.with(this)
                        .load(Integer.valueOf(R.drawable.my_remedi_logo))
                        .into(ivSplashLogo);
            }
            String action = getIntent().getAction();
            Constants.printLogs(TAG, " action is : " + action);


            // Only intents with both an action and data are checked; a plain launch falls through
            // to the login-state check.
            if (action != null) {
                Uri data = getIntent().getData();
                if (data != null) {
                    Constants.printLogs(TAG, " data.toString() is : " + data.toString());

                    // A deep link carrying a domain id opens the configuration screen
                    if (data.toString().contains("DID=")) {
                        // getQueryParameter returns null when "DID=" appears outside the query,
                        // for example in the path, and that null is then passed on as the extra.
                        String domainId = data.getQueryParameter("DID");
                        Intent intent = new Intent(this, AppConfigurationActivity.class);
                        intent.putExtra("domainId", domainId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Log.d("TAG","domain ID"+domainId);
                        startActivity(intent);
                        // finish() does not end onCreate, so return keeps the login-state
                        // routing below from also running after this deep-link branch.
                        finish();
                        return;
                    }
                }
            }

            // The database opened here stays open, because the delayed runnables in
            // fromSecondTimeLogin still query it.
            database = new MyDatabase(this);
            database.open();

            username = database.checkIfsm1_isLoggedin();
            Log.d("usernamePoster", "" + username);
            // The code treats the literal "false" as no stored login and any other value as the
            // stored username. A null here would throw and end in the catch below.
            if (username.equals("false")) {

                Constants.printLogs(TAG, "appFlavorDebug, appFlavor: myRemedi");

                // Preferences are read inside the runnable, so the destination reflects their
                // state when the delay ends rather than at launch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences isConfigured = Poster.this.getSharedPreferences("APP_CONFIGURATION_PREFERENCE", Context.MODE_PRIVATE);
                        String dName = isConfigured.getString("DOMAIN_NAME", "");
                        Log.d(TAG, "posterDebug, dName: " + dName);
                        Intent mainIntent;
                        // A saved DOMAIN_NAME means the app is already configured, so the login
                        // screen opens. Otherwise configuration opens with an empty domainId
                        // extra, unlike the deep-link path, which passes the id it parsed.
                        if (!dName.isEmpty()) {
                            mainIntent = new Intent(Poster.this, LoginScreen.class);
                        } else {
                            mainIntent = new Intent(Poster.this, AppConfigurationActivity.class);
                            mainIntent.putExtra("domainId", "");
                        }
                        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target on
                        // the back stack, and finish() removes the splash so Back does not return
                        // to it.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(mainIntent);
                        finish();
                    }
                }, (long) TIME_OUT);
            } else {


                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                // Without the permission, the request goes out with code 1 and fromSecondTimeLogin
                // runs later from onRequestPermissionsResult; with it, the session is restored
                // immediately.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permissions, 1);
                } else {
                    fromSecondTimeLogin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned only by invokeWebUrlService. fromSecondTimeLogin declares a local of the same name,
     * so on the stored-login path this field stays "".
     */
    String deviceId = "";
    TelephonyManager telephonyManager;

    /**
     * Stops at the first permission not granted and returns false; returns true when all are
     * granted or when context or permissions is null.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 continues the stored-login restore whatever the grant result, since
        // fromSecondTimeLogin reads no grant state.
        if (requestCode == 1) {
            fromSecondTimeLogin();
        } else if (requestCode == PERMISSION_ALL) {
            // permissions and grantResults are parallel arrays, so index i pairs each permission
            // with its result; an empty result from an interrupted dialog skips the loop.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        invokeWebUrlService();
                    } else {
                        // A refusal sends the same request again, so the flow only reaches
                        // invokeWebUrlService once phone-state access is granted.
                        ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
                    }
                }
            }
        } else {
            // Any other request code only shows a reminder toast.
            Toast.makeText(this, "Please allow the permission ", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Restores an already stored login. It hashes the Firebase instance id with MacInc.md5 and
     * publishes the hash, the username and the user type on MyApplication's static fields. After
     * the splash delay it copies the role's stored details into preferences. It depends on
     * onCreate having set database and username. A user type other than "Nurse" or "Doctor"
     * matches neither branch, so no screen opens and the splash stays.
     */
    public void fromSecondTimeLogin() {
        String deviceId = FirebaseInstanceId.getInstance().getId();
        deviceId = MacInc.md5(deviceId);
        Log.d("user already logged in", "yppoo");

        MyApplication.thisDeviceId = deviceId;
        MyApplication.thisDeviceUsername = username;
        final String userType = database.checkusertype(username);
        MyApplication.usertype = userType;

        if (userType.equals("Nurse")) {
            Log.d("user is nurse", " ==yeah");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nurse details go into the "userSession" file. The domain is written under
                    // both "domainname" and "domain", and the domain id is fetched from the
                    // database separately rather than from the details object.
                    NurseDetails ds = database.queryNurseDetails(username);
                    SharedPreferences nursePrefences = Poster.this.getSharedPreferences("userSession", MODE_PRIVATE);
                    SharedPreferences.Editor nurseEditor = nursePrefences.edit();
                    nurseEditor.putString("logintime", ds.getLogintime());
                    nurseEditor.putString("usertype", userType);
                    nurseEditor.putString("domainname", ds.getDomain());
                    nurseEditor.putString("domain", ds.getDomain());
                    nurseEditor.putString("domainid", database.checkDomainId(username));
                    nurseEditor.putString("gender", ds.getGender());
                    nurseEditor.putString("nursepic", ds.getProfile());
                    nurseEditor.putString("mobileNo", ds.getMobile());
                    nurseEditor.putString("phonelength", ds.getPhonelength());
                    nurseEditor.putString("nurseid", ds.getNurseId());

                    Log.d("ns id", " " + ds.getNurseId());
                    nurseEditor.putString("userName", username);
                    nurseEditor.putString("password", ds.getPassword());
                    nurseEditor.putString("name", ds.getName());
                    nurseEditor.putString("dob", ds.getDob());
                    nurseEditor.putString("horrific", ds.getHonorific());
                    nurseEditor.putString("dateformat", ds.getDateformat());
                    nurseEditor.putString("deviceid", MyApplication.thisDeviceId);
                    nurseEditor.putString("deviceuser", username);
                    // commit writes synchronously, so the values are on disk before the next
                    // screen starts.
                    nurseEditor.commit();
                    // After the preferences are saved, the login record is updated and a
                    // login-time row is added using the stored login time.
                    database.updateLoginDetail(username);
                    database.insertLogintimeDetails(username, ds.getLogintime());

                    Intent mainIntent = new Intent(Poster.this, AppointmentList.class);
                    mainIntent.putExtra("source", "nursescreen");
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mainIntent);
                    finish();
                }
            }, (long) TIME_OUT);
        } else if (userType.equals("Doctor")) {
            Log.d("user is Doctor", " ==yeah");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Doctor details go into "MyPrefs". Keys with no stored value, such as
                    // isDeleted, forAndroid and the photo, sign and record paths, are set to "",
                    // which overwrites anything left from an earlier session.
                    DoctorDetails dd = database.queryDoctorDetails(username);
                    SharedPreferences doctprefences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = doctprefences.edit();
                    editor.putString("country", dd.getCountry());
                    editor.putString("fee", dd.getFee());
                    editor.putString("sign", dd.getSign());
                    editor.putString("createdAt", dd.getCreatedAt());
                    editor.putString("isDeleted", "");
                    editor.putString("doctorId", dd.getDoctorId());
                    editor.putString("block", dd.getBlock());
                    editor.putString("state", dd.getState());
                    editor.putString("village", dd.getVillage());
                    editor.putString("email", dd.getEmail());
                    editor.putString("honorific", dd.getHonorific());
                    editor.putString("forAndroid", "");
                    editor.putString("registrationNumber", dd.getRegistrationNumber());
                    editor.putString("district", dd.getDistrict());
                    editor.putString("organization", dd.getOrganization());
                    editor.putString("designation", dd.getDesignation());
                    editor.putString("domainName", dd.getDomain());
                    editor.putString("domain", dd.getDomain());
                    editor.putString("domainId", database.checkDomainId(username));
                    editor.putString("name", dd.getName());
                    editor.putString("pass", dd.getPassword());
                    editor.putString("qualify", dd.getQualification());
                    editor.putString("phonelength", dd.getPhonelength());
                    editor.putString("maleOrFemale", dd.getGender());
                    editor.putString("DateOfBirth", dd.getDob());
                    editor.putString("specialization", dd.getSpecialization());
                    editor.putString("mobile", dd.getMobile());
                    editor.putString("usertype", userType);
                    editor.putString("DOCTOR_PHOTO_PATH", "");
                    editor.putString("profileImage", dd.getProfile());
                    editor.putString("loginTime", dd.getLogintime());
                    editor.putString("userName", username);
                    editor.putString("NURSE_PHOTO_PATH", "");
                    editor.putString("PATIENT_PHOTO_PATH", "");
                    editor.putString("DOCTOR_SIGN_PATH", "");
                    editor.putString("PATIENT_PASTRECORD_PATH", "");
                    editor.putString("dateformat", dd.getDateformat());
                    editor.putString("deviceid", MyApplication.thisDeviceId);
                    editor.putString("deviceuser", username);
                    editor.commit();
                    // Same login-record update as the nurse branch, done only after commit has
                    // persisted the preferences.
                    database.updateLoginDetail(username);
                    database.insertLogintimeDetails(username, dd.getLogintime());
                    Intent mainIntent = new Intent(Poster.this, HomeScreen.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mainIntent);
                    finish();
                }
            }, (long) TIME_OUT);
        }
    }

    /**
     * Hands the OAuth URL and the deviceId field to the web-view login screen and closes the
     * splash.
     */
    private void invokeWebView(String loginUrl) {
        Constants.printLogs(TAG, "urlDebug, loginurl: " + loginUrl);

        Intent intent = new Intent(this, LoginWebViewActivity.class);
        intent.putExtra("loginurl", loginUrl);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
        finish();
    }

    /**
     * Posts a form-encoded request with action "railGetLogin" and the hashed device id, then opens
     * the web view at the returned oauth_url. Volley delivers both callbacks on the main thread,
     * so the toasts and startActivity run there.
     */
    private void invokeWebUrlService() {
        Constants.printLogs(TAG, "invokeWebUrlService, url: " + "https://login.example/api/service.do");

        String deviceId = FirebaseInstanceId.getInstance().getId();
        Constants.printLogs(TAG, "deviceIdDebug, (Poster) mDeviceId: " + deviceId);
        // When the instance id is null, hashing is skipped and the field keeps its previous value,
        // which is "" at first.
        if (deviceId != null) {
            deviceId = MacInc.md5(deviceId);
            this.deviceId = deviceId;
            MyApplication.thisDeviceId = deviceId;
            Constants.printLogs(TAG, "deviceIdDebug, (Poster) deviceId: " + deviceId);
        }

        StringRequest postRequest = new StringRequest(
            Request.Method.POST, "https://login.example/api/service.do",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Constants.printLogs(TAG, "invokeWebUrlService, response: " + response);

                        JSONObject jsonObj = new JSONObject(response);
                        String status = jsonObj.getString("status").trim();
                        // A status of "failure", in any letter case, shows the server's msg; every
                        // other status is taken as success.
                        if (status.equalsIgnoreCase("failure")) {
                            String msg = jsonObj.getString("msg").trim();
                            Toast.makeText(Poster.this, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            // The data field is read as text and parsed a second time into an
                            // object that must contain oauth_url.
                            String data = jsonObj.getString("data").trim();
                            JSONObject jData = new JSONObject(data);
                            String oauthUrl = jData.getString("oauth_url");
                            Constants.printLogs(TAG, "invokeWebUrlService, oauth_url: " + oauthUrl);

                            invokeWebView(oauthUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Constants.printLogs(TAG, "invokeWebUrlService, error: " + e.toString());
                        Toast.makeText(Poster.this, getResources().getString(R.string.label_something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors are only logged, so the user gets no message and
                    // stays on the splash.
                    error.printStackTrace();
                    Constants.printLogs(TAG, "invokeWebUrlService, error: " + error.toString());
                }
            }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "railGetLogin");
                params.put("deviceId", Poster.this.deviceId);
                Constants.printLogs(TAG, "invokeWebUrlService, params: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // A new request queue is created on each call.
        Volley.newRequestQueue(this).add(postRequest);
    }
}
