/*
 * Shows an ECG recording in a WebView and handles review comments on it. When the "datasent" extra
 * is true, onCreate reads the ECG samples, patient details and server fields from the intent, then
 * loads a bundled HTML page. Once that page finishes loading, the data is handed to the page's
 * callFromActivity script function. disp() posts a "displayecgreviewbydoctor" request through
 * MyTask, and onTaskComplete fills the comment list and passes the joined comments to the page's
 * setComments function. The comment dialog is reachable only for the "doctorscreen" source; it
 * posts a new comment and, on a success status, calls disp() again to refresh.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the MyTask completion listener; the third argument given to execute, "displayCom" or
 * "writeCom", is the type value onTaskComplete branches on.
 */
public class Ecg_webview extends AppCompatActivity implements MyTask.MyTaskCompleteListener {
    private static final String TAG = Ecg_webview.class.getSimpleName();


    private WebView webView;

    //textView to display comments
    TextView displayComments;


    //button to show the comment box
    Button sendComments;


    //list to show comments
    ListView commentList;


    /**
     * Server endpoint and request fields; all of them are set only from intent extras when
     * datasent is true, and otherwise stay null.
     */
    String domain, cid, ecgFile, url, username;
    String source;
    private String samplingRate;
    /**
     * All ecg related variables
     */
    private short pulseRate1;


    //params
    String dataEcg, pid, npname, ppage, ppgender, pdate;

    /**
     * True when the launching intent carried ECG data; it gates both reading the extras and
     * installing the WebViewClient that pushes the data into the page.
     */
    boolean datasent;
    LinearLayout show_commands;
    StringBuilder sb;


