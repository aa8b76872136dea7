/*
 * Resets a nurse's password in three server steps that share one endpoint: send an OTP to a mobile
 * number, verify it, then submit the new password. Each step is a form-encoded POST on a Volley
 * queue that is created on first use and stopped in onDestroy. The validate button's label chooses
 * the step, and a successful OTP send switches the label so the next press verifies instead. A
 * verified OTP hides the number and OTP views and shows the password fields. Saving checks the
 * password rules and the confirmation before posting the change.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {
    private static final String TAG = "Forget_Password";
    EditText etmobile, etOtp;
    EditText newPassword, confirmPassword;
    LinearLayout change_passtv, new_passtv, savelayout;
    Button svaebt, cancelPassbt;
    Button validate_button, resend_Bt;

    /**
     * url and domainname come from configuration in onCreate; both are used to build every request
     * address, and domainname is also sent as the domain field.
     */
    String url, domain, domainId, domainname, userType;

    // at least 1 digit, 1 lower case, 1 upper case, 1 special character, no whitespace, 8+ characters
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^" + "(?=.*[0-9])" + "(?=.*[a-z])" + "(?=.*[A-Z])"
            + "(?=.*[@#$%^&+=])" + "(?=\\S+$)" + ".{8,}" + "$");

    SharedPreferences sharedPreferences;
    /**
     * Created lazily by getRequestQueue, then stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_forgot_password);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.show();

        getIntent();

        // The "userSession" preferences supply the usertype copied into MyApplication.usertype,
        // and the configuration preferences supply the domain id and name, each null when absent.
        sharedPreferences = getSharedPreferences("userSession", Context.MODE_PRIVATE);

        url = Config.getInstance(this).getProperty("PATIENTS_OPERATION_URL");
        SharedPreferences sp = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", 0);
        domainId = sp.getString("DOMAIN_ID", null);

        SharedPreferences d = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", 0);
        domainname = d.getString("DOMAIN_NAME", null);
        MyApplication.usertype = sharedPreferences.getString("usertype", null);
        etmobile = (EditText) findViewById(R.id.et_mobile);
        etOtp = (EditText) findViewById(R.id.et_otp);
        validate_button = (Button) findViewById(R.id.validate_button);
        resend_Bt = (Button) findViewById(R.id.resend_Bt);
        change_passtv = (LinearLayout) findViewById(R.id.change_passtv);
        new_passtv = (LinearLayout) findViewById(R.id.new_passtv);
        savelayout = (LinearLayout) findViewById(R.id.savelayout);
        newPassword = (EditText) findViewById(R.id.new_pass);
        confirmPassword = (EditText) findViewById(R.id.confirm_pass);
        svaebt = (Button) findViewById(R.id.button_password);
        cancelPassbt = (Button) findViewById(R.id.cancel_pass);

        validate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's current label, compared case-insensitively with the two string
                // resources, decides whether a press sends or verifies the OTP; any other label
                // does nothing.
                String nButtonValue = validate_button.getText().toString();
                if (nButtonValue.equalsIgnoreCase(getResources().getString(R.string.validate_number))) {
                    sendotp();

                } else if (nButtonValue.equalsIgnoreCase(getResources().getString(R.string.verify_otp))) {

                    verifyOtpFunctionality();
                }


            }
        });

        svaebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the trimmed new password is checked against the pattern and sent. The
                // confirmation check below compares the untrimmed texts, so a trailing space in
                // just one field makes them differ.
                String passwordInput = newPassword.getText().toString().trim();

                // Checks run in order: empty field, password rules, then a match with the
                // confirmation; changePassword is called only when all three pass.
                if (!passwordInput.isEmpty()) {
                    // The lookaheads require a digit, a lowercase and an uppercase letter, one of
                    // @#$%^&+=, no whitespace, and 8 or more characters. Abcdef1@ matches;
                    // Abcdefg1 fails for lacking a special character, and ! does not count as one.
                    if (!PASSWORD_PATTERN.matcher(passwordInput).matches()) {
                        Toast.makeText(ForgotPassword.this, "Password must contain at least 8 characters [1 special character,1 Number,1 Capital Latter ] ", Toast.LENGTH_LONG).show();

                    } else {
                        if (newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                            Log.d(TAG, "change paswword ");
                            changePassword();
                        } else {
                            Toast.makeText(ForgotPassword.this, "New password and Confirm password must be same", Toast.LENGTH_LONG).show();

                        }

                    }
                } else {
                    Toast.makeText(ForgotPassword.this, "Password field must not be empty", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Cancel closes the screen without sending any request.
        cancelPassbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        // Resend repeats the send step with whatever number is currently in the field.
        resend_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendotp();
            }
        });

    }

    /**
     * Posts the changePasswordForPatient action with usertype fixed to Nurse, the mobile number as
     * username, the domain name and the trimmed new password.
     */
    public void changePassword() {
        String mobilenum = etmobile.getText().toString();

        Log.d(TAG, "change paswword, started");
        Log.d(TAG, "Mobile number is , " + mobilenum);
        Log.d(TAG, "url is , " + url);
        Log.d(TAG, "Domain is, " + domainname);


        // Uses url unchanged when it already contains the configured HTTP_URL value; otherwise it
        // builds HTTP_URL + domain name + url, so a url of /ops and a domain d give HTTP_URL
        // followed by d/ops.
        String getURL;
        if (url.contains(Config.getInstance(this).getProperty("HTTP_URL"))) {
            getURL = url;
        } else {
            getURL = Config.getInstance(this).getProperty("HTTP_URL") + domainname + url;
        }
        Log.d(TAG, "murl is " + getURL);
        newPassword.getText().toString().trim();


        RequestQueue requestQueue = getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, getURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "success resdi " + response);


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String nString = jsonObject.getString("msg");

                    // The reply is matched by the exact text of its msg field, and only the
                    // success message closes the screen. Any unknown message or unparsable body
                    // shows the generic failure toast.
                    if (nString.equals("Passwrod change successfully.")) {
                        Toast.makeText(ForgotPassword.this, "Password changed successfully", Toast.LENGTH_LONG).show();

                        finish();
                    } else if (nString.equals("New password cannot be same as old")) {
                        Toast.makeText(ForgotPassword.this, "New password must be different from the old password", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ForgotPassword.this, "Failed to change password", Toast.LENGTH_LONG).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ForgotPassword.this, "Failed to change password", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "errorre " + error);
                Toast.makeText(ForgotPassword.this, "Network error, please try again", Toast.LENGTH_LONG).show();

            }
        }) {

            // Volley calls getParams when it builds the request body, so the password text is read
            // at send time, while mobilenum was captured when changePassword ran.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action", "changePasswordForPatient");
                parameters.put("usertype", "Nurse");
                parameters.put("username", mobilenum);
                parameters.put("domain", domainname);
                parameters.put("newpassword", newPassword.getText().toString().trim());

                return parameters;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> parameters = new HashMap<String, String>();
                // Declares the form-encoded body type in which the getParams fields are sent.
                parameters.put("Content-Type", "application/x-www-form-urlencoded");
                Log.d(TAG, "parameter " + parameters);
                return parameters;
            }

        };
        requestQueue.add(postRequest);
    }


    /**
     * Posts sendotp with the domain and the typed mobile number. Any successful HTTP response
     * counts, because the body is not read.
     */
    void sendotp() {
        Log.d(TAG, "urril " + url);
        String mobilenum = etmobile.getText().toString();


        String getURL;
        if (url.contains(Config.getInstance(this).getProperty("HTTP_URL"))) {
            getURL = url;
        } else {
            getURL = Config.getInstance(this).getProperty("HTTP_URL") + domainname + url;
        }

        RequestQueue requestQueue = getRequestQueue();
        Log.d(TAG, "urrlliomm " + url + "\n kjfhkjsh " + getURL);
        StringRequest postRequest = new StringRequest(Request.Method.POST, getURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "success resdi " + response);
                // Once the label changes here, the next validate press goes to
                // verifyOtpFunctionality instead of sending again.
                etOtp.setVisibility(View.VISIBLE);
                updateButtonText(getResources().getString(R.string.verify_otp));
                resend_Bt.setVisibility(View.VISIBLE);
                Toast.makeText(ForgotPassword.this, "OTP sent", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "errorre " + error);
                Toast.makeText(ForgotPassword.this, "Network error, please try again", Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action", "sendotp");

                parameters.put("domain", domainname);
                parameters.put("mobileNum", mobilenum);

                Log.d(TAG, "request " + parameters);
                return parameters;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> parameters = new HashMap<>();
                parameters.put("Content-Type", "application/x-www-form-urlencoded");
                Log.d(TAG, "parameter " + parameters);
                return parameters;
            }

        };
        requestQueue.add(postRequest);

    }

    /**
     * Posts verifyotp with the domain, the mobile number and the typed OTP, then acts on the
     * message field of the JSON reply.
     */
    private void verifyOtpFunctionality() {

        String mobilenum = etmobile.getText().toString();
        Log.d(TAG, "urrlliomm " + url);

        String getURL;
        if (url.contains(Config.getInstance(this).getProperty("HTTP_URL"))) {
            getURL = url;
        } else {
            getURL = Config.getInstance(this).getProperty("HTTP_URL") + domainname + url;
        }
        RequestQueue requestQueue = getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, getURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "success resdi " + response);


                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String otpResult = jsonObject.getString("message");

                    Log.d(TAG, "Type of respondse " + otpResult);
                    // Only the exact "OTP verified success" text moves on to the password step.
                    // Each listed error text gives a toast, and any other message or an unparsable
                    // body changes nothing on screen.
                    if (otpResult.equals("OTP verified success")) {
                        validate_button.setVisibility(View.GONE);
                        etmobile.setVisibility(View.GONE);
                        etOtp.setVisibility(View.GONE);
                        resend_Bt.setVisibility(View.GONE);
                        change_passtv.setVisibility(View.VISIBLE);
                        new_passtv.setVisibility(View.VISIBLE);
                        savelayout.setVisibility(View.VISIBLE);

                    } else if (otpResult.equals("Otp empty or not numeric")) {
                        Toast.makeText(ForgotPassword.this, "Please Enter OTP", Toast.LENGTH_LONG).show();
                    } else if (otpResult.equals("OTP not match")) {
                        Toast.makeText(ForgotPassword.this, "Invalid OTP", Toast.LENGTH_LONG).show();
                    } else if (otpResult.equals("OTP expired")) {
                        Toast.makeText(ForgotPassword.this, "Otp expired", Toast.LENGTH_LONG).show();
                    } else if (otpResult.equals("Mobile no. already verified")) {
                        Toast.makeText(ForgotPassword.this, "Mobile no. already verified", Toast.LENGTH_LONG).show();
                    } else if (otpResult.equals("Mobile no. not found")) {
                        Toast.makeText(ForgotPassword.this, "Mobile no. not found", Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "errorre " + error);
                Toast.makeText(ForgotPassword.this, "Network error, please try again", Toast.LENGTH_LONG).show();


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action", "verifyotp");

                parameters.put("domain", domainname);
                parameters.put("mobileNum", mobilenum);
                parameters.put("otp", etOtp.getText().toString());

                return parameters;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> parameters = new HashMap<>();
                parameters.put("Content-Type", "application/x-www-form-urlencoded");
                Log.d(TAG, "parameter " + parameters);
                return parameters;
            }

        };
        requestQueue.add(postRequest);

    }

    private void updateButtonText(String updatedButtonText) {
        validate_button.setText(updatedButtonText);
    }

    /**
     * Builds the queue on first use with the application context rather than the activity; later
     * calls reuse the same queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Stopping the queue halts its dispatchers, and clearing the field means a later
     * getRequestQueue call would build a new queue.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}
