/*
 * Fills one shared list of ConsultationDetails from either the server or the local database and,
 * on a row tap, turns that consultation's readings into text lines shown in a dialog. onCreateView
 * resolves the server patient id and credentials, then loads the list; server requests go through
 * MyTask, whose replies all arrive in onTaskComplete and are told apart by the tag sent with each
 * request. The onlineList flag, set by whichever loader last filled the list, decides whether a
 * tap asks the server by key or queries local tables by cid.
 */
package com.brilarix.remedi_mobile.nurse.consultation.pastRecords.vitals;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.doctor.diagnostic.Bp_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Glucose_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Hemoglobin_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Spo2_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Temperature_parameterDetail;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports.ConsultationDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vitals page of the past records. Lists the patient's consultations through VitalsAdapter and
 * shows the vital readings of the one tapped. Online, the list and the readings come from the
 * server (consultationlist, then prescriptionreport for the tapped key). Offline, the list is
 * today's local consultations and the readings come from the local parameter tables.
 */
public class VitalsFragment extends Fragment implements VitalsAdapter.VitalClick, MyTask.MyTaskCompleteListener {

    public static final String TAG = VitalsFragment.class.getSimpleName();

    /**
     * pid is the local patient id used for local queries, realPatientId the id from that patient's
     * row that is sent to the server, and source picks which preferences file supplies the
     * credentials.
     */
    String pid, cid, source, realPatientId;
    String username, domainid, offset, url, from, to;
    /**
     * Each method that uses db opens it and closes it again around its own queries instead of
     * holding it open.
     */
    MyDatabase db;
    RecyclerView recyclerView;
    TextView emptyText;
    VitalsAdapter adapter;
    /**
     * The same instance is handed to VitalsAdapter, so every loader clears and refills it in place
     * and then notifies the adapter; assigning a new list would leave the adapter showing the old
     * one.
     */
    List<ConsultationDetails> list = new ArrayList<>();
    /**
     * Created on each tap that asks the server and dismissed when the getvitals reply arrives.
     */
    ProgressDialog progressDialog;
    /**
     * True while the list holds the server's consultations (keys are server ids), false while it
     * holds local ones.
     */
    boolean onlineList;

