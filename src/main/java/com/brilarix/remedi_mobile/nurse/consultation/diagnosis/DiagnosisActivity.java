/*
 * Keeps the diagnosis list of one consultation: saved diagnoses appear in a RecyclerView, and the
 * user can add, edit or delete them. Records go to the local MyDatabase tables, or, for a remote
 * consultation that is online, to the server through form-encoded requests handed to MyTask. New
 * entries come from a full-screen dialog where a diagnosis is picked through cascading chapter,
 * subchapter and category spinners, through name or ICD-code autocomplete fields, or as free text.
 * After a category pick, a 3 s timer copies the multi-select spinner's choice into the text
 * fields. For remote consultations a 5 s timer re-fetches the list; it starts in onResume and
 * pauses in onStop or while an edit or delete dialog is open. Every server reply returns through
 * onTaskComplete, keyed by the tag given to MyTask.
 */
package com.brilarix.remedi_mobile.nurse.consultation.diagnosis;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
 * Acts as its own adapter click listener for the edit and delete icons and as the MyTask
 * completion listener, so every server reply for save, get, update and delete lands in
 * onTaskComplete.
 */
public class DiagnosisActivity extends AppCompatActivity implements DiagnosisRecyclerVIewAdapter.OnItemClickListener, MyTask.MyTaskCompleteListener{

    /**
     * Cascading pickers; each time a parent level changes, their adapters are rebuilt over the
     * label lists below.
     */
    Spinner chapterSpinner,subChapterSpinner,categorySpinner;
    AutoCompleteTextView icdauto,at,diag_autocomptext;
    Button addrecord;
    RecyclerView diagnosisRecyclerview;
    CheckBox freetextcheckbox,checkBox;
    /**
     * Comma-split fragments and their matched indices used by diagnosisFilter; arr[i] holds the
     * diag_multiAutoCompleteList index found for fragment i.
     */
    String[] str;
    EditText icdEdittext,diagnosisEdittext;
    /**
     * Chapter rows behind the subchapter and category spinners; spinner position k maps to index k
     * - 1 here because each spinner normally starts with a placeholder entry.
     */
    List<Chapter> subChapterlist = new ArrayList<>();
    List<Chapter> categorylist = new ArrayList<>();
    /**
     * Diagnoses offered in the add dialog's multi-select spinner, and in local mode also the rows
     * shown in the RecyclerView; several methods replace or clear it, so its contents depend on
     * which step ran last.
     */
    List<Chapter> diagnosisList = new ArrayList<>();
    /**
     * Server-side rows built from the last successful patientDiagnosisGet reply; remote edit and
     * delete look up the clicked position here, so it has to be filled before those dialogs act.
     */
    List<Chapter> diagnosisList1;
    /**
     * Indices chosen in the multi-select spinner; each one indexes into diagnosisList, whose order
     * matches the spinner items.
     */
    List<Integer> diagnosis_positions;
    ArrayList<Integer> al = new ArrayList<Integer>();
    DiagnosisRecyclerVIewAdapter adapter;
    MultiSelectSpinner diagnosisSpinner;
    int[] arr;
    /**
     * Spinner label lists; chapters carries a placeholder at index 0 that chapterIdList lacks, so
     * chapters.get(k + 1) names the chapter whose id is chapterIdList.get(k).
     */
    final List<String> subChapters = new ArrayList<String>();
    final List<String> category = new ArrayList<String>();
    final List<String> chapters = new ArrayList<String>();
    final List <String> chapterIdList = new ArrayList<String>();
    AlertDialog alertDialog;
    /**
     * Values of the record being saved or updated; the click handlers assign them just before
     * sendData or updateData reads them, so those assignments must stay ahead of the calls.
     */
    String pid,icd,categoryDiagnosis,diagnosis,isprovisional,u_name,cid,urlRemote;
    private static final String TAG = DiagnosisActivity.class.getSimpleName();
    MyDatabase m;
    /**
     * consultType "remote" selects server storage when connected; any other value, or null,
     * selects the local database.
     */
    String source,consultType,domain,consultationId;
    /**
     * Parallel to icdCodeslist: both are filled from icdList in the same order, so one index names
     * a diagnosis, its ICD code and its icdList row.
     */
    final List<String> diag_multiAutoCompleteList = new ArrayList<>();
    List<Chapter> icdList;
    List<String> icdCodeslist = new ArrayList<String>();
    /**
     * d is the edit dialog and dialog the add dialog; onTaskComplete dismisses d after a
     * successful refresh.
     */
    Dialog d,dialog;
    /**
     * Index into icdList of the diagnosis picked in either autocomplete field;
     * setChapterFromICDCode reads this field, so it must be set before setAlldetails runs.
     */
    int pos_of_icdCode;
    /**
     * timer drives the 5 s server polling; timer1 drives the 3 s sync of the add dialog's text
     * fields.
     */
    Timer timer,timer1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FirebaseCrash.log calls throughout leave breadcrumbs that are attached to later crash
        // reports.
        FirebaseCrash.log(TAG + ":came in oncreate");
        setContentView(R.layout.activity_diagnosis);

        m = new MyDatabase(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_home);
        // The custom action bar layout's title view is found by its resource name "title", so the
        // heading can be set to the diagnosis string.
        TextView textView = (TextView)findViewById(getResources().getIdentifier("title", "id", getPackageName()));
        textView.setText(R.string.diagnosis);
        actionBar.show();

        Bundle bundle = getIntent().getExtras();
        source = bundle.getString("source");
        consultType=getIntent().getStringExtra("consultType");
        // Base URL for every request built by sendData, deleteData, getData and updateData.
        urlRemote = Config.getInstance(this).getProperty("REMOTE_CONSULTATION_URL");

