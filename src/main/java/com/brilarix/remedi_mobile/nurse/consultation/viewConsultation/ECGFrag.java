/*
 * Lets a nurse or doctor choose one of a consultation's ECG readings and open it in Ecg_webview.
 * onCreateView reads the consultation and patient ids from its arguments and loads the patient's
 * name, age and gender from MyDatabase. It also takes user name and domain from the doctor or
 * nurse preferences and, when online, posts a PRMSDataByConsId request through MyTask.
 * onTaskComplete first logs the user out if the server reports a device or user mismatch, then
 * parses the returned ecg_filepath map into three parallel lists that back the spinner. Choosing a
 * reading downloads its data file on a background thread and builds the Ecg_webview payload on the
 * UI thread.
 */
package com.brilarix.remedi_mobile.nurse.consultation.viewConsultation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.EcgData;
import com.brilarix.remedi_mobile.nurse.common.Ecg_webview;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports.ConsultationDetails;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.vitals.VitalsAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGFrag extends Fragment implements MyTask.MyTaskCompleteListener
{
    Context context;
    EditText fromdate,todate;
    Dialog dialog;

    RecyclerView recyclerView;
    /**
     * Patient details are copied once in onCreateView and passed as extras to Ecg_webview.
     * realPatientId is the server id taken from the arguments.
     */
    String pid,ptname,page,pgender,realPatientId;

    VitalsAdapter adapter;
    List<ConsultationDetails> list;
    /**
     * cid is used both in the request body and as the "ConsId" extra. offset holds the device UTC
     * offset as "hours:minutes".
     */
    String cid,offset,domainid,username,source;
    ProgressDialog p;

    private int datePickerInput;

    MyDatabase m;

    public static final String TAG = ECGFrag.class.getSimpleName();

    /**
     * Counts spinner selection callbacks so that the first, which fires for the initial selection,
     * opens nothing.
     */
    int chk=0;

    /**
     * url is the REMOTE_CONSULTATION_URL property, used as the request endpoint and also forwarded
     * to Ecg_webview.
     */
    String url,fromDate,toDate;





    /**
     * ecgpathList, ecgDatalist and readingList are filled together in onTaskComplete. readingList
     * starts with an extra "Select reading" entry, so spinner position p maps to index p-1 of the
     * other two lists.
     */
    List<String> ecgpathList = new ArrayList<>();

    List<String> readingList = new ArrayList<>();

    ArrayList<EcgData> ecgDatalist = new ArrayList<>();
    ArrayAdapter<String> ecgspinnerAdapter;
    String pulseRate;




    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        FirebaseCrash.log(TAG+":came in ECG frag");




        context = getActivity();



        View v = inflater.inflate(R.layout.fragment_ecg, container, false);

        list = new ArrayList<>();

        Bundle b = this.getArguments();


        // The fragment needs arguments with "consultid", "patientid" and "source". Without them, b
        // or source is null and onCreateView throws.
        cid = b.getString("consultid");
        pid = b.getString("patientid");
        Log.d("lid===", " " + pid);
        source = b.getString("source");
        m = new MyDatabase(getActivity());
        m.open();



        realPatientId =pid;

        Log.d("hiiiiiiii",""+pid);



        // patientid is mapped to a local row id before each query, and the first matching Patient
        // supplies name, age and gender. A patient absent from the local database makes get(0)
        // throw.
        ptname =  ((Patient) m.querypatient(m.getLocalId(pid)).get(0)).getFname();
        page = ((Patient) m.querypatient(m.getLocalId(pid)).get(0)).getAge();
        pgender =  ((Patient) m.querypatient(m.getLocalId(pid)).get(0)).getGender();
        m.close();


        SharedPreferences sp;
        // Only the exact source "doctorscreen" reads the doctor preferences, where the domain key
        // is "domain". Every other source reads the nurse session, keyed "domainid".
        if (source.equals("doctorscreen")) {
            sp = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            Log.d("hiiiiiiii"," its in doctor source");
            username = sp.getString("userName", null);
            domainid = sp.getString("domain", null);
        }
        else {
            sp = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE);
            Log.d("hiiiiiiii"," its in nurse source");
            username = sp.getString("userName", null);
            domainid = sp.getString("domainid", null);

            Log.d("domain id==", " " + domainid);
        }


        TimeZone tz = TimeZone.getDefault();
        int offsetFromUtc = tz.getRawOffset();

        // The raw offset ignores daylight saving. Example: UTC+5:30 is 19800000 ms, which gives
        // 330 minutes, hr 5, min 30, and so "5:30". UTC+5 gives "5:0", and UTC-3:30 gives
        // "-3:-30", because Java division and remainder keep the sign.
        int minutes = (int)( offsetFromUtc /1000 / 60);
        int hr = minutes/60;
        int min = minutes%60;

        offset = hr+":"+min;

        url = Config.getInstance(getActivity()).getProperty("REMOTE_CONSULTATION_URL");



        final Spinner spinner = (Spinner) v.findViewById(R.id.spinner_ecg);


        // This adapter holds readingList itself, so onTaskComplete only refills that list and
        // calls notifyDataSetChanged.
        ecgspinnerAdapter = new ArrayAdapter<String>(context,
                com.razorpay.R.layout.support_simple_spinner_dropdown_item, readingList);

        ecgspinnerAdapter.setDropDownViewResource(R.layout.spinner_row);

        spinner.setAdapter(ecgspinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id)
            {
                Log.d("chk==", " " + chk);

                FirebaseCrash.log(TAG+":sp spinner clickd");

                // the first call comes from the initial selection, not from the user
                chk++;
                if (chk > 1)
                {
                    // Position 0 is the "Select reading" placeholder and opens nothing.
                    if (position != 0)
                    {
                        final String url = ecgpathList.get(position - 1);

                        Log.d("url=== ", " " + url);
                        // Android forbids network reads on the main thread, so the file is fetched
                        // on a new thread and the result is handed back through runOnUiThread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    URL myUrl = new URL(url);

                                    final ArrayList al = new ArrayList();

                                    // Each line of the reading's file becomes one list entry. The
                                    // payload below needs at least twelve lines.
                                    Scanner in = new Scanner(myUrl.openStream());
                                    while (in.hasNextLine()) {
                                        String line = in.nextLine();
                                        al.add(line);

                                    }
                                    in.close();

                                    Log.d("data== ", " " + al);

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Log.d("p rate==", " " + ecgDatalist.get(position - 1).getPulserate());

                                            // Payload shape: "[[pulse],", then the first twelve
                                            // lines joined by commas, then "[500]]". With pulse 72
                                            // it starts "[[72],". Lines after the twelfth are
                                            // dropped.
                                            String ecgdata = "[[" + ecgDatalist.get(position - 1).getPulserate() + "]," + al.get(0) + "," + al.get(1) + ","
                                                    + al.get(2) + "," + al.get(3) + "," + al.get(4) + "," + al.get(5) + ","
                                                    + al.get(6) + "," + al.get(7) + "," + al.get(8) + "," + al.get(9) + "," +
                                                    al.get(10) + "," + al.get(11) + "," + "[500]]";


                                            Intent q1 = new Intent(context, Ecg_webview.class);
                                            q1.putExtra("datasent",true);
                                            q1.putExtra("ecgData",ecgdata);
                                            q1.putExtra("pid", realPatientId);
                                            q1.putExtra("pname", ptname);
                                            q1.putExtra("page", page);
                                            q1.putExtra("pgender", pgender);
                                            // "date" is today's date from getDateTime, not the
                                            // date of the reading.
                                            q1.putExtra("date", getDateTime());
                                            q1.putExtra("source", source);
                                            q1.putExtra("url", ECGFrag.this.url);
                                            q1.putExtra("fileName", ecgDatalist.get(position - 1).getFilename());
                                            q1.putExtra("domain", domainid);
                                            q1.putExtra("ConsId", cid);
                                            q1.putExtra("username", username);
                                            startActivity(q1);
                                        }
                                    });



                                } catch (Exception e) {

                                    e.printStackTrace();
                                }


                            }
                        }).start();

                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        if (ConnectivityReciever.isConnected())
        {
            getVitalDetails(cid);
        }


        return v;
    }



    private String getDateTime() {
        // Formats the current moment as zero-padded year-month-day in the device's default time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }



    @Override
    public void onResume() {
        super.onResume();

        // This is only a visibility check; the method does no further work after it.
        if (!getUserVisibleHint()) {
            return;
        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Re-runs onResume when the fragment is made visible while already resumed, since a
        // visibility change alone does not resume it.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    private void getVitalDetails(String cid)
    {
        try {


            // Builds the form-encoded body "action=PRMSDataByConsId&conId=<cid>". URLEncoder
            // escapes the id, so, for example, a space becomes "+".
            String data = URLEncoder.encode("action", "UTF-8") + "=" +
                    URLEncoder.encode("PRMSDataByConsId", "UTF-8");




            data += "&" + URLEncoder.encode("conId", "UTF-8") + "=" +
                    URLEncoder.encode(cid, "UTF-8");

            Log.d("get consultation List=", " " + data);
            MyTask task = new MyTask(ECGFrag.this);
            // The third element "getVitals" is the tag onTaskComplete checks before parsing ECG
            // data.
            task.execute(new String[]{url, data, "getVitals"});
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }




    @Override
    public void onTaskComplete(String result, String tag)
    {

        try
        {
            // The logout check runs on every result before the tag is examined. A result without
            // "msg" throws here, is printed, and processing continues with the tag branch.
            JSONObject t_response = new JSONObject(result);
            String msg = t_response.getString("msg");

            if (msg.equals("device id or user name is mismatched"))
            {
                // On this message the local login record is marked logged out and the preferences
                // file for the current user type is cleared. LoginScreen then starts with
                // CLEAR_TOP|SINGLE_TOP and the activity finishes, though the tag branch below
                // still runs on the same result.
                m.open();
                m.updatelogoutdetail(username);
                m.close();

                Log.d("loggin out", " from options");

                SharedPreferences.Editor editor;

                String userType = MyApplication.usertype;
                if (userType.equalsIgnoreCase("nurse")) {
                    SharedPreferences sharedpreferences = getActivity().getSharedPreferences("userSession",
                            Context.MODE_PRIVATE);
                    editor = sharedpreferences.edit();
                } else {
                    SharedPreferences sp = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    editor = sp.edit();
                }



                editor.clear();
                editor.commit();
                Intent i = new Intent(getActivity(), LoginScreen.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                getActivity().finish();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }






        if (tag.equals("getVitals")) {


            try {
                JSONObject jobj = new JSONObject(result);
                String status = jobj.getString("status");
                // A status other than "ok" is ignored without notice, leaving the spinner's
                // previous readings in place.
                if (status.equalsIgnoreCase("ok")) {



                    JSONObject jsonobject = jobj.getJSONObject("data");

                    if (jsonobject.has("ecg_filepath")) {

                        // The three lists are cleared together so that spinner positions stay
                        // aligned with ecgDatalist and ecgpathList when a response repeats.
                        ecgDatalist.clear();
                        readingList.clear();
                        ecgpathList.clear();


                        String ecgfilepath = jsonobject.getString("ecg_filepath");
                        ecgfilepath = ecgfilepath.replaceAll("\\{", "");
                        String s1 = ecgfilepath;


                        // entries look like "filename":"pulserate"
                        String[] strNew = s1.split(",");


                        // Spinner labels are the placeholder, then "Reading 1", "Reading 2" and so
                        // on, in response order.
                        readingList.add("Select reading");

                        for (int i = 0; i < strNew.length; i++)
                        {
                            readingList.add("Reading "+(i+1));

                            EcgData ecg = new EcgData();

                            // Example: for {"a.txt":"72","b.txt":"80"}, the text without "{"
                            // splits into "a.txt":"72" and "b.txt":"80"}. The second entry then
                            // becomes filename b.txt and pulse 80 once the quotes and "}" are
                            // removed.
                            String[] str1 = strNew[i].split(":");


                            String str2 = str1[1].replaceAll("\"", "");
                            ecg.setFilename(str1[0].replaceAll("\"", ""));
                            ecg.setPulserate(str2.replaceAll("\\}", ""));


                            ecgDatalist.add(ecg);

                            // The download URL is TESTING_SERVER_URL + ECG_DATA_PATH + "/" +
                            // filename, read from Config for each entry.
                            String path = Config.getInstance(context).getProperty("TESTING_SERVER_URL")
                                    + Config.getInstance(context).getProperty("ECG_DATA_PATH") + "/"
                                    + str1[0].replaceAll("\"", "");
                            ecgpathList.add(path);


                        }

                        ecgspinnerAdapter.notifyDataSetChanged();

                    } else {
                        // Shown when status is ok but the data object has no ecg_filepath. Lists
                        // from any earlier response are kept.
                        Toast.makeText(context, "no ecg data", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
