/*
 * Lists the logged-in doctor's slots for one date. onCreate reads the session from MyPrefs,
 * computes the time-zone offset, binds CalendarAdapter to the shared slots list and calls
 * showDate; each date picked in the dialog moves calendar and calls showDate again. showDate
 * formats the date twice, once for the header and once for the request, then getSlots clears the
 * list, posts the form request and, on the reply, refills the list and sets the empty-state text.
 * The static userName and dateformat are how CalendarAdapter gets the session values.
 */
package com.brilarix.remedi_mobile.doctor.mycalendar;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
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
import com.brilarix.remedi_mobile.nurse.common.Utilss;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The doctor's calendar: the slots of one chosen date (today at first), listed through
 * CalendarAdapter, which cancels them. The slots come from DOCTOR_OPERATIONS_URL with action
 * getmyslots.
 */
public class MyCalendar extends AppCompatActivity {

    /**
     * Tags the crash-log breadcrumbs and the debug logs of the slot request.
     */
    public static final String TAG = MyCalendar.class.getSimpleName();
    /**
     * Read by CalendarAdapter: the logged-in doctor (for the logout record) and the date format
     * the slot dates are shown in. Both come from MyPrefs in onCreate.
     */
    public static String userName;
    public static String dateformat;

    /**
     * chosenDate is the request's fromDate in MM/dd/yyyy; offset is the device's standard UTC
     * offset as hours:minutes; both are sent with every getmyslots call.
     */
    String url, doctorId, domain, offset, chosenDate;
    ListView slotsList;
    TextView dateText, emptyText;
    /**
     * The adapter holds this same list object, so the list is cleared and refilled in place and
     * notifyDataSetChanged makes the rows follow.
     */
    ArrayList<SlotsCalender> slots = new ArrayList<>();
    CalendarAdapter adapter;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    /**
     * Starts at the current moment; the date picker changes only year, month and day.
     */
    final Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrash.log(TAG + ":came in oncreate");
        setContentView(R.layout.activity_my_calendar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("My Calendar");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        userName = sharedPreferences.getString("userName", null);
        dateformat = sharedPreferences.getString("dateformat", null);
        doctorId = sharedPreferences.getString("doctorId", null);
        domain = sharedPreferences.getString("domain", null);
        url = Config.getInstance(this).getProperty("DOCTOR_OPERATIONS_URL");

        // getRawOffset leaves out daylight saving. A zone five and a half hours ahead gives
        // 19800000 ms, 330 minutes and offset "5:30"; a whole-hour zone gives "5:0", since neither
        // part is zero-padded.
        int minutes = TimeZone.getDefault().getRawOffset() / 1000 / 60;
        offset = (minutes / 60) + ":" + (minutes % 60);

        dateText = (TextView) findViewById(R.id.my_calendar_date);
        emptyText = (TextView) findViewById(R.id.my_calendar_empty);
        slotsList = (ListView) findViewById(R.id.my_calendar_list);
        adapter = new CalendarAdapter(this, slots);
        slotsList.setAdapter(adapter);

        // Picking a date moves calendar to it and reloads, so the header and the list show the
        // same day.
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                showDate();
            }
        };
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":date clicked");
                // The picker opens on the date last chosen; Calendar.MONTH and the picker's month
                // are both zero-based, so no adjustment is needed either way.
                new DatePickerDialog(MyCalendar.this, listener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        showDate();
    }

    /**
     * Shows the chosen date in the user's format and loads its slots.
     */
    private void showDate() {
        // The request date uses a zero-padded month and day with a four-digit year, whatever the
        // user's display format.
        chosenDate = new SimpleDateFormat("MM/dd/yyyy").format(calendar.getTime());
        String shown;
        try {
            // If the user's format cannot be applied, for example when no dateformat was saved,
            // the request form of the date is shown instead.
            shown = Utilss.getDateinDateformat(calendar.getTime(), dateformat);
        } catch (Exception e) {
            shown = chosenDate;
        }
        dateText.setText(shown);
        getSlots();
    }

    /**
     * Posts getmyslots for the chosen date. A success reply carries data: one object per slot
     * with id (several ids joined by commas for one range), fromTime, toTime and fromDate
     * (yyyy-MM-dd).
     */
    private void getSlots() {
        // Clearing first hides the previous date's slots while the new request runs or when it
        // cannot be sent.
        slots.clear();
        adapter.notifyDataSetChanged();
        // Offline, no request is made and the empty list gets a message instead.
        if (!ConnectivityReciever.isConnected()) {
            emptyText.setText("No internet connection");
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // A new progress dialog is made on each load; dismissProgress closes whichever one is
        // current.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getmyslots response " + response);
                dismissProgress();
                // The reply rebuilds the list from scratch.
                slots.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a status of success, in any letter case, fills the list; any other
                    // status leaves it empty, which shows the no-slots message below.
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject slot = array.getJSONObject(i);
                            SlotsCalender slotsCalender = new SlotsCalender();
                            // id, fromTime, toTime and fromDate are required: one missing key
                            // throws, and the catch drops even the slots already added.
                            slotsCalender.setsId(slot.getString("id"));
                            // doctorId is optional in the reply and falls back to the logged-in
                            // doctor.
                            slotsCalender.setDoctorId(slot.optString("doctorId", doctorId));
                            slotsCalender.setFromTime(slot.getString("fromTime"));
                            slotsCalender.setTillTime(slot.getString("toTime"));
                            slotsCalender.setFromdate(slot.getString("fromDate"));
                            slots.add(slotsCalender);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    slots.clear();
                    adapter.notifyDataSetChanged();
                    emptyText.setText("Could not load the slots");
                    emptyText.setVisibility(View.VISIBLE);
                    return;
                }
                // After a clean parse the list is redrawn and the message is shown only when no
                // slot came back.
                adapter.notifyDataSetChanged();
                if (slots.isEmpty()) {
                    emptyText.setText("No slots for this date");
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "getmyslots error " + error);
                // On a network or server error the list stays cleared from the start of getSlots
                // and only a toast is shown.
                dismissProgress();
                Toast.makeText(MyCalendar.this, "Could not load the slots", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getmyslots");
                params.put("doctorId", doctorId);
                params.put("domain", domain);
                params.put("fromDate", chosenDate);
                params.put("offset", offset);
                // Device id and user name are read from the application's static fields as they
                // stand when the request is sent.
                params.put("deviceid", MyApplication.thisDeviceId);
                params.put("deviceusername", MyApplication.thisDeviceUsername);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // The queue is made on the first load and reused for every later date.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its dispatch along with the activity, and the progress dialog is
        // closed with the window.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        dismissProgress();
        super.onDestroy();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
