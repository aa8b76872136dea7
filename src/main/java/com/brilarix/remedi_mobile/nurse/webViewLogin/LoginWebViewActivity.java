/*
 * Shows a login page in a WebView from the "loginurl" extra, then asks a server for the login
 * result and routes the user from its answer. Each finished page goes to MyJavaScriptInterface. On
 * the second finished page, that interface calls invokeWebUrlService after a short delay. A
 * "success" reply opens LoginScreen with the umid. A "retry" reply polls again every 4 seconds, up
 * to five calls in total, and any other reply or error goes to Poster. The retry count is kept in
 * responseCount, and one request queue is reused across calls and stopped in onDestroy.
 */
package com.brilarix.remedi_mobile.nurse.webViewLogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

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
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.brilarix.remedi_mobile.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWebViewActivity extends AppCompatActivity {

    public static final String TAG = LoginWebViewActivity.class.getSimpleName();
    private WebView mWebView;
    private String webviewUrl;
    private String deviceId;
    /**
     * Incremented at the start of every invokeWebUrlService call and never reset, so it counts
     * total calls, not failures.
     */
    private int responseCount = 0;
    private MyJavaScriptInterface mJavaScriptInterface;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_web_view);

        mWebView = (WebView) findViewById(R.id.mWebView);
        // getStringExtra returns null when the caller omits the extra; webviewUrl is both loaded
        // here and later sent to the server as oauthUrl.
        webviewUrl = getIntent().getStringExtra("loginurl");
        deviceId = getIntent().getStringExtra("deviceId");

        Constants.printLogs(TAG, "invokeWebUrlService, webviewUrl: " + webviewUrl);

        // JavaScript must be on for the login page's scripts to run, and these settings are
        // applied before loadUrl so the first page uses them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // mWebViewClient is a field initializer, so it already exists here; it must be set before
        // loadUrl or the first page finish would be missed.
        mWebView.setWebViewClient(mWebViewClient);

        // Created before loadUrl because onPageFinished dereferences it, and a load finishing with
        // it unset would throw.
        mJavaScriptInterface = new MyJavaScriptInterface(LoginWebViewActivity.this);

        // calling webview url
        mWebView.loadUrl(webviewUrl);
    }

    // reports every finished page's url to the javascript interface
    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {

            Constants.printLogs(TAG, "invokeWebUrlService, onPageFinished" + url);
            // Forwards every finished page URL to the interface, which counts them and only acts
            // on the second.
            mJavaScriptInterface.onUrlChange(url);
        }
    };

    /**
     * Posts action, deviceId and the originally loaded URL as form fields, and handles the JSON
     * reply on Volley's response callback; the URL the WebView ended on is not sent.
     */
    public void invokeWebUrlService () {

        responseCount ++;

        String url = "https://api.example/RemediPRMS/RemediNovaAPI.do";
        Constants.printLogs(TAG, "invokeWebUrlService, url: " +url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "shasahskh "+response);
                        Constants.printLogs(TAG, "invokeWebUrlService, response: " + response);
                        try {
                            JSONObject jObject = new JSONObject(response);
                            String status = jObject.getString("status").trim();

                            // Status is trimmed and compared ignoring case; a reply with no
                            // "status" key throws JSONException and ends in the catch below.
                            if (status.equalsIgnoreCase("success")) {

                                String umid = jObject.getString("umid_no").trim();
                                Constants.printLogs(TAG, "invokeWebUrlService, umid: " + umid);

                                Intent intent = new Intent(LoginWebViewActivity.this, LoginScreen.class);
                                intent.putExtra("umid", umid);
                                // CLEAR_TOP with SINGLE_TOP reuses a LoginScreen already in the
                                // task and closes everything above it instead of stacking a second
                                // one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();

                            } else if (status.equalsIgnoreCase("retry")) {

                                // retry to check API response, in case we get retry message

                                Constants.printLogs(TAG, "invokeWebUrlService, responseCount:" + responseCount);
                                // responseCount is already incremented here: calls one to four see
                                // 1 to 4 and schedule another try, and the fifth call sees 5 and
                                // goes to splash, so at most four 4-second waits.
                                if (responseCount < 5) {    // after 5 attempts, throw the user back to splash screen
                                    Constants.printLogs(TAG, "invokeWebUrlService, else if.... retrying API call..");

                                    // The Handler binds to the current thread's looper; Volley
                                    // delivers responses on the main thread, so the retry is
                                    // scheduled there.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            invokeWebUrlService();
                                        }
                                    }, 4000);

                                } else {
                                    Constants.printLogs(TAG, "invokeWebUrlService, else.... finishing activity, responseCount: " + responseCount);
                                    Toast.makeText(LoginWebViewActivity.this, getResources().getString(R.string.label_something_went_wrong), Toast.LENGTH_SHORT).show();
                                    moveToSplash();
                                }

                            } else {

                                // A failure reply without a "msg" key throws JSONException and
                                // shows the generic message from the catch instead.
                                String msg = jObject.getString("msg").trim();   // failed message
                                Toast.makeText(LoginWebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
                                moveToSplash();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginWebViewActivity.this, getResources().getString(R.string.label_something_went_wrong), Toast.LENGTH_SHORT).show();
                            moveToSplash();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are not retried; only an explicit "retry" status
                        // polls again.
                        error.printStackTrace();
                        Constants.printLogs(TAG, "invokeWebUrlService, error: " + error.toString());
                        Toast.makeText(LoginWebViewActivity.this, getResources().getString(R.string.label_something_went_wrong), Toast.LENGTH_SHORT).show();
                        moveToSplash();
                    }
                }
        ) {
            // Volley sends these as a form-encoded body, matching the Content-Type set in
            // getHeaders.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "railOauthResp");
                params.put("deviceId", deviceId);
                params.put("oauthUrl", webviewUrl);

                Constants.printLogs(TAG, "invokeWebUrlService, params: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Created on first use and then reused, so retries share one queue that onDestroy can
        // stop.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(LoginWebViewActivity.this);
        }
        mRequestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            // Stopping the queue halts its dispatchers, so queued requests are not sent after the
            // activity is gone.
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * finish removes this activity so Back from Poster does not return to the login page.
     */
    private void moveToSplash() {
        Intent intent = new Intent(LoginWebViewActivity.this, Poster.class);
        startActivity(intent);
        finish();
    }
}
