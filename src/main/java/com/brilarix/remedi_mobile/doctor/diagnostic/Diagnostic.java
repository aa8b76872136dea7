/*
 * Hosts one consultation from start to finish. onCreate reads the launch extras, takes the nurse
 * or doctor session according to source, fills the patient card from MyDatabase and the doctor
 * card from the extras, and wires each screen button through setButton and screenIntent. A remote
 * consultation also gets the web view, published in the static videoView, and two services handed
 * its id; onDestroy stops the first of them and releases the view. The Finish button leads through
 * a confirmation to finishConsultation, which changes the local row before trying the upload, and
 * each path after that closes the screen.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.nurse.appConfiguration.AppCloseService;
import com.brilarix.remedi_mobile.nurse.appConfiguration.OnClearFromRecentService;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.consultation.diagnosis.DiagnosisActivity;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.PastRecordActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The consultation hub. It shows the patient (and, for a booked consultation, the doctor), and
 * opens the consultation's screens for the patient and consultation it was started with:
 * complaints, history, investigations, diagnosis, recommendations, referral and past records.
 * Finish marks the local consultation completed and, when online, sends it through FinishConsult
 * as a consultationService request.
 *
 * Extras: pid (local patient id), consultationid, source ("nursescreen", "appointment" or
 * "doctorscreen"), and optionally consultType ("local"/"remote"), source1, consultReview and the
 * booked doctor's details (docName, docSpecial, docQulification, doctorImage, appointmentDate,
 * startTime, endTime).
 */
public class Diagnostic extends AppCompatActivity {

    /**
     * Prefixes every crash-log breadcrumb and debug line from this screen.
     */
    public static final String TAG = Diagnostic.class.getSimpleName();

    /**
     * Page the stream socket reports on open (StreamClass): 1 on the home screens, 2 here.
     */
    public static int PAGE_NO = 1;
    /**
     * The video area of a remote consultation, or null. The call itself is a far host that this
     * build has no part of, so it is a plain web view that loads nothing.
     */
    public static WebView videoView;

