/*
 * Shows and edits the specialty referrals for one consultation. onCreate reads the consultation
 * id, patient id, source and consultation type from the intent, and picks the session preference
 * file by source. For a non-remote consultation it fills the list from the local database. For a
 * remote one, onResume starts a timer that calls getData every 5 seconds on the main thread.
 * onTaskComplete handles each server reply by its tag string, either rebuilding the list or
 * fetching it again after a save, update or delete. The static fields are read directly by
 * Diag_ReferralAdapter when it builds server requests, so onCreate must have set them first.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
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

public class Diag_Referral extends AppCompatActivity implements MyTask.MyTaskCompleteListener {
    /**
     * Static so the adapter can read them without a reference to this activity; data holds the
     * specialty being saved and is overwritten on each pass of the save loop.
     */
    static String data, u_name, patientId, consultationId, domain, source, urlRemote,consultType;
    public static final String TAG = Diag_Referral.class.getSimpleName();
    ListView lv;
    Button addRecord, save, cancel;
    ActionBar actionBar;
    Diag_ReferralAdapter adapter;
    MyDatabase database;
    Timer timer;
    List<String> selectedList = new ArrayList<>();
    ArrayList<DiagReferralDetail> listData;
    DiagReferralDetail detail;
    /**
     * The field initializer runs after the superclass constructor, so this holds the activity
     * instance, which is passed to each adapter built here.
     */
    Context context = this;
    MultiSelectSpinner multiSpinner;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG+":came in oncreate");
        setContentView(R.layout.activity_diag_referral);
        addRecord = (Button) findViewById(R.id.diag_addRecord);
        lv = (ListView) findViewById(R.id.listView_referral);
        addRecord.setOnClickListener(record);
        database = new MyDatabase(this);
        listData = new ArrayList<>();
        timer = new Timer();
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_home);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title view is looked up by the resource name "title" inside the custom action bar
        // layout, so it only resolves after setCustomView above.
        TextView textview = (TextView) findViewById(getResources().getIdentifier("title", "id", getPackageName()));
        textview.setText(R.string.title_referral);
        actionBar.show();
        // Precondition: the intent must carry extras with consulId, patId and source; a missing
        // extras bundle or a null source throws here or at the equals check below.
        Bundle intent = getIntent().getExtras();
        consultationId = intent.getString("consulId");
        patientId = intent.getString("patId");
        source = getIntent().getExtras().getString("source");
        consultType=getIntent().getStringExtra("consultType");
        Config config = Config.getInstance(this);
        urlRemote = config.getProperty("REMOTE_CONSULTATION_URL");
        // Sessions from the nurse screen or an appointment use the userSession file with key
        // domainid; every other source uses MyPrefs with key domain.
        if (source.equals("nursescreen") || source.equals("appointment")) {
            SharedPreferences sharedPreferences = getSharedPreferences("userSession", MODE_PRIVATE);
            u_name = sharedPreferences.getString("userName", null);
            domain = sharedPreferences.getString("domainid", null);

        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            u_name = sharedPreferences.getString("userName", null);
            domain = sharedPreferences.getString("domain", null);
        }
        FirebaseCrash.log(TAG+":uname="+u_name);
        FirebaseCrash.log(TAG+":uname="+domain);
        // Remote consultations are loaded from the server in onResume; others from the local database
        if (consultType == null || !consultType.equals("remote")) {
            database.open();
            listData = database.getReferral(consultationId);
            adapter = new Diag_ReferralAdapter(context, listData);
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Every menu item, including the home/up arrow, simply closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;

    }

    /**
     * Opens the add dialog and fills its multi-select spinner with the specialties from the local
     * database; the dialog, spinner and buttons are kept in fields so the save listener and
     * onTaskComplete can reach them.
     */
    View.OnClickListener record = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FirebaseCrash.log(TAG+":record click");
            dialog = new Dialog(Diag_Referral.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.diag_referral_addrecord);
            multiSpinner = (MultiSelectSpinner) dialog.findViewById(R.id.diagReferral_multipleSpinner);
            cancel = (Button) dialog.findViewById(R.id.diagReferral_cancel);
            save = (Button) dialog.findViewById(R.id.diagReferral_save);
            dialog.show();
            ArrayList<String> listItem = new ArrayList<>();
            database.open();
            ArrayList<String> arrayList = database.getSpecialityDetail();
            multiSpinner.setItems(arrayList);
            save.setOnClickListener(saveClickListener);
            cancel.setOnClickListener(can);
        }
    };

    /**
     * Handles each selected specialty in turn. A remote, connected consultation sends one server
     * request per item, and the dialog is closed when a reply arrives. Otherwise each item is
     * inserted locally unless it already exists. Example: selecting A and B when B is already
     * stored inserts A, shows the exists toast for B, and reloads the list after each.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FirebaseCrash.log(TAG+":save click");
            selectedList = multiSpinner.getSelectedStrings();
            if (selectedList.size() == 0) {
                Toast.makeText(Diag_Referral.this, R.string.toast_selectFields, Toast.LENGTH_LONG).show();
            } else {
                for (int i = 0; i < selectedList.size(); i++) {
                    // sendData reads this static field immediately when building its request, so
                    // each request carries the current item.
                    data = selectedList.get(i);
                     if (consultType!=null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {
                        sendData();
                    }
                    else {
                        database.open();
                        Boolean aBoolean = database.checkSpeciality(data, patientId, consultationId);
                        // The dialog closes only after a new row is inserted; if every selected
                        // item already exists, it stays open.
                        if (!aBoolean) {
                            detail = new DiagReferralDetail(data, patientId, consultationId);
                            dialog.dismiss();
                            database.insertReferral(detail, 0);
                        } else {
                            Toast.makeText(Diag_Referral.this, R.string.Toast_Record_exists, Toast.LENGTH_LONG).show();
                        }
                        // The list is reloaded from the database after every item, including
                        // duplicates.
                        listData = database.getReferral(consultationId);
                        adapter = new Diag_ReferralAdapter(context, listData);
                        lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    View.OnClickListener can = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };


    /**
     * The TimerTask runs on the timer's background thread. The Handler is created on the calling
     * (main) thread, so getData and the UI work it triggers run there. Exceptions are swallowed so
     * one failure does not stop polling. The first run has no delay, then one runs every 5000 ms.
     */
    public void checkRefData() {
        final Handler handler = new Handler();
        TimerTask timertask = new TimerTask() {
            @Override
            public void run() {
                Runnable runnable = new Runnable() {
                    @Override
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

        timer.schedule(timertask, 0, 5000);

    }

    /**
     * A cancelled Timer accepts no new tasks, which is why onResume creates a fresh one before
     * scheduling.
     */
    public void stopSearch() {
        timer.cancel();
        timer.purge();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("onstop ===", " called");
        // Stops polling whenever the screen leaves the foreground.
        stopSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Connectivity is checked only at resume time; polling does not start if the connection
         // appears later.
         if(ConnectivityReciever.isConnected() && consultType!=null && consultType.equals("remote")) {
             // Cancels any earlier timer first so two polling loops never run together.
             stopSearch();
             timer = new Timer();
            checkRefData();
        }
    }

    /**
     * Builds a form-encoded body that saves the current data value to the prms_referrals table.
     * consultationId, patientId, domain and data must be non-null, because URLEncoder.encode
     * rejects null. UTF-8 is always supported, so the catch does not fire in practice.
     */
    public void sendData() {
        String paramet = null;
        try {
            paramet = "action=" + URLEncoder.encode("savetoserver", "UTF-8")
                    + "&consultationId=" + URLEncoder.encode(consultationId, "UTF-8")
                    + "&patientId=" + URLEncoder.encode(patientId, "UTF-8")
                    + "&domain=" + URLEncoder.encode(domain, "UTF-8")
                    + "&tblname=" + URLEncoder.encode("prms_referrals", "UTF-8")
                    + "&referralName=" + URLEncoder.encode(data, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii  " + paramet);
        // MyTask gets this activity as its listener, with the URL, the body and a tag; the tag
        // comes back as result2 in onTaskComplete.
        new MyTask(this).execute(urlRemote, paramet, "patientRefSave");
    }

    /**
     * Requests all referrals for the consultation. It is called by the polling timer and after
     * each successful save, update or delete.
     */
    public void getData() {
        String paramet = null;
        try {
            paramet = "action=" + URLEncoder.encode("getfromserver", "UTF-8")
                    + "&consultationId=" + URLEncoder.encode(consultationId, "UTF-8")
                    + "&patientId=" + URLEncoder.encode(patientId, "UTF-8")
                    + "&domain=" + URLEncoder.encode(domain, "UTF-8")
                    + "&tblname=" + URLEncoder.encode("prms_referrals", "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii  " + paramet);
        new MyTask(this).execute(urlRemote, paramet, "patientRefGet");
    }


    /**
     * result is the server's JSON text and result2 is the request tag. The msg check runs first
     * for every reply; a reply without msg throws a JSONException, which is caught, and processing
     * continues with the tag branches.
     */
    @Override
    public void onTaskComplete(String result, String result2) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(result);
            String msg = jobj.getString("msg");

            // On a session mismatch this records the logout in the database, clears the user's
            // preferences and returns to LoginScreen, clearing the activities above it.
            if (msg.equals("device id or user name is mismatched")) {
                database.open();
                database.updatelogoutdetail(u_name);
                database.close();
                Log.d("loggin out", " from options");
                SharedPreferences sharedPreferences;
                // The preference file here is chosen by MyApplication.usertype, not by source as
                // in onCreate.
                if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                    sharedPreferences = getSharedPreferences("userSession", MODE_PRIVATE);
                } else {
                    sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.commit();
                Intent intent1 = new Intent(Diag_Referral.this, LoginScreen.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result2.equals("patientRefSave")) {
            // The dialog is dismissed on every save reply, successful or not; with several
            // selections, each item gets its own reply.
            dialog.dismiss();
            try {
                jobj = new JSONObject(result);
                String status = jobj.getString("status");
                if (status.equals("success")) {
                    getData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (result2.equals("patientRefGet")) {
            try {
                jobj = new JSONObject(result);
                String status = jobj.getString("status");
                    if (status.equals("success")) {
                        // The list is cleared only on success; if data is not a JSONArray, the
                        // list is shown empty.
                        listData.clear();
                        Object obj = jobj.get("data");
                        if (obj instanceof JSONArray) {
                            JSONArray jsonArray = jobj.getJSONArray("data");
                            JSONObject jsonObject = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                detail = new DiagReferralDetail();
                                detail.setSpeciality(jsonObject.getString("referralName"));
                                detail.setId(jsonObject.getString("id"));
                                listData.add(detail);
                            }
                        }
                        // A new adapter wraps the same listData object, so the adapter and the
                        // activity share one list.
                        adapter = new Diag_ReferralAdapter(context, listData);
                        lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } catch(JSONException e){
                    e.printStackTrace();
                }
        }else if (result2.equals("patientRefDelete")) {
            try {
                jobj = new JSONObject(result);
                // Delete and update replies report through a "Result" key with a case-insensitive
                // "ok", unlike the "status"/"success" used for save and get.
                String result3 = jobj.getString("Result");
                if (result3.equalsIgnoreCase("ok")) {
                    getData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (result2.equals("patientRefUpdate")) {
            try {
                jobj = new JSONObject(result);
                String result3 = jobj.getString("Result");
                if (result3.equalsIgnoreCase("ok")) {
                    getData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
