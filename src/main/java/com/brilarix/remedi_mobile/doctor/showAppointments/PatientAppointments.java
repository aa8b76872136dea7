/*
 * Shows the doctor's patient queue by filling a ListView with an AppointmentsAdapter over a list
 * of PatientDetail. The rows come either from MyDatabase or from a POST to the common operations
 * URL. onCreate reads the login details from MyPrefs, builds the time zone offset and wires the
 * mode radio group. onResume and every mode change call load, which picks the source: the server
 * path shows a progress dialog, parses the reply and then calls show, while the local path queries
 * the database and calls show directly.
 */
package com.brilarix.remedi_mobile.doctor.showAppointments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The doctor's patient queue, in AppointmentsAdapter's two modes: the appointments booked with
 * the doctor on the server (displayappointment), and the consultations kept in the local
 * database, which can be resumed or cancelled offline. The list is reloaded on every resume, so
 * it is fresh after a consultation.
 */
public class PatientAppointments extends AppCompatActivity {

    /**
     * Prefix for this screen's crash log and debug log lines.
     */
    public static final String TAG = PatientAppointments.class.getSimpleName();
    /**
     * Read by AppointmentsAdapter: the logged-in doctor (sent with its searches and used for the
     * logout record) and the date format of the appointment dates. Both come from MyPrefs.
     */
    public static String userName;
    public static String datefrmt;

    /**
     * Read once in onCreate from MyPrefs and Config; any preference the login never stored stays
     * null.
     */
    String doctorId, domain, offset, url;
    ListView listView;
    TextView emptyText;
    RadioGroup modeGroup;
    /**
     * Replaced by a new list on each load rather than cleared in place, so an adapter already set
     * keeps the rows it was given until show sets another.
     */
    ArrayList<PatientDetail> list = new ArrayList<>();
    MyDatabase database;
    /**
     * Made anew for each server request; dismissProgress closes whichever one is current.
     */
    ProgressDialog progressDialog;
    /**
     * Created on the first server request and reused after that, then stopped in onDestroy so
     * queued requests are not sent once the screen is gone.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG + ":came in oncreate");
        setContentView(R.layout.activity_patient_appointments);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Patient Queue");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Each key falls back to null when it is absent.
        SharedPreferences preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        userName = preferences.getString("userName", null);
        datefrmt = preferences.getString("dateformat", null);
        doctorId = preferences.getString("doctorId", null);
        domain = preferences.getString("domain", null);
        url = Config.getInstance(this).getProperty("COMMON_OPERATIONS_URL");
        database = new MyDatabase(this);

        // getRawOffset is the standard offset in milliseconds, without daylight saving. For
        // UTC+5:30 it is 19800000, so minutes is 330 and offset becomes "5:30". For UTC+1 minutes
        // is 60 and offset is "1:0", because the minutes are not zero-padded.
        int minutes = TimeZone.getDefault().getRawOffset() / 1000 / 60;
        offset = (minutes / 60) + ":" + (minutes % 60);

        listView = (ListView) findViewById(R.id.patient_appointments_list);
        emptyText = (TextView) findViewById(R.id.patient_appointments_empty);
        modeGroup = (RadioGroup) findViewById(R.id.patient_appointments_mode);
        // When the screen starts offline, the local button is checked before the listener below is
        // attached, so no load runs here; onResume then loads the local list.
        if (!ConnectivityReciever.isConnected()) {
            ((RadioButton) findViewById(R.id.patient_appointments_local)).setChecked(true);
        }
        // Fires on every change of the checked button, including the switch to local that load
        // itself makes.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                load();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on each return to this screen, so a consultation finished
        // elsewhere appears when the doctor comes back.
        load();
    }

    private void load() {
        // In online mode without a connection, the local button is checked instead; that change
        // fires the listener, which calls load again and takes the showLocal branch.
        if (modeGroup.getCheckedRadioButtonId() == R.id.patient_appointments_online) {
            if (ConnectivityReciever.isConnected()) {
                getAppointments();
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
                ((RadioButton) findViewById(R.id.patient_appointments_local)).setChecked(true);
            }
        } else {
            showLocal();
        }
    }

    /**
     * The doctor's consultations in the local database; the adapter runs in local mode.
     */
    private void showLocal() {
        // On a database error the list stays empty and show still runs, so the empty text appears.
        list = new ArrayList<>();
        try {
            database.open();
            ArrayList<PatientDetail> local = database.queryDoctorAppointments();
            // A null result is treated the same as no consultations.
            if (local != null) {
                list.addAll(local);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not load the consultations", Toast.LENGTH_SHORT).show();
        }
        show(true);
    }

    private void show(boolean local) {
        // A fresh adapter is built each time with the mode flag, and the empty text is visible
        // exactly when the list has no rows.
        listView.setAdapter(new AppointmentsAdapter(this, list, local));
        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts displayappointment for this doctor. The reply is "0" when there is none, or status
     * "success" with data: consultationId, patientId, nurseId, S3URL, patientName, nurseName,
     * startTime, endTime, ApptDate, status, pat_gender, domainwiseid, domain, userName.
     */
    private void getAppointments() {
        // A new dialog for each request; both the success and error listeners dismiss it first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "displayappointment response " + response);
                dismissProgress();
                // The list starts empty, so a reply of "0" or a status other than "success" shows
                // an empty queue.
                list = new ArrayList<>();
                try {
                    // trim lets whitespace or a line break around the "0" still count as no
                    // appointments.
                    if (!response.trim().equals("0")) {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("success")) {
                            JSONArray data = object.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jo = data.getJSONObject(i);
                                // The getString fields are required, and one missing key throws
                                // and drops the whole reply. The optString fields default to an
                                // empty string, except nurseName, which defaults to "NA", and
                                // domain, which defaults to this doctor's domain.
                                list.add(new PatientDetail(jo.getString("consultationId"), jo.getString("patientId"),
                                        jo.optString("nurseId"), jo.optString("S3URL"), jo.getString("patientName"),
                                        jo.optString("nurseName", "NA"), jo.getString("startTime"), jo.optString("endTime"),
                                        jo.getString("ApptDate"), jo.getString("status"), jo.optString("pat_gender"),
                                        jo.optString("domainwiseid"), jo.optString("domain", domain), jo.optString("userName")));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error show is skipped, so the list view keeps the adapter it
                    // already had.
                    e.printStackTrace();
                    Toast.makeText(PatientAppointments.this, "Could not load the appointments", Toast.LENGTH_SHORT).show();
                    return;
                }
                show(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "displayappointment error " + error);
                dismissProgress();
                // A network or HTTP failure also leaves the shown list in place.
                Toast.makeText(PatientAppointments.this, "Could not load the appointments", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "displayappointment");
                params.put("usertype", "doctor");
                params.put("doctorId", doctorId);
                params.put("domain", domain);
                params.put("offset", offset);
                params.put("apptType", "all");
                params.put("local", "false");
                params.put("deviceusername", MyApplication.thisDeviceUsername);
                params.put("deviceid", MyApplication.thisDeviceId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    private void dismissProgress() {
        // Guards against a dialog that was never made or is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate only finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