    /**
     * The adapter and emptyText are set up before the list is loaded, because setLocalList
     * notifies the adapter and showEmpty changes emptyText at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vitals, container, false);

        // The arguments carry pid (the local patient id), cid and source, as PagerAdapter sets them.
        Bundle bundle = getArguments();
        pid = bundle.getString("pid");
        cid = bundle.getString("cid");
        source = bundle.getString("source");

        db = new MyDatabase(getActivity());
        db.open();
        // Without a local row realPatientId stays null and the local list is shown.
        try {
            List<Patient> patients = db.querypatient(pid);
            // An empty result makes get(0) throw, which the catch absorbs along with any query
            // failure.
            realPatientId = patients.get(0).getPid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();

        // The two preference files use different key names for the domain: domain versus domainid.
        if ("doctorscreen".equals(source)) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            username = sharedPreferences.getString("userName", null);
            domainid = sharedPreferences.getString("domain", null);
        } else {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE);
            username = sharedPreferences.getString("userName", null);
            domainid = sharedPreferences.getString("domainid", null);
        }

        // "h:m" offset of the device zone, as the other past-record pages send it.
        int minutes = TimeZone.getDefault().getRawOffset() / 1000 / 60;
        // Java division truncates toward zero: 330 minutes gives "5:30", while -210 minutes gives
        // -3 and -30, so "-3:-30". getRawOffset leaves out daylight saving.
        offset = (minutes / 60) + ":" + (minutes % 60);

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        from = sdf.format(new Date());
        to = from;

        url = Config.getInstance(getActivity()).getProperty("PATIENTS_OPERATION_URL");

        emptyText = (TextView) view.findViewById(R.id.vitals_empty_text);
        recyclerView = (RecyclerView) view.findViewById(R.id.vitals_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VitalsAdapter(getActivity(), list);
        adapter.SetOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Connectivity is checked only here at load; a later loss shows up as a toast when a
        // server row is tapped.
        if (ConnectivityReciever.isConnected() && realPatientId != null) {
            getVitalsList();
        } else {
            setLocalList();
        }
        return view;
    }

    /**
     * Requests the patient's consultations. The reply comes back under "getlists".
     */
    public void getVitalsList() {
        try {
            // Form-encoded body with each name and value encoded as UTF-8. A null username or
            // domainid from preferences makes URLEncoder.encode throw NullPointerException; the
            // catch absorbs it and no request is sent, so the list stays empty.
            String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("consultationlist", "UTF-8")
                    + "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8")
                    + "&" + URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(domainid, "UTF-8")
                    + "&" + URLEncoder.encode("patientId", "UTF-8") + "=" + URLEncoder.encode(realPatientId, "UTF-8")
                    + "&" + URLEncoder.encode("timeOffset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
            new MyTask(this).execute(url, data, "getlists");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Today's local consultations of pid, newest first. The adapter shows value as a date, so the
     * creation time is put there.
     */
    public void setLocalList() {
        db.open();
        // Cleared before loading so a tap on these rows reads local tables by cid instead of
        // asking the server by key.
        onlineList = false;
        list.clear();
        List<ConsultationDetails> local = db.queryconsultationReports(pid, from, to);
        db.close();
        // The reversal alone produces the newest-first order, so it depends on the order
        // queryconsultationReports returns.
        Collections.reverse(local);
        for (ConsultationDetails details : local) {
            details.setValue(details.getCreatedAt());
            list.add(details);
        }
        adapter.notifyDataSetChanged();
        showEmpty();
    }

    private void showEmpty() {
        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVitalItemClick(View view, int position) {
        // A position of -1, or one past a list that has since been rebuilt, returns without
        // acting.
        if (position < 0 || position >= list.size()) {
            return;
        }
        // Only one row stays checked: the previous radio button is unchecked and this one
        // remembered in the adapter, so the view passed in must be the row's RadioButton.
        RadioButton rb = (RadioButton) view;
        if (adapter.lastchecked != null) {
            adapter.lastchecked.setChecked(false);
        }
        adapter.lastchecked = rb;

        // Three cases: a server list while connected asks the server; a server list while offline
        // only shows a toast, since its keys do not match local rows; a local list always reads
        // the local tables, whatever the connection.
        if (onlineList && ConnectivityReciever.isConnected()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait");
            progressDialog.show();
            getVitalDetails(list.get(position).getKey());
        } else if (onlineList) {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
        } else {
            // cid, not key, is passed, since local rows carry the local consultation id that the
            // parameter queries take.
            showReadings(localReadings(list.get(position).getCid()));
        }
    }

    /**
     * Asks for one consultation's report; its "Parameters" object holds the readings. The reply
     * comes back under "getvitals".
     */
    private void getVitalDetails(String key) {
        try {
            String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("prescriptionreport", "UTF-8")
                    + "&" + URLEncoder.encode("conId", "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8")
                    + "&" + URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
            new MyTask(this).execute(url, data, "getvitals");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one line per stored row in the fixed order BP, SpO2, temperature, glucose,
     * hemoglobin; with no rows in any table the list is empty and the dialog reports nothing
     * recorded.
     */
    private List<String> localReadings(String consultationId) {
        List<String> readings = new ArrayList<>();
        db.open();
        for (Bp_parameterDetail bp : db.checkBpTable(consultationId)) {
            // A row with systolic 120, diastolic 80 and pulse 72 reads "BP: 120/80 mmHg, Pulse:
            // 72".
            readings.add("BP: " + bp.getBp_systolic() + "/" + bp.getBp_diastolic() + " mmHg, Pulse: " + bp.getBp_pulse_rate());
        }
        for (Spo2_parameterDetail spo2 : db.checkSpo2Table(consultationId)) {
            readings.add("SpO2: " + spo2.getSpo2_OxygenSaturation_Percentage() + " %, Pulse: " + spo2.getSpo2_PulseRate());
        }
        for (Temperature_parameterDetail temp : db.checkTemperatureTable(consultationId)) {
            readings.add("Temperature: " + temp.getTemperature());
        }
        for (Glucose_parameterDetail glucose : db.checkGlucoseTable(consultationId)) {
            readings.add("Glucose: " + glucose.getGlucose());
        }
        for (Hemoglobin_parameterDetail hemo : db.checkHemoglobinTable(consultationId)) {
            readings.add("Hemoglobin: " + hemo.getHemoglobin());
        }
        db.close();
        return readings;
    }

    /**
     * Each key is optional and skipped when absent or JSON null, so a partial report still yields
     * the readings it has; temperature comes first here, unlike the local order.
     */
    private List<String> serverReadings(JSONObject parameters) throws JSONException {
        List<String> readings = new ArrayList<>();
        // Temperature entries are "F,C".
        if (parameters.has("temperature") && !parameters.isNull("temperature")) {
            JSONArray array = parameters.getJSONArray("temperature");
            for (int i = 0; i < array.length(); i++) {
                String[] value = array.getString(i).split(",");
                // "98.6,37" becomes "Temperature: 98.6°F, 37°C"; an entry without a comma shows
                // only the Fahrenheit part.
                readings.add("Temperature: " + value[0] + "\u00B0F" + (value.length > 1 ? ", " + value[1] + "\u00B0C" : ""));
            }
        }
        if (parameters.has("pulse") && !parameters.isNull("pulse")
                && parameters.has("bpSystolic") && !parameters.isNull("bpSystolic")
                && parameters.has("bpDiastolic") && !parameters.isNull("bpDiastolic")) {
            JSONArray pulse = parameters.getJSONArray("pulse");
            JSONArray systolic = parameters.getJSONArray("bpSystolic");
            JSONArray diastolic = parameters.getJSONArray("bpDiastolic");
            // The three arrays are read in parallel over pulse's length; a shorter systolic or
            // diastolic array makes getString throw JSONException, which leaves this method and is
            // caught in onTaskComplete, so no dialog is shown.
            for (int i = 0; i < pulse.length(); i++) {
                readings.add("BP: " + systolic.getString(i) + "/" + diastolic.getString(i) + " mmHg, Pulse: " + pulse.getString(i));
            }
        }
        if (parameters.has("spo2Pcentage") && !parameters.isNull("spo2Pcentage")
                && parameters.has("spo2Pulse") && !parameters.isNull("spo2Pulse")) {
            JSONArray percentage = parameters.getJSONArray("spo2Pcentage");
            JSONArray pulse = parameters.getJSONArray("spo2Pulse");
            // Same parallel reading as BP, bounded by the percentage array's length.
            for (int i = 0; i < percentage.length(); i++) {
                readings.add("SpO2: " + percentage.getString(i) + " %, Pulse: " + pulse.getString(i));
            }
        }
        // Glucose and hemoglobin are single arrays, one line per entry.
        if (parameters.has("glucose") && !parameters.isNull("glucose")) {
            JSONArray array = parameters.getJSONArray("glucose");
            for (int i = 0; i < array.length(); i++) {
                readings.add("Glucose: " + array.getString(i));
            }
        }
        if (parameters.has("hemoglobin") && !parameters.isNull("hemoglobin")) {
            JSONArray array = parameters.getJSONArray("hemoglobin");
            for (int i = 0; i < array.length(); i++) {
                readings.add("Hemoglobin: " + array.getString(i));
            }
        }
        return readings;
    }

    private void showReadings(List<String> readings) {
        // A reply can arrive after the fragment has left its activity, when no context is left to
        // build a dialog.
        if (getActivity() == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String reading : readings) {
            text.append(reading).append("\n");
        }
        // Lines are joined with newlines and the trailing one trimmed; an empty list gets a fixed
        // message instead of a blank dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("Vitals")
                .setMessage(readings.isEmpty() ? "No vitals recorded" : text.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onTaskComplete(String response, String source) {
        Log.d(TAG, source + " " + response);
        // A device or user mismatch logs the user out, as on the other past-record pages.
        try {
            // A reply that is not JSON is caught here and then fails again in the branch below:
            // the list ends up empty, or no vitals dialog appears.
            JSONObject object = new JSONObject(response);
            if (object.has("msg") && "device id or user name is mismatched".equals(object.getString("msg"))) {
                db.open();
                db.updatelogoutdetail(username);
                db.close();
                SharedPreferences sharedPreferences;
                // The preferences file cleared is chosen by MyApplication.usertype, not by the
                // source argument read in onCreateView.
                if ("nurse".equals(MyApplication.usertype))
                    sharedPreferences = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE);
                else
                    sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                // commit writes synchronously, so the cleared session is stored before LoginScreen
                // starts.
                sharedPreferences.edit().clear().commit();
                Intent intent = new Intent(getActivity(), LoginScreen.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing LoginScreen in the task and drops
                // the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                getActivity().finish();
                // Returning skips the list and vitals branches, so nothing is redrawn on a
                // fragment whose activity is finishing.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // source here is the tag the request was sent with and hides the field of the same name.
        if (source.equals("getlists")) {
            // Set before parsing, so even a failed reply leaves the list in server mode, empty.
            onlineList = true;
            list.clear();
            try {
                JSONObject object = new JSONObject(response);
                // A status other than success, or a missing status, leaves the list empty.
                if (object.getString("status").equals("success")) {
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        ConsultationDetails details = new ConsultationDetails();
                        // Each item needs both value and key; the first item missing one throws,
                        // ending the loop with the items read so far kept.
                        details.setValue(item.getString("value"));
                        details.setKey(item.getString("key"));
                        list.add(details);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            showEmpty();
        } else if (source.equals("getvitals")) {
            // Dismissed before parsing so the dialog closes even when the reply cannot be read.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                JSONObject object = new JSONObject(response);
                List<String> readings = new ArrayList<>();
                // Parameters must be a JSON object; any other form, or a failed status, shows the
                // no-vitals message.
                if (object.getString("status").equals("success") && object.has("Parameters")
                        && object.get("Parameters") instanceof JSONObject) {
                    readings = serverReadings(object.getJSONObject("Parameters"));
                }
                showReadings(readings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
