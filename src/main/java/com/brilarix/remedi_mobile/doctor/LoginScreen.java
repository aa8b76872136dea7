/*
 * Logs a user into the configured domain by posting the credentials with Volley to the domain's
 * COMMON_OPERATIONS_URL. The password is combined with Config's SECRET_KEY and passed through
 * Utilss.hashCal; that value, not the typed text, is sent and stored. The response status picks
 * one of three paths. On success, the user is saved and two services are started. On
 * "passwordUnavailable", the server's patient fields go to RegisterPatient. For any other status,
 * the server's msg is shown. After a success the progress dialog stays up until syncReceiver hears
 * ACTION_DATA_AVAILABLE, which opens Poster and ends this screen.
 */
package com.brilarix.remedi_mobile.doctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.DoctorDetails;
import com.brilarix.remedi_mobile.nurse.common.ForgotPassword;
import com.brilarix.remedi_mobile.nurse.common.LoginDetails;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.NurseDetails;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.createPatient.RegisterPatient;
import com.brilarix.remedi_mobile.nurse.searchPatient.MacInc;
import com.google.firebase.iid.FirebaseInstanceId;
import com.neurosynaptic.myremedi_d2h.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The login form. A successful login stores the user in MyDatabase (the rows Poster reads back),
 * starts MasterService and ServerDataSync, and when ServerDataSync reports back hands over to
 * Poster, which resumes the saved user to the role's home screen. The Register link, and a
 * patient's mobile number that has no password yet, open RegisterPatient.
 */
public class LoginScreen extends Activity {

    public static final String TAG = LoginScreen.class.getSimpleName();
    /**
     * The action syncReceiver listens for; any broadcast with it sends this screen on to Poster.
     */
    public static final String ACTION_DATA_AVAILABLE = "com.brilarix.Login.ACTION_DATA_AVAILABLE";

