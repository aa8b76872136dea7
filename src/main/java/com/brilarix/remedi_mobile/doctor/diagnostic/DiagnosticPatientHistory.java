/*
 * Shows a patient-history form of eight free-text fields and saves it either to the local database
 * or to a remote consultation server. onCreate reads the config URLs, the intent extras and the
 * user identity, then fills the form from the local table when the consultation is not "remote".
 * For remote consultations, onResume asks the server for the stored history and the save button
 * posts the form. Both requests go through MyTask, and their replies come back to onTaskComplete,
 * where the task name picks the handler. The database opened in onCreate stays open until
 * onDestroy, and the Timer is shared between the polling method, onResume and stopSearch.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyTask's completion listener so that every server reply started here, whether a fetch
 * or a save, comes back to onTaskComplete with the task name that was passed to execute.
 */
public class DiagnosticPatientHistory extends AppCompatActivity implements MyTask.MyTaskCompleteListener {
    public static final String TAG = DiagnosticPatientHistory.class.getSimpleName();
    EditText edit_illness_history, edit_past_medical, edit_recent_medication, edit_allergies,
            edit_personal_history, edit_family_history, edit_medical_allergies, edit_additional_notes;
    SharedPreferences sharedPreferences;
    /**
     * cid and consultationId are both read from the "cid" intent extra. The remote requests send
     * cid, while the local table is read and written with consultationId.
     */
    String pid, u_name, domain, consultationId, url, urlRemote, source, consultType, cid;
    TextInputLayout pmrdh_txt, cnrm_txt, oaos_txt, per_his_txt, family_his_txt, medical_allg_txt, add_notes_txt, hpi_txt;
    Button button_save;
    TextView phy_exam_txt;
    MyDatabase database;
    private Button btnNext;
    String usertype;
    Drawable plus, minus;
    /**
     * Created in onCreate, replaced in onResume for remote consultations, and cancelled through
     * stopSearch in onDestroy. checkHisData schedules its polling task on whichever instance is
     * current.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG + ":came in on create");
        setContentView(R.layout.activity_patient_history);

        // urlRemote is the endpoint for every MyTask request in this class. url is stored, but no
        // request here is sent to it.
        url = Config.getInstance(this).getProperty("COMMON_OPERATIONS_URL");
        urlRemote = Config.getInstance(this).getProperty("REMOTE_CONSULTATION_URL");
        consultType = getIntent().getStringExtra("consultType");
        cid = getIntent().getStringExtra("cid");

        edit_illness_history = (EditText) findViewById(R.id.edit_illness_history);
        edit_past_medical = (EditText) findViewById(R.id.edit_past_medical);
        edit_recent_medication = (EditText) findViewById(R.id.edit_recent_medication);
        edit_allergies = (EditText) findViewById(R.id.edit_allergies);
        edit_personal_history = (EditText) findViewById(R.id.edit_personal_history);
        edit_family_history = (EditText) findViewById(R.id.edit_family_history);
        edit_medical_allergies = (EditText) findViewById(R.id.edit_medical_allergies);
        edit_additional_notes = (EditText) findViewById(R.id.edit_additional_notes);
        hpi_txt = findViewById(R.id.hpi_txt);
        pmrdh_txt = findViewById(R.id.pmrdh_txt);
        cnrm_txt = findViewById(R.id.cnrm_txt);
        oaos_txt = findViewById(R.id.oaos_txt);
        per_his_txt = findViewById(R.id.per_his_txt);
        family_his_txt = findViewById(R.id.family_his_txt);
        medical_allg_txt = findViewById(R.id.medical_allg_txt);
        add_notes_txt = findViewById(R.id.add_notes_txt);
        btnNext = findViewById(R.id.btnNext);


        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_home);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title view lives in the custom action bar layout set just above, so it is found by
        // its resource name. This lookup must run after setCustomView, or it returns null.
        TextView title = (TextView) findViewById(getResources().getIdentifier("title", "id", getPackageName()));
        title.setText(R.string.patient_history);

        timer = new Timer();

        actionBar.show();


        minus = getResources().getDrawable(R.drawable.minus);
        plus = getResources().getDrawable(R.drawable.plus);

        // Next closes the screen without saving, so any text typed since the last save is
        // discarded.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These TextInputLayout listeners, like the six that follow, only leave a breadcrumb in
        // crash reporting and do not change the form.
        pmrdh_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":pmrdh_txt clickd");
            }
        });

        cnrm_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":cnrm_txt clickd");
            }
        });

        oaos_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":oaos clickd");
            }
        });

        per_his_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":per_his_txt clickd");
            }
        });

        family_his_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":family_his_txt clickd");
            }
        });

        medical_allg_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":medical_allg_txt clickd");
            }
        });

        add_notes_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":add_notes_txt clickd");
            }
        });

        button_save = (Button) findViewById(R.id.button_save);
        // The database stays open for the whole activity lifetime and is closed in onDestroy. The
        // local save path calls open again before inserting.
        database = new MyDatabase(this);
        database.open();
        source = getIntent().getStringExtra("source");
        // source decides where the identity comes from. "nursescreen" and "appointment" read the
        // user name and domain from the "userSession" preferences, while any other source carries
        // them in the "username" and "dom" extras. The patient id and "cid" come from the extras
        // in both cases.
        if(source.equals("nursescreen") || source.equals("appointment")) {
            sharedPreferences = getSharedPreferences("userSession", MODE_PRIVATE);
            u_name = sharedPreferences.getString("userName", null);
            domain = sharedPreferences.getString("domainid", null);
            Bundle extras = getIntent().getExtras();
            pid = extras.getString("patient_id");
            consultationId = extras.getString("cid");
        } else {
            Bundle extras = getIntent().getExtras();
            pid = extras.getString("patient_id");
            Log.d("patientIdPatientHistory", "" + pid);
            u_name = extras.getString("username");
            Log.d("userNamePatientHistory", "" + u_name);
            domain = extras.getString("dom");
            Log.d("domainPatientHistory", "" + domain);
            consultationId = extras.getString("cid");
            Log.d("ConsultationIDPH", "" + consultationId);
        }

        // Non-remote consultations load the history stored locally
        if(consultType == null || !consultType.equals("remote")) {
            // Only the first returned row is shown. An empty list leaves every field blank for a
            // fresh entry.
            List patienthistDetails = database.checkPatienthistoryTable(consultationId);

            if (patienthistDetails.size() > 0) {
                Log.d("TAG", "listss " + patienthistDetails.get(0));
                edit_illness_history.setText(((PatientHistoryDetail) patienthistDetails.get(0)).getHistory_Of_Present_Illness());
                edit_past_medical.setText(((PatientHistoryDetail) patienthistDetails.get(0)).getPast_Medical_Surgical_History());
                edit_recent_medication.setText(((PatientHistoryDetail) patienthistDetails.get(0)).getCurrent_And_Recent_Medications());
                edit_allergies.setText(((PatientHistoryDetail) patienthistDetails.get(0)).getOther_Allergies_Or_Sensitivities());
                edit_personal_history.setText(((PatientHistoryDetail) patienthistDetails.get(0)).getPersonal_History());
                edit_family_history.setText(((PatientHistoryDetail) patienthistDetails.get(0)).getFamily_History());
                Log.d("family historyy==", " " + ((PatientHistoryDetail) patienthistDetails.get(0)).getFamily_History());
                edit_medical_allergies.setText(((PatientHistoryDetail) patienthistDetails.get(0)).getMedical_Allergies());
                edit_additional_notes.setText(((PatientHistoryDetail) patienthistDetails.get(0)).getAdditional_Notes());
            }
        }

        // Three outcomes on save: a remote consultation with connectivity posts to the server, any
        // non-remote consultation inserts locally and closes, and a remote consultation while
        // offline matches neither branch, so nothing is saved and the screen stays open.
        button_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.w("TAG", "save button clicked");
                FirebaseCrash.log(TAG + ":save button clickd");
                String history_of_illness, past_medical_hist, current_recent_medication, allergies,
                        personal_history, family_history, medical_allergies, additional_notes;

                history_of_illness = edit_illness_history.getText().toString();
                past_medical_hist = edit_past_medical.getText().toString();
                current_recent_medication = edit_recent_medication.getText().toString();
                allergies = edit_allergies.getText().toString();
                personal_history = edit_personal_history.getText().toString();
                family_history = edit_family_history.getText().toString();
                medical_allergies = edit_medical_allergies.getText().toString();
                additional_notes = edit_additional_notes.getText().toString();

                Log.w("TAG", "History_Of_Present_Illness calledd " + history_of_illness);
                Log.w("TAG", "consultType ccalling " + consultType);

                if(consultType != null && consultType.equals("remote") && ConnectivityReciever.isConnected()){
                    Log.d("TAG", "ccalling consultType ");
                    String parameters = null;
                    try {
                        // Each value is URL-encoded as a form body so that spaces or ampersands in
                        // free text cannot split parameters; for example "a & b" is sent as
                        // "a+%26+b". UTF-8 is supported on every Java platform, so the catch block
                        // is not expected to run.
                        parameters = "action=" + URLEncoder.encode("savetoserver", "UTF-8")
                                + "&username=" + URLEncoder.encode(u_name, "UTF-8")
                                + "&tblname=" + URLEncoder.encode("prms_patienthistory", "UTF-8")
                                + "&consultationId=" + URLEncoder.encode(cid, "UTF-8")
                                + "&domain=" + URLEncoder.encode(domain, "UTF-8")
                                + "&patientId=" + URLEncoder.encode(pid, "UTF-8")
                                + "&Additional_Notes=" + URLEncoder.encode(additional_notes, "UTF-8")
                                + "&Current_And_Recent_Medications=" + URLEncoder.encode(current_recent_medication, "UTF-8")
                                + "&Family_History=" + URLEncoder.encode(family_history, "UTF-8")
                                + "&History_Of_Present_Illness=" + URLEncoder.encode(history_of_illness, "UTF-8")
                                + "&Medical_Allergies=" + URLEncoder.encode(medical_allergies, "UTF-8")
                                + "&Other_Allergies_Or_Sensitivities=" + URLEncoder.encode(allergies, "UTF-8")
                                + "&Past_Medical_Surgical_History=" + URLEncoder.encode(past_medical_hist, "UTF-8")
                                + "&Personal_History=" + URLEncoder.encode(personal_history, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("paramet","hiii  "+parameters);
                    // "patientHisSave" routes the reply to the save handler in onTaskComplete,
                    // which is where this screen closes for remote saves.
                    new MyTask(DiagnosticPatientHistory.this).execute(urlRemote, parameters, "patientHisSave");

                } else if(consultType == null || !consultType.equals("remote")){
                    database.open();
                    Log.d("sadsa", "offline saving called");
                    // insertPatientHistory takes the fields in its own order, with personal
                    // history before past medical history and family history before medications,
                    // so any change here must follow that parameter order rather than the order of
                    // the form.
                    database.insertPatientHistory(pid, consultationId, history_of_illness, personal_history, past_medical_hist,
                            family_history, current_recent_medication, allergies, medical_allergies, additional_notes);
                    Toast.makeText(DiagnosticPatientHistory.this, R.string.data_saved_locally, Toast.LENGTH_LONG).show();
                    // The local save closes the screen at once, while the remote branch waits for
                    // the server's reply before finishing.
                    finish();
                }


            }
        });

    }


    /**
     * Polls the server every five seconds. TimerTask runs on the timer's background thread, so it
     * posts checkData to a Handler bound to the thread that called this method, so MyTask starts
     * there and its reply can update views. Exceptions are swallowed so that one failed poll does
     * not stop later ones.
     */
    public void checkHisData() {
        final Handler handler = new Handler();

        final TimerTask doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            checkData();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        // The first run has no delay. A cancelled Timer rejects new tasks with
        // IllegalStateException, which is why onResume builds a fresh Timer after calling
        // stopSearch.
        timer.schedule(doAsyncTask, 0, 5000);//execute in every 5000 ms

    }


