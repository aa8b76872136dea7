/*
 * Lets a user configure the app by entering an access code. The code is posted to a server URL
 * together with the mobile number and the domainId from the launching intent. A successful
 * response stores a payment gateway key and a hospital list. A single hospital is saved at once.
 * Several hospitals fill an autocomplete picker that replaces the code form, and the typed or
 * picked name is then matched back to its parsed entry and saved. Saving writes the entry to three
 * preference files, opens the login screen and finishes this activity.
 */
package com.brilarix.remedi_mobile.nurse.appConfiguration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.common.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.brilarix.remedi_mobile.nurse.appConfiguration.AppConfiguration.saveString;
import static com.brilarix.remedi_mobile.utils.Constants.printLogs;

public class AppConfigurationActivity extends AppCompatActivity {

    private static final String TAG = AppConfigurationActivity.class.getSimpleName();

    private EditText etMobileNumber;
    private EditText etPromoId;
    private Button btnConfigureApp;
    /**
     * Only one of these two layouts is meant to show at a time: the code form at start, and the
     * hospital picker after a multi-hospital response. The button handler chooses its action by
     * which one is visible.
     */
    private LinearLayout layoutPromoCode, layoutHospitalAutoComplete;
    private AutoCompleteTextView actvHospital;
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    private NetworkInfo networkInfo;
    private RequestQueue requestQueue;

    /**
     * These are fields rather than locals because getParams reads them when Volley builds the
     * body. mobileNumber and promoCode are refreshed from the inputs on each call; domainId is set
     * once from the launching intent and may be null.
     */
    private String mobileNumber = "", domainId = "", promoCode = "";