    EditText etUserName, etPassword;
    ProgressDialog progressDialog;
    /**
     * Read once in onCreate; each falls back to an empty string when unset. The domain values go
     * with the login and into the saved records.
     */
    String domainName, domainId, deviceId;
    /**
     * Created on the first login attempt, reused after that, and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "data" extra is only logged; any arrival leads to Poster.
            Log.d(TAG, "sync status: " + intent.getStringExtra("data"));
            // Null when the broadcast comes before any login attempt.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Intent home = new Intent(LoginScreen.this, Poster.class);
            // CLEAR_TOP with SINGLE_TOP reuses a Poster already on the back stack and closes any
            // activities above it.
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(home);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        ImageView ivLoginLogo = (ImageView) findViewById(R.id.ivLoginLogo);

        SharedPreferences configFile = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", Context.MODE_PRIVATE);
        domainName = configFile.getString("DOMAIN_NAME", "");
        domainId = configFile.getString("DOMAIN_ID", "");
        // Computed on each onCreate from the Firebase instance id. It is sent with the login and
        // with registration, and saved in MyApplication.
        deviceId = MacInc.md5(FirebaseInstanceId.getInstance().getId());
        // The operation URLs of the configured domain, for the login and for RegisterPatient.
        Config.getInstance(this).resetProperty();
        // Config is fetched through getInstance, so the properties set here for domainName are
        // what login() and saveUser() later read.
        Config.getInstance(this).setPropertyToAll(domainName);
        String loginLogo = configFile.getString("LOGIN_LOGO", "");
        // A configured logo URL is loaded; otherwise the bundled logo is shown.
        if (!loginLogo.isEmpty()) {
            Glide.with(this).load(loginLogo).into(ivLoginLogo);
        } else {
            Glide.with(this).load(Integer.valueOf(R.drawable.my_remedi_logo)).into(ivLoginLogo);
        }
        // The web sign-in hands back the user's id.
        String umid = getIntent().getStringExtra("umid");
        // Only the user name is prefilled; the password must still be typed.
        if (umid != null) {
            etUserName.setText(umid);
        }

        ((Button) findViewById(R.id.btnLogin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        ((TextView) findViewById(R.id.tvForgotPassword)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginScreen.this, ForgotPassword.class));
            }
        });
        ((TextView) findViewById(R.id.tvRegister)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginScreen.this, RegisterPatient.class).putExtra("source", "loginscreen")
                        .putExtra("deviceid", deviceId));
            }
        });
        // Stays registered for the activity's whole life and is unregistered in onDestroy.
        registerReceiver(syncReceiver, new IntentFilter(ACTION_DATA_AVAILABLE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(syncReceiver);
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    void login() {
        // The user name is trimmed but the password is not, so spaces in the password count.
        final String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (userName.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.enter_empty_fields, Toast.LENGTH_LONG).show();
            return;
        }
        final Config config = Config.getInstance(this);
        // This one value goes into the request, the user record and the LoginDetails row.
        final String hash = Utilss.hashCal(password + config.getProperty("SECRET_KEY"));
        // Dismissed on every path except success, where syncReceiver dismisses it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.login_progress));

        StringRequest request = new StringRequest(Request.Method.POST, config.getProperty("COMMON_OPERATIONS_URL"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // "success" is matched trimmed and case-insensitively, but
                            // "passwordUnavailable" must match exactly.
                            if (json.getString("status").trim().equalsIgnoreCase("success")) {
                                saveUser(json.getJSONObject("data"), userName, hash, deviceId);
                                return;
                            }
                            // A patient registered by a nurse sets her password on RegisterPatient.
                            if (json.getString("status").equals("passwordUnavailable")) {
                                Intent register = new Intent(LoginScreen.this, RegisterPatient.class).putExtra("source", "loginscreen")
                                        .putExtra("deviceid", deviceId).putExtra("status", "passwordUnavailable");
                                JSONObject patient = json.getJSONObject("data");
                                // Each key of the server's data object becomes an extra of the
                                // same name.
                                for (Iterator<String> keys = patient.keys(); keys.hasNext(); ) {
                                    String key = keys.next();
                                    register.putExtra(key, patient.getString(key));
                                }
                                // This screen is not finished, so Back from RegisterPatient
                                // returns to the form.
                                progressDialog.dismiss();
                                startActivity(register);
                                return;
                            }
                            Toast.makeText(LoginScreen.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LoginScreen.this, R.string.label_something_went_wrong, Toast.LENGTH_LONG).show();
                        }
                        // Reached for statuses other than the two above and after an exception.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers both network failures and HTTP error responses.
                progressDialog.dismiss();
                Toast.makeText(LoginScreen.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "login");
                params.put("userName", userName);
                params.put("password", hash);
                params.put("domain", domainName);
                params.put("deviceId", deviceId);
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /**
     * Stores the logged-in user as Poster.fromSecondTimeLogin reads it back, then starts the
     * master-data import and the server-to-device sync.
     */
    void saveUser(JSONObject data, String userName, String hash, String deviceId) throws Exception {
        // Only the exact value "Nurse" creates a nurse record; any other user type is stored as a
        // doctor record.
        String userType = data.getString("userType");
        // Uses the device's clock and default locale.
        String loginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        MyDatabase database = new MyDatabase(this);
        // Stays open until the LoginDetails row is written, so all three inserts share it.
        database.open();
        if (userType.equals("Nurse")) {
            NurseDetails nurse = new NurseDetails();
            nurse.setNurseId(data.getString("nurseId"));
            nurse.setName(data.getString("name"));
            fillNurse(nurse, data);
            nurse.setUserName(userName);
            nurse.setPassword(hash);
            nurse.setDomain(domainName);
            nurse.setDomainId(domainId);
            nurse.setLogintime(loginTime);
            database.insertNurse(nurse);
        } else {
            DoctorDetails doctor = new DoctorDetails();
            doctor.setDoctorId(data.getString("doctorId"));
            doctor.setName(data.getString("name"));
            doctor.setHonorific(data.getString("honorific"));
            doctor.setGender(data.getString("gender"));
            doctor.setDob(data.getString("dob"));
            doctor.setMobile(data.getString("mobile"));
            doctor.setEmail(data.getString("email"));
            doctor.setCountry(data.getString("country"));
            doctor.setState(data.getString("state"));
            doctor.setDistrict(data.getString("district"));
            doctor.setBlock(data.getString("block"));
            doctor.setVillage(data.getString("village"));
            doctor.setSpecialization(data.getString("specialization"));
            doctor.setQualification(data.getString("qualification"));
            doctor.setRegistrationNumber(data.getString("registrationNumber"));
            doctor.setFee(data.getString("fee"));
            doctor.setOrganization(data.getString("organization"));
            doctor.setDesignation(data.getString("designation"));
            doctor.setSign(data.getString("sign"));
            doctor.setCreatedAt(data.getString("createdAt"));
            doctor.setPhonelength(data.getString("phonelength"));
            doctor.setProfile(data.getString("profile"));
            doctor.setDateformat(data.getString("defaultIsDomainDateFormat"));
            doctor.setUserName(userName);
            doctor.setPassword(hash);
            doctor.setDomain(domainName);
            doctor.setDomainId(domainId);
            doctor.setLogintime(loginTime);
            database.insertDoctor(doctor);
        }
        // Written for both roles, after the role-specific record.
        LoginDetails login = new LoginDetails();
        login.setUsername(userName);
        login.setPassword(hash);
        login.setUsertype(userType);
        login.setDomainId(domainId);
        database.insertLoginDetail(login);
        database.close();

        // Statics read by other screens once the login completes.
        MyApplication.thisDeviceId = deviceId;
        MyApplication.thisDeviceUsername = userName;
        MyApplication.usertype = userType;
        Config config = Config.getInstance(this);

        Intent master = new Intent(this, MasterService.class);
        // MasterService gets domainId, while ServerDataSync below gets domainName as domainSynId.
        master.putExtra("domain", domainId);
        master.putExtra("masterUrl", config.getProperty("MASTER_OPERATIONS_URL"));
        startService(master);

        Intent sync = new Intent(this, ServerDataSync.class);
        sync.putExtra("url", config.getProperty("COMMON_OPERATIONS_URL"));
        sync.putExtra("domainSynId", domainName);
        // The user name is sent twice, as userSyncName and as deviceUserNameSync.
        sync.putExtra("userSyncName", userName);
        sync.putExtra("userSyncType", userType);
        sync.putExtra("deviceIdSync", deviceId);
        sync.putExtra("deviceUserNameSync", userName);
        startService(sync);
    }

    /**
     * Throws on the first missing key. The profile value is written to both profile and
     * serverprofile.
     */
    private void fillNurse(NurseDetails nurse, JSONObject data) throws Exception {
        nurse.setHonorific(data.getString("honorific"));
        nurse.setGender(data.getString("gender"));
        nurse.setDob(data.getString("dob"));
        nurse.setCountry(data.getString("country"));
        nurse.setState(data.getString("state"));
        nurse.setDistrict(data.getString("district"));
        nurse.setBlock(data.getString("block"));
        nurse.setVillage(data.getString("village"));
        nurse.setMobile(data.getString("mobile"));
        nurse.setEmail(data.getString("email"));
        nurse.setProfile(data.getString("profile"));
        nurse.setServerprofile(data.getString("profile"));
        nurse.setDateformat(data.getString("defaultIsDomainDateFormat"));
        nurse.setPhonelength(data.getString("phonelength"));
        nurse.setCreatedBy(data.getString("honorific"));
    }
}