        // Sessions opened from the nurse screen or an appointment live in the userSession
        // preferences under userName and domainid; other sources read MyPrefs with the keys
        // userName and domain.
        if(source.equals("nursescreen") || source.equals("appointment")){
            SharedPreferences sharedPreferences = getSharedPreferences("userSession", 0);
            u_name=sharedPreferences.getString("userName",null);
            domain=sharedPreferences.getString("domainid",null);
            pid=getIntent().getStringExtra("pid");
            consultationId=getIntent().getStringExtra("cid");
        }
        else{
            pid = getIntent().getStringExtra("pid");
            Log.d("patientIdPatientHistory",""+pid);
            SharedPreferences sharedPrefs = getSharedPreferences("MyPrefs", 0);
            u_name = sharedPrefs.getString("userName", null);
            domain = sharedPrefs.getString("domain", null);
            Log.d("domainPatientHistory",""+domain);
            consultationId = getIntent().getStringExtra("cid");
            Log.d("ConsultationIDPH",""+consultationId);
        }

        // cid keys the local prms_diagnosis rows, while consultationId, read from the same extra,
        // goes into server requests.
        pid = bundle.getString("pid");
        cid = bundle.getString("cid");

        // The adapter starts over an empty list, so the RecyclerView has something to bind before
        // any data arrives.
        diagnosisList = new ArrayList<>();
        addrecord = (Button)findViewById(R.id.diagnosis_addRecord_btn);
        diagnosisRecyclerview = (RecyclerView) findViewById(R.id.diagnosis_recyclerview);
        diagnosis_positions = new ArrayList<Integer>();
        adapter = new DiagnosisRecyclerVIewAdapter(this,diagnosisList);
        Log.d("diagnosislist==",""+diagnosisList);
        adapter.SetOnItemClickListener(this);
        diagnosisRecyclerview.setAdapter(adapter);
        diagnosisRecyclerview.setVisibility(View.VISIBLE);
        diagnosisRecyclerview.setLayoutManager(new LinearLayoutManager(this));

