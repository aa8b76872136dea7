/*
 * Lets a user record a patient's complaints for a consultation, each as a complaint text, a
 * duration and a time unit from a spinner, and shows them in a list. For a connected remote
 * consultation, entries are posted through MyTask and the list is rebuilt from the server's reply
 * in onTaskComplete. For that case onResume also starts a five-second poll that onStop cancels. In
 * every other case, entries go into the local MyDatabase and the list is reloaded from it. The
 * Next button, which just closes the screen, is made visible once a loaded list has rows.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosisComplaints extends AppCompatActivity implements MyTask.MyTaskCompleteListener {

    /**
     * Prefix for the crash log and logcat entries written by this screen.
     */
    public static final String TAG = DiagnosisComplaints.class.getSimpleName();
    ListView list_view_comp;
    EditText edit_complaint,edit_duration;
    Button cancel_button_complaints,save_dialog;
    ComplaintsDetails complaintsDetails,com_2;
    ComplaintsAdapter complaintsAdapter;
    MyDatabase databaseComp;
    /**
     * comp_list is the list behind the adapter: the local branch replaces it with a fresh database
     * read, and the patientComplaintGet handler clears and refills it in place.
     */
    ArrayList<ComplaintsDetails> comp_list,cmp_list1;
    Dialog dialog  ;
    private AutoCompleteTextView auto_complete;
    /**
     * Filled by the save handler and read by sendData, so they must be set before sendData runs.
     */
    String spn_time,singleData,dur;
    /**
     * Holds at most one entry, since the save handler clears it before adding the typed complaint.
     */
    List<String> array_complaints = new ArrayList<>();
    /**
     * Counts every onTaskComplete callback.
     */
    int k;
    Spinner spinner_time;
    /**
     * These static fields are set in onCreate from the intent and preferences and read by sendData
     * and retrieveData; being static, they are overwritten when a new instance of this screen is
     * created.
     */
    public static String consultationId;
    public static String pid;

    public static String urlRemote;
    public static String u_name;
    public static String domain, cid;
    public static String consultType;
    private Button btnNext;
    /**
     * A new Timer is created in onResume as well, because a Timer stopped by cancel cannot
     * schedule further tasks.
     */
    Timer timer ;
    LinearLayout compFreeText_layout,layoutComplaintHeader;
    public static String source;
    Button button_add_new_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrash.log(TAG + ":came in oncreate");
        setContentView(R.layout.activity_diagnosis_complaints);
        layoutComplaintHeader= (LinearLayout) findViewById(R.id.layout_complaint_header);
        timer = new Timer();

        button_add_new_record= (Button) findViewById(R.id.button_add_new_record);
        btnNext = (Button) findViewById(R.id.btnNext);

        // The launching intent must carry extras, as getExtras returns null otherwise and reading
        // pid would fail.
        Bundle extras = getIntent().getExtras();
        pid = extras.getString("pid");
        consultationId = extras.getString("cid");
        urlRemote = Config.getInstance(this).getProperty("REMOTE_CONSULTATION_URL");
        consultType = getIntent().getStringExtra("consultType");
        // Reads the same "cid" extra as consultationId; cid goes into the server parameters, while
        // consultationId is used for the database calls.
        cid = getIntent().getStringExtra("cid");
        // source must be present, since it is compared with equals below without a null check.
        source= getIntent().getStringExtra("source");
        list_view_comp = (ListView) findViewById(R.id.list_view_comp);
        comp_list= new ArrayList<>();
        cmp_list1= new ArrayList<>();
        btnNext.setVisibility(View.GONE);

        databaseComp = new MyDatabase(DiagnosisComplaints.this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_register);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Resolves the title view id by name at runtime inside the custom action bar layout set
        // just above.
        final int actionBarTitle = getResources().getIdentifier("title", "id", getPackageName());
        final TextView titleTV = (TextView) findViewById(actionBarTitle);
        titleTV.setText(R.string.title_complaints);
        actionBar.show();

        // Nurse-side entry points read the session from "userSession" with the key "domainid"; all
        // other sources use "MyPrefs" with the key "domain".
        if(source.equals("nursescreen")||source.equals("appointment")){
            SharedPreferences uNamePrf_assist = getSharedPreferences("userSession", Context.MODE_PRIVATE);
            u_name = uNamePrf_assist.getString("userName", null);
            domain = uNamePrf_assist.getString("domainid", null);
        }else {
            SharedPreferences uNamePrf = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            u_name = uNamePrf.getString("userName", null);
            domain = uNamePrf.getString("domain", null);
        }

        FirebaseCrash.log(TAG + ":uname=" + u_name);
        FirebaseCrash.log(TAG + ":domain=" + domain);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        button_add_new_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":came in button_add_new_record click");
                dialog  = new Dialog(DiagnosisComplaints.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_dialog_add_new_record);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                save_dialog= (Button)dialog.findViewById(R.id.save_dialog);
                edit_duration = (EditText)dialog.findViewById(R.id.edit_duration);
                cancel_button_complaints= (Button)dialog.findViewById(R.id.cancel_button_complaints);
                spinner_time = (Spinner)dialog.findViewById(R.id.spinner_time);
                compFreeText_layout= (LinearLayout) dialog.findViewById(R.id.compFreeText_layout);
                edit_complaint= (EditText) dialog.findViewById(R.id.complaint_edittext);
                auto_complete = (AutoCompleteTextView) dialog.findViewById(R.id.auto_complete);

                // Drops a complaint left over from an earlier dialog.
                if (!array_complaints.isEmpty()){
                    array_complaints.clear();
                }
                ArrayAdapter<CharSequence> spinnerAdapter1 = ArrayAdapter.createFromResource(DiagnosisComplaints.this, R.array.time, R.layout.spinner_view_item);
                spinnerAdapter1.setDropDownViewResource(R.layout.spinner_row);
                spinner_time.setAdapter(spinnerAdapter1);
                // Must run after auto_complete is looked up, since it sets the adapter on that
                // view.
                populateautocomplete();

                save_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FirebaseCrash.log(TAG + ":came in save click");
                        // Both checks must pass: an empty complaint or an empty duration shows
                        // toast_selectFields and leaves the dialog open.
                        if((!auto_complete.getText().toString().isEmpty())){
                            array_complaints.clear();
                            array_complaints.add(auto_complete.getText().toString());
                            Log.d(TAG, "auto complete " + auto_complete.getText().toString());
                            Log.d("spinnerDat", "" + array_complaints);
                            spn_time = spinner_time.getSelectedItem().toString();
                            dur = edit_duration.getText().toString();
                            Log.d("duration", dur);

                            if((edit_duration.getText().toString().length() > 0)&&(array_complaints.size() > 0)){
                                comp_list = new ArrayList<>();
                                // Three cases: remote and connected posts to the server, remote
                                // but offline reports an error, and any other consultType,
                                // including null, stores locally.
                                if ((consultType != null) && (consultType.equals("remote")) && (ConnectivityReciever.isConnected())) {
                                    // Runs once, since the list holds one complaint; the add
                                    // dialog stays open here and is dismissed when the save reply
                                    // arrives in onTaskComplete.
                                    for (int i = 0; i < array_complaints.size(); i++) {
                                        com_2 = new ComplaintsDetails();
                                        singleData = array_complaints.get(i);
                                        com_2.setRowID(String.valueOf(i));
                                        com_2.setComplaint_name(singleData);
                                        com_2.setDuration(dur);
                                        com_2.setTime(spn_time);
                                        comp_list.add(com_2);

                                        Log.d("SingleData", singleData);
                                        sendData();
                                    }


                                    // don't insert into DB
                                } else if ((consultType != null) && (consultType.equals("remote"))) {

                                    // Pressing OK in this alert closes the whole screen.
                                    new AlertDialog.Builder(DiagnosisComplaints.this)
                                            .setTitle(R.string.connection_error)
                                            .setMessage(R.string.try_again)
                                            .setPositiveButton(R.string.Posotivebtn_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                  finish();
                                                }
                                            })

                                            .show();
                                    // Closes the add dialog right away, while the alert stays on
                                    // screen.
                                    dialog.dismiss();

                                } else {
                                    for (int i = 0; i < array_complaints.size(); i++) {
                                        singleData = array_complaints.get(i);
                                        Log.d("SingleData", singleData);
                                        databaseComp.open();
                                        // A complaint with the same text for this patient and
                                        // consultation is not inserted again; a toast is shown
                                        // instead.
                                        boolean recordExists = databaseComp.repeatedData(singleData, pid, consultationId);
                                        if (recordExists) {
                                            Toast.makeText(DiagnosisComplaints.this, R.string.Toast_Record_exists, Toast.LENGTH_LONG).show();
                                        } else {
                                            complaintsDetails = new ComplaintsDetails(pid, consultationId, singleData, dur, spn_time);
                                            databaseComp.open();
                                            databaseComp.insertComplaintDetails(complaintsDetails,0);
                                        }

                                    }
                                    databaseComp.open();
                                    // Reloads every stored complaint for the consultation, so
                                    // earlier rows appear along with the new one.
                                    comp_list = databaseComp.getComplaintDetails(pid, consultationId);
                                    complaintsAdapter = new ComplaintsAdapter(DiagnosisComplaints.this, comp_list);
                                    list_view_comp.setAdapter(complaintsAdapter);
                                    complaintsAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                    if((comp_list != null) && (comp_list.size() > 0)) {
                                        btnNext.setVisibility(View.VISIBLE);
                                    }

                                }
                            }else{
                                Toast.makeText(DiagnosisComplaints.this, R.string.toast_selectFields, Toast.LENGTH_LONG).show();
                            }
                        }
                         else{
                            Toast.makeText(DiagnosisComplaints.this, R.string.toast_selectFields, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                cancel_button_complaints.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // A connected remote consultation starts with an empty list that the polling in onResume
        // fills. Otherwise, including a remote consultation while offline, stored complaints are
        // loaded when a consultation id is present.
        if ((consultType != null) && (consultType.equals("remote")) && (ConnectivityReciever.isConnected())) {
            comp_list = new ArrayList<>();
        }     else if (consultationId != null) {
                ArrayList<ComplaintsDetails> arrayList = new ArrayList<>();
                databaseComp.open();
                arrayList = databaseComp.getComplaintsConsultation(pid, consultationId);
                    Log.d("arrayList", "" + arrayList);
                    complaintsAdapter = new ComplaintsAdapter(DiagnosisComplaints.this, arrayList);
                    list_view_comp.setAdapter(complaintsAdapter);
                    complaintsAdapter.notifyDataSetChanged();
                    if((arrayList != null) && (arrayList.size() > 0)) {
                        btnNext.setVisibility(View.VISIBLE);
                    }

            }



    }

    /**
     * Any menu item, including the home-up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FirebaseCrash.log(TAG + ":back pressed");

        finish();
        return true;
    }

    /**
     * Schedules a task that runs at once and then every 5000 ms on the timer's thread. It posts
     * retrieveData to a Handler bound to the caller's looper; called from onResume, that is the
     * main thread. A failing run is ignored.
     */
    public void checkComplaintData(){
        final Handler handler = new Handler();
         TimerTask doAsyncTask;
        doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            retrieveData();
                        } catch (Exception e) {
                            // a failed poll is retried on the next run
                        }
                    }
                });
            }

        };
        timer.schedule(doAsyncTask, 0, 5000); //execute every 5 seconds

    }

    /**
     * cancel discards the scheduled polls and purge removes them from the queue; the timer cannot
     * be reused afterwards.
     */
    public void stopSearch(){
        if(timer != null){
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("onstop ===", " called");
        stopSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts only if a connection exists at resume time and the consultation is
        // remote.
        if (ConnectivityReciever.isConnected()) {
            if ((consultType != null) && (consultType.equals("remote"))) {
                timer = new Timer();
                checkComplaintData();
            }
        }
    }

    /**
     * Each reply is first checked for the mismatch message that forces a logout, then handled
     * according to the methodName tag passed to MyTask.execute. A reply without a "msg" key makes
     * that check throw; the exception is caught, and the method-specific handling still runs.
     */
    @Override
    public void onTaskComplete(String result, String methodName) {
        k = k + 1;
        try {

            JSONObject resultJson = new JSONObject(result);

            String logout_result = resultJson.getString("msg");
            if (logout_result.equals("device id or user name is mismatched")){

                databaseComp.open();
                databaseComp.updatelogoutdetail(u_name);
                databaseComp.close();

                Log.d("loggin out", " from options");

                SharedPreferences preferences;
                // MyApplication.usertype picks which preference file is wiped.
                if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                    preferences = getSharedPreferences("userSession", Context.MODE_PRIVATE);
                } else {
                    preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = preferences.edit();

                editor.clear();
                editor.commit();

                // CLEAR_TOP with SINGLE_TOP reuses a LoginScreen already in the task and removes
                // the activities above it.
                Intent i = new Intent(this, LoginScreen.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The save handler closes the add dialog whatever the status is, and fetches the list
        // again only on "success".
        if (methodName.equals("patientComplaintSave")) {
            JSONObject resultJson;
            try {
                resultJson = new JSONObject(result);

                String logout_result = resultJson.getString("status");
                    dialog.dismiss();
                    if (logout_result.equals("success")) {
                        //call method to retrieve the data from the server
                        retrieveData();
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (methodName.equals("patientComplaintGet")) {
            JSONObject resultJson;
            try {
                resultJson = new JSONObject(result);

                String get_result = resultJson.getString("status");
                if (get_result.equals("success")) {
                    // The list is cleared in place before refilling. If "data" is not a JSON
                    // array, it stays empty and the header is hidden; for example, a data array
                    // holding one object with id "7" yields one row whose row id is "7".
                    comp_list.clear();
                    // json array handling for response
                    if(resultJson.get("data") instanceof JSONArray) {
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject json = jsonArray.getJSONObject(i);

                            ComplaintsDetails gofromDb = new ComplaintsDetails();
                            gofromDb.setRowID(json.getString("id"));
                            gofromDb.setConsultation_Id(json.getString("consultationId"));
                            gofromDb.setComplaint_name(json.getString("complaint"));
                            gofromDb.setDuration(json.getString("duration"));
                            gofromDb.setTime(json.getString("spec"));

                            comp_list.add(gofromDb);

                        }
                    }
                    Log.d("Complaint list size "," "+comp_list.size());
                    // The column header is shown only when the server returned at least one
                    // complaint.
                    if((comp_list != null) && (comp_list.size() > 0)){
                        layoutComplaintHeader.setVisibility(View.VISIBLE);
                    }else {
                        layoutComplaintHeader.setVisibility(View.GONE);
                    }
                    complaintsAdapter = new ComplaintsAdapter(DiagnosisComplaints.this, comp_list);
                    list_view_comp.setAdapter(complaintsAdapter);
                    if((comp_list != null) && (comp_list.size() > 0)) {
                        btnNext.setVisibility(View.VISIBLE);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }   else if (methodName.equals("patientComplaintDelete")) {
            JSONObject resultJson;
            try {
                resultJson = new JSONObject(result);

                String logout_result = resultJson.getString("Result");

                if (logout_result.equals("OK")) {
                    Toast.makeText(this,"deleted",Toast.LENGTH_SHORT).show();
                    retrieveData();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (methodName.equals("patientComplaintUpdate")) {
            JSONObject resultJson;
            try {
                resultJson = new JSONObject(result);

                String logout_result = resultJson.getString("Result");

                if (logout_result.equals("OK")) {
                    Toast.makeText(this,"updated",Toast.LENGTH_SHORT).show();
                    retrieveData();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a form-encoded body with every value URL-encoded as UTF-8. u_name, cid, pid, domain,
     * singleData, dur and spn_time must be non-null, because URLEncoder.encode throws on a null
     * string.
     */
    public void sendData() {
        String Param = null;

        try {
            Param = "action=" + URLEncoder.encode("savetoserver", "UTF-8") +

                    "&username=" + URLEncoder.encode(u_name,"UTF-8")+
                    "&consultationId=" + URLEncoder.encode(cid,"UTF-8")+

                    "&patientId="+ URLEncoder.encode(pid,"UTF-8")+
                    "&domain=" + URLEncoder.encode(domain,"UTF-8") +
                    "&tblname=" + URLEncoder.encode("prms_complaint","UTF-8") +
                    "&complaint=" + URLEncoder.encode(singleData,"UTF-8") +
                    "&duration=" + URLEncoder.encode(dur,"UTF-8")+
                    "&spec="+ URLEncoder.encode(spn_time,"UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii " + " " + Param);
        // Runs asynchronously; the third argument comes back as methodName in onTaskComplete,
        // which sends the reply to the save handler.
        new MyTask(this).execute(urlRemote, Param, "patientComplaintSave");

    }

    /** Requests the complaints of this consultation from the server.
     */
    public void retrieveData() {

        // The body identifies only the consultation, patient, domain and table; the reply is
        // handled under "patientComplaintGet", which rebuilds comp_list.
        String Param = null;

        try {
            Param = "action=" + URLEncoder.encode("getfromserver", "UTF-8") +
                    "&consultationId=" + URLEncoder.encode(cid,"UTF-8")+
                    "&patientId=" + URLEncoder.encode(pid,"UTF-8") +
                    "&domain=" + URLEncoder.encode(domain,"UTF-8")+
                    "&tblname=" +URLEncoder.encode("prms_complaint","UTF-8");


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii " + " " + Param);
        new MyTask(this).execute(urlRemote, Param, "patientComplaintGet");


    }
    /**
     * Fills the complaint suggestions from getComplaints each time the add dialog opens, opening
     * the database for the read and closing it after.
     */
    public void populateautocomplete(){
        ArrayList<String> listcomplaint= new ArrayList<>();
        databaseComp.open();
        listcomplaint =databaseComp.getComplaints();
        ArrayAdapter arrayAdapter= new ArrayAdapter(DiagnosisComplaints.this, R.layout.autocomplete_list,R.id.text_view_list_item, listcomplaint);
        auto_complete.setAdapter(arrayAdapter);
        Log.d(TAG,"list of complent "+listcomplaint);
        databaseComp.close();

    }
}