    /**
     * Filled from the launch extras in onCreate; any extra that was not sent stays null.
     */
    String pid, consultationId, source, source1, consultType, consultReview;
    String docName, docSpecial, docQulification, doctorImage, appointmentDate, startTime, endTime;
    /**
     * username, domain and userId come from the session chosen by source; urlRemote and
     * consultationUrl come from Config.
     */
    String username, domain, userId, roleType, urlRemote, consultationUrl;
    /**
     * Opened again by showPatient and finishConsultation before each use.
     */
    MyDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG + ":came in oncreate");
        setContentView(R.layout.activity_diagnostic);

        Intent intent = getIntent();
        pid = intent.getStringExtra("pid");
        consultationId = intent.getStringExtra("consultationid");
        source = intent.getStringExtra("source");
        source1 = intent.getStringExtra("source1");
        consultType = intent.getStringExtra("consultType");
        consultReview = intent.getStringExtra("consultReview");
        docName = intent.getStringExtra("docName");
        docSpecial = intent.getStringExtra("docSpecial");
        docQulification = intent.getStringExtra("docQulification");
        doctorImage = intent.getStringExtra("doctorImage");
        appointmentDate = intent.getStringExtra("appointmentDate");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");

        // Nurse launches keep the session in "userSession", doctor launches in "MyPrefs", as the
        // consultation screens read them.
        if ("nursescreen".equals(source) || "appointment".equals(source)) {
            SharedPreferences preferences = getSharedPreferences("userSession", Context.MODE_PRIVATE);
            username = preferences.getString("userName", null);
            domain = preferences.getString("domainid", null);
            userId = preferences.getString("nurseid", null);
            roleType = "nurse";
        } else {
            SharedPreferences preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            username = preferences.getString("userName", null);
            domain = preferences.getString("domain", null);
            userId = preferences.getString("doctorId", null);
            // roleType and userId later decide whose consultations FinishConsult is asked for in
            // consultationJson.
            roleType = "doctor";
        }

        // Both URLs are read once here: urlRemote goes to the services of a remote consultation,
        // and consultationUrl is the upload target of finishConsultation.
        Config config = Config.getInstance(this);
        urlRemote = config.getProperty("REMOTE_CONSULTATION_URL");
        consultationUrl = config.getProperty("CONSULTATION_OPERATIONS_URL");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Consultation");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The database must exist before showPatient, which reads the patient row through it.
        database = new MyDatabase(this);
        showPatient();
        showDoctor();

        TextView reviewText = (TextView) findViewById(R.id.diag_review_text);
        // A null review leaves the view as the layout has it.
        if (consultReview != null) {
            reviewText.setText("Review: " + consultReview);
            reviewText.setVisibility(View.VISIBLE);
        }

        WebView video = (WebView) findViewById(R.id.diag_video_view);
        // Only the exact text "remote" counts; a null or "local" consultType skips the video setup
        // and both services.
        if (isRemote()) {
            video.getSettings().setJavaScriptEnabled(true);
            video.setVisibility(View.VISIBLE);
            // The static field makes this view reachable outside the activity until onDestroy
            // clears it.
            videoView = video;
            // A remote consultation left by swiping the app away is suspended on the server.
            Intent suspend = new Intent(this, OnClearFromRecentService.class);
            suspend.putExtra("consultationId", consultationId);
            suspend.putExtra("urlRemote", urlRemote);
            startService(suspend);
            // AppCloseService is handed the same consultation.
            startService(new Intent(suspend).setClass(this, AppCloseService.class));
        }

        // Each button builds its intent at click time through screenIntent, so the screens get the
        // field values as they stand then.
        setButton(R.id.diag_complaints_btn, DiagnosisComplaints.class);
        setButton(R.id.diag_history_btn, DiagnosticPatientHistory.class);
        setButton(R.id.diag_investigation_btn, DiagnosticIntervention.class);
        setButton(R.id.diag_diagnosis_btn, DiagnosisActivity.class);
        setButton(R.id.diag_recommendation_btn, DiagnosticRecommendations.class);
        setButton(R.id.diag_referral_btn, Diag_Referral.class);
        setButton(R.id.diag_past_records_btn, PastRecordActivity.class);

        // Finishing needs a confirmation; No closes the dialog and leaves the consultation as it
        // is.
        Button finishButton = (Button) findViewById(R.id.diag_finish_btn);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":finish clicked");
                new AlertDialog.Builder(Diagnostic.this)
                        .setMessage("Finish this consultation?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishConsultation();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again on every return from a child screen, so the page number is 2 whenever
        // this screen is visible.
        PAGE_NO = 2;
    }

    private boolean isRemote() {
        return "remote".equals(consultType);
    }

    /**
     * Fills the card from the first row querypatient returns for pid; no row, or any exception,
     * leaves the views as the layout gives them.
     */
    private void showPatient() {
        TextView name = (TextView) findViewById(R.id.diag_patient_name);
        TextView details = (TextView) findViewById(R.id.diag_patient_details);
        ImageView image = (ImageView) findViewById(R.id.diag_patient_image);
        try {
            database.open();
            List<Patient> patients = database.querypatient(pid);
            if (patients != null && !patients.isEmpty()) {
                Patient patient = patients.get(0);
                name.setText(text(patient.getFname()) + " " + text(patient.getLname()));
                // With gender "F", age "34" and id "D12" the line reads "F, 34 yrs  ID: D12"; an
                // empty age or id is left out together with its label.
                String line = text(patient.getGender());
                if (patient.getAge() != null && !patient.getAge().isEmpty()) {
                    line += ", " + patient.getAge() + " yrs";
                }
                if (patient.getDid() != null && !patient.getDid().isEmpty()) {
                    line += "  ID: " + patient.getDid();
                }
                details.setText(line);
                if (patient.getPimage() != null && !patient.getPimage().isEmpty()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 decodes the photo at half its width and height, a quarter
                    // of the pixels, to keep memory low.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(patient.getPimage(), options);
                    // decodeFile gives null for a missing or unreadable file, and the image view
                    // then keeps what the layout gives it.
                    if (bitmap != null) {
                        image.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDoctor() {
        LinearLayout doctorLayout = (LinearLayout) findViewById(R.id.diag_doctor_layout);
        // Without docName the whole doctor section is hidden, even if other doctor extras were
        // sent.
        if (docName == null) {
            doctorLayout.setVisibility(View.GONE);
            return;
        }
        doctorLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.diag_doctor_name)).setText(docName);
        String details = text(docSpecial);
        if (docQulification != null && !docQulification.isEmpty()) {
            // Specialty "Cardiology" with qualification "MD" gives "Cardiology, MD"; with no
            // specialty it is just "MD", so no leading comma appears.
            details += details.isEmpty() ? docQulification : ", " + docQulification;
        }
        ((TextView) findViewById(R.id.diag_doctor_details)).setText(details);
        ((TextView) findViewById(R.id.diag_appointment_time)).setText(
                text(appointmentDate) + "  " + text(startTime) + " - " + text(endTime));
        if (doctorImage != null && !doctorImage.isEmpty()) {
            // Glide loads the image in the background and sets it on the view when it is ready.
            Glide.with(this).load(doctorImage).into((ImageView) findViewById(R.id.diag_doctor_image));
        }
    }

    /**
     * Treats both null and the literal text "null" as empty, so neither is ever shown on screen.
     */
    private static String text(String value) {
        return value == null || value.equals("null") ? "" : value;
    }

    private void setButton(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":" + screen.getSimpleName() + " clicked");
                startActivity(screenIntent(screen));
            }
        });
    }

    /**
     * The extras each consultation screen reads, under the names it reads them. The screens take
     * a null consultType as local, so only "remote" is handed on.
     */
    Intent screenIntent(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("source", source);
        intent.putExtra("consultType", isRemote() ? consultType : null);
        // History reads its own extra names and also gets the session's username and domain;
        // referral and investigations take patId and consulId, and investigations also get
        // source1.
        if (screen == DiagnosticPatientHistory.class) {
            intent.putExtra("patient_id", pid);
            intent.putExtra("cid", consultationId);
            intent.putExtra("username", username);
            intent.putExtra("dom", domain);
        } else if (screen == Diag_Referral.class) {
            intent.putExtra("patId", pid);
            intent.putExtra("consulId", consultationId);
        } else if (screen == DiagnosticIntervention.class) {
            intent.putExtra("patId", pid);
            intent.putExtra("consulId", consultationId);
            intent.putExtra("source1", source1);
        } else {
            // DiagnosisComplaints, DiagnosticRecommendations, DiagnosisActivity, PastRecordActivity
            intent.putExtra("pid", pid);
            intent.putExtra("cid", consultationId);
        }
        return intent;
    }

    /**
     * Marks the consultation completed ("5") with its end time, and unsent (a remote one too), then,
     * when online, sends it to CONSULTATION_OPERATIONS_URL as {"action":"consultationService",
     * "data":...} built by FinishConsult; the reply's consultationId is stored as its new id.
     */
    void finishConsultation() {
        // The local row is updated before any upload, so the consultation is completed locally
        // even offline or when the upload fails; a database error is only logged and the method
        // carries on.
        try {
            database.open();
            database.updateStatus(consultationId, "5");
            database.setUnsynced(consultationId);
            // An end time already stored is kept; otherwise the device's current time is written
            // in 24-hour form, for example "14:05:09".
            if (!database.checkEndTime(consultationId)) {
                database.updateEndTime(consultationId, new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject data = null;
        // Offline, the upload is skipped entirely.
        if (ConnectivityReciever.isConnected()) {
            data = consultationJson();
        }
        // Also reached when consultationJson finds nothing or fails, so the screen closes right
        // after the local update.
        if (data == null) {
            Toast.makeText(this, "Consultation finished", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The reply arrives later, so the id the row had when it was sent is kept for renaming
        // that row.
        final String oldConsultationId = consultationId;
        JSONObject body = new JSONObject();
        try {
            body.put("action", "consultationService");
            body.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley calls both listeners on the main thread; each path shows a toast and closes the
        // screen, which stays open until one of them runs.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, consultationUrl, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "consultationService response " + response);
                        try {
                            // A reply without consultationId throws here and is only logged, so
                            // the row keeps its old id while the screen still closes.
                            String newConsultationId = response.getString("consultationId");
                            database.open();
                            database.setNewConsultationId(oldConsultationId, newConsultationId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(Diagnostic.this, "Consultation finished", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The local row keeps the state set at the start of this method.
                Log.d(TAG, "consultationService error " + error);
                Toast.makeText(Diagnostic.this, "Consultation finished; it will be sent later", Toast.LENGTH_SHORT).show();
                finish();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // A new request queue is made for each finish.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Walks FinishConsult's list for this user until it yields this consultation, or null when it
     * is not among them.
     */
    private JSONObject consultationJson() {
        try {
            // Each pass asks the same FinishConsult object again with this role and user; an empty
            // object ends the search with null.
            FinishConsult finishConsult = new FinishConsult();
            while (true) {
                JSONObject json = finishConsult.getJsonObject(this, roleType, userId);
                if (json.length() == 0) {
                    return null;
                }
                JSONArray details = json.optJSONArray("consultationdetail");
                // A match needs a non-empty consultationdetail array whose first entry carries
                // this consultationId; anything else moves on to the next pass.
                if (details != null && details.length() > 0
                        && consultationId != null
                        && consultationId.equals(details.getJSONObject(0).optString("consultationId"))) {
                    return json;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a malformed array entry, ends the search with null, which
            // finishConsultation treats as nothing to send.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen the same way Back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Only a remote consultation started the services and set videoView, so only then is the
        // service stopped and the shared view destroyed and cleared.
        if (isRemote()) {
            stopService(new Intent(this, OnClearFromRecentService.class));
            if (videoView != null) {
                videoView.destroy();
            }
            videoView = null;
        }
        super.onDestroy();
    }
}