        // Remote and online: nothing is loaded here, because onResume starts the polling whose
        // patientDiagnosisGet reply fills the list. Remote but offline matches neither branch and
        // leaves the list empty.
        if (consultType!=null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {
        }
        else if(consultType==null || !consultType.equals("remote"))
        {
            // Local mode reads the saved rows for this consultation and swaps in a new adapter
            // that wraps that list.
            m.open();
            diagnosisList = m.query_prms_diagnosis(cid);
            adapter=new DiagnosisRecyclerVIewAdapter(this,diagnosisList);
            diagnosisRecyclerview.setAdapter(adapter);
            adapter.SetOnItemClickListener(this);
            m.close();
        }

        addrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":add record clicked");
                showdialog();
            }
        });
    }
    /**
     * Builds the add-diagnosis dialog from scratch on each call: it reloads the ICD data from the
     * database, then wires the cascading spinners, the two autocomplete fields, the save button
     * and the dismiss handler.
     */
    public void showdialog(){

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_diagnosis);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        chapterSpinner = (Spinner)dialog.findViewById(R.id.chapter_spinner);
        icdauto = (AutoCompleteTextView) dialog.findViewById(R.id.icd_code_edittext);
        subChapterSpinner = (Spinner)dialog.findViewById(R.id.subchapter_spinner);
        categorySpinner = (Spinner)dialog.findViewById(R.id.category_spinner);
        Button addrecord = (Button)dialog.findViewById(R.id.addRecord_button);
        checkBox=(CheckBox)dialog.findViewById(R.id.provisional_checkbox);
        freetextcheckbox=(CheckBox)dialog.findViewById(R.id.freetext_checkbox);
        icdEdittext=(EditText)dialog.findViewById(R.id.icd_edittext);
        diagnosisEdittext=(EditText)dialog.findViewById(R.id.diagnosis_edittext);
        diag_autocomptext=(AutoCompleteTextView)dialog.findViewById(R.id.diag_autocomptext);

        diagnosisSpinner =(MultiSelectSpinner) dialog.findViewById(R.id.multi_spinner);

        // The provisional box's label toggles between the yes and no strings; the save path copies
        // this label into each entry's id and tests isChecked to set isprovisional.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                FirebaseCrash.log(TAG + ":checkbox clicked");
                if(checkBox.isChecked()){
                    checkBox.setText(R.string.Posotivebtn_yes);
                }else{
                    checkBox.setText(R.string.Negetivebtn_no);
                }
            }

        });

        // Free-text mode swaps the multi-select spinner for the ICD and diagnosis EditTexts; the
        // save handler reads the same checkbox to pick its branch.
        freetextcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FirebaseCrash.log(TAG + ":freetextchkbox clicked");
                LinearLayout freetextlayout = (LinearLayout)dialog.findViewById(R.id.freetext_layout);
                if(freetextcheckbox.isChecked()){
                    freetextlayout.setVisibility(View.VISIBLE);
                    diagnosisSpinner.setVisibility(View.GONE);
                }else{
                    freetextlayout.setVisibility(View.GONE);
                    diagnosisSpinner.setVisibility(View.VISIBLE);

                    }

            }
        });


        // The shared lists live across dialog openings, so they are emptied before refilling;
        // otherwise a second opening would append a second copy of every chapter and ICD entry.
        category.clear();
        icdCodeslist.clear();
        subChapterlist.clear();
        subChapters.clear();
        diagnosisList = new ArrayList<>();
        diag_multiAutoCompleteList.clear();
        categorylist.clear();
        chapters.clear();
        chapterIdList.clear();


        m.open();
        // chapterlist is final so the chapter listener can map a spinner position back to a
        // chapter id; icdList holds every diagnosis across all categories.
        final List<Chapter> chapterlist = m.queryChapters();
        icdList=m.queryDiagnosis("all");

        // Both loops walk icdList in the same order, keeping icdCodeslist and
        // diag_multiAutoCompleteList index-aligned; the autocomplete listeners and
        // setDiagnosisContent depend on that alignment.
        for(int value = 0; value<icdList.size(); value++){
            icdCodeslist.add(icdList.get(value).getIcdCode());
        }

        for(int value = 0; value<icdList.size(); value++){
            diag_multiAutoCompleteList.add(icdList.get(value).getName());
        }

        // Placeholder at index 0; chapterIdList gets none, so chapter i sits at chapters index i +
        // 1.
        chapters.add("Select Chapter");

        for(int i=0;i<chapterlist.size();i++){

            chapters.add(chapterlist.get(i).getName()) ;
            chapterIdList.add(chapterlist.get(i).getId());
        }

        Log.d("diagnosis list size"," "+diag_multiAutoCompleteList.size());
        Log.d("icdList list size"," "+icdList.size());

        ArrayAdapter<String>adapter1 = new ArrayAdapter<String>(this,R.layout.spinner_row,diag_multiAutoCompleteList);
        diag_autocomptext.setAdapter(adapter1);
        // A threshold of 1 shows suggestions after a single typed character.
        diag_autocomptext.setThreshold(1);
        diag_autocomptext.showDropDown();
        adapter1.notifyDataSetChanged();

        Log.d("icd code list"," "+icdCodeslist.size());

        ArrayAdapter<String>icd_adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,icdCodeslist);
        icdauto.setAdapter(icd_adapter);
        icdauto.setThreshold(1);
        icdauto.showDropDown();
        icd_adapter.notifyDataSetChanged();



        // Both autocomplete listeners hand this adapter to setAlldetails, which looks up a
        // chapter's spinner position in it.
        ArrayAdapter<String> chapterAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.spinner_view_item, chapters);
        chapterAdapter.setDropDownViewResource(R.layout.spinner_row);
        chapterSpinner.setAdapter(chapterAdapter);

        // The subchapter and category spinners hold only their placeholders until a parent level
        // is chosen.
        subChapters.add("Select Subchapter");
        ArrayAdapter<String> subChapterAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_item, subChapters);
        subChapterAdapter.setDropDownViewResource(R.layout.spinner_row);
        subChapterSpinner.setAdapter(subChapterAdapter);

        category.add("Select Category");
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_view_item, category);
        categoryAdapter.setDropDownViewResource(R.layout.spinner_row);
        categorySpinner.setAdapter(categoryAdapter);

        // Picking a diagnosis name fills the ICD field. It then drives setAlldetails, which sets
        // the chapter, subchapter and category and a single-item multi-select from that diagnosis.
        diag_autocomptext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FirebaseCrash.log(TAG + ":diagAutoComplete clicked");
                Log.d("multi autocompletetext", "" + diag_autocomptext.getText().toString());
                diag_autocomptext.setText(""+diag_autocomptext.getText().toString());
                String diagnosis_data=(String) parent.getItemAtPosition(position);
                Log.d("diagnosis_data===",""+diagnosis_data);
                // The name's index in diag_multiAutoCompleteList is also its icdList index. It is
                // then replaced by the first icdCodeslist index holding the same code, so when two
                // names share a code the earlier row is the one used.
                pos_of_icdCode =diag_multiAutoCompleteList.indexOf(diagnosis_data);
                icdauto.setText(icdList.get(pos_of_icdCode).getIcdCode());
                pos_of_icdCode=icdCodeslist.indexOf(icdList.get(pos_of_icdCode).getIcdCode());
                setAlldetails(pos_of_icdCode,view,chapterAdapter);

            }
        });

        // Picking an ICD code mirrors the name path: the code's index in icdCodeslist selects the
        // icdList row whose name fills the name field.
        icdauto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FirebaseCrash.log(TAG + ":icdauto clicked");
                String icdData=(String) parent.getItemAtPosition(position);
                pos_of_icdCode =icdCodeslist.indexOf(icdData);
                diag_autocomptext.setText(icdList.get(pos_of_icdCode).getName());
                setAlldetails(pos_of_icdCode,view,chapterAdapter);

            }

        });



        // Position 0 is the placeholder, so only a real chapter triggers a reload. The subchapter
        // list is rebuilt behind its placeholder, and the category spinner is detached and given a
        // fresh adapter over the category list.
        chapterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, final View view, int itemPosition, long id) {
                FirebaseCrash.log(TAG + ":chapterspinner item clicked");
                if(itemPosition != 0){
                try {
                    subChapterlist.clear();
                    subChapters.clear();
                    subChapters.add("Select Subchapter");
                    categorylist.clear();
                    categorySpinner.setAdapter(null);

                    // Example: with chapters [Select Chapter, A, B], choosing B at position 2
                    // reads chapterlist.get(1).
                    String chapterId = chapterlist.get(itemPosition - 1).getId();
                    Log.d("chapterId chapterSpin==", "" + chapterId);

                                m.open();
                                subChapterlist = m.querySubchapters(chapterId);
                                m.close();

                    for (int i = 0; i < subChapterlist.size(); i++) {

                        Log.d("subchapter", "===" + subChapterlist.get(i).getName());
                        subChapters.add(subChapterlist.get(i).getName());

                    }

                    ArrayAdapter<String> bb1 = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_view_item, subChapters);
                    bb1.setDropDownViewResource(R.layout.spinner_row);
                    subChapterSpinner.setAdapter(bb1);

                    ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(DiagnosisActivity.this, R.layout.spinner_view_item, category);
                    categoryAdapter.setDropDownViewResource(R.layout.spinner_row);
                    categorySpinner.setAdapter(categoryAdapter);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    });

        // Loads the categories of the chosen subchapter; position 0 loads nothing. setAlldetails
        // leaves a single real entry at position 0, so its selection does not trigger a reload
        // here.
        subChapterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
            FirebaseCrash.log(TAG + ":subchapterspinner item clicked");
            try {

                categorylist.clear();

                m.open();

                if(itemPosition != 0) {
                    String subchapId = subChapterlist.get(itemPosition-1).getId();
                    Log.d("subchaprId chapterSpin=", "" + subchapId);

                    // category is rebuilt rather than appended to, and starts with its placeholder
                    // so position k maps to categorylist index k - 1.
                    category.clear();
                    category.add("Select Category");
                    categorylist = m.queryCategory(subchapId);

                    for (int i = 0; i < categorylist.size(); i++) {

                        category.add(categorylist.get(i).getName());
                    }

                    ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_view_item, category);
                    categoryAdapter.setDropDownViewResource(R.layout.spinner_row);
                    categorySpinner.setAdapter(categoryAdapter);

                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    });

        // Choosing a real category loads its diagnoses into diagnosisList and the multi-select
        // spinner, then restarts the 3 s sync timer.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
            FirebaseCrash.log(TAG + ":categoryspinner item clicked");
            if(itemPosition != 0) {
            try {

                String categoryId = categorylist.get(itemPosition-1).getId();
                Log.d("Data","" + categoryId);

                m.open();
                List<String> items = new ArrayList<>();

                if(!diagnosisList.isEmpty())
                    diagnosisList.clear();

                    // The spinner items are built from diagnosisList in order, so a selected
                    // spinner index is also a diagnosisList index for the save handler.
                    diagnosisList = m.queryDiagnosis(categoryId);
                    m.close();
                    for(int i=0;i<diagnosisList.size();i++) {

                        items.add(diagnosisList.get(i).getName());
                        Log.d("items===",""+diagnosisList.get(i).getName());
                    }

                    diagnosisSpinner.setItems(items);

                    // keep the text fields in sync with the multi-select spinner
                    if(timer1!=null){
                        timer1.cancel();
                    }
                    // A delay of 0 runs the first sync at once, then every 3000 ms; cancelling the
                    // old timer just above keeps only one sync timer alive.
                    timer1 = new Timer();
                    timer1.schedule(new MyTimerTask(), 0, 3000);

            }
            catch (Exception e){
                Log.d("Exp",""+e);
            }
        }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    });

        // Saves the chosen diagnoses; the sync timer is cancelled first so it cannot rewrite the
        // fields while they are being read.
        addrecord.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FirebaseCrash.log(TAG + ":addbutton clicked");

            if(timer1!=null){
                timer1.cancel();
            }

            m.open();

            // Proceeds when the multi-select spinner has a selection, or when both free-text
            // fields are non-empty. Example: no spinner selection, ICD "A00" and an empty name
            // give false || !(false || true) = false, so the select-fields toast is shown.
            if(!(diagnosisSpinner.getSelectedItem()==null) || !(icdEdittext.getText().toString().equals("") || diagnosisEdittext.getText().toString().equals("")))
                {

                        // Spinner path: the positions chosen in diagnosisSpinner index into
                        // diagnosisList.
                        if (!freetextcheckbox.isChecked()) {
                            List<String> value = diagnosisSpinner.getSelectedStrings();
                            diagnosis_positions = diagnosisSpinner.getSelectedIndicies();
                            // After setAlldetails, diagnosisList is empty and the spinner holds
                            // one item, so the row is fetched by that item's name, and the
                            // selected index 0 points to the first fetched row.
                            if(diagnosisList.isEmpty()){
                                diagnosisList =m.getDetailFromDiagName(value.get(0));
                            }


                            for (int i = 0; i < diagnosisList.size(); i++) {

                                // Each entry's id is overwritten with the provisional checkbox
                                // label.
                                diagnosisList.get(i).setId(checkBox.getText().toString());
                                Log.d("listLast",""+diagnosisList.get(i).getIcdCode());

                            }


                            for (int j = 0; j < diagnosis_positions.size(); j++) {

                                Log.d("diag posns",""+diagnosis_positions.get(j));
                            }

                        } else {
                            // Free-text path: one Chapter is built from the typed code and name.
                            // diagnosisList and the positions are reset to that single entry at
                            // index 0, so the shared save loop below treats it like a one-item
                            // selection.
                            Chapter c1 = new Chapter();

                            // A typed name alone is not enough: without an ICD code nothing is
                            // saved and the dialog stays open.
                            if (icdEdittext.getText().toString().equals("")) {
                                Toast.makeText(DiagnosisActivity.this, R.string.enter_diagnosis, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            c1.setIcdCode(icdEdittext.getText().toString());
                            Log.d("icdCodeedit",""+icdEdittext.getText().toString());

                            c1.setName(diagnosisEdittext.getText().toString());
                            c1.setId(checkBox.getText().toString());

                            diagnosisList.clear();
                            diagnosisList.add(c1);
                            diagnosis_positions.clear();
                            diagnosis_positions.add(0);
                        }

                        // isprovisional reaches the server and the local table as "1" or "0".
                        if(checkBox.isChecked()){

                            isprovisional="1";
                        }else{

                            isprovisional="0";
                        }

                        Log.d("diagnosis size==", " " + diagnosisList.size());
                        // One save per selected diagnosis. Remote: the record fields are assigned
                        // first because sendData reads them, and each call sends its own request.
                        // Local: the insert returns false when the row is refused, which is
                        // reported as that ICD code already being added.
                        for (int i = 0; i < diagnosis_positions.size(); i++) {
                            diagnosis = diagnosisList.get(diagnosis_positions.get(i)).getName();
                            icd = diagnosisList.get(diagnosis_positions.get(i)).getIcdCode();
                            // The category sent is the label shown in the category spinner, not an
                            // id.
                            categoryDiagnosis = categorySpinner.getSelectedItem().toString();
                            if (consultType != null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {

                                        sendData();
                                        dialog.dismiss();

                            }else{

                                        m.open();
                                        // The last argument is the entry's parent id, which for
                                        // ICD rows is its category id.
                                        boolean ret = m.insert_prms_diagnosis(cid, pid, isprovisional, icd, diagnosis,diagnosisList.get(diagnosis_positions.get(i)).getParentId());
                                        if (ret == false) {

                                            Toast.makeText(DiagnosisActivity.this, "Icd Code " + "" + diagnosisList.get(diagnosis_positions.get(i)).getIcdCode() + " already Added", Toast.LENGTH_SHORT).show();
                                            Log.d("unable to add", " icd code : " + "" + diagnosisList.get(diagnosis_positions.get(i)).getIcdCode());
                                            m.close();
                                        }
                                    }
                        }
                        // Local mode reloads the table after the inserts, so the list shows
                        // everything stored for the consultation, then closes the dialog. Remote
                        // mode refreshes instead through the patientDiagnosisSave reply.
                        if (consultType == null || !consultType.equals("remote")) {
                            m.open();
                            List<Chapter> diagnosisList1 = m.query_prms_diagnosis(cid);
                            m.close();
                            diagnosisList.clear();
                            diagnosisList.addAll(diagnosisList1);
                            Log.d("diagnosislist==", "" + diagnosisList);
                            adapter = new DiagnosisRecyclerVIewAdapter(DiagnosisActivity.this, diagnosisList);
                            diagnosisRecyclerview.setAdapter(adapter);
                            adapter.SetOnItemClickListener(DiagnosisActivity.this);
                            dialog.dismiss();
                        }

                    }
                    else{
                                    Toast.makeText(DiagnosisActivity.this, R.string.toast_selectFields, Toast.LENGTH_SHORT).show();
                                    return;
                                }

        }});

        // However the dialog closes, the sync timer stops. In local mode the RecyclerView is
        // rebuilt from the table, which also restores diagnosisList after the dialog replaced it
        // with category results.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(timer1!=null){
                    timer1.cancel();
                }
                if (consultType == null || !consultType.equals("remote")) {
                    m.open();
                    diagnosisList = m.query_prms_diagnosis(cid);
                    m.close();
                    adapter = new DiagnosisRecyclerVIewAdapter(DiagnosisActivity.this, diagnosisList);
                    diagnosisRecyclerview.setAdapter(adapter);
                    adapter.SetOnItemClickListener(DiagnosisActivity.this);
                }
            }
        });

        dialog.show();
    }

    /**
     * Routes adapter clicks by the id of the clicked view: the delete icon opens the confirmation
     * and the edit icon opens the provisional-status editor, both for the row at position.
     */
    @Override
    public void onItemClick(View view, int position) {
FirebaseCrash.log(TAG + ":onItemclick clicked, itemid=" + view.getId());
        switch (view.getId()) {
            case R.id.delete_image:
                deleteDialog(position);
                break;

            case R.id.edit_image:
                editDialog(position);
                break;


        }

    }
    /**
     * Sets the whole dialog from the icdList row at pos. It selects the row's chapter, replaces
     * the subchapter and category spinners with just that row's names, and loads the multi-select
     * spinner with its single name, selected. aa1 must be the chapter spinner's adapter, since its
     * positions feed setSelection.
     */
    public void setAlldetails(int pos,View view,ArrayAdapter aa1){

        m.open();
        String chapterName = setChapterFromICDCode(pos);
        Log.d("chapterName===",""+chapterName);
        int pos_chap_id = aa1.getPosition(chapterName);
        Log.d("pos_chap_id===",""+pos_chap_id);
        chapterSpinner.setSelection(pos_chap_id);



        // The row's parent id is its category id; the subchapter id and both names are looked up
        // from it.
        String catgoryId=  icdList.get(pos).getParentId();
        Log.d("catgoryId","==="+catgoryId);
        String subChapterId = m.getSubChapteridFromCatID(catgoryId);
        Log.d("subChapterId","==="+subChapterId);
        String subChapterName = m.getSubChapterNameFromId(subChapterId);
        Log.d("subchaptername","==="+subChapterName);
        String categoryName = m.getCategoryNameFromId(catgoryId);
        Log.d("categoryName","==="+categoryName);

        // The lists become single real entries without placeholders, so position 0 holds the real
        // value and the subchapter and category listeners, which skip position 0, do not reload
        // over it.
        if(!category.isEmpty()){
            category.clear();
        }if(!subChapters.isEmpty()){
            subChapters.clear();
        }
        subChapters.add(subChapterName);
        category.add(categoryName);

        ArrayAdapter<String> subChapterAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_view_item, subChapters);
        subChapterAdapter.setDropDownViewResource(R.layout.spinner_row);
        subChapterSpinner.setAdapter(subChapterAdapter);

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_view_item, category);
        categoryAdapter.setDropDownViewResource(R.layout.spinner_row);
        categorySpinner.setAdapter(categoryAdapter);

        // Emptying diagnosisList makes the save handler fetch this diagnosis's row by name through
        // getDetailFromDiagName.
        diagnosisList = new ArrayList<>();
        String[] strArray ={icdList.get(pos).getName()};
        diagnosisSpinner.setItems(strArray);

        // selects the single item through the spinner's dialog click handler
        DialogInterface dialog = new DialogInterface()
        {
            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        };
        // Index 0 is the only item; the no-op DialogInterface fills the handler's parameter
        // because no spinner dialog is open.
        diagnosisSpinner.onClick(dialog, 0,true);

    }

    /**
     * Walks from category to subchapter to chapter ids for the icdList row at pos_of_icdCode and
     * returns that chapter's label. Example: chapterIdList ["4", "9"] and chapter id "9" give
     * index 1, so chapters.get(2) is returned; an id missing from chapterIdList gives -1 + 1 = 0,
     * the placeholder.
     */
    public String setChapterFromICDCode(int pos) {

        String catId = icdList.get(pos_of_icdCode).getParentId();
        Log.d("catId=", " " + catId);
        String subchapId = m.getSubChapteridFromCatID(catId);
        Log.d("subchapId=", " " + subchapId + " done");
        String chapId = m.getChapteridFromSub(subchapId);
        Log.d("chapId=", " " + chapId);
        int pos_chap_id = chapterIdList.indexOf(chapId);
        Log.d("pos_chap_id===",""+pos_chap_id);
        String chapterName = chapters.get(pos_chap_id + 1);
        Log.d("chapterName===",""+chapterName);

        return chapterName;
    }

    /**
     * Holds the ICD codes collected by diagnosisFilter and diagnosisFilter1; each of those calls
     * clears it first.
     */
    final ArrayList<String> list = new ArrayList<String>();

