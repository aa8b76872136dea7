/*
 * Runs a patient search and acts on the chosen result. onCreate reads the user name and domain
 * from one of two preference files, chosen by the source extra, and wires up the spinner, list and
 * button. search() clears the shared list and then either posts a form-encoded request through
 * MyTask, whose reply onTaskComplete turns into patients with fromJson, or fills the list straight
 * from the local database. A tap reaches OnItemClick, which either returns the patient to the
 * caller or makes sure a local copy exists before openPastRecords starts.
 */
package com.brilarix.remedi_mobile.nurse.searchPatient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.brilarix.remedi_mobile.nurse.common.FileOperations;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.PastRecordActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds patients by name, contact number or id: on the server through the search action when
 * online, in the local database otherwise. What a pick does depends on the "source" extra:
 * "appointment" (fixAppointment.MainActivity, request 10) returns the patient with setResult;
 * "nursescreen" and "doctorscreen" open the patient's past records.
 */
public class SearchPatient extends AppCompatActivity implements MyTask.MyTaskCompleteListener, SearchAdapter.OnItemClickListener {

    public static final String TAG = SearchPatient.class.getSimpleName();
    /**
     * Search kinds as the spinner lists them, and the search parameter each sends.
     */
    static final String[] SEARCH_BY = {"Name", "Contact", "ID"};
    /**
     * Indexed by the spinner position, so it must keep the same order and length as SEARCH_BY:
     * position 1, Contact, sends the key mobile.
     */
    static final String[] SEARCH_PARAM = {"name", "mobile", "patientid"};