    /**
     * Parallel lists filled together from one response, so index i of listHospitalName is the name
     * of listAppConfigResponse entry i. The adapter shows the names, and setDomain looks entries
     * up by name, not by index.
     */
    private List<AppConfigResponse> listAppConfigResponse;
    private List<String> listHospitalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_configuration);

        etMobileNumber = findViewById(R.id.etMobileNumber);
        etPromoId = findViewById(R.id.etPromoId);
        btnConfigureApp = findViewById(R.id.btnConfigureApp);
        layoutPromoCode = findViewById(R.id.layoutPromoCode);
        layoutHospitalAutoComplete = findViewById(R.id.layoutHospitalAutoComplete);
        actvHospital = findViewById(R.id.actvHospital);

        // Created once and reused: it is shown when a request starts and dismissed on the success,
        // parse-failure and error paths.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Configuring Your App");

        listAppConfigResponse = new ArrayList<>();
        listHospitalName = new ArrayList<>();

        // Holds the configuration values written by saveDataIntoPreference, plus the payment
        // gateway key saved from a successful response.
        sharedPreferences = getSharedPreferences("APP_CONFIGURATION_PREFERENCE", Context.MODE_PRIVATE);
        networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_register);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // The custom action bar's title view is looked up at runtime by the resource name
            // "title" in this app's package.
            TextView title = findViewById(getResources().getIdentifier("title", "id",
                    getPackageName()));
            title.setText(R.string.app_configuration);
            actionBar.show();
        }

        //Receive domainId passed on by the referrer receiver
        domainId = getIntent().getStringExtra("domainId");
        printLogs(TAG, "receivedDomainIdDebug, domainId: " + domainId);

        btnConfigureApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker only shows after a response listing several hospitals, so a press
                // then confirms the typed name through setDomain instead of calling the server
                // again. As a result, the two lists are filled by a single response.
                if (layoutHospitalAutoComplete.getVisibility() == View.VISIBLE) {
                    setDomain();

                } else {
                    // networkInfo is read again on each press, so this checks current connectivity.
                    networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    // Without a connected network nothing is sent and only a toast appears.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        callAppConfigureApi();
                    } else {
                        Toast.makeText(AppConfigurationActivity.this,
                                R.string.connect_to_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Picking a suggestion saves at once; the chosen text is already in the field, so
        // setDomain finds the entry by name.
        actvHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                hideKeyboard(AppConfigurationActivity.this);
                setDomain();
            }
        });
    }

    /**
     * Hides the soft keyboard for whichever view has focus. With no focused view, a throwaway View
     * supplies the window token so the call still has a receiver.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null)
            currentFocusedView = new View(activity);
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Finds the parsed hospital whose trimmed name equals the trimmed field text, ignoring case,
     * and saves it, which also moves to the login screen. On duplicate names the first match wins,
     * and typing "city clinic " matches an entry named "City Clinic". With no match, including an
     * empty field, only a log line is written and the user stays on the picker.
     */
    private void setDomain() {
        String selectedHospitalName = actvHospital.getText().toString().trim();

        AppConfigResponse selectedDomain = null;
        for (int i = 0; i < listAppConfigResponse.size(); i++) {
            if (selectedHospitalName.equalsIgnoreCase(listAppConfigResponse.get(i).hospitalName.trim())) {
                selectedDomain = listAppConfigResponse.get(i);
                break;
            }
        }
        if (selectedDomain != null) {
            printLogs(TAG, "selectedDomain: " + selectedDomain.toString());
            saveDataIntoPreference(selectedDomain.paymentUpiId, selectedDomain.paymentMobileNumber,
                    selectedDomain.splashLogo, selectedDomain.loginLogo, selectedDomain.domainName,
                    selectedDomain.hospitalName, selectedDomain.domainId, selectedDomain.paymentGWType);
        } else {
            printLogs(TAG, "selectedDomain is NULL.......");
        }
    }

    /**
     * Reads both inputs and posts the AppConfig request only when an access code is present. The
     * mobile number is sent as typed, even when empty.
     */
    private void callAppConfigureApi() {
        mobileNumber = etMobileNumber.getText().toString();
        promoCode = etPromoId.getText().toString();

        if (promoCode.isEmpty()) {
            Toast.makeText(AppConfigurationActivity.this,
                    getResources().getString(R.string.enterAccessCode), Toast.LENGTH_SHORT).show();

        } else {
            showProgressDialog();

            String URL = Config.getInstance(this).getProperty("HTTP_URL")
                    + Config.getInstance(this).getProperty("COMMON_OPERATIONS_URL");

            // The access code sits between the two configured parts, so base B, code X and path P
            // give the URL B + X + P; the request uses this URL.
            String promoUrl = Config.getInstance(this).getProperty("HTTP_URL") + promoCode
                    + Config.getInstance(this).getProperty("COMMON_OPERATIONS_URL");

            printLogs(TAG, "appConfigureDebug, mUrl: " + promoUrl);

            StringRequest appConfigureStringRequest = new StringRequest(Request.Method.POST, promoUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            printLogs(TAG, "appConfigDebug, response: " + response.toString());

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // status is trimmed and compared ignoring case, so " Success"
                                // counts. Any other value shows the server's message field
                                // instead.
                                boolean isSuccess = jsonObject.getString("status").trim().equalsIgnoreCase("success");
                                if (isSuccess) {
                                    // This is saved before the hospital list is read, so it stays
                                    // stored even if parsing the list fails afterwards.
                                    String paymentGWKey = jsonObject.getString("paymentGWKey").trim();
                                    saveString(sharedPreferences, "PAYMENT_GATEWAY_KEY", paymentGWKey);

                                    JSONArray hospitalListJsonArray = jsonObject.getJSONArray("hospitalList");

                                    printLogs(TAG, "hospitalListLength: " + hospitalListJsonArray.length());

                                    // With exactly one hospital there is nothing to choose. Its
                                    // values are saved at once, and saveDataIntoPreference opens
                                    // the login screen and finishes this activity. Every key read
                                    // here is required; a missing one throws JSONException and
                                    // nothing for that hospital is saved.
                                    if (hospitalListJsonArray.length() == 1) {
                                        for (int i = 0; i < hospitalListJsonArray.length(); i++) {
                                            JSONObject singleHospitalObject = hospitalListJsonArray.getJSONObject(i);

                                            String paymentUpiId = singleHospitalObject.getString("payment_upi_id");
                                            String paymentMobileNumber = singleHospitalObject.getString("payment_mobile_number");
                                            String splashLogo = singleHospitalObject.getString("splashLogo");
                                            String loginLogo = singleHospitalObject.getString("loginLogo");
                                            String domainName = singleHospitalObject.getString("domainName");
                                            String hospitalName = singleHospitalObject.getString("hospitalName");
                                            String domainId = singleHospitalObject.getString("domainId");
                                            String paymentGwType = singleHospitalObject.getString("payment_gw_type");

                                            saveDataIntoPreference(paymentUpiId, paymentMobileNumber, splashLogo, loginLogo,
                                                    domainName, hospitalName, domainId, paymentGwType);
                                        }
                                    } else {
                                        // Two or more hospitals take this branch, and so does an
                                        // empty array, which leaves the picker with no
                                        // suggestions. If an entry lacks a key, the loop stops
                                        // with the earlier entries already added and the layouts
                                        // not switched.
                                        AppConfigResponse appConfigResponse;
                                        for (int i = 0; i < hospitalListJsonArray.length(); i++) {
                                            JSONObject singleHospitalObject = hospitalListJsonArray.getJSONObject(i);

                                            String paymentUpiId = singleHospitalObject.getString("payment_upi_id");
                                            String paymentMobileNumber = singleHospitalObject.getString("payment_mobile_number");
                                            String splashLogo = singleHospitalObject.getString("splashLogo");
                                            String loginLogo = singleHospitalObject.getString("loginLogo");
                                            String domainName = singleHospitalObject.getString("domainName");
                                            String hospitalName = singleHospitalObject.getString("hospitalName");
                                            String domainId = singleHospitalObject.getString("domainId");
                                            String paymentGwType = singleHospitalObject.getString("payment_gw_type");

                                            appConfigResponse = new AppConfigResponse(paymentUpiId, paymentMobileNumber,
                                                    splashLogo, loginLogo, domainName, hospitalName, domainId, paymentGwType);

                                            listHospitalName.add(hospitalName);
                                            listAppConfigResponse.add(appConfigResponse);
                                        }

                                        layoutPromoCode.setVisibility(View.GONE);
                                        layoutHospitalAutoComplete.setVisibility(View.VISIBLE);

                                        ArrayAdapter<String> hospitalListAdapter = new ArrayAdapter<String>
                                                (AppConfigurationActivity.this, android.R.layout.select_dialog_item, listHospitalName);
                                        actvHospital.setThreshold(1);//will start working from first character
                                        actvHospital.setAdapter(hospitalListAdapter);//setting the adapter data into the AutoCompleteTextView
                                    }
                                } else {
                                    // A missing message key throws into the catch, so no toast
                                    // appears in that case.
                                    String errorMessage = jsonObject.getString("message").trim();
                                    Toast.makeText(AppConfigurationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                printLogs(TAG, "exception: e: " + e.toString());
                            }

                            // This runs after the catch as well, so the dialog is dismissed
                            // whether parsing succeeded or threw.
                            hideProgressDialog();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    // Network failures, timeouts and HTTP error statuses arrive here, and the raw
                    // error text is shown.
                    Toast.makeText(AppConfigurationActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> requestParameters = new HashMap<>();
                    requestParameters.put("action", "AppConfig");
                    requestParameters.put("mobileNumber", mobileNumber);
                    // domainId comes from the launching intent and is sent empty when the activity
                    // started without the "domainId" extra.
                    requestParameters.put("domainId", domainId == null ? "" : domainId);
                    requestParameters.put("promoCode", promoCode);

                    printLogs(TAG, "requestParameters: " + requestParameters);

                    return requestParameters;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };

            // The queue is created on the first request and reused after that; onDestroy stops it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            requestQueue.add(appConfigureStringRequest);
        }

    }

    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads when the activity goes away, so requests not yet
        // dispatched stay unprocessed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }


    /**
     * Writes all eight values to the configuration preferences through saveString. It then copies
     * the domain name and id into two more preference files under different key spellings,
     * "domainname"/"domainid" and "domainName"/"domainId", and leaves for the login screen.
     * apply() writes those two files in the background without blocking the UI.
     */
    private void saveDataIntoPreference(String paymentUpiId, String paymentMobileNumber, String splashLogo,
                                        String loginLogo, String domainName, String hospitalName,
                                        String domainId, String paymentGWType) {
        saveString(sharedPreferences, "PAYMENT_UPI_ID", paymentUpiId);
        saveString(sharedPreferences, "PAYMENT_MOBILE_NUMBER", paymentMobileNumber);
        saveString(sharedPreferences, "SPLASH_LOGO", splashLogo);
        saveString(sharedPreferences, "LOGIN_LOGO", loginLogo);
        saveString(sharedPreferences, "DOMAIN_NAME", domainName);
        saveString(sharedPreferences, "HOSPITAL_NAME", hospitalName);
        saveString(sharedPreferences, "DOMAIN_ID", domainId);
        saveString(sharedPreferences, "PAYMENT_GATEWAY_TYPE", paymentGWType);

        printLogs(TAG, "paymentGWTypeDebug, (AppConfigurationActivity) paymentGWType: " + paymentGWType);

        SharedPreferences settings = getSharedPreferences("userSession", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("domainname", domainName);
        editor.putString("domainid", domainId);
        editor.apply();

        SharedPreferences mPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = mPrefs.edit();
        mEdit1.putString("domainName", domainName);
        mEdit1.putString("domainId", domainId);
        mEdit1.apply();

        moveToLoginScreen();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a LoginScreen already in the task and clears anything above
     * it, instead of stacking a new one. finish removes this screen so Back does not return to it.
     */
    private void moveToLoginScreen() {
        Intent loginIntent = new Intent(AppConfigurationActivity.this, LoginScreen.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(loginIntent);
        finish();
    }
}
