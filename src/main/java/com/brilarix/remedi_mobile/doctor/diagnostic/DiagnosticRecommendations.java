/*
 * Shows the recommendations recorded for one patient consultation and adds new ones through a
 * dialog, choosing a category and either list items or free text. For local consultations each
 * entry goes into MyDatabase and the list is reloaded from it. For remote consultations with a
 * connection, each entry is posted to the server through MyTask, and onTaskComplete rebuilds the
 * list from the server's reply. The ids, source and consultType are read from the intent in
 * onCreate into static fields that sendData and getData read later. While the screen is resumed on
 * a connected remote consultation, a Timer asks the server for the list every 5000 ms until onStop
 * cancels it.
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
import android.view.Window;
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

public class DiagnosticRecommendations extends AppCompatActivity implements MyTask.MyTaskCompleteListener {

    /**
     * this class is used for adding recommendations. All previously added recommendations are displayed on
     * the current activity.
     */

    public static final String TAG = DiagnosticRecommendations.class.getSimpleName();
    /**
     * Its adapter is replaced with a new RecommendationAdapter on each reload, from either the
     * database or the server.
     */
    ListView list_view_recommendation;

    /**
     * Backing list for the shown rows: after a local insert it is replaced with the database
     * result, and after a server reply it is cleared and refilled.
     */
    ArrayList<RecommendationDetails> recomm_list;

    RecommendationAdapter adapter;
    /**
     * Set once in onCreate from the intent extras and read later by sendData, getData and the save
     * handler.
     */
    static String pid;
    static String consultationId;
    static String source, consultType;
    Button button_add_new_record_recom;

    Dialog dialog;
    /**
     * Category last picked in spinner_category, which populateMultiSpinner reads to fill the multi
     * spinner.
     */
    String spn_cat;
    Spinner spinner_category;
    Button recom_save, rec_cancel;
    EditText edit_recommendation;
    CheckBox freeTestcheckBox;
    /**
     * Record that sendData encodes, so it must be assigned just before each sendData call.
     */
    RecommendationDetails recommendationDetails;
    MultiSelectSpinner recommendation_multispin;
    List<String> spinnerList = new ArrayList<>();
    MyDatabase databaserecom;

    /**
     * Set when the freeTestcheckBox is checked, i.e. a free text recommendation is entered.
     */

    Boolean check = false;

    /**
     * urlRemote comes from the REMOTE_CONSULTATION_URL config property, and singleArray holds the
     * selected item currently being saved in the loops below.
     */
    static String urlRemote, singleArray;
    /**
     * Created in onCreate and created again in onResume, because a java.util.Timer accepts no new
     * tasks once it has been cancelled.
     */
    Timer timer;
    /**
     * Sent with every server request; they are read from one of two preference files depending on
     * source.
     */
    static String u_name, domain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG + ":came in oncreate");
        setContentView(R.layout.activity_recommendations);

        button_add_new_record_recom = findViewById(R.id.button_add_new_record_recom);

        /* Get the patient id and consultation id passed to this screen,
         *  so that the records are added to that respective patient and consultation */
        list_view_recommendation = findViewById(R.id.list_view_recommendation);
        databaserecom = new MyDatabase(this);
        recomm_list = new ArrayList<>();
        // The intent must carry extras and a non-null "source", because source.equals is called
        // below without a null check.
        Bundle extras = getIntent().getExtras();
        pid = extras.getString("pid");
        consultationId = extras.getString("cid");
        source = extras.getString("source");

        urlRemote = Config.getInstance(this).getProperty("REMOTE_CONSULTATION_URL");
        consultType = getIntent().getStringExtra("consultType");

        timer = new Timer();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_home);

        // The title view is looked up by the name "title" from the custom action bar layout set
        // just above, so that layout must contain it.
        int titleId = getResources().getIdentifier("title", "id", getPackageName());
        TextView title = (TextView) findViewById(titleId);
        title.setText(R.string.title_recomendation);
        actionBar.show();

        // Nurse and appointment sources read the "userSession" file with the key "domainid", while
        // others read "MyPrefs" with the key "domain".
        if (source.equals("nursescreen") || source.equals("appointment")) {
            SharedPreferences pref = getSharedPreferences("userSession", Context.MODE_PRIVATE);
            u_name = pref.getString("userName", null);
            domain = pref.getString("domainid", null);
        } else {
            u_name = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("userName", null);
            domain = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("domain", null);
        }

        button_add_new_record_recom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseCrash.log(TAG + ":button_add_new_record_recom clickd");


                // A new dialog is built on every click, so the view fields below are reassigned
                // and the listeners always act on the newest dialog.
                dialog = new Dialog(DiagnosticRecommendations.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.recomendation_add_record);
                dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

                recommendation_multispin = (MultiSelectSpinner) dialog.findViewById(R.id.recommendation_multispin);
                spinner_category = (Spinner) dialog.findViewById(R.id.spinner_category);

                /**    The freeTestcheckBox is used to add free text recommendations.*/

                freeTestcheckBox = (CheckBox) dialog.findViewById(R.id.freeTestcheckBox);
                edit_recommendation = (EditText) dialog.findViewById(R.id.edit_recommendation);
                recom_save = (Button) dialog.findViewById(R.id.recom_save);
                rec_cancel = (Button) dialog.findViewById(R.id.rec_cancel);

                populateSpinner();

                freeTestcheckBox.setOnClickListener(checkbox);
                check = false;


                /**
                 * Get the selected category fromspinner_category spinner so that the
                 * corresponding items are populated in recommendation spinner.
                 */
                spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        FirebaseCrash.log(TAG + ":spinner_category clickd");

                        // spn_cat must be set before populateMultiSpinner runs, because that
                        // method queries by it.
                        spn_cat = spinner_category.getSelectedItem().toString();
                        populateMultiSpinner();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                /**
                 * The recom_save button is used for saving the recommendations when clicked
                 * The selected Category and recommendation from the drop down and free text written under
                 * recommendations are sent to the server for remote consultations, otherwise stored into the database.
                 * The records are shown on the main activity through a list Adapter
                 */

                recom_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FirebaseCrash.log(TAG + ":recom_save clickd");

                        spinnerList = recommendation_multispin.getSelectedStrings();
                        Log.d("recommendationList", "" + spinnerList);
                        // Category stored with every record; in the free-text path it is also the
                        // value checked for duplicates.
                        String cat = spinner_category.getSelectedItem().toString();
                        // check mirrors the checkbox. Besides unchecking the box, it is reset when
                        // a dialog opens and after a local free-text insert.
                        if (check) {
                            String free_text = edit_recommendation.getText().toString();
                            // Empty free text is rejected and the dialog stays open for
                            // correction.
                            if (free_text.length() == 0) {
                                Toast.makeText(DiagnosticRecommendations.this, "Please select the Mandatory Fields", Toast.LENGTH_LONG).show();

                            } else {
                                // A remote consultation while offline matches neither branch here
                                // or in the list path. Nothing is sent or stored, the dialog
                                // stays open and the user is told there is no connection.
                                if (consultType != null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {
                                    // In the remote path the dialog is not closed here;
                                    // onTaskComplete closes it when the save reply arrives.
                                    recommendationDetails = new RecommendationDetails(pid, consultationId, cat, free_text);
                                    sendData();
                                } else if (consultType == null || !consultType.equals("remote")) {

                                    databaserecom.open();
                                    // Duplicate check for free text uses the category; the list
                                    // path checks each selected item instead.
                                    boolean repeated = databaserecom.repeatedRecomm(cat, pid, consultationId);
                                    if (repeated) {
                                        Toast.makeText(DiagnosticRecommendations.this, R.string.Toast_Record_exists, Toast.LENGTH_LONG).show();
                                    } else {
                                        recommendationDetails = new RecommendationDetails(pid, consultationId, cat, free_text);
                                        databaserecom.open();
                                        databaserecom.insertRecommendationDetails(recommendationDetails, 0);


                                        /**
                                         * Read the deatils from the database and populate it into view list  of recommendation screen.
                                         Using the adpapter RecommendationAdapter*/

                                        recomm_list = databaserecom.getRecomDetails(pid, consultationId);
                                        adapter = new RecommendationAdapter(DiagnosticRecommendations.this, recomm_list);
                                        list_view_recommendation.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        check = false;
                                    }
                                    /**
                                     * the dialog gets dismised when the above work gets done*/
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(DiagnosticRecommendations.this, "No network connection", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            // With no items selected the user sees a toast and the dialog stays
                            // open.
                            if (spinnerList.size() == 0) {
                                Toast.makeText(DiagnosticRecommendations.this, R.string.toast_selectFields, Toast.LENGTH_LONG).show();

                            } else {
                                if (consultType != null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {
                                    // One request per selected item: picking 3 items sends 3
                                    // separate save requests, and each success reply calls getData
                                    // again.
                                    for (int i = 0; i < spinnerList.size(); i++) {
                                        singleArray = spinnerList.get(i);
                                        recommendationDetails = new RecommendationDetails(pid, consultationId, cat, singleArray);
                                        sendData();
                                    }
                                } else if (consultType == null || !consultType.equals("remote")) {
                                    dialog.dismiss();
                                    // Duplicates only skip their own item. Example: with A already
                                    // stored and A and B selected, a toast shows for A and B is
                                    // still inserted.
                                    for (int i = 0; i < spinnerList.size(); i++) {
                                        singleArray = spinnerList.get(i);

                                        databaserecom.open();
                                        boolean repeated = databaserecom.repeatedRecomm(singleArray, pid, consultationId);
                                        if (repeated) {
                                            Toast.makeText(DiagnosticRecommendations.this, R.string.Toast_Record_exists, Toast.LENGTH_LONG).show();
                                        } else {

                                            recommendationDetails = new RecommendationDetails(pid, consultationId, cat, singleArray);
                                            databaserecom.open();
                                            databaserecom.insertRecommendationDetails(recommendationDetails, 0);


                                        }
                                    }
                                    /**
                                     * the dialog gets dismised when the above work gets done*/
                                    dialog.dismiss();
                                    // The list is reloaded after the loop even when every item was
                                    // a duplicate.
                                    recomm_list = databaserecom.getRecomDetails(pid, consultationId);
                                    adapter = new RecommendationAdapter(DiagnosticRecommendations.this, recomm_list);
                                    list_view_recommendation.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(DiagnosticRecommendations.this, "No network connection", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                });


                rec_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        /**
         * Show the recommendations already stored for this consultation when the screen is opened,
         * unless they are fetched from the server for a connected remote consultation.
         */

        if (consultType == null || !consultType.equals("remote") || !ConnectivityReciever.isConnected()) {
            if (consultationId != null) {
                ArrayList<RecommendationDetails> recommendList = new ArrayList<>();

                databaserecom.open();
                recommendList = databaserecom.getRecommendationConsultation(consultationId);
                Log.d("arrayList", "" + recommendList);
                adapter = new RecommendationAdapter(this, recommendList);
                list_view_recommendation.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * checkbox is for free text: when checked the recommendation spinner gets hidden and a free text box gets visible
     */
    View.OnClickListener checkbox = new View.OnClickListener() {


        @Override
        public void onClick(View v) {

            FirebaseCrash.log(TAG + ":checkbox clickd");


            // Swaps the visible input, and check decides which branch the save handler takes.
            if (freeTestcheckBox.isChecked()) {
                edit_recommendation.setVisibility(View.VISIBLE);
                recommendation_multispin.setVisibility(View.GONE);
                check = true;

            } else {
                edit_recommendation.setVisibility(View.GONE);
                recommendation_multispin.setVisibility(View.VISIBLE);
                check = false;
            }
        }
    };

    /**
     * To populate the category spinner with the recommendation categories stored in the database.
     * When a category is selected the corresponding recommendations are populated to the recommendation spinner.
     */
    public void populateSpinner() {

        // The empty list is replaced by the categories read from the database.
        ArrayList<String> recommendationData = new ArrayList<>();


        databaserecom.open();
        recommendationData = databaserecom.getRecommendations();
        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_view_item, recommendationData);
        mArrayAdapter.setDropDownViewResource(R.layout.spinner_row);

        spinner_category.setAdapter(mArrayAdapter);
        // The database is opened just for this query and closed afterwards.
        databaserecom.close();
    }

    // This method is used to fill the values into recommendation MultiSpinner based on the catagory of the recommendation
    public void populateMultiSpinner() {

        ArrayList<String> recommendationData = new ArrayList<>();
        databaserecom.open();
        // Items for the category in spn_cat, which the category listener sets before calling this.
        recommendationData = databaserecom.getRecommendationData(spn_cat);
        Log.d("spinner", spn_cat);
        Log.d("dataFromDataBase", "" + recommendationData);
        recommendation_multispin.setItems(recommendationData);
        databaserecom.close();
    }

    /**Handling up button*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up button included, simply finishes the screen.
        finish();

        return true;
    }

    public void sendData() {



        // Stays null if encoding throws. u_name, domain, consultationId and pid must be non-null,
        // since URLEncoder.encode throws NullPointerException on null.
        String parameters = null;

        try {
            // Form-encoded body that saves one row to the prms_instruction table: getSpinner
            // supplies the category and getTextOrSpinner the text.
            parameters = "action=" + URLEncoder.encode("savetoserver", "UTF-8") + "&username=" + URLEncoder.encode(u_name, "UTF-8") +
                    "&consultationId=" + URLEncoder.encode(consultationId, "UTF-8") + "&patientId=" + URLEncoder.encode(pid, "UTF-8") +
                    "&domain=" + URLEncoder.encode(domain, "UTF-8") + "&tblname=" + URLEncoder.encode("prms_instruction", "UTF-8") +
                    "&instructionCategory=" + URLEncoder.encode(recommendationDetails.getSpinner(), "UTF-8") + "&instruction=" + URLEncoder.encode(recommendationDetails.getTextOrSpinner(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii  " + parameters);
        // Runs asynchronously; the type "patientInstructionsSave" routes the reply to its branch
        // in onTaskComplete.
        new MyTask(this).execute(urlRemote, parameters, "patientInstructionsSave");

    }

    public void getData() {

        String parameters = null;

        try {
            // Fetch request for the same table, keyed by consultation, patient and domain, and
            // without the username.
            parameters = "action=" + URLEncoder.encode("getfromserver", "UTF-8") + "&consultationId=" + URLEncoder.encode(consultationId, "UTF-8") +
                    "&patientId=" + URLEncoder.encode(pid, "UTF-8") + "&domain=" + URLEncoder.encode(domain, "UTF-8") + "&tblname=" + URLEncoder.encode("prms_instruction", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("paramet", "hiii  " + parameters);
        // The reply comes back as "patientInstructionGet", whose branch rebuilds the list.
        new MyTask(this).execute(urlRemote, parameters, "patientInstructionGet");

    }

    public void checkRecommData() {
        // The Handler is bound to the thread calling this method (the main thread from onResume),
        // so getData runs there even though the timer fires on its own thread.
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception from getData is dropped, so one failed poll does not
                            // end polling and the next tick tries again.
                            getData();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.post(runnable);
            }
        };
        // First run starts at once and then repeats every 5000 ms, so a screen open for 20 seconds
        // sends about 5 fetches.
        timer.schedule(doAsynchronousTask, 0, 5000); //execute in every 5000 ms
    }

    public void stopSearch() {
        // After cancel the timer cannot be reused, which is why onResume makes a new one before
        // polling again.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("onstop ===", " called");
        // Polling stops whenever the screen is no longer visible.
        stopSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Polling restarts only for a connected remote consultation; stopSearch runs first so two
        // timers never poll at once.
        if (ConnectivityReciever.isConnected()) {
            if (consultType != null && consultType.equals("remote")) {
                stopSearch();
                timer = new Timer();
                checkRecommData();
            }
        }
    }


    @Override
    public void onTaskComplete(String result, String type){

        try {
            // Every reply, of any type, is checked for the mismatch message. A reply without "msg"
            // throws here, is caught, and processing goes on to the type branches.
            JSONObject obj2 = new JSONObject(result);
            String error = obj2.getString("msg");
            if (error.equals("device id or user name is mismatched")) {
                databaserecom.open();
                databaserecom.updatelogoutdetail(u_name);
                databaserecom.close();
                Log.d("loggin out"," from options");
                // The preference file that is cleared depends on MyApplication.usertype, not on
                // source.
                SharedPreferences settings = (MyApplication.usertype.equalsIgnoreCase("nurse"))?getSharedPreferences("userSession", Context.MODE_PRIVATE):getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.commit();
                Intent intent = new Intent(this, LoginScreen.class);
                // These flags clear any activities above an existing LoginScreen so it comes to
                // the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached even after the logout branch, because that branch does not return.
        if (type.equals("patientInstructionsSave")) {
            // Dismissed on every save reply, so the dialog closes even when the server reports
            // failure.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            try {

                JSONObject obj = new JSONObject(result);
                String status = null;
                if (obj.has("status")) {
                    status = obj.getString("status");
                }
                // Comparing from the literal side handles a reply without "status", where status
                // stays null.
                if ("success".equals(status)) {
                    getData();
                }
            } catch (final JSONException e) {
                e.printStackTrace();

            }
        } else if (type.equals("patientInstructionGet")) {

            try {
                JSONObject jsonData = new JSONObject(result);
                // A missing "status" key throws JSONException, which is caught below, so the list
                // is left unchanged.
                if (jsonData.getString("status").equals("success")) {


                    Object checkData = jsonData.get("data");
                    // Cleared before refilling. If "data" is not an array, for example an object
                    // or a string, the screen shows an empty list.
                    recomm_list.clear();

                    if (checkData instanceof JSONArray) {
                        JSONArray messages = jsonData.getJSONArray("data");
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject comment = messages.getJSONObject(i);
                            // Each element needs instructionCategory, instruction and id; a
                            // missing key throws and the new adapter is not set.
                            recommendationDetails = new RecommendationDetails(pid, consultationId, comment.getString("instructionCategory"),
                                    comment.getString("instruction"), comment.getString("id"));
                            recomm_list.add(recommendationDetails);
                        }

                    }
                    adapter = new RecommendationAdapter(DiagnosticRecommendations.this, recomm_list);
                    list_view_recommendation.setAdapter(adapter);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }

        } else if (type.equals("patientInstructionDelete")) {
            try {
                JSONObject obj4 = new JSONObject(result);
                // Delete and update replies report through "Result", compared with "ok" ignoring
                // case, rather than "status".
                String jobject = obj4.getString("Result");

                if (jobject.equalsIgnoreCase("ok")) {

                    getData();

                }
            } catch (final JSONException e) {
                e.printStackTrace();

            }

        } else if (type.equals("patientInstructionUpdate")) {
            try {
                JSONObject obj3 = new JSONObject(result);
                String jobject = obj3.getString("Result");

                if (jobject.equalsIgnoreCase("ok")) {
                    getData();

                }
            } catch (final JSONException e) {
                e.printStackTrace();

            }
        }
    }

}
