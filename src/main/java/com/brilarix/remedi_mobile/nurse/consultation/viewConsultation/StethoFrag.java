/*
 * Shows a patient's stethoscope recordings and plays a chosen one back. On creation it posts a
 * list request to the remote consultation URL and fills a RecyclerView through VitalsAdapter; the
 * two date fields instead request entries within a date range. Tapping an entry requests that
 * consultation's data and, if it holds stetho file paths, opens a dialog whose spinner lists one
 * "Reading N" per file. Choosing a reading downloads the file's comma-separated 16-bit samples on
 * a background thread, where stetho() packs them into bdata. The bytes are written to sound.wav
 * and handed to a MediaPlayer. Every request runs through MyTask, which calls onTaskComplete with
 * a task name that picks how the JSON reply is parsed.
 */
package com.brilarix.remedi_mobile.nurse.consultation.viewConsultation;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.doctor.NukeSSLCerts;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.StethoData;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports.ConsultationDetails;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.vitals.VitalsAdapter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row clicks arrive through VitalsAdapter.VitalClick and every network reply through
 * MyTask.MyTaskCompleteListener, so all three request kinds share one callback.
 */
public class StethoFrag extends Fragment implements VitalsAdapter.VitalClick, MyTask.MyTaskCompleteListener {
    /**
     * offset is the device's UTC offset as "hours:minutes" and is sent as timeOffset with both
     * list requests; realPatientId is the patient id used in those requests.
     */
    String cid, pid, source, username, domainid, offset, realPatientId, pulseRate;
    MyDatabase m;
    VitalsAdapter adapter;
    RecyclerView recyclerView;
    List<ConsultationDetails> list;
    /**
     * fromDate and toDate are the range bounds that getVitalListfromDate sends; url is the
     * endpoint every request here posts to.
     */
    String toDate, fromDate, url;
    EditText fromdate, todate;
    /**
     * Holds the view id of the date field whose picker is open, so the single shared listener
     * knows which bound to update.
     */
    private int datePickerInput;
    Context context;
    ProgressDialog p;
    Dialog dialog;
    ArrayAdapter<String> ecgspinnerAdapter;
    /**
     * Counts spinner selection callbacks since the reading dialog opened; only the second and
     * later ones start a download.
     */
    int chk = 0;
    /**
     * Big-endian PCM bytes filled by stetho(). The buffer starts at 400000 bytes (200000 samples)
     * and doubles when full.
     */
    private byte[] bdata = new byte[400000];
    //get the stetho path list
    List<String> ecgpathList = new ArrayList<>(), readingList = new ArrayList<>();
    /**
     * ecgpathList is offset by one from readingList, because readingList starts with a "Select
     * reading" placeholder.
     */
    ArrayList<StethoData> stethoDataList = new ArrayList<>();
    /**
     * stethocount is the next write index into bdata. It is static, so every instance shares it,
     * and downloads update it only while holding the StethoFrag.class lock.
     */
    private static int stethocount, count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stetho, container, false);
        NukeSSLCerts nukeSSLCerts = new NukeSSLCerts();
        nukeSSLCerts.nuke();
        context = getActivity();
        list = new ArrayList<>();
        // The arguments must carry "source", because equals is called on it below and a missing
        // value would throw.
        Bundle b = this.getArguments();
        cid = b.getString("consultid");
        pid = b.getString("patientid");

        Log.d("lid===", " " + pid);
        source = b.getString("source");
        m = new MyDatabase(getActivity());
        m.open();
        realPatientId = pid;
        // Doctor sessions keep their login in "MyPrefs" under "domain", and nurse sessions keep it
        // in "userSession" under "domainid".
        if (source.equals("doctorscreen")) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            Log.d("hiiiiiiii", " its in doctor source");
            username = sharedPreferences.getString("userName", null);
            domainid = sharedPreferences.getString("domain", null);

        } else {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE);
            Log.d("hiiiiiiii", " its in nurse source");
            username = sharedPreferences.getString("userName", null);
            domainid = sharedPreferences.getString("domainid", null);
            Log.d("domain id==", " " + domainid);
        }
        TimeZone timeZone = TimeZone.getDefault();
        // The offset is in minutes, for example UTC+5:30 gives 330 and "5:30", and UTC-3:30 gives
        // -210 and "-3:30". Minutes are not zero-padded, so UTC+5 gives "5:0".
        int data = timeZone.getOffset(System.currentTimeMillis()) / 1000 / 60;
        String h = (data < 0 ? "-" : "") + Math.abs(data / 60) + ":" + Math.abs(data % 60);
        offset = h;
        recyclerView = (RecyclerView) view.findViewById(R.id.vitals_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VitalsAdapter(context, list);
        adapter.SetOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        url = Config.getInstance(getActivity()).getProperty("REMOTE_CONSULTATION_URL");

        // Offline, no request is made and the list stays empty.
        if (ConnectivityReciever.isConnected()) {
            getVitalsList();
        }

        // Default range is from one day ago to now, formatted by Utilss.getDateinUTC.
        Date currentDate = new Date();
        String toTime = Utilss.getDateinUTC(currentDate);
        toDate = toTime;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -1);
        Date dt = c.getTime();
        String fromTime = Utilss.getDateinUTC(dt);
        fromDate = fromTime;
        Log.d("from date to search", " " + fromDate);
        // One calendar is shared by the listener and both pickers, so each picker reopens on the
        // last chosen day, or on today before any choice.
        Calendar calendar = Calendar.getInstance();
        fromdate = (EditText) view.findViewById(R.id.vitals_reports_fromdate);
        todate = (EditText) view.findViewById(R.id.vitals_reports_todate);

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // sdf parses the "dd-MMM-yyyy" text shown in the fields to compare bounds. usd
                // (MM/dd/yyyy) is sent to the server when online, and ascd (dd/MM/yyyy) is kept
                // when offline.
                String format = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                calendar.set(year, monthOfYear, dayOfMonth);

                String asKey = "dd/MM/yyyy";
                SimpleDateFormat asSdf = new SimpleDateFormat(asKey);

                String usKey = "MM/dd/yyyy";
                SimpleDateFormat usSdf = new SimpleDateFormat(usKey);

                String aKey = "dd-MMM-yyyy";
                SimpleDateFormat ASsdf = new SimpleDateFormat(aKey);

                String ascd = asSdf.format(calendar.getTime());
                String usd = usSdf.format(calendar.getTime());
                String asd = ASsdf.format(calendar.getTime());
                Log.d("date===", "" + ascd);


                // Setting the from date when a to date already exists checks the order first and
                // then refetches at once.
                if (datePickerInput == R.id.vitals_reports_fromdate) {
                    if (todate.getText().toString().length() != 0) {
                        String todateString = todate.getText().toString();
                        try {
                            Date todateThread = sdf.parse(todateString);
                            Date fromdateThread = sdf.parse(asd);
                            // The check is inclusive, so from and to may be the same day. A from
                            // date two days after the shown to date gets a toast and leaves both
                            // fields unchanged.
                            if (fromdateThread.before(todateThread) || fromdateThread.equals(todateThread)) {
                                Log.d("yohsyhdasd", " " + Config.getInstance(getActivity()).getProperty("DOCTOR_PHOTO_PATH"));
                                fromdate.setText(asd);
                                if (ConnectivityReciever.isConnected()) {
                                    fromDate = usd;
                                    getVitalListfromDate();
                                } else {
                                    fromDate = ascd;
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.select_date_before_todate, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // With no to date yet, only the from bound is stored. No request is sent
                        // until both fields hold text.
                        fromDate = usd;
                        fromdate.setText(asd);
                        Toast.makeText(getActivity(), R.string.choose_todate, Toast.LENGTH_SHORT).show();
                    }
                } else if (datePickerInput == R.id.vitals_reports_todate) {
                    if (fromdate.getText().toString().length() != 0) {
                        String fromdateString = fromdate.getText().toString();
                        try {
                            Date fromdateThread = sdf.parse(fromdateString);
                            Date todateThread = sdf.parse(asd);
                            // Mirrors the from branch: a to date equal to or after the from date
                            // is accepted.
                            if (todateThread.after(fromdateThread) || todateThread.equals(fromdateThread)) {
                                todate.setText(asd);
                                if (ConnectivityReciever.isConnected()) {
                                    toDate = usd;
                                    getVitalListfromDate();
                                } else {
                                    toDate = ascd;
                                }
                                Log.d("yohsyhdasd", " " + Config.getInstance(getActivity()).getProperty("DOCTOR_PHOTO_PATH"));
                            } else {
                                Toast.makeText(getActivity(), R.string.choose_laterdate_than_fromdate,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toDate = usd;
                        todate.setText(asd);
                        Toast.makeText(getActivity(), R.string.choose_fromdate, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_data_available, Toast.LENGTH_SHORT).show();
                }
            }
        };
        fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerInput = v.getId();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Neither picker allows a day after today.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerInput = v.getId();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database opened in onCreateView.
        m.close();
    }

    /**
     * Posts action=PRMSDataByConsId with the row's key as conId. The reply comes back as task
     * "getVitals" and fills the reading spinner.
     */
    private void getVitalDetails(String cId) {
        String key = "PRMSDataByConsId";
        String data;
        try {
            // UTF-8 is a charset every Java platform supports, so the catch is not reached in
            // practice.
            data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");
            data += "&" + URLEncoder.encode("conId", "UTF-8") + "=" + URLEncoder.encode(cId, "UTF-8");

            Log.d("get consultation List=", " " + data);
            MyTask getConsultation = new MyTask(this);
            getConsultation.execute(url, data, "getVitals");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the initial list with patientId and timeOffset. The reply, task "getlists",
     * replaces the contents of list.
     */
    public void getVitalsList() {
        String key = "GetTop5Stetho";
        String data;
        try {
            data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");
            data += "&" + URLEncoder.encode("patientId", "UTF-8") + "=" + URLEncoder.encode(realPatientId, "UTF-8");
            data += "&" + URLEncoder.encode("timeOffset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");

            Log.d("get consultation List=", " " + data);
            Log.d("domain id==", " " + domainid);
            MyTask getConsultation = new MyTask(this);
            getConsultation.execute(url, data, "getlists");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as getVitalsList but adds fromDate and toDate. The reply, task "getlistsFromDate", is
     * parsed identically.
     */
    public void getVitalListfromDate() {
        String key = "GetStethoByDateRange";
        String data;
        try {
            data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");
            data += "&" + URLEncoder.encode("patientId", "UTF-8") + "=" + URLEncoder.encode(realPatientId, "UTF-8");
            data += "&" + URLEncoder.encode("fromDate", "UTF-8") + "=" + URLEncoder.encode(fromDate, "UTF-8");
            data += "&" + URLEncoder.encode("toDate", "UTF-8") + "=" + URLEncoder.encode(toDate, "UTF-8");
            data += "&" + URLEncoder.encode("timeOffset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");

            Log.d("get consultation List=", " " + data);
            Log.d("domain id==", " " + domainid);
            MyTask getConsultation = new MyTask(this);
            getConsultation.execute(url, data, "getlistsFromDate");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVitalItemClick(View v, int position) {
        Log.d("list size 2==", "" + list.size());
        // The clicked view is the row's RadioButton. Unchecking the previously checked one keeps a
        // single row selected.
        RadioButton rb = (RadioButton) v;
        if (adapter.lastchecked != null)
            adapter.lastchecked.setChecked(false);
        adapter.lastchecked = rb;
        // Clearing these lists before the new request keeps spinner positions matched to the new
        // file paths.
        readingList.clear();
        stethoDataList.clear();
        ecgpathList.clear();
        // The progress dialog is dismissed when the "getVitals" reply is handled, or right away
        // when offline.
        p = new ProgressDialog(getActivity());
        p.setTitle(R.string.please_wait);
        p.setMessage(getString(R.string.fetching_results));
        p.show();

        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_vitals);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        final Spinner spinner1 = (Spinner) dialog.findViewById(R.id.spinner_ecg);

        // The adapter is backed by readingList itself, so filling that list and calling
        // notifyDataSetChanged updates the spinner.
        ecgspinnerAdapter = new ArrayAdapter<>(context,
                com.razorpay.R.layout.support_simple_spinner_dropdown_item, readingList);
        spinner1.setAdapter(ecgspinnerAdapter);
        dialog.getWindow().setAttributes(layoutParams);

        // selecting a reading downloads its stetho samples and plays them
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Log.d("chk==", " " + chk);

                Log.d("get data spinner", "" + parent.getItemAtPosition(pos).toString());
                chk++;
                // A Spinner reports its initial selection when laid out, so the first callback
                // (chk == 1) is ignored. Position 0 is the placeholder.
                if (chk > 1 && pos != 0) {
                    // Reading positions start at 1, for example "Reading 2" at position 2 uses
                    // ecgpathList.get(1).
                    String url = ecgpathList.get(pos - 1);
                    Thread stethoThread = new Thread() {
                        @Override
                        public void run() {

                            try {
                                URL url1 = new URL(url);
                                ArrayList<String> stethoHolderList = new ArrayList<>();
                                final byte[] audio;
                                // The lock keeps two downloads from interleaving writes into bdata
                                // and stethocount.
                                synchronized (StethoFrag.class) {
                                // A fresh zeroed array of the current, possibly grown, length
                                // replaces the buffer, and the write index restarts at 0.
                                bdata = new byte[bdata.length];
                                stethocount = 0;
                                Scanner s = new Scanner(url1.openStream());
                                while (s.hasNextLine()) {
                                    String str = s.nextLine();
                                    // Square brackets are stripped, so "[1,2,3]" becomes "1,2,3"
                                    // before splitting.
                                    String str1 = str.replace("[", "");
                                    String str2 = str1.replace("]", "");
                                    try {
                                        Log.d("", " " + str2);
                                        // A line with an unparseable value is logged and the loop
                                        // moves on to the next line. Samples from that line
                                        // written before the failure stay in the buffer.
                                        stetho(str2);
                                    } catch (Exception e) {
                                        Log.d("stetho== ", "error while putting stetho data in bdata buffer=" + e.getMessage());
                                    }
                                }
                                s.close();
                                Log.d("data== ", " " + bdata.toString());
                                // audio keeps this array, so a later download that assigns a new
                                // bdata does not change the bytes about to be played.
                                audio = bdata;
                                }
                                //write the byte array to byte file and play it in a mediaplayer
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The file work runs on the UI thread through
                                        // runOnUiThread.
                                        MediaPlayer mediaPlayer = new MediaPlayer();
                                        mediaPlayer.reset();
                                        FileOutputStream fos = null;
                                        FileOutputStream fos1 = null;
                                        File f = null;
                                        File f1 = null;
                                        try {
                                            // Both files go to the external storage root and are
                                            // overwritten on every selection.
                                            f = new File(Environment.getExternalStorageDirectory(),
                                                    "sound.wav");

                                            f1 = new File(Environment.getExternalStorageDirectory(),
                                                    "sound1.txt");
                                            fos = new FileOutputStream(f);
                                            fos1 = new FileOutputStream(f1);
                                            fos.write(audio);
                                            fos1.write(audio);
                                            fos.close();
                                            fos1.close();

                                            File file = new File(f.toString());
                                            // The player reads from the open file descriptor, and
                                            // try-with-resources closes the stream afterward.
                                            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                                                Log.d("path of audio =", " " + file.toString());
                                                mediaPlayer.setDataSource(fileInputStream.getFD());
                                            }
                                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                            // prepare() is synchronous and throws IOException if
                                            // the data cannot be read, which the catch below
                                            // handles by releasing the player.
                                            mediaPlayer.prepare();
                                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    // Each player is released when its playback
                                                    // finishes, because a new player is created per
                                                    // selection.
                                                    mp.release();
                                                }
                                            });
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {

                                                    mediaPlayer.start();

                                                }
                                            });
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            mediaPlayer.release();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            mediaPlayer.release();
                                        } finally {
                                            // Closing an already closed stream has no effect, so
                                            // this matters only when a write failed before the
                                            // explicit close.
                                            closeQuietly(fos);
                                            closeQuietly(fos1);
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    stethoThread.start();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The dialog itself is shown only once the reply reports stetho files.
        if (ConnectivityReciever.isConnected()) {
            getVitalDetails(list.get(position).getKey());
        } else {
            p.dismiss();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resetting chk makes the next dialog skip its initial spinner callback again.
                chk = 0;
            }
        });
    }

    @Override
    public void onTaskComplete(String result, String taskName) {
        JSONArray jsonArray;
        try {
            // List replies are JSON arrays, so this parse throws and is caught. The logout check
            // applies only to object replies carrying "msg".
            JSONObject jsonObject = new JSONObject(result);
            String await = jsonObject.getString("msg");

            if (await.equals("device id or user name is mismatched")) {
                m.open();
                m.updatelogoutdetail(username);
                m.close();
                Log.d("loggin out", " from options");
                SharedPreferences sharedPreferences;
                // Clears whichever preference file holds the current session, based on
                // MyApplication.usertype, before returning to LoginScreen.
                if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                    sharedPreferences = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE);
                } else {
                    sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.commit();
                Intent intent = new Intent(getActivity(), LoginScreen.class);
                // These flags clear the activities above LoginScreen, and finish() then ends the
                // current one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                getActivity().finish();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        if (taskName.equals("getlists")) {
            try {
                jsonArray = new JSONArray(result);
                list.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    ConsultationDetails consultationDetails = new ConsultationDetails();
                    consultationDetails.setValue(jsonObj.getString("value"));
                    // key is what getVitalDetails later sends as conId when this row is tapped.
                    consultationDetails.setKey(jsonObj.getString("key"));
                    list.add(consultationDetails);
                }

                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (taskName.equals("getlistsFromDate")) {
            try {
                jsonArray = new JSONArray(result);
                list.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    ConsultationDetails consultationDetails = new ConsultationDetails();
                    consultationDetails.setValue(jsonObj.getString("value"));
                    consultationDetails.setKey(jsonObj.getString("key"));
                    list.add(consultationDetails);
                }

                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (taskName.equals("getVitals")) {

            try {
                JSONObject jsonObj = new JSONObject(result);
                // Only a reply with status "ok" whose data holds stetho_filepath fills the
                // spinner. With status "ok" but no stetho_filepath, a toast is shown.
                if (jsonObj.getString("status").equalsIgnoreCase("ok")) {
                    JSONObject jsonobjData = jsonObj.getJSONObject("data");
                    if (jsonobjData.has("stetho_filepath")) {
                        stethoDataList.clear();
                        readingList.clear();
                        dialog.show();
                        String stetho_filepath = jsonobjData.getString("stetho_filepath");
                        // For example, ["a.txt","b.txt"] loses "[", splits into "\"a.txt\"" and
                        // "\"b.txt\"]", and after removing quotes and "]" yields a.txt and b.txt
                        // as "Reading 1" and "Reading 2".
                        stetho_filepath = stetho_filepath.replaceAll("\\[", "");
                        String[] ecg = stetho_filepath.split(",");
                        readingList.add("Select reading");
                        for (int i = 0; i < ecg.length; i++) {
                            readingList.add("Reading " + (i + 1));
                            StethoData stethoData = new StethoData();
                            String filename = ecg[i].replaceAll("\"", "");
                            stethoData.setFilename(filename.replaceAll("\\]", ""));
                            stethoDataList.add(stethoData);

                            //list of stetho data paths
                            String stethopath = filename.replaceAll("\\]", "");
                            // Each path becomes TESTING_SERVER_URL + STETHO_DATA_PATH + "/" +
                            // filename, at the same index as its reading minus one.
                            ecgpathList.add(Config.getInstance(context).getProperty("TESTING_SERVER_URL")
                                    + Config.getInstance(context).getProperty("STETHO_DATA_PATH") + "/" + stethopath);
                        }
                        ecgspinnerAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "no stetho data", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not parsing succeeded, so the progress dialog never stays open
                // after a "getVitals" reply.
                p.dismiss();
            }
        }

    }
    /**
     * Appends one line's samples to bdata at stethocount, high byte first. Callers must hold the
     * StethoFrag.class lock. NumberFormatException is thrown for values that are not integers in
     * -32768..32767.
     */
    public void stetho(String str1) {


        String[] samples = str1.split(",");
        count++;
        // Field 0 of each line is skipped. For example, "7,100,-2" writes 100 as 0x00 0x64 and -2
        // as 0xFF 0xFE.
        for (int i = 1; i < samples.length; i++) {
            Log.d("sample=", "" + samples[i]);
            // Grows when fewer than two bytes remain, for example from 400000 to 800000, so a
            // sample's two bytes always fit.
            if (stethocount + 2 > bdata.length) {
                bdata = Arrays.copyOf(bdata, bdata.length * 2);
            }
            //convert each short data into two having MSB in one and LSB in other
            bdata[stethocount++] = getMSB(Short.parseShort(samples[i]));
            bdata[stethocount] = getLSB(Short.parseShort(samples[i]));
            stethocount++;

        }
    }

    /**
     * Closes c if non-null, logging rather than throwing an IOException.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Low byte of the sample, for example 0x1234 gives 0x34.
     */
    public static byte getLSB(short s) {
        return (byte) (s & 0xff);
    }

    /**
     * The arithmetic shift keeps the sign and the mask takes the high byte, for example 0x1234
     * gives 0x12 and -2 gives 0xFF.
     */
    public static byte getMSB(short s) {
        return (byte) ((s >> 8) & 0xff);
    }
}