/**
 * Replaces the contents of list with the ICD code of one diagnosis name, found through the index
 * alignment between diag_multiAutoCompleteList and icdList.
 */
public void diagnosisFilter1(String value){
        Log.d("diagnosis value==",""+value);
    if(value!=null){
        if(!list.isEmpty()){
            list.clear();
        }

            int diag_item_pos = diag_multiAutoCompleteList.indexOf(value);
            if (!list.contains(icdList.get(diag_item_pos).getIcdCode())) {

                list.add(icdList.get(diag_item_pos).getIcdCode());
            }
            Log.d("diag item pos==", "" + diag_item_pos);
            Log.d("sewlected icd code ==", "" + icdList.get(diag_item_pos).getIcdCode());

    }

}

    /**
     * Maps a comma-separated string of diagnosis names to their ICD codes in list. A fragment that
     * is not a known name is joined with the fragments after it until the joined text matches one.
     */
    public void diagnosisFilter(String value){
        Log.d("diagnosis value==",""+value);
        if(value!=null) {
            if (!list.isEmpty()) {
                list.clear();
            }

            str = value.split(",");

            arr = new int[str.length];
            Log.d("string  length==", "" + str.length);
            String a = null;

            for (int i = 0; i < str.length - 1; i++) {
                int diag_item_pos = diag_multiAutoCompleteList.indexOf(str[i].trim().toString());
                if (diag_item_pos != -1) {
                    arr[i] = diag_item_pos;
                } else {

                    // names that contain commas: join following parts until a known name matches
                    if ((str[i] != null ) && (str[i]!=" ")){
                        // Example: if the names include "Fever, unspecified", the value "Fever,
                        // unspecified,Cough" splits to ["Fever", " unspecified", "Cough"]. "Fever"
                        // fails, so i moves to 1 and a becomes "Fever, unspecified", which matches
                        // because the later fragment keeps its leading space.
                        a = str[i].trim().toString();
                        do {
                            i = i + 1;
                            Log.d("value of i==", "" + i);
                            a = a + "," + str[i];
                            Log.d("value ==", "" + a);
                            diag_item_pos = diag_multiAutoCompleteList.indexOf(a);
                            Log.d("pos =====", "" + diag_item_pos);
                        }

                        while (!(diag_item_pos != -1));

                        // The match index lands in the slot of the last consumed fragment. i stays
                        // there, so the for loop resumes after it, and the slots of the joined
                        // fragments before it are not read.
                        arr[i] = diag_item_pos;

                    }
                }


                Log.d("item value==",""+str[i].trim().toString());
                Log.d("diag item pos==", "" + arr[i]);
                Log.d("sewlected icd code ==", "" + icdList.get(arr[i]).getIcdCode());
                // list.contains keeps each ICD code once, even when two names resolve to the same
                // code.
                if (!list.contains(icdList.get(arr[i]).getIcdCode())) {
                    list.add(icdList.get(arr[i]).getIcdCode());
                }
            }
        }

    }


    /**
     * Edits only the provisional flag of the row at position. Polling is stopped so a refresh
     * cannot replace the list while the dialog is open; the update reply or a cancel restarts it.
     */
    public void editDialog(final int position){

        stopSearch();

        d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.diagnosisdialog_editrecord);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button button= (Button) d.findViewById(R.id.button_edit);
        final CheckBox checkBoxedit=(CheckBox)d.findViewById(R.id.checkBox_edit);

        checkBoxedit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FirebaseCrash.log(TAG + ":checkboxedit clicked");
                // The label itself, "Yes" or "No", is the value read when saving.
                if(checkBoxedit.isChecked()){
                    checkBoxedit.setText("Yes");
                }
                else{
                    checkBoxedit.setText("No");
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":edit clicked");
            String a=checkBoxedit.getText().toString();

            // Remote and online: the flag becomes "1" or "0" from the label, and the update
            // targets the server id of the row in diagnosisList1.
            if (consultType!=null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {

                if(a.equalsIgnoreCase("yes")){
                    isprovisional="1";
                }else{
                    isprovisional="0";
                }
                    updateData(diagnosisList1.get(position).getId());
                }

            else if(consultType==null || !consultType.equals("remote"))
                {
                    // Local: the row is found by consultation and ICD code, and the label text
                    // itself is passed as the new value. The same list object is then refilled and
                    // the existing adapter notified, instead of building a new adapter.
                    try {
                        if (diagnosisList.size() > 0) {


                            m.open();
                            m.update_prms_diagnosis(cid, diagnosisList.get(position).getIcdCode(), a);

                            diagnosisList.clear();

                            List<Chapter> result1 = m.query_prms_diagnosis(cid);
                            m.close();

                            diagnosisList.addAll(result1);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                        Log.d("pavan", "in update_prms_diagnosis " + e.getMessage());
                    }
                }
                d.dismiss();
            }
        });
        // Only a cancel restarts polling here; the save path relies on the update reply in
        // onTaskComplete.
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                restartPolling();
            }
        });
        d.show();
    }
     /**
      * Asks for confirmation before deleting the row at position, with polling paused until the
      * answer. Remote rows are deleted by server id from diagnosisList1. Local rows are deleted by
      * ICD code within the consultation and dropped from diagnosisList, so the adapter updates
      * without a reload.
      */
     public void deleteDialog(final int position){
         stopSearch();
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_delete);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirebaseCrash.log(TAG + ":delete yes clicked");
                if (consultType!=null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {
                    Log.d("position clicked ==", " " + position);
                    deleteData(diagnosisList1.get(position).getId());
                    dialog.dismiss();
                }else if(consultType==null || !consultType.equals("remote")) {

                    String a = diagnosisList.get(position).getIcdCode();

                    m.open();
                    m.delete_prms_diagnosis(a, cid);
                    m.close();
                    diagnosisList.remove(position);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
        // Declining or cancelling restarts polling, which restartPolling does only for an online
        // remote consultation.
        builder.setNegativeButton(R.string.Negetivebtn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                restartPolling();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restartPolling();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Any menu item, including the home/up arrow, stops the sync timer and closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(timer1!=null){
            timer1.cancel();
        }
        finish();
        return true;
    }
    /**
     * Starts polling: a java.util.Timer fires every 5000 ms on its own thread, and each tick posts
     * getData to a Handler built on the thread that called this method. Exceptions thrown by
     * getData are caught and ignored.
     */
    public void checkDiagnosisData() {

        final Handler handler = new Handler();

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try{



                            getData();

                        }

                        catch (Exception e){

                        }
                    }
                };

                handler.post(runnable);
            }
        };
        // Any existing polling timer is cancelled before the new one is made, so repeated calls
        // from onResume, restartPolling and onTaskComplete do not leave two timers running.
        if (timer!=null){
            stopSearch();
        }
        timer = new Timer();

        timer.schedule(doAsynchronousTask, 0, 5000); //execute every 5000 ms

    }

    /**
     * Polling resumes only for a remote consultation while connected; local mode does not poll
     * from here.
     */
    private void restartPolling() {
        if (consultType!=null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {
            checkDiagnosisData();
        }
    }

    /**
     * purge drops cancelled tasks from the timer's queue; a cancelled Timer cannot schedule again,
     * which is why checkDiagnosisData builds a new one each time.
     */
    public void stopSearch()
    {
        if(timer!=null){
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Polling stops whenever the screen leaves the foreground and starts again in onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("onstop ===", " called");
        stopSearch();
    }

    /**
     * The sync timer is cancelled as the screen closes through the back key.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(timer1!=null){

            timer1.cancel();
        }

            Log.d("back button click","coming");
            FirebaseCrash.log(TAG + ":back btn pressed");

    }

    /**
     * Each return to the foreground starts polling again for an online remote consultation,
     * replacing any timer still set.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(ConnectivityReciever.isConnected()){
            if (consultType!=null && consultType.equals("remote")) {
                checkDiagnosisData();
            }
        }

    }

    /**
     * Builds key=value pairs joined by "&", with each value URL-encoded as UTF-8, and hands them
     * to MyTask with urlRemote. The tag "patientDiagnosisSave" comes back as the message in
     * onTaskComplete. The diagnosis name travels as freetext, and the record fields must be set
     * before this is called.
     */
    public void sendData(){

        String param = null;
        try {
            param = "action=" + URLEncoder.encode("savetoserver", "UTF-8") +
                    "&username=" + URLEncoder.encode(u_name, "UTF-8") +
                    "&consultationId=" + URLEncoder.encode(consultationId, "UTF-8") +
                    "&patientId=" + URLEncoder.encode(pid, "UTF-8") +
                    "&domain=" + URLEncoder.encode(domain, "UTF-8") +
                    "&tblname=" + URLEncoder.encode("prms_diagnosis", "UTF-8") +
                    "&diagnosisCategory=" + URLEncoder.encode(categoryDiagnosis, "UTF-8") +
                    "&isProvisional=" + URLEncoder.encode(isprovisional, "UTF-8") +
                    "&freetext=" + URLEncoder.encode(diagnosis, "UTF-8") +
                    "&icdCode=" + URLEncoder.encode(icd, "UTF-8");
        Log.d("diagnosiss is ====", " " + diagnosis);

        }catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        Log.d("paramet","hiii  "+param);
        MyTask sendData = new MyTask(DiagnosisActivity.this);
        sendData.execute(urlRemote, param, "patientDiagnosisSave");
    }

    /**
     * Same request shape with the deletetoserver action and the row's server id; the reply is
     * tagged patientDiagnosisDelete.
     */
    public void deleteData(String id){

        String param = null;
        try {
        param = "action=" + URLEncoder.encode("deletetoserver", "UTF-8") +
                "&username=" + URLEncoder.encode(u_name, "UTF-8") +
                "&consultationId=" + URLEncoder.encode(consultationId, "UTF-8") +
                "&patientId=" + URLEncoder.encode(pid, "UTF-8") +
                "&domain=" + URLEncoder.encode(domain, "UTF-8") +
                "&tblname=" + URLEncoder.encode("prms_diagnosis", "UTF-8") +
                "&id=" + URLEncoder.encode(id, "UTF-8");

        }catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        Log.d("paramet","hiii  "+param);
        MyTask deleteData = new MyTask(this);
        deleteData.execute(urlRemote, param, "patientDiagnosisDelete");
    }

    /**
     * Requests every diagnosis of this consultation without a username; the reply, tagged
     * patientDiagnosisGet, rebuilds diagnosisList1 and the RecyclerView.
     */
    public void getData(){

        String param = null;
        try {
        param = "action=" + URLEncoder.encode("getfromserver", "UTF-8") +
                "&consultationId=" + URLEncoder.encode(consultationId, "UTF-8") +
                "&patientId=" + URLEncoder.encode(pid, "UTF-8") +
                "&domain=" + URLEncoder.encode(domain, "UTF-8") +
                "&tblname=" + URLEncoder.encode("prms_diagnosis", "UTF-8");

        }catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        Log.d("paramet","hiii  "+param);
        MyTask getData = new MyTask(this);
        getData.execute(urlRemote, param, "patientDiagnosisGet");
    }

    /**
     * Sends only the provisional flag and the row's server id with the updatetoserver action; the
     * reply is tagged patientDiagnosisUpdate.
     */
    public void updateData(String id){

        String param = null;
        try {
        param = "action=" + URLEncoder.encode("updatetoserver", "UTF-8") +
                "&username=" + URLEncoder.encode(u_name, "UTF-8") +
                "&consultationId=" + URLEncoder.encode(consultationId, "UTF-8") +
                "&patientId=" + URLEncoder.encode(pid, "UTF-8") +
                "&domain=" + URLEncoder.encode(domain, "UTF-8") +
                "&tblname=" + URLEncoder.encode("prms_diagnosis", "UTF-8") +
                "&isProvisional=" + URLEncoder.encode(isprovisional, "UTF-8") +
                "&id="+ URLEncoder.encode(id, "UTF-8");

        }catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        Log.d("paramet","hiii  "+param);
        Log.d("paramet"," updating  "+param);
        MyTask updateData = new MyTask(this);
        updateData.execute(urlRemote, param, "patientDiagnosisUpdate");
    }
    /**
     * Handles every server reply in two passes: a session check on the msg field, then a branch on
     * the tag that was passed to MyTask.
     */
    @Override
    public void onTaskComplete(String result,String message) {

        // A reply reporting a mismatched device id or user name triggers a local logout. The user
        // is marked logged out, the preferences for the current user type are cleared, and the
        // login screen opens with CLEAR_TOP|SINGLE_TOP before this screen finishes. A reply
        // without msg throws JSONException, which is caught, so normal handling continues below.
        try{
            JSONObject jsonObject = new JSONObject(result);
            String msg=jsonObject.getString("msg");
            if (msg.equals("device id or user name is mismatched")){
                m.open();
                m.updatelogoutdetail(u_name);
                m.close();
                Log.d("loggin out", " from options");
                SharedPreferences prefs;
                if( MyApplication.usertype.equalsIgnoreCase("nurse")) {
                    prefs  = getSharedPreferences("userSession", Context.MODE_PRIVATE);
                }else{
                    prefs   = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
                Intent intent1 = new Intent(this, LoginScreen.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                finish();
            }}
        catch (Exception e){
            e.printStackTrace();
        }

        Log.d("device id"," check done");



        // A successful save triggers an immediate refetch, so the new row appears with its server
        // id.
        if(message.equals("patientDiagnosisSave")) {

            try{
                JSONObject j = new JSONObject(result);
                String s = j.getString("status");
                if (s.equals("success")) {

                    getData();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // On success, diagnosisList1 is rebuilt from data; when data is not a JSON array the list
        // stays empty and the RecyclerView is cleared. The diagnosisCategory the server returns is
        // stored as each row's parent id.
        if(message.equals("patientDiagnosisGet") ) {
            try{
            JSONObject j = new JSONObject(result);
            String status = j.getString("status");
            if (status.equals("success")) {
                 diagnosisList1 = new ArrayList<>();

                Object json = j.get("data");

                if (json instanceof JSONArray){

                JSONArray jsonArray = j.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Log.d("id===", " " + jsonObject1.getString("id"));
                    Chapter chapter =new Chapter();
                    chapter.setConsulId(consultationId);
                    chapter.setId(jsonObject1.getString("id"));
                    chapter.setPatientId(pid);
                    chapter.setIcdCode(jsonObject1.getString("icdCode"));
                    chapter.setName(jsonObject1.getString("diagnosis"));
                    chapter.setPro(jsonObject1.getString("isProvisional"));
                    chapter.setParentId(jsonObject1.getString("diagnosisCategory"));
                    diagnosisList1.add(chapter);
                }
                }

                adapter = new DiagnosisRecyclerVIewAdapter(this, diagnosisList1);
                diagnosisRecyclerview.setAdapter(adapter);
                adapter.SetOnItemClickListener(this);
                // After a successful fetch, any delete or edit dialog still on screen is dismissed
                // along with the refreshed list.
                if (alertDialog != null){
                    alertDialog.dismiss();
                }
                if (d!=null){
                d.dismiss();}

            }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(message.equals("patientDiagnosisDelete")){
            // Delete and update replies restart polling, which stopped when their dialog opened,
            // before checking the reply; these replies report through a Result key holding ok
            // rather than through status.
            checkDiagnosisData();
            try{
                JSONObject j = new JSONObject(result);
                String Result = j.getString("Result");
                if (Result.equalsIgnoreCase("ok")) {
                    getData();
                }
                else{
                    Toast.makeText(this,"Cannot delete",Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if(message.equals("patientDiagnosisUpdate")) {
            checkDiagnosisData();
            try{
                JSONObject j = new JSONObject(result);
                String Result = j.getString("Result");
                if (Result.equalsIgnoreCase("OK")) {
                    Toast.makeText(this,"updated",Toast.LENGTH_SHORT).show();
                    getData();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Timer callbacks run on the timer's background thread, so the sync moves to the UI thread
     * before it touches any view.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setDiagnosisContent();

                }
            });
        }
    }

    /**
     * Mirrors the multi-select choice into the text fields: the name field gets the spinner's
     * joined selection string. The ICD field gets that diagnosis's code when exactly one is
     * selected, found through its index in the aligned name list, and is cleared otherwise.
     */
    public void setDiagnosisContent(){

        Log.d("inside timer===","hello");
        try
        {
        String value=diagnosisSpinner.buildSelectedItemString();
        // The fields are rewritten only when the text differs, ignoring case, so a 3 s tick does
        // not reset text already showing or move the cursor.
        if(diag_autocomptext.getText().toString().equalsIgnoreCase(value)==false) {
            diag_autocomptext.setText(value);
            if(diagnosisSpinner.getSelectedIndicies().size()==1) {
                int pos = diag_multiAutoCompleteList.indexOf(value.trim());
                Log.d("pos of diag==", "" + pos);
                Log.d("icd code from pos==", "" + icdCodeslist.get(pos));
                icdauto.setText(icdCodeslist.get(pos));
            }
             else {
                icdauto.setText("");
            }
        }
        }
        catch (Exception e){
            // A lookup that fails, such as a name not found in the list, is printed and leaves the
            // ICD field as it was.
            e.printStackTrace();
        }
    }
}
