/*
 * Lets the user list and add diagnostic investigation records for one consultation, storing them
 * either in the local MyDatabase or, for remote consultations while connected, on a server through
 * MyTask. onCreate reads the consultation and patient ids from the intent extras and the user name
 * and domain from one of two preference files, then fills the ListView from the database for
 * non-remote consultations. The add-record button builds a dialog in which the lab spinner fills
 * the multi-select test spinner, and the save listener then either inserts rows locally or posts
 * each test through sendData. For remote consultations onResume starts a Timer that calls getData
 * every 5 seconds and onStop cancels it, while onTaskComplete turns server replies into list rows,
 * triggers a refetch, or logs the user out.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.MultiSelectSpinner;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyTaskCompleteListener so that every MyTask started by sendData or getData reports
 * back through onTaskComplete with the action tag it was given.
 */
public class DiagnosticIntervention extends AppCompatActivity implements MyTask.MyTaskCompleteListener {

    public static final String TAG = DiagnosticIntervention.class.getSimpleName();
    Button addRecord, d_save, d_cancel;
    ListView intr_lv;
    Context context = this;
    Diag_InterventionAdapter interAdapter;
    MyDatabase database;
    String source, source1;
    /**
     * Static, so the values set in onCreate are shared by all instances. sendData and getData put
     * them into every server request.
     */
    static String u_name, domain;
    Dialog dialog;
    DiagnosticIntDetail detail;

    ArrayList<DiagnosticIntDetail> listData;
    /**
     * Static ids taken from the intent in onCreate. They are used both as local database keys and
     * as server request parameters.
     */
    static String patientId, consultationId, pid, consultType;
    /**
     * lab_id is set whenever a lab is chosen in the dialog spinner. It is stored with each local
     * record and sent as labId, so it always reflects the last lab selected.
     */
    static String lab_id, urlRemote;
    ArrayList<DiagnosticIntDetail> checkListData;
    ArrayList<String> labList;
    ArrayAdapter<String> labAdapter;
    EditText d_textEdit;
    Spinner d_labSpin;
    MultiSelectSpinner d_multiSpin;
    CheckBox d_freeText, d_YN;
    /**
     * Holds the test currently being saved. sendData reads this field rather than taking a
     * parameter, so it must be assigned before each sendData call.
     */
    static String test;
    List<String> selectedTestList = new ArrayList<>();
    Timer timer;
    /**
     * check is true while the dialog is in free-text mode. The save listener uses it to choose
     * between reading the text box and reading the multi-select spinner.
     */
    Boolean check = false, spinnerTextSelect = false;

