/*
 * Backs a ListView of calendar slots and lets the doctor cancel a slot in two server round trips
 * to DOCTOR_OPERATIONS_URL. Tapping a row's cancel view posts action checkslots, and depending on
 * the returned status a confirmation dialog opens. Confirming calls cancelMyTimeSlot, which posts
 * action cancelslots and, on success, removes the matching row from slots_list and refreshes the
 * list. Both responses are also checked for the device-or-user mismatch message, which logs the
 * user out and opens LoginScreen. Request bodies are built by encodeSlotParams so that several
 * comma-separated slot ids travel as repeated slotid[] fields.
 */
package com.brilarix.remedi_mobile.doctor.mycalendar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Utilss;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAdapter extends BaseAdapter {

    /**
     * Prefix for the FirebaseCrash breadcrumbs logged on cancel clicks.
     */
    public static final String TAG = CalendarAdapter.class.getSimpleName();
    /**
     * After construction this points at the caller's list, not a copy, so the removal in
     * cancelMyTimeSlot also changes the list the caller holds.
     */
    ArrayList<SlotsCalender> slots_list = new ArrayList<>();
    /**
     * Reassigned to the current row on every getView call, so click handlers must not read it
     * later; they use a final copy instead.
     */
    SlotsCalender slotsCalendar = new SlotsCalender();
    Context context;
    LayoutInflater layoutInflater;
    /**
     * Holds whichever row was bound last; each row's own holder lives in its view tag.
     */
    public ViewHolder holder;
    /**
     * Endpoint for both checkslots and cancelslots, read once from Config in the constructor.
     */
    String url;
    MyCalendar myCalendar=new MyCalendar();
    /**
     * Overwritten with the buttons of the dialog opened most recently.
     */
    TextView dntcancel, cancel;
    int value=0;
    ProgressDialog progress;
    /**
     * Created lazily by getRequestQueue and shared by every request this adapter sends.
     */
    private RequestQueue requestQueue;

    /**
     * Builds the queue from the application context on the first call and returns that same queue
     * afterwards, so both request types go through one queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Builds an application/x-www-form-urlencoded body: each params entry except slotid[] becomes
     * key=value&, then one slotid[] pair is appended per comma-separated id. Example: ids 7,9 with
     * action, deviceid and deviceusername in params gives those three pairs in HashMap order, then
     * slotid%5B%5D=7&slotid%5B%5D=9&, ending with an ampersand. An empty ids string still yields
     * one empty slotid[] pair, and a null key or value makes URLEncoder throw.
     */
    private static byte[] encodeSlotParams(Map<String, String> params, String ids) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey().equals("slotid[]")) {
                    continue;
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            }
            // The map can carry only one slotid[] value, so the full list is rebuilt here from
            // ids.
            for (String id : ids.split(",")) {
                body.append(URLEncoder.encode("slotid[]", "UTF-8")).append('=')
                        .append(URLEncoder.encode(id, "UTF-8")).append('&');
            }
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this path is not expected to
            // run.
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps the list by reference; a null list is tolerated by getCount, which then reports zero
     * rows.
     */
    public CalendarAdapter(Context context, ArrayList<SlotsCalender> fetch_data) {
        this.context = context;
        url = Config.getInstance(context).getProperty("DOCTOR_OPERATIONS_URL");
        this.slots_list = fetch_data;
        layoutInflater = LayoutInflater.from(context);
        Log.d("slotsAdapter", "" + fetch_data);
    }

    @Override
    public int getCount() {
        if (slots_list != null) {
            return this.slots_list.size();
        } else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        return slots_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids shift when a row is removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates calendar_row and looks up its four views only for a new row; recycled rows get
        // their holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.calendar_row, null);

            holder.date_row = (TextView) convertView.findViewById(R.id.date_row);
            holder.from_time_row = (TextView) convertView.findViewById(R.id.from_time_row);
            holder.till_time_row = (TextView) convertView.findViewById(R.id.till_time_row);
            holder.cancel_row = (TextView) convertView.findViewById(R.id.cancel_row);

            convertView.setTag(holder);
        }

        else {
            holder = (ViewHolder)convertView.getTag();
        }

        slotsCalendar = slots_list.get(position);

        holder.from_time_row.setText(slotsCalendar.getFromTime());
        holder.till_time_row.setText(slotsCalendar.getTillTime());
        try {
            // fromdate must be yyyy-MM-dd, and the parsed date is rewritten in
            // MyCalendar.dateformat. On a ParseException only the stack trace is printed and
            // date_row keeps whatever text the view already had.
            Date date =new SimpleDateFormat("yyyy-MM-dd").parse(slotsCalendar.getFromdate());
            holder.date_row.setText(Utilss.getDateinDateformat(date,MyCalendar.dateformat));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Captures this row's slot so the listeners below act on it even after slotsCalendar is
        // reassigned for another row.
        final SlotsCalender finalslotscalender = slotsCalendar;

        // A new listener replaces the old one on every bind, so a recycled view's cancel button
        // targets the row it currently shows.
        holder.cancel_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log(TAG + ":holder.cancel_row clickd");
                // First round trip: asks the server about the slot with action checkslots before
                // any cancellation is offered.
                final StringRequest submitSlotsValues = new StringRequest(
                        Request.Method.POST,
                        url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("checkslotresponse", "" + response);

                        JSONObject object = null;

                        try {
                        object = new JSONObject(response);
                        // A response without status throws JSONException, which skips all handling
                        // below and only prints the trace.
                        String status = object.getString("status");

                            try {

                                // A missing msg is caught by the inner catch, so the status
                                // branches below still run.
                                String msg = object.getString("msg");

                                // Session rejected by the server: log out and return to the login screen
                                if (msg.equals("device id or user name is mismatched")) {
                                    MyDatabase db = new MyDatabase(context);
                                    db.open();
                                    db.updatelogoutdetail(MyCalendar.userName);
                                    db.close();
                                    Log.d("loggin out", " from options");

                                    SharedPreferences preferences;
                                    // Nurse sessions live in userSession and other users in
                                    // MyPrefs; only the matching file is cleared.
                                    if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                                        preferences = context.getSharedPreferences("userSession", Context.MODE_PRIVATE);
                                    } else {
                                        preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                    }
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent change = new Intent(context, LoginScreen.class);
                                    // CLEAR_TOP with SINGLE_TOP reuses a LoginScreen already on
                                    // the back stack and closes the activities above it. The cast
                                    // below needs the adapter's context to be a MyCalendar
                                    // activity.
                                    change.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(change);
                                    ((MyCalendar) context).finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // failure, active and success all lead to a confirmation before
                            // cancelMyTimeSlot. failure uses an AlertDialog with the
                            // cancel_appointmwnt text, while active and success use the
                            // cancel_dialog layout. Any other status opens nothing.
                            if (status.equalsIgnoreCase("failure")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                                builder.setMessage(R.string.cancel_appointmwnt);
                                builder.setPositiveButton(R.string.Posotivebtn_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String currentSlot = finalslotscalender.getsId();
                                        Log.d("slotsId of currentSlot", "" + currentSlot);
                                        Log.d("slots_list.size", "" + slots_list.size());

                                        Log.d("ID", "" + finalslotscalender.getsId());

                                        // The position is passed along, but cancelMyTimeSlot finds
                                        // the row to remove by slot id.
                                        cancelMyTimeSlot(currentSlot,position);
                                    }
                                });
                                builder.setNegativeButton(R.string.Negetivebtn_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert11 = builder.create();
                                alert11.show();
                            } else if (status.equalsIgnoreCase("active")) {

                                final String currentSlot = finalslotscalender.getsId();
                                final Dialog dialog = new Dialog(context);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.cancel_dialog);
                                // Set after setContentView so the dialog spans the full width and
                                // wraps its height.
                                dialog.getWindow().setLayout(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.show();

                                // These shared fields now point at this dialog's buttons.
                                dntcancel = (TextView) dialog.findViewById(R.id.dntcancel);
                                cancel = (TextView) dialog.findViewById(R.id.cancel);

                                dntcancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        FirebaseCrash.log(TAG + ":cancel clickd");
                                        dialog.dismiss();
                                        cancelMyTimeSlot(currentSlot,position);
                                        // This refresh runs before the server answers; the row
                                        // only disappears once cancelMyTimeSlot sees success and
                                        // refreshes again.
                                        notifyDataSetChanged();

                                    }
                                });
                            }else if (status.equalsIgnoreCase("success")) {

                                // Same dialog and flow as the active branch.
                                final String currentSlot = finalslotscalender.getsId();

                                final Dialog dialog = new Dialog(context);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.cancel_dialog);
                                dialog.getWindow().setLayout(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.show();

                                dntcancel = (TextView) dialog.findViewById(R.id.dntcancel);
                                cancel = (TextView) dialog.findViewById(R.id.cancel);

                                dntcancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        FirebaseCrash.log(TAG + ":cancel clickd");
                                        dialog.dismiss();
                                        cancelMyTimeSlot(currentSlot,position);
                                        notifyDataSetChanged();

                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are only logged; the user sees no dialog.
                        Log.d("checksloterror", error.toString());
                    }
                }) {
                    @Override

                    protected Map<String, String> getParams() {
                        // slotid[] is put once per id, but a HashMap keeps only the last put, so
                        // ids 7,9,11 leave slotid[]=11 here; getBody restores all three.
                        Map<String, String> postData = new HashMap<String, String>();

                        postData.put("action", "checkslots");

                        postData.put("deviceid", MyApplication.thisDeviceId);
                        postData.put("deviceusername", MyApplication.thisDeviceUsername);

                        String[] arr = finalslotscalender.getsId().split(",");
                        Log.d("arrayslot", "" + arr.length);
                        for (int i = 0; i < arr.length; i++) {
                            Log.d("arrayslot", arr[i]);
                            postData.put("slotid[]", arr[i]);
                        }

                        return postData;
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // Replaces Volley's default body built from getParams, which would carry
                        // only one slotid[] entry.
                        return encodeSlotParams(getParams(), finalslotscalender.getsId());
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Declares the same encoding that encodeSlotParams produces.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        return params;
                    }
                };
                // No retry policy is set on this request, so Volley's default policy applies.
                getRequestQueue().add(submitSlotsValues);
            }
        });
        notifyDataSetChanged();

        return convertView;
    }

    /**
     * Asks the server to cancel slot id. On status success it removes the row holding that slot id
     * from slots_list. Any other status only goes through the logout check.
     */
    private void cancelMyTimeSlot(String id,int position) {

        // Final copy so the anonymous listener and request can use the id.
        final String currentSlot = id;

        StringRequest submitSlotsValues2;
        submitSlotsValues2 = new StringRequest(
                Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", "" + response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    String status = object.getString("status");
                    // Only success changes the list; any other status falls through to the logout
                    // check.
                    if (status.equalsIgnoreCase("success")) {

                        try {
                            // Removal is by slot id, so a row that moved since it was bound is
                            // still found. If no row holds the id, nothing is removed.
                            int index = -1;
                            for (int i = 0; i < slots_list.size(); i++) {
                                if (currentSlot.equals(slots_list.get(i).getsId())) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index > -1) {

                                Log.d("PositionInsideLoop", "" + index);

                                slots_list.remove(index);
                            }

                            // Refreshes even when no row matched.
                            notifyDataSetChanged();

                        } catch (NegativeArraySizeException e) {
                            VolleyLog.d("%s: %s", "", e.toString());
                            e.printStackTrace();
                        }

                    }
                    // Runs for every parsed response, including after a successful removal.
                    try {
                        String msg = object.getString("msg");
                        // Session rejected by the server: log out and return to the login screen
                        if (msg.equals("device id or user name is mismatched")) {
                            MyDatabase db = new MyDatabase(context);
                            db.open();
                            db.updatelogoutdetail(MyCalendar.userName);
                            db.close();
                            Log.d("loggin out", " from options");


                            SharedPreferences preferences;
                            // Same session cleanup as in the checkslots response.
                            if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                                preferences = context.getSharedPreferences("userSession", Context.MODE_PRIVATE);
                            } else {
                                preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            }
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.commit();
                            Intent change = new Intent(context, LoginScreen.class);
                            change.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(change);
                            ((MyCalendar) context).finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("cancelsloterror", error.toString());

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postData = new HashMap<String, String>();

                postData.put("action", "cancelslots");
                // This single value is overwritten by the loop below and then skipped by
                // encodeSlotParams, which appends every id from currentSlot itself.
                postData.put("slotid[]", currentSlot);

                postData.put("deviceid", MyApplication.thisDeviceId);
                postData.put("deviceusername", MyApplication.thisDeviceUsername);
                Log.d("slotsId of cancelSlot", currentSlot);

                String[] arr = currentSlot.split(",");
                Log.d("arrayslot", "" + arr.length);
                for (int i = 0; i < arr.length; i++) {
                    Log.d("arrayslot", arr[i]);
                    postData.put("slotid[]", arr[i]);
                }

                return postData;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return encodeSlotParams(getParams(), currentSlot);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Initial timeout of 20000 ms with Volley's default retry count and backoff. A timed-out
        // POST can be sent again, so the server may receive the same cancelslots body more than
        // once.
        submitSlotsValues2.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(submitSlotsValues2);
    }

    /**
     * Caches the four row views so getView can skip findViewById on recycled rows.
     */
    public class ViewHolder {
        TextView date_row, from_time_row, till_time_row, cancel_row;
    }
}