    /**
     * cancel stops all future runs of every task on this timer, and purge drops the cancelled
     * tasks from its queue.
     */
    public void stopSearch() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        Log.d("onstop ===", " called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling is stopped before the database is closed.
        stopSearch();
        database.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so a remote consultation refetches its history
        // each time. A successful reply overwrites any text typed but not yet saved.
        if(ConnectivityReciever.isConnected() && consultType != null && consultType.equals("remote")) {
            stopSearch();
            timer = new Timer();
            checkData();
        }

    }

    /**
     * Builds the "getfromserver" request for the prms_patienthistory table, keyed by cid, domain
     * and patient id. Its reply is handled under the "patientHis" task name.
     */
    private void checkData() {
        String parameters = null;
        try {
            parameters = "action=" + URLEncoder.encode("getfromserver", "UTF-8")+
            "&tblname=" + URLEncoder.encode("prms_patienthistory", "UTF-8")
                    +"&consultationId=" + URLEncoder.encode(cid, "UTF-8")
                    +"&domain=" + URLEncoder.encode(domain, "UTF-8")
                    +"&patientId=" + URLEncoder.encode(pid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet","hiii  "+parameters);
        new MyTask(this).execute(urlRemote, parameters, "patientHis");
    }

    /**
     * Every menu item, including the Up arrow enabled in onCreate, simply closes the screen
     * without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();
        return true;

    }

    /**
     * Every reply is first checked for a session mismatch, whatever the task. A reply without
     * "msg" throws JSONException, which is caught here, and processing then goes on to the
     * task-specific handling. After a logout-driven finish, the task branch below still runs.
     */
    @Override
    public void onTaskComplete(String result, String taskname) {

        try {
            JSONObject jobj = new JSONObject(result);
            String message = jobj.getString("msg");

            if(message.equals("device id or user name is mismatched")){
                database.open();
                database.updatelogoutdetail(u_name);
                database.close();

                Log.d("loggin out"," from options");

                SharedPreferences sharedPref;
                // The user type picks which preference file is cleared: "userSession" for nurses,
                // "MyPrefs" for everyone else. This ends the stored session, so the login screen
                // starts without saved credentials.
                if(MyApplication.usertype.equalsIgnoreCase("nurse"))
                    sharedPref = getSharedPreferences("userSession", MODE_PRIVATE);
                else
                    sharedPref = getSharedPreferences("MyPrefs", MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.clear();
                editor.commit();

                Intent i = new Intent(this, LoginScreen.class);
                // CLEAR_TOP with SINGLE_TOP removes the activities above an existing LoginScreen
                // in the task and reuses that instance instead of stacking a new one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                finish();

            }

        } catch (Exception e) { e.printStackTrace(); }

        if(taskname.equals("patientHis")){
            try {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");
                // Only an exact "success" fills the form. If "data" lacks one of the keys,
                // getString throws partway through, so the fields set before that key keep the new
                // values and the later ones keep the old.
                if(status.equals("success")) {

                    JSONObject dataObject = jsonObject.getJSONObject("data");

                    edit_illness_history.setText(dataObject.getString("History_Of_Present_Illness"));
                    edit_past_medical.setText(dataObject.getString("Past_Medical_Surgical_History"));
                    edit_recent_medication.setText(dataObject.getString("Current_And_Recent_Medications"));
                    edit_allergies.setText(dataObject.getString("Other_Allergies_Or_Sensitivities"));
                    edit_personal_history.setText(dataObject.getString("Personal_History"));
                    edit_family_history.setText(dataObject.getString("Family_History"));
                    edit_medical_allergies.setText(dataObject.getString("Medical_Allergies"));
                    edit_additional_notes.setText(dataObject.getString("Additional_Notes"));

                }

            } catch (JSONException e) { e.printStackTrace(); }
        } else if(taskname.equals("patientHisSave")) {
            try {
                JSONObject jobj = new JSONObject(result);
                String status = jobj.getString("status");
                Log.d("response== ", " " + status);
                if(status.equalsIgnoreCase("success")){
                    Toast.makeText(this, R.string.Patient_history_saved, Toast.LENGTH_SHORT).show();
                }
                // The screen closes whether or not the status was success. Only a reply that
                // cannot be parsed keeps it open with the error toast.
                finish();

            } catch (JSONException e) {
                Toast.makeText(this, R.string.some_error_occurred, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }

    }
}