    /**
     * Dismisses whichever dialog the dialog field currently holds, which is the one most recently
     * built by the add-record button.
     */
    View.OnClickListener canc = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();

        }
    };

    /**
     * Runs when a lab is picked. It maps the lab name to its id and reloads the test choices for
     * that lab, so the multi-select spinner only offers tests of the selected lab. A Spinner
     * normally reports its initial selection once its adapter is set, so this also fills the tests
     * when the dialog first opens.
     */
    AdapterView.OnItemSelectedListener spinner1 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            FirebaseCrash.log(TAG + ":spinner1 item selected");
            String test1 = d_labSpin.getSelectedItem().toString();
            Log.d("labSpin", test1);
            database.open();
            lab_id = database.getIdBassedName(test1);
            Log.d("labSpinId", lab_id);
            ArrayList<String> intTestList = new ArrayList<>();
            intTestList = database.getIntTestDetails(lab_id);
            Log.d("testlist", intTestList.toString());
            d_multiSpin.setItems(intTestList);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Switches the dialog between free-text entry and the multi-select spinner, and keeps check in
     * step with the checkbox.
     */
    View.OnClickListener chkbx = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseCrash.log(TAG + ":check box clicked");
            if (d_freeText.isChecked()) {
                d_multiSpin.setVisibility(View.GONE);
                d_textEdit.setVisibility(View.VISIBLE);
                check = true;
            } else {
                d_textEdit.setVisibility(View.GONE);
                d_multiSpin.setVisibility(View.VISIBLE);
                // Clears the hidden text so that a later return to free-text mode starts empty.
                d_textEdit.setText(null);
                check = false;
            }
        }
    };
    /**
     * Sets the Y/N checkbox label to match its state. The label text, not the checked state, is
     * what save stores as YN and what sendData turns into isMandatory.
     */
    View.OnClickListener res = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseCrash.log(TAG + ":res cicked");
            if (d_YN.isChecked()) {
                d_YN.setText(R.string.Posotivebtn_yes);

            } else {
                d_YN.setText(R.string.Negetivebtn_no);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG + ":came in oncreate");
        setContentView(R.layout.activity_diagnosis_intervention);
        intr_lv = (ListView) findViewById(R.id.listView_intr);
        addRecord = (Button) findViewById(R.id.button_add_new_record);
        listData = new ArrayList<DiagnosticIntDetail>();
        checkListData = new ArrayList<DiagnosticIntDetail>();
        database = new MyDatabase(this);
        timer = new Timer();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_home);
        TextView txtvw = (TextView) findViewById(getResources().getIdentifier("title", "id", getPackageName()));
        txtvw.setText(R.string.title_investigation);
        actionBar.show();

        Bundle bndl = getIntent().getExtras();
        // The intent must carry extras; getExtras() returns null otherwise and these calls would
        // throw.
        consultationId = bndl.getString("consulId");
        patientId = bndl.getString("patId");
        source1 = bndl.getString("source1");
        source = getIntent().getExtras().getString("source");
        consultType = getIntent().getStringExtra("consultType");
        urlRemote = Config.getInstance(DiagnosticIntervention.this).getProperty("REMOTE_CONSULTATION_URL");

        // source must be non-null. "nursescreen" and "appointment" read the nurse session file,
        // where the domain key is "domainid", while any other source reads MyPrefs with the key
        // "domain".
        if (source.equals("nursescreen") || source.equals("appointment")) {
            SharedPreferences sharedPreferences = getSharedPreferences("userSession", Context.MODE_PRIVATE);
            u_name = sharedPreferences.getString("userName", null);
            domain = sharedPreferences.getString("domainid", null);
        } else {
            Log.d("patientIdPatientHistory", pid + "");
            SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            u_name = sharedPreferences.getString("userName", null);
            domain = sharedPreferences.getString("domain", null);

        }
        FirebaseCrash.log(TAG + ":uname=" + u_name);
        FirebaseCrash.log(TAG + ":domain=" + domain);
        if (consultType != null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {
            // remote data is loaded by the polling timer started in onResume
        } else {
            // A remote consultation while offline gets no adapter here, so interAdapter stays null
            // and the list stays empty.
            if (consultType == null || !consultType.equals("remote")) {
                database.open();
                listData = database.getIntervention(consultationId);
                interAdapter = new Diag_InterventionAdapter(context, listData);
                intr_lv.setAdapter(interAdapter);
            }
        }
        // Each click builds a fresh dialog and rebinds every dialog view field, so the listeners
        // always act on the dialog that is currently open.
        addRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":addRecord clickd");

                dialog = new Dialog(DiagnosticIntervention.this);
                dialog.requestWindowFeature(1);
                dialog.setContentView(R.layout.dialog_intervention_add_new_record);
                ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                d_labSpin = (Spinner) dialog.findViewById(R.id.int_labSpin);
                d_multiSpin = (MultiSelectSpinner) dialog.findViewById(R.id.int_multipleSpinner);
                d_freeText = (CheckBox) dialog.findViewById(R.id.int_freeTestcheckBox);
                d_YN = (CheckBox) dialog.findViewById(R.id.int_ynCheckBox);
                d_textEdit = (EditText) dialog.findViewById(R.id.int_edit_text);
                d_cancel = (Button) dialog.findViewById(R.id.int_cancel);
                d_save = (Button) dialog.findViewById(R.id.int_save);
                dialog.show();
                d_save.setOnClickListener(save);
                labList = new ArrayList<>();
                database.open();
                // Lab names come from the local database even for remote consultations. spinner1
                // then resolves the chosen name back to an id.
                labList = database.getIntLabDetails();
                labAdapter = new ArrayAdapter<>(DiagnosticIntervention.this, R.layout.spinner_view_item, labList);
                labAdapter.setDropDownViewResource(R.layout.spinner_row);
                d_labSpin.setAdapter(labAdapter);
                d_labSpin.setOnItemSelectedListener(spinner1);
                d_freeText.setOnClickListener(chkbx);
                // Resets free-text mode for the newly built dialog, whose controls start from the
                // layout defaults.
                check = false;
                d_YN.setOnClickListener(res);
                d_cancel.setOnClickListener(canc);

            }
        });
    }

    /**
     * Validates the dialog input and saves it. The free-text path handles a single test, and the
     * multi-select path handles each selected test in turn. Remote connected consultations go
     * through sendData; otherwise records are written to the local database.
     */
    View.OnClickListener save = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FirebaseCrash.log(TAG + ":save clickd");
            // The lab name is stored alongside lab_id in local records.
            String laborat = d_labSpin.getSelectedItem().toString();
            String YN = d_YN.getText().toString();
            selectedTestList = d_multiSpin.getSelectedStrings();
            if (check == true) {
                test = d_textEdit.getText().toString();
                // Empty free text counts as no selection. check follows the checkbox, since the text
                // box stays visible.
                if (test.length() == 0) {
                    Toast.makeText(DiagnosticIntervention.this, R.string.toast_selectFields, Toast.LENGTH_LONG).show();
                    check = d_freeText.isChecked();
                } else {
                    // The remote branch leaves the dialog open; onTaskComplete dismisses it when
                    // the save response arrives.
                    if (consultType != null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {
                        sendData();
                    } else {
                        // A local insert happens only when consultType is null. Any other value
                        // that reaches this branch saves nothing.
                        if (consultType == null) {
                            database.open();
                            // Duplicate check by test, patient and consultation. On a duplicate
                            // the dialog stays open so the user can change the entry.
                            Boolean recordExists = database.searchForTest(test, patientId, consultationId);
                            if (recordExists == false) {
                                dialog.dismiss();
                                detail = new DiagnosticIntDetail(lab_id, laborat, test, YN, patientId, consultationId);
                                database.open();
                                database.insertInterVention(detail, 0);
                                listData = database.getIntervention(consultationId);
                                interAdapter = new Diag_InterventionAdapter(context, listData);
                                intr_lv.setAdapter(interAdapter);
                                // The list is re-read from the database so the new row appears
                                // with whatever the database stores for it.
                                interAdapter.notifyDataSetChanged();
                                check = false;
                            } else {
                                Toast.makeText(DiagnosticIntervention.this, R.string.Toast_Record_exists, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

            } else {
                // Multi-select mode with nothing chosen shows the same prompt as an empty
                // free-text entry.
                if (selectedTestList.size() == 0) {
                    Toast.makeText(DiagnosticIntervention.this, R.string.toast_selectFields, Toast.LENGTH_LONG).show();
                } else {
                    // One request or insert per selected test. For example, selecting A and B in
                    // remote mode sends two requests, each built with the same lab and Y/N label;
                    // test is reassigned first because sendData reads it.
                    for (int i = 0; i < selectedTestList.size(); i++) {
                        test = selectedTestList.get(i);
                        if (consultType != null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {
                            sendData();
                        } else {
                            String str = selectedTestList.get(i);
                            database.open();
                            // This local Boolean shadows the check field, so the free-text flag is
                            // not changed by this loop.
                            Boolean check = database.searchForTest(str, patientId, consultationId);
                            if (check == false) {
                                // The dialog closes on the first successful insert. Duplicates
                                // still show a toast while the remaining tests continue to be
                                // inserted.
                                dialog.dismiss();
                                detail = new DiagnosticIntDetail(lab_id, laborat, str, YN, patientId, consultationId);
                                database.insertInterVention(detail, 0);

                            } else {
                                Toast.makeText(DiagnosticIntervention.this, R.string.Toast_Record_exists, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    // The list is refreshed once after the loop rather than after each insert, and
                    // only for local (null-type) consultations.
                    if (consultType == null) {
                        listData = database.getIntervention(consultationId);
                        interAdapter = new Diag_InterventionAdapter(context, listData);
                        intr_lv.setAdapter(interAdapter);
                        interAdapter.notifyDataSetChanged();

                    }
                }
            }

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the action bar up arrow enabled in onCreate, simply closes the
        // screen.
        finish();
        return true;
    }

    /**
     * Polls the server every 5000 ms, starting with no delay. TimerTask runs on the timer's
     * background thread, so getData is posted through a Handler created on the calling thread;
     * when called from onResume that is the main thread, where the MyTask is then started.
     */
    public void checkIntrData() {
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {
                Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            getData();

                        } catch (Exception e) {
                        }
                    }
                };
                handler.post(runnable);
            }
        };
        timer.schedule(doAsynchronousTask, 0, 5000);
    }

    /**
     * A cancelled Timer cannot schedule again, which is why onResume replaces it before polling
     * restarts. purge drops the cancelled tasks from its queue.
     */
    public void stopSearch() {
        timer.cancel();
        timer.purge();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("onstop ===", " called");
        // Stops polling whenever the activity is no longer visible; onResume restarts it.
        stopSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only for remote consultations that are connected at resume time. Otherwise
        // the existing timer is left as it is.
        if (ConnectivityReciever.isConnected()) {
            if (consultType != null && consultType.equals("remote")) {
                // A fresh Timer is needed because the previous one is cancelled.
                timer.cancel();
                timer = new Timer();
                checkIntrData();
            }
        }
    }

    /**
     * Builds a form-encoded save request for the single test in the test field and sends it
     * asynchronously. The reply arrives in onTaskComplete under "patientInvestigationSave".
     */
    public void sendData() {
        String actionSave = null;
        String tableName = "prms_investigation";
        int mandatory = 0;

        actionSave = "savetoserver";
        // isMandatory is 1 unless the Y/N label text equals "No" ignoring case; for example, a
        // label of "NO" gives 0 and any other text gives 1.
        if (!d_YN.getText().toString().equalsIgnoreCase("No")) {
            mandatory = 1;
        } else {
            mandatory = 0;
        }
        String requestParameter = null;
        // URLEncoder.encode throws NullPointerException on null, so u_name, consultationId,
        // patientId, domain, lab_id and test must all be set. A null user name or domain read from
        // preferences would fail here.
        try {
            requestParameter = "action=" + URLEncoder.encode(actionSave, "UTF-8") +
                    "&username=" + URLEncoder.encode(u_name, "UTF-8")
                    + "&consultationId=" + URLEncoder.encode(consultationId, "UTF-8")
                    + "&patientId=" + URLEncoder.encode(patientId, "UTF-8")
                    + "&domain=" + URLEncoder.encode(domain, "UTF-8")
                    + "&tblname=" + URLEncoder.encode(tableName, "UTF-8")
                    + "&labId=" + URLEncoder.encode(lab_id.trim(), "UTF-8")
                    + "&isMandatory=" + URLEncoder.encode(String.valueOf(mandatory), "UTF-8")
                    + "&test=" + URLEncoder.encode(test, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii  " + requestParameter);
        MyTask myTask = new MyTask(DiagnosticIntervention.this);
        // Arguments are the endpoint from Config, the request body, and the action tag that
        // onTaskComplete dispatches on.
        myTask.execute(urlRemote, requestParameter, "patientInvestigationSave");
    }

    /**
     * Builds the read request for all investigations of this consultation and patient. Unlike the
     * save request it carries no username, lab or test.
     */
    public void getData() {
        String actionRead = null;
        String tableName = "prms_investigation";
        actionRead = "getfromserver";
        String requestParameter = null;
        try {
            requestParameter = "action=" + URLEncoder.encode(actionRead, "UTF-8") +
                    "&consultationId=" + URLEncoder.encode(consultationId, "UTF-8")
                    + "&patientId=" + URLEncoder.encode(patientId, "UTF-8")
                    + "&domain=" + URLEncoder.encode(domain, "UTF-8")
                    + "&tblname=" + URLEncoder.encode(tableName, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii  " + requestParameter);
        MyTask myTask = new MyTask(DiagnosticIntervention.this);
        myTask.execute(urlRemote, requestParameter, "patientInvestigationGet");
    }

    @Override
    public void onTaskComplete(String response, String action) {
        try {
            // The logout check runs first on every reply. A reply without "msg" throws here and is
            // caught, so the action dispatch below still runs.
            JSONObject jsonobject = new JSONObject(response);
            String Result = jsonobject.getString("msg");
            if (Result.equals("device id or user name is mismatched")) {
                database.open();
                database.updatelogoutdetail(u_name);
                database.close();
                Log.d("loggin out", " from options");
                SharedPreferences sharedPreferences;
                // The user type chooses which session file to clear, matching the two files
                // onCreate reads from.
                if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                    sharedPreferences = getSharedPreferences("userSession", Context.MODE_PRIVATE);
                } else {
                    sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.commit();
                Intent i_logout = new Intent(DiagnosticIntervention.this, LoginScreen.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing LoginScreen forward and removes the
                // activities above it instead of stacking a new copy.
                i_logout.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i_logout);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dispatches on the action tag given when the MyTask was executed.
        if (action.equals("patientInvestigationSave")) {
            // Every save reply dismisses the dialog; with several tests there are several replies,
            // and dismissing a dialog that is no longer showing does nothing. A successful save
            // triggers a refetch so the list shows the server's rows.
            dialog.dismiss();
            try {
                JSONObject jsondata = new JSONObject(response);
                String Resultsuccess = jsondata.getString("status");
                if (Resultsuccess.equals("success")) {
                    getData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("patientInvestigationGet")) {
            try {

                JSONObject jsondata = new JSONObject(response);
                String Resultsuccess = jsondata.getString("status");
                if (jsondata.getString("status").equals("success")) {
                    // listData is cleared in place and then rebuilt. If "data" is present but not
                    // a JSONArray, the list ends up empty after a successful reply.
                    listData.clear();
                    JSONArray jsonArray;
                    if (jsondata.get("data") instanceof JSONArray) {
                        jsonArray = jsondata.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Server rows fill only id, labId, test and the yes/no text; the lab
                            // name is not set for them.
                            DiagnosticIntDetail detail = new DiagnosticIntDetail();
                            detail.setRowId(object.getString("id"));
                            detail.setLabId(object.getString("labId"));
                            detail.setTest(object.getString("test"));
                            // "1" becomes "Yes" and any other value becomes "No", the reverse of
                            // the isMandatory mapping in sendData.
                            if (object.getString("isMandatory").equals("1")) {
                                detail.setYesOrno("Yes");
                            } else {
                                detail.setYesOrno("No");
                            }
                            listData.add(detail);
                        }
                    }
                    // A new adapter is set on each successful poll, so the list reflects the
                    // latest server state every 5 seconds.
                    interAdapter = new Diag_InterventionAdapter(context, listData);
                    intr_lv.setAdapter(interAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (action.equals("patientInterventionDelete")) {
            try {
                JSONObject jb = new JSONObject(response);
                String Result = jb.getString("Result");
                if (Result.equalsIgnoreCase("ok")) {
                    getData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("patientInterventionUpdate")) {
            try {
                JSONObject jb = new JSONObject(response);
                String Result = jb.getString("Result");
                if (Result.equalsIgnoreCase("ok")) {
                    getData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