    private String deviceInfoModelNumberString;
    private String deviceInfoSerialNumberString;
    private String deviceInfoHardwareRevisionString;
    private String deviceInfoFirmwareRevisionString;
    private String deviceInfoSoftwareRevisionString;
    private String deviceInfoManufacturerNameString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_webview);

        displayComments = (TextView) findViewById(R.id.dis_comments);
        sendComments = (Button) findViewById(R.id.comment);
        commentList = (ListView) findViewById(R.id.list);
        show_commands = (LinearLayout) findViewById(R.id.show_commands);
        sendComments.setOnClickListener(send);

        sb = new StringBuilder();

        //getting intent values
        datasent = getIntent().getBooleanExtra("datasent", false);
        Log.d("webview datasent ", "value is " + datasent);
        // Every ECG-related extra is read only in this branch, and the sampling rate is fixed at
        // "500" here rather than taken from the intent.
        if (datasent == true) {
            samplingRate = "500";
            dataEcg = getIntent().getStringExtra("ecgData");
            Log.d("data recevied", "" + dataEcg);
            pid = getIntent().getStringExtra("pid");
            npname = getIntent().getStringExtra("pname");
            ppage = getIntent().getStringExtra("page");
            ppgender = getIntent().getStringExtra("pgender");
            pdate = getIntent().getStringExtra("date");
            url = getIntent().getStringExtra("url");
            ecgFile = getIntent().getStringExtra("fileName");
            domain = getIntent().getStringExtra("domain");
            cid = getIntent().getStringExtra("ConsId");
            username = getIntent().getStringExtra("username");
            source = getIntent().getStringExtra("source");
            Log.d("ECGVIEW", url + " " + ecgFile + " " + domain + " " + cid + " " + username);
        }
        // The comment button is made visible only for this source, compared case-insensitively; a
        // null source simply fails the check.
        if ("doctorscreen".equalsIgnoreCase(source)) {
            sendComments.setVisibility(View.VISIBLE);

        }
        // Comments are requested only when the connectivity check reports a connection; offline,
        // the command area is hidden and no request is made.
        if (ConnectivityReciever.isConnected()) {
            disp();
        } else {
            show_commands.setVisibility(View.GONE);
        }


        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on because the data and the comments reach the page only through
        // javascript: URLs that call its functions.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.loadUrl("file:///android_asset/ECG_pulserate1.html");
        // Returning true marks each page console message as handled, so it is not passed on to the
        // default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return true;
            }
        });

        if (datasent == true) {
            // The client is installed only when data was sent, so without data the page still
            // loads but nothing is injected into it.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String url) {

                    // Runs after every page load and calls callFromActivity with six string
                    // arguments in this order: ECG data, patient id, name, age, gender, date. Each
                    // value is wrapped in double quotes, so a pid of P1 arrives as "P1", and a
                    // null extra is concatenated as the text null.
                    webView.loadUrl("javascript:callFromActivity(" + "\"" + dataEcg + "\"" + "," + "\"" + pid + "\"" + "," + "\"" + npname + "\"" + "," + "\"" + ppage + "\"" + "," + "\"" + ppgender + "\"" + "," + "\"" + pdate + "\"" + ")");
                    Log.d("LoadWebView", "" + sb);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Load errors are only logged, and the default handling still runs afterwards.
                    Log.d(TAG, error.toString());

                    super.onReceivedError(view, request, error);
                }
            });

        }
        //getting device info values from intent
        Intent intent = getIntent();
        // Each device detail falls back to an empty string when its extra is absent, so these
        // fields hold "" instead of null.
        deviceInfoModelNumberString = intent.getStringExtra("model_number") == null ? "" : intent.getStringExtra("model_number");
        deviceInfoSerialNumberString = intent.getStringExtra("serial_number") == null ? "" : intent.getStringExtra("serial_number");
        deviceInfoFirmwareRevisionString = intent.getStringExtra("firmware") == null ? "" : intent.getStringExtra("firmware");
        deviceInfoHardwareRevisionString = intent.getStringExtra("hardware") == null ? "" : intent.getStringExtra("hardware");
        deviceInfoSoftwareRevisionString = intent.getStringExtra("software") == null ? "" : intent.getStringExtra("software");
        deviceInfoManufacturerNameString = intent.getStringExtra("manufacturer_name") == null ? "" : intent.getStringExtra("manufacturer_name");

    }

    Timer timer;

    /**
     * Cancels the timer and then purges cancelled tasks from its queue; it does nothing when timer
     * is null.
     */
    public void stopSearch() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Keeps the text after the last slash of the URL's path and query, then cuts it at the first ?
     * and at the first #. For a file part of /records/ecg1.txt?v=2 the result is ecg1.txt. The
     * slash search runs before the query is cut, so a slash inside the query moves the start:
     * /a/b.txt?p=c/d yields d.
     */
    public static String getFileNameFromUrl(URL url) {
        String urlString = url.getFile();
        return urlString.substring(urlString.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
    }

    /**
     * Builds the form body for the comment fetch, with each value URL-encoded as UTF-8, then runs
     * MyTask against the intent's url with type "displayCom". If encoding throws, parameter stays
     * null and the task is still started with it.
     */
    public void disp() {

        //Creating variables for getData
        final String getnurseAction = "displayecgreviewbydoctor";

        String getDomain = domain;
        String getUsername = username;
        String getFileName = ecgFile;

        String getConsId = cid;

        String parameter = null;

        try {
            {

                parameter = "action=" + URLEncoder.encode(getnurseAction, "UTF-8")
                        + "&domain=" + URLEncoder.encode(getDomain, "UTF-8")
                        + "&username=" + URLEncoder.encode(getUsername, "UTF-8")
                        + "&fileName=" + URLEncoder.encode(getFileName, "UTF-8")
                        + "&ConsId=" + URLEncoder.encode(getConsId, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("displayParameter", "  " + parameter);
        MyTask task = new MyTask(this);
        task.execute(url, parameter, "displayCom");
    }


    //send comments button and handling the functionality

    View.OnClickListener send = new View.OnClickListener() {

        // Opens a dialog with a text box, and keeps reopening it after an empty comment is sent.
        @Override
        public void onClick(View v) {
            // A single-element array lets the anonymous button and dismiss listeners share and
            // change one boolean flag.
            final boolean[] showAgain = {false};
            final AlertDialog.Builder builder = new AlertDialog.Builder(Ecg_webview.this);
            builder.setMessage(" ");
            final EditText commentInput = new EditText(Ecg_webview.this);
            commentInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            commentInput.setHint("  Please write the comments");
            builder.setView(commentInput);
            builder.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A non-empty comment (spaces count toward the length) clears the flag and
                    // posts "insertecgreviewbydoctor" as a "writeCom" task. The body carries the
                    // same fields disp() sends, plus the comment.
                    if (commentInput.getText().toString().length() > 0) {
                        showAgain[0] = false;
                        final String getnurseAction = "insertecgreviewbydoctor";

                        String getDomain = domain;
                        String getUsername = username;
                        String getFileName = ecgFile;
                        String getcomment = commentInput.getText().toString();
                        String getConsId = cid;

                        String parameter = null;

                        try {


                            parameter = "action=" + URLEncoder.encode(getnurseAction, "UTF-8")
                                    + "&domain=" + URLEncoder.encode(getDomain, "UTF-8")
                                    + "&username=" + URLEncoder.encode(getUsername, "UTF-8")
                                    + "&fileName=" + URLEncoder.encode(getFileName, "UTF-8")
                                    + "&ConsId=" + URLEncoder.encode(getConsId, "UTF-8")
                                    + "&comment=" + URLEncoder.encode(getcomment, "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.d("displayParameter", "  " + parameter);
                        MyTask task = new MyTask(Ecg_webview.this);
                        task.execute(url, parameter, "writeCom");


                    } else {
                        // An empty comment sets the flag, so the dismissal that follows the button
                        // press reopens the dialog.
                        showAgain[0] = true;
                        Toast.makeText(Ecg_webview.this, "Please write the comment", Toast.LENGTH_SHORT).show();

                    }
                }

            });
            // re-open the dialog when it was dismissed with an empty comment
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    // The flag stays set until a non-empty comment is sent, so every dismissal
                    // after an empty attempt reopens the dialog.
                    if (showAgain[0]) {
                        // The same EditText is reused in the new dialog, and a view can have only
                        // one parent, so it is detached from the old dialog's layout first.
                        if (commentInput.getParent() != null) {
                            ((ViewGroup) commentInput.getParent()).removeView(commentInput);
                        }
                        // builder.show() creates a new dialog with the same view, button and this
                        // dismiss listener, so the cycle can repeat.
                        builder.show();
                    }
                }
            });
            builder.create().show();


        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menunew, menu);
        // The prtbt item is hidden; only the prt item is acted on when an item is selected.
        menu.findItem(R.id.prtbt).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The print job covers whatever the WebView currently renders, including the drawn trace
        // and any comments set into the page.
        if (item.getItemId() == R.id.prt) {
            createWebPrintJob(webView);

        }
        // Returns true for every item, so each selection is treated as handled here.
        return true;
    }

    /**
     * Stores one string under key in the default preferences; commit writes synchronously, and its
     * success result is ignored.
     */
    private void savePreferences(String key, String values) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, values);
        edit.commit();
    }

    public void createWebPrintJob(WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        // Create a print job with name and adapter instance
        String jobName = getString(com.razorpay.R.string.app_name) + "ecgdata";
        // Asks for landscape orientation with no fixed paper size; the job name is the app name
        // string with "ecgdata" appended.
        PrintAttributes attrs = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE).build();
        printManager.print(jobName, printAdapter, attrs);
    }


    /**
     * Clears history and cache, including disk files, before destroying the WebView, then nulls
     * the field so a second call does nothing.
     */
    private void clearWebView() {
        if (this.webView != null) {
            this.webView.clearHistory();
            this.webView.clearCache(true);
            this.webView.destroy();
            this.webView = null;
            Logger.d(TAG, "webview cache cleared");
        }
    }

    /**
     * Branches on the task type; a parse error or missing JSON key is caught and only printed,
     * which leaves the list unchanged.
     */
    @Override
    public void onTaskComplete(String result, String type) {
        Log.d("ResultVitals", result + " " + type);


        // A "success" status fills both the list and the page, and "failure" puts a single "No
        // data found" row in the list only. Any other status changes nothing.
        if (type.equalsIgnoreCase("displayCom")) {
            try {
                JSONObject jobj = new JSONObject(result);
                String status = jobj.getString("status");
                if (status.equalsIgnoreCase("success")) {
                    ArrayList<String> dis = new ArrayList<>();
                    StringBuilder commentlist = new StringBuilder();
                    JSONArray jarry = jobj.getJSONArray("data");
                    // Each entry must have commentdate, name, comment and username keys; if one is
                    // missing, getString throws and the whole update is skipped.
                    for (int i = 0; i < jarry.length(); i++) {
                        JSONObject jobjData = jarry.getJSONObject(i);

                        String getDate = jobjData.getString("commentdate");
                        String getName = jobjData.getString("name");
                        String getComment = jobjData.getString("comment");
                        String getUserName = jobjData.getString("username");
                        dis.add(getName + " : " + getDate + " - " + getComment);
                        // The page text joins the same rows with <br>, with none before the first,
                        // so rows A and B become A<br>B.
                        if (commentlist.length() == 0) {

                            commentlist.append(getName + " : " + getDate + " - " + getComment);
                        } else {
                            commentlist.append("<br>" + getName + " : " + getDate + " - " + getComment);

                        }

                    }
                    ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, dis);
                    commentList.setAdapter(adapter);

                    // JSONObject.quote escapes quotes and backslashes and wraps the text in double
                    // quotes, so it reaches the page as one JavaScript string literal.
                    webView.loadUrl("javascript:setComments(" + JSONObject.quote(commentlist.toString()) + ")");
                } else if (status.equalsIgnoreCase("failure")) {
                    ArrayList<String> dis = new ArrayList<>();
                    dis.add("No data found");
                    ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, dis);
                    commentList.setAdapter(adapter);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type.equalsIgnoreCase("writeCom")) {

            try {
                JSONObject jobj = new JSONObject(result);
                String status = jobj.getString("status");
                // After a comment is stored, the list is fetched again through disp(); other
                // statuses are ignored.
                if (status.equalsIgnoreCase("success")) {
                    disp();

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }
}