    String source, username, domain, url;
    EditText searchText;
    Spinner searchBy;
    TextView noResult;
    RecyclerView recyclerView;
    SearchAdapter adapter;
    /**
     * Handed to the adapter in onCreate and afterwards only cleared or filled in place, each
     * change followed by notifyDataSetChanged so the list view matches it.
     */
    List<Patient> list = new ArrayList<>();
    MyDatabase database;
    /**
     * Created anew for each online search and dismissed when its reply arrives in onTaskComplete.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG + ":came in oncreate");
        setContentView(R.layout.activity_search_patient);

        source = getIntent().getStringExtra("source");
        // A doctor session is stored in MyPrefs under domain, and every other source in
        // userSession under domainid. A missing key leaves the field null; search() then throws
        // inside URLEncoder.encode, the catch there swallows the exception, and the search does
        // nothing.
        if ("doctorscreen".equals(source)) {
            SharedPreferences preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            username = preferences.getString("userName", null);
            domain = preferences.getString("domain", null);
        } else {
            SharedPreferences preferences = getSharedPreferences("userSession", Context.MODE_PRIVATE);
            username = preferences.getString("userName", null);
            domain = preferences.getString("domainid", null);
        }
        url = Config.getInstance(this).getProperty("PATIENTS_OPERATION_URL");
        database = new MyDatabase(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Search Patient");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        searchText = (EditText) findViewById(R.id.search_patient_text);
        searchBy = (Spinner) findViewById(R.id.search_patient_by);
        ArrayAdapter<String> byAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, SEARCH_BY);
        byAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchBy.setAdapter(byAdapter);
        noResult = (TextView) findViewById(R.id.search_patient_no_result);
        recyclerView = (RecyclerView) findViewById(R.id.search_patient_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchAdapter(this, list);
        adapter.SetOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        Button searchButton = (Button) findViewById(R.id.search_patient_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":search clicked");
                search();
            }
        });
    }

    void search() {
        String text = searchText.getText().toString().trim();
        // An empty query returns before the list is cleared, so the earlier results stay on
        // screen.
        if (text.isEmpty()) {
            Toast.makeText(this, "Enter a name, contact number or ID", Toast.LENGTH_SHORT).show();
            return;
        }
        int by = searchBy.getSelectedItemPosition();
        // Cleared before either path so that results of the last search never mix with this one's.
        list.clear();
        adapter.notifyDataSetChanged();
        noResult.setVisibility(View.GONE);

        if (ConnectivityReciever.isConnected()) {
            try {
                // Builds a form-encoded body; for example, ID selected with the text P12 gives
                // action=search&username=...&domain=...&patientid=P12.
                String params = "action=" + URLEncoder.encode("search", "UTF-8")
                        + "&username=" + URLEncoder.encode(username, "UTF-8")
                        + "&domain=" + URLEncoder.encode(domain, "UTF-8")
                        + "&" + SEARCH_PARAM[by] + "=" + URLEncoder.encode(text, "UTF-8");
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Searching");
                progressDialog.show();
                // The reply is handled in onTaskComplete; until then the list stays empty and the
                // progress dialog is shown.
                new MyTask(this).execute(url, params, "search");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, the local database answers at once with the same search key, and a null
            // answer is treated like an empty one.
            database.open();
            List<Patient> found = database.searchPatient(SEARCH_PARAM[by], text);
            if (found != null) {
                list.addAll(found);
            }
            showResult();
        }
    }

    private void showResult() {
        adapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            noResult.setVisibility(View.VISIBLE);
            Toast.makeText(this, "No patient found", Toast.LENGTH_SHORT).show();
        } else {
            noResult.setVisibility(View.GONE);
        }
    }

    /**
     * The search reply: status "success" with data, one object per patient in the shape the other
     * search callers read (patientid, domainwisepid, first_name, last_name, ..., profile.S3URL).
     */
    @Override
    public void onTaskComplete(String result, String source) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Log.d(TAG, source + " " + result);
        try {
            JSONObject object = new JSONObject(result);
            // A session mismatch ends the session. The user is marked logged out, and the
            // preference file picked by MyApplication.usertype (not by source, as in onCreate) is
            // cleared. LoginScreen then comes up with the activities above it cleared.
            if (object.has("msg") && "device id or user name is mismatched".equals(object.getString("msg"))) {
                database.open();
                database.updatelogoutdetail(username);
                database.close();
                SharedPreferences preferences;
                if ("nurse".equalsIgnoreCase(MyApplication.usertype))
                    preferences = getSharedPreferences("userSession", Context.MODE_PRIVATE);
                else
                    preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                preferences.edit().clear().commit();
                Intent intent = new Intent(this, LoginScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                return;
            }
            // Any status other than success adds nothing, so showResult then reports that no
            // patient was found; a missing status or data key throws into the catch below.
            if (object.getString("status").equals("success")) {
                JSONArray data = object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    list.add(fromJson(data.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Patients added before a bad entry are dropped, so a reply is shown whole or not at
            // all, and showResult is skipped.
            list.clear();
            adapter.notifyDataSetChanged();
            Toast.makeText(this, "Search failed, please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        showResult();
    }

    /**
     * Only patientid is required: getString throws without it, and the whole reply is then treated
     * as a failed search. Other keys default to an empty string, and domainwisepid defaults to
     * null.
     */
    private Patient fromJson(JSONObject item) throws Exception {
        Patient patient = new Patient();
        patient.setPid(item.getString("patientid"));
        patient.setDid(item.optString("domainwisepid", null));
        patient.setFname(item.optString("first_name"));
        patient.setLname(item.optString("last_name"));
        patient.setMobile(item.optString("mobile"));
        patient.setAddress(item.optString("address"));
        // date_of_birth comes as MM/dd/yyyy or yyyy-MM-dd and is kept as dd-MM-yyyy, as the
        // other search callers store it.
        String dob = item.optString("date_of_birth");
        // For example, 07/04/1990 splits into 07, 04 and 1990 and becomes 04-07-1990, and
        // 1990-07-04 also becomes 04-07-1990. A slash date with fewer than three parts throws and
        // fails the search; any other form is stored as empty.
        if (dob.contains("/")) {
            String[] d = dob.split("/");
            patient.setDob(d[1] + "-" + d[0] + "-" + d[2]);
        } else if (dob.split("-").length == 3) {
            String[] d = dob.split("-");
            patient.setDob(d[2] + "-" + d[1] + "-" + d[0]);
        } else {
            patient.setDob("");
        }
        patient.setAge(item.optString("age"));
        patient.setGender(item.optString("gender"));
        patient.setMarystat(item.optString("maritalstatus"));
        patient.setHeight(item.optString("height"));
        patient.setWeight(item.optString("weight"));
        patient.setEmail(item.optString("email"));
        patient.setCreatedAt(item.optString("createdat"));
        patient.setCreatedBy(item.optString("createdby"));
        patient.setDomain(item.optString("domain"));
        // The same server localId goes into both local-id fields.
        patient.setLocalid(item.optString("localId"));
        patient.setPrimary_localid(item.optString("localId"));
        patient.setUid(item.optString("uid"));
        patient.setCountry(item.optString("country"));
        patient.setState(item.optString("state"));
        patient.setDistrict(item.optString("district"));
        patient.setBlock(item.optString("block"));
        patient.setVillage(item.optString("village"));
        // Stays empty when there is no profile object; storeAndOpen later uses this value as the
        // URL of the photo to download.
        String image = "";
        JSONObject profile = item.optJSONObject("profile");
        if (profile != null) {
            image = profile.optString("S3URL");
        }
        patient.setPimage(image);
        return patient;
    }

    @Override
    public void OnItemClick(View view, int position) {
        // Guards against a tap on a position the list no longer has, for example just after a new
        // search has cleared it.
        if (position < 0 || position >= list.size()) {
            return;
        }
        Patient patient = list.get(position);
        FirebaseCrash.log(TAG + ":patient picked");
        if ("appointment".equals(source)) {
            // Read back by MainActivity.onActivityResult (request 10).
            Intent data = new Intent();
            data.putExtra("id", patient.getPid());
            data.putExtra("did", patient.getDid());
            // Joins the first and last name with a space, so an empty last name leaves a trailing
            // space.
            data.putExtra("patientName", patient.getFname() + " " + patient.getLname());
            data.putExtra("patientEmail", patient.getEmail());
            data.putExtra("patientAge", patient.getAge());
            data.putExtra("patientGender", patient.getGender());
            data.putExtra("patientUid", patient.getUid());
            data.putExtra("patientCountry", patient.getCountry());
            data.putExtra("patientState", patient.getState());
            data.putExtra("patientMobile", patient.getMobile());
            setResult(RESULT_OK, data);
            finish();
        } else if (ConnectivityReciever.isConnected()) {
            storeAndOpen(patient);
        } else {
            openPastRecords(patient.getLocalid());
        }
    }

    /**
     * A patient found on the server is kept on this device (photo saved to a file) before its
     * records open, since the records screens read the patient by local id.
     */
    private void storeAndOpen(final Patient patient) {
        database.open();
        // Any answer other than the string false is taken as the local id of an existing copy,
        // which opens at once without downloading the photo again.
        String lid = database.querypatient_byrealid(patient.getPid());
        if (!"false".equals(lid)) {
            openPastRecords(lid);
            return;
        }
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                // Stays empty when there is no URL or when the download or save fails; the patient
                // is then stored without a photo.
                String path = "";
                if (urls[0] != null && !urls[0].equals("")) {
                    InputStream in = null;
                    try {
                        in = (InputStream) new URL(urls[0]).getContent();
                        path = FileOperations.saveToInternalStorage(
                                BitmapFactory.decodeStream(in), SearchPatient.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                return path;
            }

            @Override
            protected void onPostExecute(String path) {
                // Runs back on the main thread. The patient is inserted, its new local id is read
                // back by server id, and the link between local id, server id and domain-wise id
                // is recorded before the records open.
                patient.setPimage(path);
                database.open();
                database.insertPatientwithrealid(patient);
                String localId = database.querypatient_byrealid(patient.getPid());
                database.insert_PatientId_fromServer(localId, patient.getPid(), patient.getDid());
                openPastRecords(localId);
            }
        }.execute(patient.getPimage());
    }

    private void openPastRecords(String localId) {
        Intent intent = new Intent(this, PastRecordActivity.class);
        // The pid extra carries the local id, not the server's patient id, and source is passed on
        // unchanged.
        intent.putExtra("pid", localId);
        intent.putExtra("source", source);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
