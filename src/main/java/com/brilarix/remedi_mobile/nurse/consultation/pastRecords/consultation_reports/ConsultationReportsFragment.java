/*
 * Lists one patient's past consultations and opens a printable report dialog for the chosen one,
 * reading either from the server or from the local database. onCreateView reads the arguments and
 * the session, then fills the shared list through a server request (getConsultationReports, or
 * getConsultfromDate once dates are picked) or through setresult from MyDatabase; server replies
 * come back through onTaskComplete, routed by the type string handed to MyTask. Tapping a row
 * reaches onItemClick, which either requests that consultation by key (handled in the "getdetails"
 * branch of onTaskComplete) or builds the dialog from local tables in
 * getConsultationDetailsOffline. Both dialog builders fill finaljson and point the qr_code,
 * docSign and patientImage fields and patImgBitmap at the new dialog, and onClick reads that
 * shared state to hand the report to WebPrint.
 */
package com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.doctor.diagnostic.Bp_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Cholesterol_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.ComplaintsDetails;
import com.brilarix.remedi_mobile.doctor.diagnostic.DiagReferralDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.DiagnosticIntDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Glucose_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Hemoglobin_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Lipid_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.PatientHistoryDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.RecommendationDetails;
import com.brilarix.remedi_mobile.doctor.diagnostic.Spo2_parameterDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.Temperature_parameterDetail;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.DoctorDetails;
import com.brilarix.remedi_mobile.nurse.common.FileOperations;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.NurseDetails;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.QRscannerActivity;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.common.WebPrint;
import com.brilarix.remedi_mobile.nurse.consultation.diagnosis.Chapter;
import com.brilarix.remedi_mobile.nurse.consultation.medication.MedicineDetails;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.PastRecordActivity;
import com.brilarix.remedi_mobile.nurse.fixAppointment.Doctor;
import com.brilarix.remedi_mobile.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three kinds of callbacks: row taps from ConsultaionReportAdapter arrive in onItemClick,
 * finished MyTask requests in onTaskComplete, and taps on the report dialog's print buttons in
 * onClick. Most state is kept in fields because each dialog build overwrites the view references
 * and the print payload that the later callbacks read.
 */
public class ConsultationReportsFragment extends Fragment implements ConsultaionReportAdapter.ConsulReportClick, MyTask.MyTaskCompleteListener, View.OnClickListener
{
    /**
     * Compared case-insensitively with the consultation_status string the online detail response
     * carries. Only on a match does the online dialog show the doctor's name, gender line, photo
     * and signature, put the doctor's name, specialization, image and signature URLs into the
     * print JSON, and let onClick attach the signature bytes. Any other value, or a null status,
     * hides or blanks all of these.
     */
    public static final String COMPLETED_APPOINTMENT_STATUS = "5";
    /**
     * Prefix for the FirebaseCrash and Constants.printLogs messages, taken from the class's simple
     * name so it follows the class if it is renamed.
     */
    public static final String TAG = ConsultationReportsFragment.class.getSimpleName();

    /**
     * Normal-range labels of the dialog currently being built; each builder reassigns them from
     * its own dialog before setting their text, so a label written later always belongs to the
     * newest dialog.
     */
    TextView nor_bp, nor_spo2, nor_temp, nor_gluco, nor_hemo, nor_lipid;
    /**
     * pid is the local patient id from the arguments and is what every local query, the QR text
     * and the report header use. realPatientId is the server-side id read from the first local
     * patient row; it stays null when that lookup fails, which keeps both list requests from being
     * sent. cid is read from the arguments, while the report builders take each row's own cid.
     */
    public String pid, cid, realPatientId;
    /**
     * Date pattern read from the session preferences and used to display and parse the from/to
     * fields; a null pattern makes the SimpleDateFormat constructor inside the date listener throw
     * NullPointerException.
     */
    public String dateformat;
    /**
     * Each field shows its bound in the session dateformat; the date listener parses the other
     * field's text back with that same pattern to check that from does not come after to.
     */
    EditText fromdate,todate;
    Spinner spinner;
    /**
     * from and to hold the search bounds in MM/dd/yyyy, the form sent as fromDate/toDate and
     * passed to queryconsultationReports. offset is the device's standard UTC offset as
     * "hours:minutes", sent with every MyTask request. domainid is sent as the domain parameter,
     * while domain goes into the QR text and the print payload.
     */
    String username,domain,userType,from,to, domainid, offset,height,weight,url;
    RecyclerView recyclerView;
    /**
     * Opened in onCreateView and closed in onDestroy; several methods call open() again before
     * they query.
     */
    MyDatabase db;
    /**
     * Filled only by the online detail branch from patientDetails and then read for the header and
     * the QR text; a response without patientDetails leaves the new Patient's fields unset.
     */
    Patient patient;
    /**
     * One progress dialog per row tap; the offline builder dismisses it partway through building,
     * the online path when the detail response arrives or fails to parse.
     */
    ProgressDialog progressDialog;
    /**
     * The adapter holds this same list object, so every refresh clears and refills it in place and
     * then notifies the adapter; assigning a new list here would leave the adapter showing the old
     * rows.
     */
    List<ConsultationDetails> list=new ArrayList<>();
    /**
     * Spinner texts for the dialog on display, one list per reading type; each section clears its
     * list before rebuilding it, and the dialog's cancel listener clears one of them on cancel.
     */
    ArrayList<String> arrayListBp = new ArrayList<>();
    ArrayList<String> arrayListTemp = new ArrayList<>();
    ArrayList<String> arrayListSpo2 = new ArrayList<>();
    ArrayList<String> arrayListGluco= new ArrayList<>();
    ArrayList<String> arrayListHemo= new ArrayList<>();
    ArrayList<String> arrayListlipid= new ArrayList<>();
    ArrayList<String> arrayListChol= new ArrayList<>();
    /**
     * View id of the field whose click opened the picker; the shared OnDateSetListener compares it
     * with the two field ids to decide whether the picked date is the lower or the upper bound.
     */
    private int datePickerInput;
    /**
     * Caller tag from the arguments: "doctorscreen" selects the doctor preference file, and in the
     * offline report "appointment" or "nursescreen" selects the nurse's profile picture instead of
     * the doctor's.
     */
    public String source;
    /**
     * Patient photo of the latest dialog, compressed to Base64 JPEG in onClick; null means no
     * patient photo is sent to WebPrint.
     */
    Bitmap patImgBitmap;
    /**
     * Captured once in onCreateView and never refreshed, so every later online/offline choice,
     * including those made on row taps and date picks, follows the connectivity seen when the view
     * was created.
     */
    NetworkInfo acNetworkInfo;
    /**
     * Row taps come back through onItemClick, which also reads and replaces the adapter's
     * lastchecked radio button.
     */
    ConsultaionReportAdapter adapter;
    /**
     * The host activity, cast to PastRecordActivity, used as the context of the dynamically built
     * rows and for starting WebPrint.
     */
    Context context;
    NurseDetails nurseDetails;
    /**
     * Assigned only when an online response carries doctorDetails; otherwise it keeps the doctor
     * of an earlier report, or null.
     */
    Doctor doctor;
    /**
     * Print payload of the latest dialog; both builders replace it and put every section's arrays
     * in under fixed keys, and onClick passes its text to WebPrint as "jsondata".
     */
    JSONObject finaljson;
    /**
     * Views of the most recently built dialog; onClick reads the QR code and signature drawables
     * through them, so they must belong to the dialog whose print button was pressed.
     */
    ImageView qr_code,patientImage,docImage,docSign;
    /**
     * PNG bytes of the signature, reset to null at the start of every onClick and sent as
     * "byteArray", or as an empty array when no signature was encoded.
     */
    byte[] docSignBytes;
    /**
     * Set only by the online detail response; an offline report leaves the previous value in
     * place, or null before any online report has been opened.
     */
    private String consultationStatus;

    /**
     * Wrappers around each reading's spinner in the dialog; a section with no readings hides its
     * wrapper, and head_title, the readings heading, is made visible as soon as any reading is
     * found.
     */
    LinearLayout bp_spinner,temp_spinner,spo2_spinner,gluco_spinner,hemo_spinner,lipid_spinner,spiro_spinner,optical_spinner,urine_spinner,head_title;

    /**
     * Inflates the list, reads the arguments and the session, computes offset, wires the adapter
     * and the two date pickers, and starts the first load; the local database calls here all run
     * on the main thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        context = (PastRecordActivity)getActivity();
        FirebaseCrash.log(TAG + ":came in oncreate ");

        View view = inflater.inflate(R.layout.fragment_consultation_reports, container, false);

         // The arguments must hold pid and source: getArguments() returning null, or a missing
         // source, ends in a NullPointerException here or at the source check below.
         Bundle bundle = getArguments();
        cid = bundle.getString("cid");
        pid = bundle.getString("pid");
        Log.d("lid===",  " "+pid);
        source = bundle.getString("source");

        // The database stays open for the life of the fragment and is closed in onDestroy.
        db = new MyDatabase(context);
        db.open();
        try {
            // The first local patient row for pid supplies the server-side id; an empty result
            // throws IndexOutOfBoundsException, caught below, leaving realPatientId null so only
            // local data is ever listed.
            List<Patient> list = db.querypatient(pid);
            realPatientId = list.get(0).getPid();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Doctor and nurse logins keep their session in different preference files under different
        // key names: "domain" versus "domainid", and "domainName" versus "domainname". Both hold
        // dateformat.
        if (source.equals("doctorscreen")) {
            // Doctor session: the domain id sits under "domain" and the domain name under
            // "domainName"; any missing key reads as null.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            Log.d("hiiiiiiii"," its in doctor source");
            username = sharedPreferences.getString("userName", null);
            domainid =  sharedPreferences.getString("domain", null);
            domain =  sharedPreferences.getString("domainName", null);
            userType =  sharedPreferences.getString("usertype", null);
            dateformat =  sharedPreferences.getString("dateformat", null);

        } else {
            // Nurse session: the same values under "domainid" and "domainname"; a missing key
            // reads as null and later makes URL encoding of that value fail.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE);
            Log.d("hiiiiiiii"," its in nurse source");
            username = sharedPreferences.getString("userName", null);
            domainid =  sharedPreferences.getString("domainid", null);
            dateformat =  sharedPreferences.getString("dateformat", null);
            domain =  sharedPreferences.getString("domainname", null);
            userType =  sharedPreferences.getString("usertype", null);
            Log.d("domain id==", " " + domainid);
        }
        // getRawOffset excludes daylight saving, so the offset sent to the server is always the
        // zone's standard offset, whatever the season.
        TimeZone tz=TimeZone.getDefault();
        int t=tz.getRawOffset();
        Log.d("t==", " " + t);
        // Milliseconds become whole minutes, then whole hours and leftover minutes. At UTC+5:30
        // the raw offset is 19800000 ms, 330 minutes, giving "5:30"; at UTC+1 it is "1:0" because
        // minutes are not zero-padded; at UTC-3:30 it is -210 minutes, and truncating division
        // makes both parts negative, so the text is "-3:-30".
        int time=t/1000/60;
        int hrs=time/60;
        int min=time%60;
        offset=hrs+":"+min;
        Log.d("offfset", " " + offset);

        // The adapter shares the list field and receives userType; registering the fragment as its
        // click listener is what routes row taps into onItemClick.
        recyclerView=(RecyclerView)view.findViewById(R.id.consultation_reports_recyclerview) ;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter=new ConsultaionReportAdapter(list,getActivity(),userType);
        adapter.SetOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Endpoint for all three MyTask requests and for resourceRange, read once from Config
        // here.
        url = Config.getInstance(getActivity()).getProperty("PATIENTS_OPERATION_URL");
        Log.d("URLinPast", " " + url);

        // Connectivity is sampled once here; acNetworkInfo is null when no network is active,
        // which sends every later choice down the local path.
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        acNetworkInfo = cm.getActiveNetworkInfo();

        Utilss.getDateinUTC(new Date());
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Utilss.getDateinUTC(calendar.getTime());
        // Both bounds start as today's date in MM/dd/yyyy, the form the server and
        // queryconsultationReports receive, so an offline first load queries the range from today
        // to today, while the online first request sends no dates at all.
        SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy");

        String dateandtime = sdf.format(new Date());
        String currentDate = sdf.format(new Date());

        from = dateandtime.toString();
        Log.d("from date to search", " " + from + " to=" + to);
        to = currentDate.toString();

        // The server list needs both a connection and a server-side patient id; without either,
        // the local list for pid is filtered by from and to.
        if (acNetworkInfo != null && acNetworkInfo.isConnected() && realPatientId != null) {
            getConsultationReports();
        } else {
            setresult();
        }

        // Shared by the listener and both click handlers, so the date picked last becomes the
        // starting date of the next picker, whichever field opens it.
        final Calendar myCalendar = Calendar.getInstance();

        fromdate = (EditText)view.findViewById(R.id.consultation_reports_fromdate);
        todate = (EditText)view.findViewById(R.id.consultation_reports_todate);
        // One listener serves both fields; datePickerInput, set by the click that opened the
        // picker, says which bound the chosen date is for.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Log.d("date format===", ""+dateformat);
                Log.d("month==",""+monthOfYear);
                // Each picked date is formatted twice: dateString in MM/dd/yyyy for from/to and
                // the queries, dateString3 in the session pattern for the fields and the order
                // check. monthOfYear is zero-based, as Calendar.set expects, so picking the third
                // month passes 2 straight through.
                DateFormat dateFormat = new SimpleDateFormat(dateformat);
                myCalendar.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat sdf2 = new SimpleDateFormat(dateformat);
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
                new SimpleDateFormat("dd-MMM-yyyy");
                String dateString2 = sdf2.format(myCalendar.getTime());
                String dateString = sdf1.format(myCalendar.getTime());
                String dateString3 = sdf2.format(myCalendar.getTime());
                Log.d("date===", "" + dateString2);
                // A from date is only accepted once a to date is shown and the new date is not
                // after it; equal dates are allowed.
                if (datePickerInput == R.id.consultation_reports_fromdate) {
                    if(todate.getText().toString().length()!=0) {
                        String todate1 = todate.getText().toString();

                        try {
                            // Both dates are parsed with the session pattern so they compare as
                            // Date values rather than as text; field text that does not match the
                            // pattern throws ParseException, caught below, leaving from and the
                            // field unchanged.
                            Date date1=dateFormat.parse(todate1);
                            Date datef=dateFormat.parse(dateString3);
                            if (datef.before(date1) || datef.equals(date1)) {
                                Config.getInstance(getActivity()).getProperty("DOCTOR_PHOTO_PATH");

                                Log.d("fromdate is",  " "+datef);

                                // The field shows the date re-rendered through
                                // Utilss.getDateinDateformat, while from gets the MM/dd/yyyy form;
                                // the server is asked again only when a server-side id exists,
                                // otherwise the local list is refiltered.
                                fromdate.setText(Utilss.getDateinDateformat(datef,dateformat) );

                                if (acNetworkInfo != null && acNetworkInfo.isConnected() && realPatientId != null) {
                                    from = dateString;
                                    getConsultfromDate();
                                } else {
                                    from = dateString;
                                    setresult();
                                }

                            } else
                            {
                                // A from date later than the shown to date is rejected with a
                                // toast; neither from nor the field changes.
                                Toast.makeText(getActivity(), R.string.select_date_before_todate, Toast.LENGTH_SHORT).show();

                            }
                        } catch(ParseException e) {
                            e.printStackTrace();
                        }
                    } else
                    {

                        // With no to date yet, the from value is stored and shown but nothing is
                        // queried; picking the to date afterwards is what triggers the search.
                        from = dateString;
                        fromdate.setText(dateString3);
                        Toast.makeText(getActivity(), R.string.choose_todate, Toast.LENGTH_SHORT).show();
                    }
                }else if (datePickerInput == R.id.consultation_reports_todate) {
                    // The to branch mirrors the from branch: accepted only when not earlier than
                    // the shown from date, then stored in MM/dd/yyyy and used to search again.
                    if(fromdate.getText().toString().length()!=0) {
                        String fromdate1=fromdate.getText().toString();
                        try {
                            Date date2=dateFormat.parse(fromdate1);
                            Date zoneDateObj=dateFormat.parse(dateString3);
                            if (zoneDateObj.after(date2)||zoneDateObj.equals(date2)) {
                                todate.setText(dateString3);
                                if (acNetworkInfo != null && acNetworkInfo.isConnected() && realPatientId != null) {
                                    to = dateString;
                                    getConsultfromDate();
                                } else {
                                    to = dateString;
                                    setresult();
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.choose_laterdate_than_fromdate, Toast.LENGTH_SHORT).show();
                            }
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                    } else
                    {
                        // Before a from date is shown, the picked date only fills the field; to
                        // keeps its previous value and no query runs.
                        todate.setText(dateString3);
                        Toast.makeText(getActivity(), R.string.choose_fromdate, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "watttt", Toast.LENGTH_SHORT).show();
                }
            }
        };

        fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                FirebaseCrash.log(TAG + ":from date clicked");
                // Recording the clicked view's id before showing the picker is what lets the
                // shared listener route the result to the right bound.
                datePickerInput = v.getId();

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Dates after the current moment cannot be picked, so neither bound can lie in the
                // future.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":to date clicked");
                datePickerInput = v.getId();

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();

            }
        });



        return  view;
    }

    /**
     * Rebuilds the visible list from the local database for pid between from and to, calling
     * open() first; the rows are copied into the shared list in reverse of the order the query
     * returned them, and the adapter is notified.
     */
    public void setresult() {
        db.open();
        list.clear();
         List<ConsultationDetails>list1 = db.queryconsultationReports(pid,from,to);
        Log.d("list size 2==", "" + list1.size());
        Collections.reverse(list1);
        list.addAll(list1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles a tap on a row's radio button: keeps a single checked button across rows, shows a
     * progress dialog, then loads the report online by the row's key or offline by its position.
     */
    @Override
    public void onItemClick(View v, int position) {
        FirebaseCrash.log(TAG + ":Onitemclick clicked");
        Log.d("list size 2==", "" + list.size());
        RadioButton lastchecked = (RadioButton) v;


        // The adapter's lastchecked holds the one checked button; unchecking it before storing the
        // new one keeps only one row checked. The cast assumes the adapter passes the RadioButton
        // itself as v.
        if (adapter.lastchecked != null ) {
            adapter.lastchecked.setChecked(false);
        }
        adapter.lastchecked = lastchecked;

        // Kept in a field because the report builders dismiss it later: offline partway through
        // building, online once the detail response is handled.
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getString(R.string.fetching_results));
        progressDialog.show();

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_consultreport);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);

        // Uses the connectivity captured at creation; online, the row's key is sent to the server,
        // offline the position is passed so the builder can reach the row's cid.
        if (acNetworkInfo != null && acNetworkInfo.isConnected()) {
            getConsultationDetails(list.get(position).getKey());
        } else {
            getConsultationDetailsOffline(position);
        }
    }

    /**
     * Builds the report dialog for list row position entirely from local tables keyed by that
     * row's cid, plus the patient row for pid, filling finaljson with mostly the same key names
     * the online builder uses and then showing the dialog. Everything runs on the main thread, and
     * the progress dialog is dismissed partway through.
     */
    private void getConsultationDetailsOffline(int position) {
        ArrayList<Lipid_parameterDetail> lipidReadings = new ArrayList<>();

        Log.d("cidOfConsult",""+ list.get(position).getCid());

        // The dialog fills the whole window; both print buttons go to this fragment's onClick,
        // which reads the fields assigned below.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_consultreport);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView normal_print = (TextView) dialog.findViewById(R.id.normal_print);
        TextView bt_print = (TextView) dialog.findViewById(R.id.bt_print);

        normal_print.setOnClickListener(ConsultationReportsFragment.this);
        bt_print.setOnClickListener(ConsultationReportsFragment.this);

        String lid=pid;
        Log.d("getLid",""+lid);
        Log.d("consult",""+cid);

        final TextView sPatientName_id = (TextView) dialog.findViewById(R.id.patient_name_id);
        final TextView sDoctorName = (TextView) dialog.findViewById(R.id.doctor_name);
        final TextView sPatientGender_age=(TextView)dialog.findViewById(R.id.patient_gender_age);
        final TextView sDoctorGender_spec=(TextView)dialog.findViewById(R.id.doctor_gender_spec);
        // qr_code, patientImage, docSign and docImage are fields rather than locals so that
        // onClick can later read the drawables of this dialog.
        qr_code = (ImageView) dialog.findViewById(R.id.qrcode_image);
        LinearLayout firstParam_itemLayout=(LinearLayout)dialog.findViewById(R.id.firstParam_itemLayout);
        TextView sPatientHeight=(TextView)dialog.findViewById(R.id.patientHeight);
        TextView sPatientWeight=(TextView)dialog.findViewById(R.id.patientWeight);
        TextView sPatientBmi=(TextView)dialog.findViewById(R.id.patientBmi);
        patientImage=(ImageView)dialog.findViewById(R.id.patient_imageview);
        docSign = (ImageView) dialog.findViewById(R.id.doc_sign);
        docImage=(ImageView)dialog.findViewById(R.id.nurse_imageView);

        //Layouts
        LinearLayout layout_complaints=(LinearLayout)dialog.findViewById(R.id.layout_complaints);
        LinearLayout layout_Diagnosis=(LinearLayout)dialog.findViewById(R.id.layout_Diagnosis);
        LinearLayout layout_interventions=(LinearLayout)dialog.findViewById(R.id.layout_interventions);
        LinearLayout layout_medicines=(LinearLayout)dialog.findViewById(R.id.layout_medicines);
        LinearLayout layout_recommendations=(LinearLayout)dialog.findViewById(R.id.layout_recommendations);
        LinearLayout layout_Referrals=(LinearLayout)dialog.findViewById(R.id.layout_Referrals);

        //text views of history details
        TextView sHistoryIllnessValues=(TextView)dialog.findViewById(R.id.his_ill);
        TextView sPastMedicalValues=(TextView)dialog.findViewById(R.id.past_med);
        TextView sMedicationsValues=(TextView)dialog.findViewById(R.id.curr_rec);
        TextView sOtherAllergiesValues=(TextView)dialog.findViewById(R.id.other_alg);
        TextView sPhysicalExaminationValues=(TextView)dialog.findViewById(R.id.phy_exam);
        TextView sPesonalHistoryValues=(TextView)dialog.findViewById(R.id.per_his);
        TextView sFamilyHistoryValues=(TextView)dialog.findViewById(R.id.family_his);
        TextView sMedicalAllergiesValues=(TextView)dialog.findViewById(R.id.med_agl);
        TextView sAdditionalNotesValues=(TextView)dialog.findViewById(R.id.add_notes);

        //layout of complaints
        LinearLayout sComplaintsContainer = (LinearLayout)dialog.findViewById(R.id.complaints_items_layout);

        //layout of Diagnosis
        LinearLayout diagnosisContainer = (LinearLayout)dialog.findViewById(R.id.diagnosis_items_layout);

        //layout of interventions
        LinearLayout interventionContainer = (LinearLayout)dialog.findViewById(R.id.interventions_items_layout);

        //layout of medicines
        LinearLayout medicineContainer = (LinearLayout)dialog.findViewById(R.id.medicine_items_layout);

        //layout of recommendations
        LinearLayout recommendationsContainer = (LinearLayout)dialog.findViewById(R.id.recommendations_items_layout);

        //layout of references
        LinearLayout referencesContainer = (LinearLayout)dialog.findViewById(R.id.refferals_items_layout);

        // Section wrappers and range labels are looked up in this dialog and stored in fields,
        // replacing those of any earlier dialog.
        LinearLayout sParameterLayout = (LinearLayout) dialog.findViewById(R.id.hisParam_layout);
        bp_spinner = (LinearLayout) dialog.findViewById(R.id.Bpdropdown);
        lipid_spinner=(LinearLayout) dialog.findViewById(R.id.Lipiddropdown);
        spo2_spinner=(LinearLayout) dialog.findViewById(R.id.spo2);
        temp_spinner=(LinearLayout) dialog.findViewById(R.id.temp);
        gluco_spinner=(LinearLayout) dialog.findViewById(R.id.gluco);
        hemo_spinner=(LinearLayout) dialog.findViewById(R.id.hemo);
        spiro_spinner=(LinearLayout) dialog.findViewById(R.id.spiro);
        optical_spinner=(LinearLayout) dialog.findViewById(R.id.Opticaldropdown);
        urine_spinner=(LinearLayout) dialog.findViewById(R.id.urine);
        nor_bp=(TextView) dialog.findViewById(R.id.bp_range);
        nor_spo2=(TextView) dialog.findViewById(R.id.spo2_range);
        nor_temp=(TextView) dialog.findViewById(R.id.temp_range);
        nor_gluco=(TextView) dialog.findViewById(R.id.gluco_range);
        nor_hemo=(TextView) dialog.findViewById(R.id.hemo_range);
        nor_lipid=(TextView) dialog.findViewById(R.id.lipid_range);
        head_title=(LinearLayout) dialog.findViewById(R.id.heading);

        // These preset TextViews and the shared weight-0.5 parameters act as templates; the
        // section loops below create fresh views for each row they add.
        TableRow.LayoutParams complaintNameParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
        TextView textViewComplaints= new TextView(getActivity());
        textViewComplaints.setGravity(Gravity.CENTER);
        textViewComplaints.setTextColor(Color.WHITE);


        TextView complaintPeriod= new TextView(getActivity());
        complaintPeriod.setTextColor(Color.WHITE);
        complaintPeriod.setGravity(Gravity.CENTER);
        TextView diagnosisName= new TextView(getActivity());
        diagnosisName.setTextColor(Color.WHITE);
        diagnosisName.setGravity(Gravity.CENTER);
        TextView diagnosisCode= new TextView(getActivity());
        diagnosisCode.setTextColor(Color.WHITE);
        diagnosisCode.setGravity(Gravity.CENTER);
        TextView yesNoProvisional= new TextView(getActivity());
        yesNoProvisional.setTextColor(Color.WHITE);
        yesNoProvisional.setGravity(Gravity.CENTER);
        TextView occurrence= new TextView(getActivity());
        occurrence.setTextColor(Color.WHITE);
        occurrence.setGravity(Gravity.CENTER);


        TextView interventionMandatory= new TextView(getActivity());
        interventionMandatory.setTextColor(Color.WHITE);
        interventionMandatory.setGravity(Gravity.CENTER);
        TextView interventionTest= new TextView(getActivity());
        interventionTest.setLayoutParams(complaintNameParam);
        interventionTest.setTextColor(Color.WHITE);
        interventionTest.setGravity(Gravity.CENTER);
        TextView interventionLab= new TextView(getActivity());
        interventionLab.setTextColor(Color.WHITE);
        interventionLab.setGravity(Gravity.CENTER);
        interventionLab.setLayoutParams(complaintNameParam);

        TextView medicationName= new TextView(getActivity());
        medicationName.setTextColor(Color.WHITE);
        medicationName.setGravity(Gravity.CENTER);
        medicationName.setLayoutParams(complaintNameParam);
        TextView medicationFrequency=new TextView(getActivity());
        medicationFrequency.setTextColor(Color.WHITE);
        medicationFrequency.setGravity(Gravity.CENTER);
        TextView medicationDose=new TextView(getActivity());
        medicationDose.setTextColor(Color.WHITE);
        medicationDose.setGravity(Gravity.CENTER);
        TextView medicationNo=new TextView(getActivity());
        medicationNo.setTextColor(Color.WHITE);
        medicationNo.setGravity(Gravity.CENTER);
        TextView medicationInstruction=new TextView(getActivity());
        medicationInstruction.setTextColor(Color.WHITE);
        medicationInstruction.setGravity(Gravity.CENTER);

        TextView recommendationStatus= new TextView(getActivity());
        recommendationStatus.setTextColor(Color.WHITE);
        recommendationStatus.setGravity(Gravity.CENTER);

        db.open();
        List<Patient> patientList = null;
        DoctorDetails doctorDetails = null;
        try {

            // The QR payload is a semicolon-separated list of key:value pairs taken from the first
            // patient row, the local id, the id db.checkRealId returns and the domain; it goes
            // through Utilss.encrypt before QRscannerActivity.generateQR draws it.
            patientList = db.querypatient(pid);
            String text = "fname:" + patientList.get(0).getFname() + ";" + "lname:" + patientList.get(0).getLname() + ";" + "age:" + patientList.get(0).getAge() + ";" + "gender:" + patientList.get(0).getGender() + ";" + "nurse:" + patientList.get(0).getPrimary_nurse() + ";" + "lid:" + pid + ";" + "pid:" + db.checkRealId(pid) + ";" + "domain:" + domain;
             Log.d("poffline","fname:" + patientList.get(0).getFname() + ";" + "lname:" + patientList.get(0).getLname() + ";" + "age:" + patientList.get(0).getAge() + ";" + "gender:" + patientList.get(0).getGender() + ";" + "nurse:" + patientList.get(0).getPrimary_nurse() + ";" + "lid:" + pid + ";" + "pid:" + db.checkRealId(pid));
            String encrypted = Utilss.encrypt(text);
            Bitmap bmap = QRscannerActivity.generateQR(encrypted);
            qr_code.setImageBitmap(bmap);

            Log.d(TAG, "doc name " + username);
            // Looked up with the session username before the doctor branch below replaces it, and
            // used again for specialization and signature in the print payload.
            doctorDetails = db.queryDoctorDetails(username);

            Bitmap loadprofile = null;
            // Nurse callers show the nurse's stored profile picture. Other callers replace
            // username with what db.checkIfsm1_isLoggedin() returns and show the doctor's stored
            // picture and signature; the later user-type lookup and the payload's nursename fields
            // use that replaced username.
            if (source.equals("appointment")|| source.equals("nursescreen")) {
                NurseDetails nurseDetails = db.queryNurseDetails(username);
                Log.d("doc pic==", " " + nurseDetails.getProfile());

                loadprofile = FileOperations.loadImageFromStorage(nurseDetails.getProfile());


            } else {
                db.open();

                username=db.checkIfsm1_isLoggedin();
                Log.d("username","" +username );


                Log.d("doc pic==", " " + doctorDetails.getProfile());
                Log.d("doc sign pic==", " " + doctorDetails.getSign());

                loadprofile = FileOperations.loadImageFromStorage(doctorDetails.getProfile());

                Bitmap loadprofileBitmap=FileOperations.loadImageFromStorage(doctorDetails.getSign());
                docSign.setImageBitmap(loadprofileBitmap);
            }

            // Every profile picture in this dialog gets the same circular rounded drawable.
            RoundedBitmapDrawable roundedDocDrawable =
                    RoundedBitmapDrawableFactory.create(getResources(), loadprofile);
            roundedDocDrawable.setCircular(true);
            docImage.setImageDrawable(roundedDocDrawable);

            // A stored image path loads that file; a null or empty path falls back to the bundled
            // user_profile drawable, which is the same resource in both gender branches.
            if (patientList.get(0).getPimage() != null && !patientList.get(0).getPimage().equals("")) {

                Log.d("cming in ", " No gender");


                Bitmap patientProfile = FileOperations.loadImageFromStorage(patientList.get(0).getPimage());

                patImgBitmap = patientProfile;
                RoundedBitmapDrawable roundedBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), patientProfile);
                roundedBitmapDrawable.setCircular(true);
                patientImage.setImageDrawable(roundedBitmapDrawable);
            } else {
                Log.d("cming in", " " + patientList.get(0).getGender());
                // inJustDecodeBounds is switched on and off again before any decode, so only
                // inSampleSize 2 takes effect and the fallback picture is decoded at half its
                // width and height.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;

                if (patientList.get(0).getGender().equalsIgnoreCase("male")) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_profile, options);
                    RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    roundedBitmapDrawable.setCircular(true);
                    patImgBitmap = bitmap;
                    patientImage.setImageDrawable(roundedBitmapDrawable);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_profile, options);
                    RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    roundedBitmapDrawable.setCircular(true);
                    patImgBitmap = bitmap;
                    patientImage.setImageDrawable(roundedBitmapDrawable);
                }
            }

        } catch (Exception e) {
            // Any failure in the header block, such as an empty patient query, is only logged; the
            // reading sections below still run.
            e.printStackTrace();
        }

        //ArrayList for temperature
        ArrayList<Temperature_parameterDetail> templist = new ArrayList<>();

        //Check Temperature for this Consultation CID
        templist = db.checkTemperatureTable(list.get(position).getCid());
        Log.d("templist",""+templist);

        // Patient and session fields open the payload; nursename and nursename2 both take the
        // current username.
        finaljson = new JSONObject();
        try {

            finaljson.put("pid", pid);
            finaljson.put("fname", patientList.get(0).getFname());
            finaljson.put("lname", patientList.get(0).getLname());
            finaljson.put("age", patientList.get(0).getAge());
            finaljson.put("gender", patientList.get(0).getGender());
            finaljson.put("nursename", username);
            finaljson.put("nursename2", username);
            finaljson.put("domain", domain);
            finaljson.put("lid", lid);

            // Specialization and signature sit in their own try so that a missing doctor record
            // skips only these two keys and the height, weight and bmi puts still run.
            try {
                finaljson.put("specialization", db.getSpecialization(doctorDetails.getSpecialization()));
                finaljson.put("doctorsign", db.getDoctorDetails(doctorDetails.getSign()));
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            finaljson.put("height", patientList.get(0).getHeight());
            finaljson.put("weight", patientList.get(0).getWeight());
            finaljson.put("bmi",sPatientBmi.getText().toString());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Each reading section repeats one pattern: query its table by the row's cid, build one
        // spinner line and one JSON value per reading, hide the section's wrapper when there are
        // none, then put the arrays into finaljson under fixed keys.
        arrayListTemp.clear();
        JSONArray temparray =new JSONArray();
        if (templist.size() > 0) {
            head_title.setVisibility(View.VISIBLE);
            for (int i = 0; i < templist.size(); i++) {
                Spinner spinnerTemp = (Spinner) dialog.findViewById(R.id.spinnerTemp);
                // The line shows Fahrenheit with its Celsius conversion rounded to two places: a
                // stored 98.6 gives "98.6°F,37.0°C" while the JSON keeps "98.6". A stored value
                // that is not a number makes Float.parseFloat throw NumberFormatException, which
                // nothing in this method catches.
                arrayListTemp.add(templist.get(i).getTemperature() + "\u00B0F," + (roundOff((convertFToC(Float.parseFloat(templist.get(i).getTemperature()))), 2)) + "\u00B0C");
                temparray.put(templist.get(i).getTemperature());
                // A copy of the readings gathered so far is set as the spinner's adapter on every
                // pass, so after the loop the spinner lists all readings in table order.
                List<String> finallistTemperature = new ArrayList<>();
                finallistTemperature.addAll(arrayListTemp);
                ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finallistTemperature);
                spinnerTemp.setAdapter(adapterTemp);
                // A Dialog keeps one cancel listener, so each later setOnCancelListener call in
                // this method replaces the one set here.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        arrayListTemp.clear();
                    }
                });
            }
        } else {
            temp_spinner.setVisibility(View.GONE);
        }
        try {
            finaljson.put("temperature",temparray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Pulse, systolic and diastolic go into three arrays filled at the same index, so element
        // i of each describes the same reading.
        JSONArray bparraysys =new JSONArray();
        JSONArray bparraydia =new JSONArray();
        JSONArray bparraypulse =new JSONArray();

        //Check bp for this consultation cid
        ArrayList<Bp_parameterDetail> bplist = new ArrayList<>();
        bplist = db.checkBpTable(list.get(position).getCid());

        arrayListBp.clear();
        if(bplist.size() > 0) {
            for (int i = 0; i < bplist.size(); i++) {
                head_title.setVisibility(View.VISIBLE);
                Spinner spinnerBP = (Spinner) dialog.findViewById(R.id.spinnerBP);
                // Each line reads like "Pulse:72  Sys:120  Dia:80 ", with two spaces between the
                // parts and a trailing space.
                arrayListBp.add("Pulse:" + bplist.get(i).getBp_pulse_rate() + "  Sys:" + bplist.get(i).getBp_systolic() + "  Dia:" + bplist.get(i).getBp_diastolic() + " ");
                bparraypulse.put(bplist.get(i).getBp_pulse_rate());
                bparraysys.put(bplist.get(i).getBp_systolic());
                bparraydia.put(bplist.get(i).getBp_diastolic());
                List<String> finallistBp = new ArrayList<>();
                finallistBp.addAll(arrayListBp);
                ArrayAdapter<String> adapterBp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finallistBp);
                spinnerBP.setAdapter(adapterBp);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        arrayListBp.clear();
                    }
                });
            }
        }else{
            bp_spinner.setVisibility(View.GONE);
        }
        try {
            finaljson.put("pulse",bparraypulse);
            finaljson.put("bpSystolic",bparraysys);
            finaljson.put("bpDiastolic",bparraydia);
        } catch (JSONException e) {
            e.printStackTrace();
        }

//Spo2
        //Check Spo2 Table
        ArrayList<Spo2_parameterDetail> spo2list = new ArrayList<>();
        spo2list = db.checkSpo2Table(list.get(position).getCid());

        arrayListSpo2.clear();
        JSONArray spo2Puls =new JSONArray();
        JSONArray spo2percentage =new JSONArray();

        // SpO2 lines read like "98 % 72 bpm"; percentages go to "perc" and pulse rates to "spo2",
        // and the normal-range label is set once after the loop from the stored "Spo2 percentage"
        // range.
        if(spo2list.size() > 0){
            for (int i = 0; i < spo2list.size(); i++) {
                Spinner spinnerSpo2 = (Spinner) dialog.findViewById(R.id.spinnerSpo2);
                arrayListSpo2.add(spo2list.get(i).getSpo2_OxygenSaturation_Percentage() + " % " + spo2list.get(i).getSpo2_PulseRate() + " bpm");
                spo2percentage.put(spo2list.get(i).getSpo2_OxygenSaturation_Percentage());
                spo2Puls.put(spo2list.get(i).getSpo2_PulseRate());
                head_title.setVisibility(View.VISIBLE);

                List<String> finallistSpo2 = new ArrayList<>();
                finallistSpo2.addAll(arrayListSpo2);
                ArrayAdapter<String> adapterSpo2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finallistSpo2);
                spinnerSpo2.setAdapter(adapterSpo2);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        arrayListSpo2.clear();
                    }
                });
            }
            String normal_spo2 = db.getNormalRange("Spo2 percentage");
            nor_spo2.setText(normal_spo2);

        }else{
            spo2_spinner.setVisibility(View.GONE);
        }
        try {
            finaljson.put("spo2",spo2Puls);
            finaljson.put("perc",spo2percentage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Glucose
        //Check Glucose Table
        ArrayList<Glucose_parameterDetail> gluco_list = new ArrayList<>();
        gluco_list = db.checkGlucoseTable(list.get(position).getCid());

        arrayListGluco.clear();
        JSONArray glcolist =new JSONArray();
        JSONArray normalglcolist =new JSONArray();
        JSONArray normalglcopostlist =new JSONArray();
        // The stored glucose range is split on commas, its first part going to "gf" and its second
        // to "gpf", once per reading so both arrays match the reading count. A stored range "a,b"
        // with one reading gives gf ["a"] and gpf ["b"]; a range without a comma throws
        // ArrayIndexOutOfBoundsException.
        if (gluco_list.size() > 0) {
            for (int i = 0; i < gluco_list.size(); i++) {
                Spinner spinnergluco = (Spinner) dialog.findViewById(R.id.spinnergluco);
                arrayListGluco.add(gluco_list.get(i).getGlucose() + "mg/dl");
                head_title.setVisibility(View.VISIBLE);
                glcolist.put(gluco_list.get(i).getGlucose());
                String normal_gluco = db.getNormalRange("Glucose");
                Log.d("TAG", "glocometa " + db.getNormalRange("Glucose"));
               String list[] = normal_gluco.split(",");
                normalglcolist.put(list[0]);
                normalglcopostlist.put(list[1]);
                List<String> finallist = new ArrayList<>();
                finallist.addAll(arrayListGluco);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finallist);
                spinnergluco.setAdapter(adapter);
                spinnergluco.setAdapter(adapter);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        arrayListGluco.clear();
                    }
                });

            }//for loop end

                // The label shows the first two parts of the glucose range on separate lines.
                String get_range = db.getNormalRange("Glucose");
                String[] ss = get_range.split(",");
                nor_gluco.setText(ss[0] + "\n" + ss[1]);

        } else {
            gluco_spinner.setVisibility(View.GONE);
        }
        try {
            finaljson.put("glucolist",glcolist);
            finaljson.put("gf",normalglcolist);
            finaljson.put("gpf",normalglcopostlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

//Cholesterol
        //Check Cholesterol Table
        ArrayList<Cholesterol_parameterDetail> chol_list = new ArrayList<>();
        // Cholesterol rows drive the spinner, while the lipid rows of the same cid fill the
        // payload's tc, hdl, tg, ldlf and ldli arrays, paired by index: with three cholesterol
        // rows and two lipid rows the spinner lists three values but each lipid array holds two.
        chol_list = db.checkCholesterolTable(list.get(position).getCid());
        lipidReadings.addAll(db.checkLipidTable(list.get(position).getCid()));

        arrayListChol.clear();
        JSONArray Cholestral =new JSONArray();
        JSONArray HDL =new JSONArray();
        JSONArray Triglycerides =new JSONArray();
        JSONArray LDLFriedewald =new JSONArray();
        JSONArray LDLIranian =new JSONArray();


        if (chol_list.size() > 0) {
            for (int i = 0; i < chol_list.size(); i++) {
                Spinner spinnerChol = (Spinner) dialog.findViewById(R.id.spinnerChol);
                arrayListChol.add(chol_list.get(i).getCholesterol());
                if (i < lipidReadings.size()) {
                    Cholestral.put(lipidReadings.get(i).getTotal_cholesterol());
                    HDL.put(lipidReadings.get(i).getHdl_cholesterol());
                    Triglycerides.put(lipidReadings.get(i).getTriglycerides());
                    LDLFriedewald.put(lipidReadings.get(i).getLdl_friedewald());
                    LDLIranian.put(lipidReadings.get(i).getLdl_iranian());
                }
                List<String> finallist = new ArrayList<>();
                finallist.addAll(arrayListChol);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finallist);
                spinnerChol.setAdapter(adapter);
            }

        } else {
            // Without cholesterol rows the spinner shows a single "NA" entry instead of being
            // hidden; the list declared here is a local that shadows the consultation list field.
            Spinner spinnerChol = (Spinner) dialog.findViewById(R.id.spinnerChol);
            List<String> list = new ArrayList<>();
            list.add("NA");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChol.setAdapter(adapter);
        }
        try {
            finaljson.put("tc",Cholestral);
            finaljson.put("hdl",HDL);
            finaljson.put("tg",Triglycerides);
            finaljson.put("ldlf",LDLFriedewald);
            finaljson.put("ldli",LDLIranian);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Lipid
        //Check Lipid Table
        ArrayList<Lipid_parameterDetail> lipid_list = new ArrayList<>();
        // Lipid rows are read again for the display spinner; the normal-range label is rebuilt on
        // every pass from four stored ranges, one per line.
        lipid_list = db.checkLipidTable(list.get(position).getCid());

        arrayListlipid.clear();
        if (lipid_list.size() > 0) {
            for (int i = 0; i < lipid_list.size(); i++) {
                Spinner spinnerLipid = (Spinner) dialog.findViewById(R.id.spinnerLipid);
                arrayListlipid.add("TC:" + lipid_list.get(i).getTotal_cholesterol() + "  HDL:" + lipid_list.get(i).getHdl_cholesterol()
                        + "  TG:" + lipid_list.get(i).getTriglycerides() + "  LDLF:" + lipid_list.get(i).getLdl_friedewald() + "  LDLI" + lipid_list.get(i).getLdl_iranian());

                List<String> finallist = new ArrayList<>();
                finallist.addAll(arrayListlipid);
                head_title.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finallist);
                spinnerLipid.setAdapter(adapter);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        arrayListlipid.clear();
                    }
                });

                String nor_tc = db.getNormalRange("Lipid - TC");
                String nor_hdl = db.getNormalRange("Lipid - HDL");
                String nor_tg = db.getNormalRange("Lipid - TG");
                String nor_ldl = db.getNormalRange("Lipid - LDL");
                Log.d("LipidNormal", "" + nor_ldl);
                nor_lipid.setText("TC :" + nor_tc + "\n" + "HDL :" + nor_hdl + "\n" + "TG :" + nor_tg + "\n" + "LDL :" + nor_ldl);

            }
        } else {
            lipid_spinner.setVisibility(View.GONE);
        }


//Hemoglobin
        //Check Hemoglobin Table
        ArrayList<Hemoglobin_parameterDetail> hemo_list = new ArrayList<>();
        // The hemoglobin label needs the stored range to have at least three comma-separated
        // parts, shown one per line; fewer parts throw ArrayIndexOutOfBoundsException.
        hemo_list = db.checkHemoglobinTable(list.get(position).getCid());

        arrayListHemo.clear();
        JSONArray Hemoglo =new JSONArray();
        if (hemo_list.size() > 0) {
            for (int i = 0; i < hemo_list.size(); i++) {
                Spinner spinnerHemo = (Spinner) dialog.findViewById(R.id.spinnerHemo);
                arrayListHemo.add(hemo_list.get(i).getHemoglobin() + "g/dL");

                List<String> finallist = new ArrayList<>();
                finallist.addAll(arrayListHemo);
                head_title.setVisibility(View.VISIBLE);
                Hemoglo.put(hemo_list.get(i).getHemoglobin());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finallist);
                spinnerHemo.setAdapter(adapter);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        arrayListHemo.clear();
                    }
                });
                String normal_hemo = db.getNormalRange("Hemoglobin");
                String list[] = normal_hemo.split(",");
                Log.d("HemoNormal", "" + list[2].trim());
                nor_hemo.setText(list[0] + "\n" + list[1] + "\n" + list[2]);


            }



        } else {
            // Without hemoglobin readings the wrapper is made INVISIBLE and so keeps its space,
            // unlike the GONE the other sections use.
            hemo_spinner.setVisibility(View.INVISIBLE);
        }
        try {
            finaljson.put("hemoglobin",Hemoglo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray historyArray=new JSONArray();
        JSONArray pastArray =new JSONArray();
        JSONArray currentArray =new JSONArray();
        JSONArray otherArray =new JSONArray();
        JSONArray physicalArray =new JSONArray();
        JSONArray personalArray =new JSONArray();
        JSONArray familyArray =new JSONArray();
        JSONArray medicalArray=new JSONArray();
        JSONArray additionalArray =new JSONArray();

        // The progress dialog closes here although several sections are still being built before
        // the report is shown.
        progressDialog.dismiss();
        try {


            db.open();

            // The header shows the first patient row's name, gender and age, and keeps its height
            // and weight in fields for the block below.
            List<Patient> list2 = db.querypatient(pid);

            if (list2.size() > 0) {
                sPatientName_id.setText(list2.get(0).getFname());
                sPatientGender_age.setText(list2.get(0).getGender() + "  Age :" + list2.get(0).getAge());
                height=list2.get(0).getHeight();
                weight =list2.get(0).getWeight();
            }
            // The identity block shows the nurse's name and gender, or the doctor's gender,
            // specialization and name, depending on what db.checkusertype returns for username;
            // for any other type it is left as laid out.
            String usertype = db.checkusertype(username);
            boolean usertypeNurse = usertype.equalsIgnoreCase("Nurse");
            if (usertypeNurse) {
                NurseDetails nurseDetails = db.queryNurseDetails(username);
                sDoctorName.setText(nurseDetails.getName());
                sDoctorGender_spec.setText(nurseDetails.getGender());

            } else {
                boolean usertypeDoc = usertype.equalsIgnoreCase("Doctor");
                if (usertypeDoc) {
                    DoctorDetails userDoctorDetails = db.queryDoctorDetails(username);
                    String gender = userDoctorDetails.getGender();
                    String specialization = userDoctorDetails.getSpecialization();
                    sDoctorGender_spec.setText(gender + " " + "Spec:" + db.getSpecialization(specialization));
                    sDoctorName.setText(userDoctorDetails.getName());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The height and weight block is hidden only when both values are empty strings.
        if(height.equals("") &&  weight.equals("")){
            firstParam_itemLayout.setVisibility(View.GONE);
        }
        else{
            firstParam_itemLayout.setVisibility(View.VISIBLE);
            sPatientWeight.setText(weight + " kg");
            sPatientHeight.setText(height + " cm");

            try{
                // BMI is weight in kilograms over height in metres squared, rounded to two places:
                // 70 kg and 175 cm give 1.75 m and 70 / 3.0625 = 22.857..., shown as 22.86.
                // Integer.parseInt rejects decimals such as "70.5" or an empty value, and the
                // caught exception leaves the BMI view blank; a height of 0 divides by zero in
                // double arithmetic without throwing.
                double wtValue = Integer.parseInt(weight);
                double htValue = Integer.parseInt(height);
                double heightInMeter = htValue/100;
                Log.d("meter", "" + heightInMeter);
                double bmi=wtValue/(heightInMeter*heightInMeter);
                Log.d("bmi", ""+bmi);

                double round_off_bmi=Math.round(bmi*100.0)/100.0;
                Log.d("roundOff" , ""+round_off_bmi);

                sPatientBmi.setText(Double.toString(round_off_bmi));

            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //PATIENT HISTORY PARAMETERS
        Log.d("cid while searching", " hisdata=" + list.get(position).getCid());

        //Check Patient History table
        ArrayList<PatientHistoryDetail> hisData = new ArrayList<>();
        // Every history row writes the same nine views, so the last row is the one that shows,
        // while the payload arrays keep one entry per row.
        hisData = db.checkPatienthistoryTable(list.get(position).getCid());
        Log.d("hisData", "" + hisData);

        if (hisData.size() > 0) {
            sParameterLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < hisData.size(); i++) {

                sHistoryIllnessValues.setText(hisData.get(i).getHistory_Of_Present_Illness());//illness
                sPastMedicalValues.setText(hisData.get(i).getPast_Medical_Surgical_History());//past
                sMedicationsValues.setText(hisData.get(i).getCurrent_And_Recent_Medications());//curr
                sOtherAllergiesValues.setText(hisData.get(i).getOther_Allergies_Or_Sensitivities());//others
                sPhysicalExaminationValues.setText(hisData.get(i).getPhysical_Examination());//ph
                sPesonalHistoryValues.setText(hisData.get(i).getPersonal_History());//pe
                sFamilyHistoryValues.setText(hisData.get(i).getFamily_History());//fa
                sMedicalAllergiesValues.setText(hisData.get(i).getMedical_Allergies());//med
                sAdditionalNotesValues.setText(hisData.get(i).getAdditional_Notes());//add notes

                historyArray.put(hisData.get(i).getHistory_Of_Present_Illness());//illness
                pastArray.put(hisData.get(i).getPast_Medical_Surgical_History());//past
                currentArray.put(hisData.get(i).getCurrent_And_Recent_Medications());//curr
                otherArray.put(hisData.get(i).getOther_Allergies_Or_Sensitivities());//others
                physicalArray.put(hisData.get(i).getPhysical_Examination());//ph
                personalArray.put(hisData.get(i).getPersonal_History());//pe
                familyArray.put(hisData.get(i).getFamily_History());//fa
                medicalArray.put(hisData.get(i).getMedical_Allergies());//med
                additionalArray.put(hisData.get(i).getAdditional_Notes());//add notes

            }
        } else {
            sParameterLayout.setVisibility(View.GONE);
        }

        try {
            finaljson.put("history",historyArray);
            finaljson.put("past",pastArray);
            finaljson.put("current",currentArray);
            finaljson.put("other",otherArray);
            finaljson.put("physical",physicalArray);
            finaljson.put("personal",personalArray);
            finaljson.put("family",familyArray);
            finaljson.put("medical",medicalArray);
            finaljson.put("additional",additionalArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("cid while searching", " complaints=" + list.get(position).getCid());
        //COMPLAINTS
        //Check Complaints Table
        ArrayList<ComplaintsDetails> complaintList = new ArrayList<>();
        // Complaints for the row's cid, listed in the order the table returns them.
        complaintList = db.checkComplaintsTable(list.get(position).getCid());
        Log.d("complaints list=",""+complaintList.size());

        JSONArray complainlist =new JSONArray();

        if (complaintList.size() > 0) {
            layout_complaints.setVisibility(View.VISIBLE);
            sComplaintsContainer.removeAllViews();

            int viewCount = 0;
            for (int i = 0; i < complaintList.size(); i++) {

                viewCount++;

                textViewComplaints = new TextView(getActivity());
                textViewComplaints.setTextColor(Color.WHITE);
                // Each complaint shows as "n. name from " followed by the duration and time run
                // together and a trailing ", "; the payload entry drops the number and the
                // trailing comma.
                textViewComplaints.setText(viewCount + ". " + complaintList.get(i).getComplaint_name() + " from " + complaintList.get(i).getDuration() + complaintList.get(i).getTime() + ", ");
                sComplaintsContainer.addView(textViewComplaints);
                complainlist.put(complaintList.get(i).getComplaint_name()+ " from " + complaintList.get(i).getDuration() + complaintList.get(i).getTime());
            }
        } else {
            layout_complaints.setVisibility(View.GONE);
        }
        try {
            finaljson.put("complainlist",complainlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Check Diagnosis Table

        List<Chapter> diagnosisList1 = db.query_prms_diagnosis(list.get(position).getCid());

        JSONArray provisionalArray =new JSONArray();
         JSONArray icdArray =new JSONArray();
        JSONArray diagnosisnameArray =new JSONArray();

        // Each diagnosis row has weighted columns 0.5, 1, 1 and 2 for row number, provisional
        // flag, ICD code and name; an id of "1" counts as provisional, anything else as not.
        if (diagnosisList1.size() > 0) {
            layout_Diagnosis.setVisibility(View.VISIBLE);
            diagnosisContainer.removeAllViews();
            for (int i = 0; i < diagnosisList1.size(); i++) {
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                //STATIC ROW NUMBER
                TableRow.LayoutParams rowNumberParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.5f);
                TextView rowNumber = new TextView(context);
                rowNumber.setTextColor(Color.WHITE);
                rowNumber.setText(String.valueOf(i + 1));
                rowNumber.setLayoutParams(rowNumberParam);
                rowNumber.setGravity(Gravity.CENTER);
                rowLayout.addView(rowNumber);

                TableRow.LayoutParams diseaseDescParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1.0f);
                TextView provisionalvalue = new TextView(context);
                provisionalvalue.setGravity(Gravity.CENTER);
                provisionalvalue.setTextColor(Color.WHITE);
                if (diagnosisList1.get(i).getId().equals("1")) {
                    provisionalvalue.setText(R.string.Posotivebtn_yes);
                } else {
                    provisionalvalue.setText(R.string.Negetivebtn_no);
                }
                provisionalvalue.setLayoutParams(diseaseDescParam);
                rowLayout.addView(provisionalvalue);

                // The flag text is set again with the same value; the payload stores "Yes" or a
                // lowercase "no", whereas the online report stores "No".
                if (diagnosisList1.get(i).getId().equals("1")) {
                    provisionalvalue.setText(R.string.Posotivebtn_yes);
                    provisionalArray.put("Yes");
                } else {
                    provisionalvalue.setText(R.string.Negetivebtn_no);
                    provisionalArray.put("no");
                }

                TextView IcdCooodeList = new TextView(context);
                IcdCooodeList.setTextColor(Color.WHITE);
                IcdCooodeList.setGravity(Gravity.CENTER);
                IcdCooodeList.setText(diagnosisList1.get(i).getIcdCode());
                IcdCooodeList.setLayoutParams(diseaseDescParam);
                rowLayout.addView(IcdCooodeList);
                icdArray.put(diagnosisList1.get(i).getIcdCode());

                TableRow.LayoutParams searchDiaNameParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 2.0f);
                TextView searchDiaName = new TextView(context);
                searchDiaName.setTextColor(Color.WHITE);
                searchDiaName.setGravity(Gravity.CENTER);
                searchDiaName.setText(diagnosisList1.get(i).getName());
                searchDiaName.setLayoutParams(searchDiaNameParam);
                rowLayout.addView(searchDiaName);
                diagnosisnameArray.put(diagnosisList1.get(i).getName());

                diagnosisContainer.addView(rowLayout);
            }
        } else {
            layout_Diagnosis.setVisibility(View.GONE);
        }
        try {
            finaljson.put("provisional",provisionalArray);
            finaljson.put("icdcode",icdArray);
            finaljson.put("diagnosis",diagnosisnameArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // intervention
        List<DiagnosticIntDetail> interventionData = null;
        interventionData=db.getIntervention(list.get(position).getCid());

        JSONArray mandatoryArray =new JSONArray();
        JSONArray testnameArray =new JSONArray();
        JSONArray labnameArray =new JSONArray();

        // Each intervention row shows the mandatory flag as stored, then the test and the lab
        // name, each prefixed with the row number; three equal-weight columns share one layout
        // parameter object.
        if (interventionData.size() > 0) {
            layout_interventions.setVisibility(View.VISIBLE);
            for (int i = 0; i < interventionData.size(); i++) {
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                interventionMandatory = new TextView(context);
                TableRow.LayoutParams interventionParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                interventionMandatory.setTextColor(Color.WHITE);
                interventionMandatory.setLayoutParams(interventionParams);
                interventionMandatory.setGravity(Gravity.CENTER);
                interventionMandatory.setText(interventionData.get(i).getYesOrno());
                rowLayout.addView(interventionMandatory);
                mandatoryArray.put(interventionData.get(i).getYesOrno());

                //TEST
                interventionTest = new TextView(context);
                interventionTest.setTextColor(Color.WHITE);
                interventionTest.setLayoutParams(interventionParams);
                interventionTest.setText(String.valueOf(i + 1) + ". " + interventionData.get(i).getTest());
                rowLayout.addView(interventionTest);
                testnameArray.put(interventionData.get(i).getTest());

                //LAB
                interventionLab = new TextView(context);
                interventionLab.setTextColor(Color.WHITE);
                interventionLab.setLayoutParams(interventionParams);
                // The lab name comes from db.getLabnameFromlabId, called once for the view and
                // once more for the payload.
                interventionLab.setText(String.valueOf(i + 1) + ". " + db.getLabnameFromlabId(interventionData.get(i).getLabId()));
                rowLayout.addView(interventionLab);
                labnameArray.put(db.getLabnameFromlabId(interventionData.get(i).getLabId()));

                interventionContainer.addView(rowLayout);
            }
        } else {
            layout_interventions.setVisibility(View.GONE);
        }
        try {
            finaljson.put("mandatory",mandatoryArray);
            finaljson.put("testname",testnameArray);
            finaljson.put("labname",labnameArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //Medicine
        //Check Medicines Table
        List<MedicineDetails> medicineData = db.query_prms_medication(list.get(position).getCid());

        JSONArray medcinearray =new JSONArray();
        JSONArray frequencyarray =new JSONArray();
        JSONArray dosearray =new JSONArray();
        JSONArray daysarray =new JSONArray();
        JSONArray instructionarray =new JSONArray();


        // Medicine rows use weights 0.2 for the number, 2 for the name and 1 each for frequency,
        // dose, days and instruction, so the name column is the widest; the five payload arrays
        // stay index-aligned with the rows.
        if (medicineData.size() > 0) {
            medicineContainer.removeAllViews();

            layout_medicines.setVisibility(View.VISIBLE);
            Log.d("medsizze:==", " "+medicineData.size());
            for (int i = 0; i < medicineData.size(); i++) {
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                TableRow.LayoutParams srNoParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.2f);
                TableRow.LayoutParams medicineParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 2.0f);
                TableRow.LayoutParams frequencyParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);
                //STATIC ROW NUMBER
                TextView rowNumber = new TextView(context);
                rowNumber.setLayoutParams(srNoParam);
                rowNumber.setTextColor(Color.WHITE);
                rowNumber.setText(String.valueOf(i + 1));
                rowLayout.addView(rowNumber);

                medicationName = new TextView(context);
                medicationName.setLayoutParams(medicineParam);
                medicationName.setTextColor(Color.WHITE);
                medicationName.setText(medicineData.get(i).getMedicine());
                rowLayout.addView(medicationName);
                medcinearray.put(medicineData.get(i).getMedicine());



                //FREQUENCY
                medicationFrequency = new TextView(context);
                medicationFrequency.setLayoutParams(frequencyParam);
                medicationFrequency.setTextColor(Color.WHITE);
                medicationFrequency.setText(medicineData.get(i).getFrequency());
                rowLayout.addView(medicationFrequency);
                frequencyarray.put(medicineData.get(i).getFrequency());


                //DOSE
                medicationDose = new TextView(context);
                medicationDose.setLayoutParams(frequencyParam);
                medicationDose.setTextColor(Color.WHITE);
                medicationDose.setText(medicineData.get(i).getDose());
                rowLayout.addView(medicationDose);
                dosearray.put(medicineData.get(i).getDose());

                //NUMBER OF DAYS
                medicationNo = new TextView(context);
                medicationNo.setLayoutParams(frequencyParam);
                medicationNo.setTextColor(Color.WHITE);
                medicationNo.setText(medicineData.get(i).getDays());
                rowLayout.addView(medicationNo);
                daysarray.put(medicineData.get(i).getDays());

                //SPECIAL INSTRUCTION
                medicationInstruction = new TextView(context);
                medicationInstruction.setLayoutParams(frequencyParam);
                medicationInstruction.setTextColor(Color.WHITE);
                medicationInstruction.setText(medicineData.get(i).getInstruction());
                rowLayout.addView(medicationInstruction);
                instructionarray.put(medicineData.get(i).getInstruction());


                medicineContainer.addView(rowLayout);
                Log.d("Added ", " view no. " + (i + 1));
            }
        } else {
            layout_medicines.setVisibility(View.GONE);
        }
        try {
            finaljson.put("medcine",medcinearray);
            finaljson.put("frequency",frequencyarray);
            finaljson.put("dose",dosearray);
            finaljson.put("days",daysarray);
            finaljson.put("instruction",instructionarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Recommendations

        List<RecommendationDetails> recommendationList = db.getRecommendationConsultation(list.get(position).getCid());

        JSONArray spinnerArray =new JSONArray();
        JSONArray textspinnerArray =new JSONArray();

        // Each recommendation row shows its number, category and text in three equal columns; the
        // category goes to "spinner" and the text to "textspinner" in the payload.
        if (recommendationList.size() > 0) {
            layout_recommendations.setVisibility(View.VISIBLE);
            recommendationsContainer.removeAllViews();
            for (int i = 0; i < recommendationList.size(); i++) {
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                TableRow.LayoutParams srNoParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                TableRow.LayoutParams mandatoryParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                //STATIC ROW NUMBER
                TextView rowNumber = new TextView(context);
                rowNumber.setLayoutParams(srNoParam);
                rowNumber.setTextColor(Color.WHITE);
                rowNumber.setText(String.valueOf(i + 1));
                rowLayout.addView(rowNumber);

                TextView spinner_value = new TextView(context);
                spinner_value.setLayoutParams(mandatoryParam);
                spinner_value.setTextColor(Color.WHITE);
                spinner_value.setText(recommendationList.get(i).getSpinner());
                rowLayout.addView(spinner_value);
                spinnerArray.put(recommendationList.get(i).getSpinner());

                TextView textOrspinner = new TextView(context);
                textOrspinner.setLayoutParams(mandatoryParam);
                textOrspinner.setTextColor(Color.WHITE);
                textOrspinner.setText(recommendationList.get(i).getTextOrSpinner());
                rowLayout.addView(textOrspinner);
                textspinnerArray.put(recommendationList.get(i).getTextOrSpinner());

                recommendationsContainer.addView(rowLayout);
            }
        } else {
            layout_recommendations.setVisibility(View.GONE);
        }
        try {
            finaljson.put("spinner",spinnerArray);
            finaljson.put("textspinner",textspinnerArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<DiagReferralDetail> list_referral=null;

        list_referral =db.getReferral(list.get(position).getCid());
        JSONArray referralarray =new JSONArray();
        // Each referral row shows its number and the speciality, and only the speciality goes into
        // the payload.
        if(list_referral.size() > 0){
            layout_Referrals.setVisibility(View.VISIBLE);
            referencesContainer.removeAllViews();
            for(int i=0;i<list_referral.size();i++){
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                TableRow.LayoutParams srNoParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                TextView lrNo1 = new TextView(context);
                lrNo1.setLayoutParams(srNoParam);
                lrNo1.setTextColor(Color.WHITE);
                lrNo1.setText(String.valueOf(i + 1));
                rowLayout.addView(lrNo1);

                TextView refName = new TextView(context);
                refName.setLayoutParams(srNoParam);
                refName.setTextColor(Color.WHITE);
                refName.setText(list_referral.get(i).getSpeciality());
                rowLayout.addView(refName);
                referralarray.put(list_referral.get(i).getSpeciality());

                referencesContainer.addView(rowLayout);
            }
        }else{
            layout_Referrals.setVisibility(View.GONE);
        }
        try {
            finaljson.put("speciality",referralarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every offline payload carries these keys as empty arrays; no reading is ever put into
        // them here.
        try{

            JSONArray fvc=new JSONArray();
            JSONArray fev1 =new JSONArray();
            JSONArray fev1p =new JSONArray();
            JSONArray fef25 =new JSONArray();
            JSONArray fef50 =new JSONArray();
            JSONArray fef75 =new JSONArray();
            JSONArray pef =new JSONArray();
            JSONArray tv=new JSONArray();
            JSONArray tlc =new JSONArray();
            finaljson.put("fvc",fvc);
            finaljson.put("fev1",fev1);
            finaljson.put("fev1p",fev1p);
            finaljson.put("fef25",fef25);
            finaljson.put("fef50",fef50);
            finaljson.put("fef75",fef75);
            finaljson.put("pef",pef);
            finaljson.put("tv",tv);
            finaljson.put("tlc",tlc);

            JSONArray testName= new JSONArray();
            JSONArray testResult= new JSONArray();
            finaljson.put("testName",testName);
            finaljson.put("testResult",testResult);

            JSONArray lue =new JSONArray();
            JSONArray nit=new JSONArray();
            JSONArray uro =new JSONArray();
            JSONArray pro =new JSONArray();
            JSONArray ph =new JSONArray();
            JSONArray blo=new JSONArray();
            JSONArray sg =new JSONArray();
            JSONArray ket =new JSONArray();
            JSONArray bil =new JSONArray();
            JSONArray glu =new JSONArray();
            finaljson.put("lue",lue);
            finaljson.put("nit",nit);
            finaljson.put("uro",uro);
            finaljson.put("pro",pro);
            finaljson.put("ph",ph);
            finaljson.put("blo",blo);
            finaljson.put("sg",sg);
            finaljson.put("ket",ket);
            finaljson.put("bil",bil);
            finaljson.put("glu",glu);
        }catch(Exception e){
            e.printStackTrace();
        }

        // The dialog is shown only after every section is built, so an exception that escapes
        // above, such as a malformed temperature, leaves it unshown.
        dialog.show();
    }

    /**
     * Requests the full consultation list for realPatientId; the "getlists" type tells
     * onTaskComplete which branch parses the reply.
     */
    public void getConsultationReports() {
        try {
            // Parameters are joined into a URL-encoded form body; a null username, domainid or
            // patient id makes URLEncoder.encode throw NullPointerException, which the general
            // catch swallows, so no request is sent.
            String data1 = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("consultationlist", "UTF-8");
            String data2 = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
            String data3 = URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(domainid, "UTF-8");
            String data4 = URLEncoder.encode("patientId", "UTF-8") + "=" + URLEncoder.encode(realPatientId, "UTF-8");
            String data5 = URLEncoder.encode("timeOffset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");

            String dataToSend = data1 + "&" + data2 + "&" +data3+ "&" +data4+ "&" +data5 ;
            Log.d("get consultation List=", " " + dataToSend);
            Log.d("domain id==", " " + domainid);
            String type1 = "getlists";
            // The task is given the fragment as its listener and an array of URL, body and type;
            // onTaskComplete later receives the response together with that type.
            MyTask m = new MyTask(this);
            Log.d("value of m==", "not null");
            m.execute(new String[]{url, dataToSend, type1});

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the list request but with action datewiseconsultationlist and the fromDate/toDate
     * bounds in MM/dd/yyyy; the "getreports" type routes the reply. Only
     * UnsupportedEncodingException is caught, so a NullPointerException from a null field
     * propagates to the date listener.
     */
    public void getConsultfromDate() {
        try {
            String data1 = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("datewiseconsultationlist", "UTF-8");
            String data2 = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
            String data3 = URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(domainid, "UTF-8");
            String data4 = URLEncoder.encode("patientId", "UTF-8") + "=" + URLEncoder.encode(realPatientId, "UTF-8");
            String data5 = URLEncoder.encode("timeOffset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
            String data6 = URLEncoder.encode("fromDate", "UTF-8") + "=" + URLEncoder.encode(from, "UTF-8");
            String data7 = URLEncoder.encode("toDate", "UTF-8") + "=" + URLEncoder.encode(to, "UTF-8");
            String type = "getreports";
            MyTask myTask = new MyTask(this);
            String total = data1 + "&" + data2 + "&" + data3 + "&" + data4 + "&" + data5 + "&" + data6 + "&" + data7;
            myTask.execute(new String[]{url, total, type});
            Log.d("to ==", " " + to);
            Log.d("from ==", " " + from);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }



    /**
     * Requests one consultation's report by its key; "getdetails" routes the reply to the branch
     * that builds the online dialog. The offset goes under the name offset here, not timeOffset as
     * in the list requests.
     */
    public void getConsultationDetails(String key) {
        try {
            String first = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("prescriptionreport", "UTF-8");
            String second = URLEncoder.encode("conId", "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");
            String third = URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(offset, "UTF-8");
            String finaldata = first + "&" + second + "&" + third;
            String type3 = "getdetails";
            MyTask myTask = new MyTask(this);
            myTask.execute(new String[]{url, finaldata, type3});
            Log.d("URLINCON",""+url);


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }



    /**
     * Dispatches a MyTask reply by its type string after checking for a forced logout; a literal
     * "null" response is dropped before any branch runs.
     */
    @Override
    public void onTaskComplete(String response, String source) {
        Log.d("respnse==", " " + response);
        Log.d("source==", " " + source);
        try {
            if (response.equalsIgnoreCase("null"))
                return;
            // Any reply whose msg is "device id or user name is mismatched" ends the session: the
            // user is marked logged out, the preference file matching MyApplication.usertype is
            // cleared, LoginScreen starts with CLEAR_TOP and SINGLE_TOP, and the activity
            // finishes. Parse errors in this check are ignored so ordinary replies continue below.
            try {
                JSONObject object = new JSONObject(response);
                String msgForAccept = null;
                if (object.has("msg"))
                    msgForAccept = object.getString("msg");
                if (msgForAccept != null && msgForAccept.equals("device id or user name is mismatched")) {
                    db.open();
                    db.updatelogoutdetail(username);
                    db.close();
                    Log.d("loggin out", " from options");
                    SharedPreferences sharedPreferences;
                    if (MyApplication.usertype.equalsIgnoreCase("nurse"))
                        sharedPreferences = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE);
                    else
                        sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.commit();
                    Intent in = new Intent(getActivity(), LoginScreen.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(in);
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Date-filtered list: old rows are dropped before parsing, so a parse error or a
            // status other than success leaves the list empty. Each data entry becomes a row with
            // value as its created-at text and key as the id later sent for its report.
            if (source.equals("getreports")) {
                try {

                    list.clear();
                    JSONObject object = new JSONObject(response);
                    Log.d("jasonobject", "" + object);

                    String getstatus = object.getString("status");
                    if (getstatus.equals("success")) {
                        JSONArray array = object.getJSONArray("data");
                        if (array != null) {

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject secondary = array.getJSONObject(i);
                                ConsultationDetails cd = new ConsultationDetails();
                                cd.setCreatedAt(secondary.getString("value"));
                                Log.d("valueC",""+ secondary.getString("value"));
                                cd.setKey(secondary.getString("key"));
                                Log.d("keyC",""+ secondary.getString("key"));
                                list.add(cd);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                adapter.notifyDataSetChanged();
            } else if(source.equals("getlists")){
                // Full-list reply, parsed the same way; a missing data array throws JSONException
                // and leaves the list empty, and the adapter is notified either way.
                try {

                    list.clear();
                    Log.d("listsize==", " " + list.size());
                    JSONObject object = new JSONObject(response);

                    String getstatus = object.getString("status");
                    if (getstatus.equals("success")) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject secondary = array.getJSONObject(i);
                            ConsultationDetails cd = new ConsultationDetails();
                            cd.setCreatedAt(secondary.getString("value"));
                            Log.d("valueC", "" +  secondary.getString("value"));
                            cd.setKey(secondary.getString("key"));

                            list.add(cd);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
                adapter.notifyDataSetChanged();
            } else if (source.equals("getdetails")) {

                try {

                    // The progress dialog closes before parsing; a failing parse lands in the
                    // catch at the end of this branch.
                    progressDialog.dismiss();
                    JSONObject jsonObject1 = new JSONObject(response);
                    Log.d("GotInside",jsonObject1.getString("status")+" "+response);
                    // A response without consultation_status throws here, so no dialog is built.
                    consultationStatus = jsonObject1.getString("consultation_status");
                    Constants.printLogs(TAG, "displayDocNameDebug, consultationStatus: " + consultationStatus);

                    // A status other than success builds and shows nothing.
                    if (jsonObject1.getString("status").equals("success") ) {

                        // finaljson is replaced here and reset again after the patient header, so
                        // only keys put after that second reset reach the printout.
                        finaljson = new JSONObject();

                        // Same layout as the offline report, sized to full width and content
                        // height; both print buttons route to onClick.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.dialog_consultreport);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView normal_print = (TextView) dialog.findViewById(R.id.normal_print);
                        TextView bt_print = (TextView) dialog.findViewById(R.id.bt_print);

                        normal_print.setOnClickListener(ConsultationReportsFragment.this);
                        bt_print.setOnClickListener(ConsultationReportsFragment.this);

                        String lid=pid;
                        // These fields now point at the new dialog, replacing the views of any
                        // earlier report.
                        qr_code = (ImageView) dialog.findViewById(R.id.qrcode_image);
                        final TextView sPatientName_id=(TextView)dialog.findViewById(R.id.patient_name_id);
                        patientImage=(ImageView)dialog.findViewById(R.id.patient_imageview);
                        docImage=(ImageView)dialog.findViewById(R.id.nurse_imageView);
                        docSign = (ImageView) dialog.findViewById(R.id.doc_sign);
                        final TextView sDoctorName=(TextView)dialog.findViewById(R.id.doctor_name);
                        final TextView sPatientGender=(TextView)dialog.findViewById(R.id.patient_gender_age);
                        final TextView sDoctorGender=(TextView)dialog.findViewById(R.id.doctor_gender_spec);
                        final TextView patientHeight=(TextView)dialog.findViewById(R.id.patientHeight);
                        final TextView patientWeight=(TextView)dialog.findViewById(R.id.patientWeight);
                        final TextView patientBmi=(TextView)dialog.findViewById(R.id.patientBmi);

                        //Layouts
                        LinearLayout layout_parameter_readingsreadings=(LinearLayout)dialog.findViewById(R.id.layout_parameter_readingsreadings);
                        LinearLayout firstParam_itemLayout=(LinearLayout)dialog.findViewById(R.id.firstParam_itemLayout);
                        LinearLayout secondParam_layout=(LinearLayout)dialog.findViewById(R.id.secondParam_layout);
                        LinearLayout secondParam_itemLayout=(LinearLayout)dialog.findViewById(R.id.secondParam_itemLayout);
                        LinearLayout thirdparam_itemLayout=(LinearLayout)dialog.findViewById(R.id.thirdparam_itemLayout);
                        LinearLayout layout_parameterlayout=(LinearLayout)dialog.findViewById(R.id.hisParam_layout);
                        LinearLayout layout_complaints=(LinearLayout)dialog.findViewById(R.id.layout_complaints);
                        LinearLayout layout_Diagnosis=(LinearLayout)dialog.findViewById(R.id.layout_Diagnosis);
                        LinearLayout layout_interventions=(LinearLayout)dialog.findViewById(R.id.layout_interventions);
                        LinearLayout layout_medicines=(LinearLayout)dialog.findViewById(R.id.layout_medicines);
                        LinearLayout layout_recommendations=(LinearLayout)dialog.findViewById(R.id.layout_recommendations);
                        LinearLayout layout_Referrals=(LinearLayout)dialog.findViewById(R.id.layout_Referrals);

                        //text views of history details
                        TextView sHistoryIllnessValues=(TextView)dialog.findViewById(R.id.his_ill);
                        TextView sPastMedicalValues=(TextView)dialog.findViewById(R.id.past_med);
                        TextView sMedicationsValues=(TextView)dialog.findViewById(R.id.curr_rec);
                        TextView sOtherAllergiesValues=(TextView)dialog.findViewById(R.id.other_alg);
                        TextView sPhysicalExaminationValues=(TextView)dialog.findViewById(R.id.phy_exam);
                        TextView sPesonalHistoryValues=(TextView)dialog.findViewById(R.id.per_his);
                        TextView sFamilyHistoryValues=(TextView)dialog.findViewById(R.id.family_his);
                        TextView sMedicalAllergiesValues=(TextView)dialog.findViewById(R.id.med_agl);
                        TextView sAdditionalNotesValues=(TextView)dialog.findViewById(R.id.add_notes);

                        //layout of complaints
                        LinearLayout sComplaintsContainer = (LinearLayout)dialog.findViewById(R.id.complaints_items_layout);
                        // Per-item rows and dividers of the history block, each hidden below when
                        // the response lacks that field.
                        LinearLayout sComplaintsContainer1 = (LinearLayout)dialog.findViewById(R.id.p_ill);
                        LinearLayout sComplaintsContainer2 = (LinearLayout)dialog.findViewById(R.id.p_med);
                        LinearLayout sComplaintsContainer3 = (LinearLayout)dialog.findViewById(R.id.p_rec);
                        LinearLayout sComplaintsContainer4 = (LinearLayout)dialog.findViewById(R.id.p_alg);
                        LinearLayout sComplaintsContainer5 = (LinearLayout)dialog.findViewById(R.id.p_his);
                        LinearLayout sComplaintsContainer6 = (LinearLayout)dialog.findViewById(R.id.pf_his);
                        LinearLayout sComplaintsContainer7 = (LinearLayout)dialog.findViewById(R.id.p_agl);
                        LinearLayout sComplaintsContainer8 = (LinearLayout)dialog.findViewById(R.id.p_notes);

                        //dividers of the history items
                        View vsHistoryIllness=(View)dialog.findViewById(R.id.v_ill);
                        View vsPastMedical=(View)dialog.findViewById(R.id.v_med);
                        View vsMedications=(View)dialog.findViewById(R.id.v_rec);
                        View vsOtherAllergies=(View)dialog.findViewById(R.id.v_alg);
                        View vsPersonalHistory=(View)dialog.findViewById(R.id.v_his);
                        View vsFamilyHistory=(View)dialog.findViewById(R.id.vf_his);
                        View vsMedicalAllergies=(View)dialog.findViewById(R.id.v_agl);

                        //layout of Diagnosis
                        LinearLayout diagnosisContainer = (LinearLayout)dialog.findViewById(R.id.diagnosis_items_layout);

                        //layout of interventions
                        LinearLayout interventionContainer = (LinearLayout)dialog.findViewById(R.id.interventions_items_layout);

                        //layout of medicines
                        LinearLayout medicineContainer = (LinearLayout)dialog.findViewById(R.id.medicine_items_layout);

                        //layout of recommendations
                        LinearLayout recommendationsContainer = (LinearLayout)dialog.findViewById(R.id.recommendations_items_layout);

                        //layout of references
                        LinearLayout referencesContainer = (LinearLayout)dialog.findViewById(R.id.refferals_items_layout);
                        // Section wrappers and range labels of the new dialog, replacing those
                        // stored by any earlier report.
                        bp_spinner = (LinearLayout) dialog.findViewById(R.id.Bpdropdown);
                        lipid_spinner=(LinearLayout) dialog.findViewById(R.id.Lipiddropdown);
                        spo2_spinner=(LinearLayout) dialog.findViewById(R.id.spo2);
                        temp_spinner=(LinearLayout) dialog.findViewById(R.id.temp);
                        gluco_spinner=(LinearLayout) dialog.findViewById(R.id.gluco);
                        hemo_spinner=(LinearLayout) dialog.findViewById(R.id.hemo);
                        spiro_spinner=(LinearLayout) dialog.findViewById(R.id.spiro);
                        optical_spinner=(LinearLayout) dialog.findViewById(R.id.Opticaldropdown);
                        urine_spinner=(LinearLayout) dialog.findViewById(R.id.urine);
                        nor_bp=(TextView) dialog.findViewById(R.id.bp_range);
                        nor_spo2=(TextView) dialog.findViewById(R.id.spo2_range);
                        nor_temp=(TextView) dialog.findViewById(R.id.temp_range);
                        nor_gluco=(TextView) dialog.findViewById(R.id.gluco_range);
                        nor_hemo=(TextView) dialog.findViewById(R.id.hemo_range);
                        nor_lipid=(TextView) dialog.findViewById(R.id.lipid_range);
                        head_title=(LinearLayout) dialog.findViewById(R.id.heading);

                        Log.d("results==", " : " + response);

                        // A fresh Patient for this report, filled only from patientDetails.
                        patient = new Patient();
                        JSONObject jsonObject = jsonObject1.getJSONObject("data");

                        // The doctor's name, gender line, photo and signature are visible only for
                        // the completed status.
                        if (consultationStatus.equalsIgnoreCase(COMPLETED_APPOINTMENT_STATUS))
                        {
                            sDoctorName.setVisibility(View.VISIBLE);
                            sDoctorGender.setVisibility(View.VISIBLE);
                            docImage.setVisibility(View.VISIBLE);
                            docSign.setVisibility(View.VISIBLE);
                        } else {
                            sDoctorName.setVisibility(View.GONE);
                            sDoctorGender.setVisibility(View.GONE);
                            docImage.setVisibility(View.GONE);
                            docSign.setVisibility(View.GONE);
                        }

                        // falls back to the whole response when "Parameters" is not an object
                        JSONObject readings = jsonObject1.opt("Parameters") instanceof JSONObject
                                ? jsonObject1.getJSONObject("Parameters") : jsonObject1.put("not", "available");

                        // Normal ranges for BP and temperature are set whenever patient details
                        // are present; the BP label joins the systolic and diastolic ranges with a
                        // comma.
                        if (!jsonObject.isNull("patientDetails") && jsonObject.has("patientDetails")) {


                            String nor_bp1 = db.getNormalRange("BloodPressure Systolic");
                            String nor_bp2 = db.getNormalRange("BloodPressure Diastolic");
                            String nor_bp_string = nor_bp1 + "," + nor_bp2;
                            Log.d("TAG", "glocometa " + db.getNormalRange("Glucose"));
                            nor_bp.setText(nor_bp_string);

                            String nor_temp1 = db.getNormalRange("Temparature");
                            Log.d("TAG", "glocometa " + db.getNormalRange("Glucose"));
                            nor_temp.setText(nor_temp1);

                            JSONObject object1 = jsonObject.getJSONObject("patientDetails");
                            Log.d("deatails", "" + object1);
                            patient.setGender(object1.getString("gender"));
                            patient.setFname(object1.getString("name"));
                            patient.setAge(object1.getString("age"));

                            Config.getInstance(context).getProperty("TESTING_SERVER_URL");
                            Config.getInstance(context).getProperty("PATIENT_PHOTO_PATH");
                            // The patient photo URL is stripped of double quotes and downloaded
                            // off the main thread; a null or empty URL skips the download and
                            // keeps the layout's picture.
                            String patImg = object1.getString("S3URL");
                            if (patImg != null && !"".equals(patImg)) {
                                patImg = patImg.replaceAll("\"", "");
                                AsyncTask<String, Void, Bitmap> a1 = new AsyncTask<String, Void, Bitmap>() {
                                    @Override
                                    protected Bitmap doInBackground(String... strings) {
                                        // Any IOException, including a missing file or a malformed
                                        // URL, makes the task return null, and onPostExecute then
                                        // shows the bundled user_profile.
                                        try {
                                            Bitmap patphoto = decodeUrlStream(strings[0]);
                                            String patient_image_url = strings[0];
                                            Log.d("patient image url==", "" + patient_image_url);
                                            return patphoto;

                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();

                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();

                                        } catch (IOException ie) {
                                            ie.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap bitmap) {

                                        try {
                                            if (bitmap != null) {
                                                patImgBitmap =  bitmap;
                                                patientImage.setImageBitmap(bitmap);

                                            } else {
                                                // On failure patImgBitmap is set to null, so onClick
                                                // sends no patient photo although the placeholder is
                                                // displayed.
                                                patImgBitmap =  bitmap;
                                                Bitmap drawable = BitmapFactory.decodeResource(getResources(), R.drawable.user_profile);
                                                patientImage.setImageBitmap(drawable);

                                            }
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                a1.execute(patImg);
                            }
                        }
                        // Doctor details take precedence; nurse details are read only when
                        // doctorDetails is absent or null.
                        if (!jsonObject.isNull("doctorDetails") && jsonObject.has("doctorDetails"))
                        {
                            JSONObject jo2 = jsonObject.getJSONObject("doctorDetails");
                            Constants.printLogs(TAG, "docDetailsDebug, jo2: " + jo2.toString());
                            doctor = new Doctor();

                            Config.getInstance(context).getProperty("DOCTOR_PHOTO_PATH");
                            Config.getInstance(context).getProperty("DOCTOR_SIGN_PATH");


                            doctor.setQualification(jo2.getString("qualification"));
                            doctor.setDoctorName(jo2.getString("name"));
                            doctor.setGender(jo2.getString("gender"));
                            doctor.setSpecialization(jo2.getString("speciality"));
                            sDoctorName.setText(doctor.getDoctorName());
                            sDoctorGender.setText(doctor.getGender() + " " + doctor.getQualification());
                            finaljson.put("nursename","");
                            finaljson.put("nursename2","");

                            // Photo and signature URLs are stripped of double quotes and stored on
                            // doctor; for the completed status they later become the payload's
                            // nurseImage and signature entries.
                            String docImg = jo2.getString("S3ImageUrl");
                            docImg = docImg.replaceAll("\"", "");
                            String docSignUrl = jo2.getString("S3SignUrl");
                            docSignUrl = docSignUrl.replaceAll("\"", "");
                            doctor.setDoctorImage(docImg);
                            doctor.setDoctorSign(docSignUrl);
                            AsyncTask<String, Void, Bitmap[]> a1 = new AsyncTask<String, Void, Bitmap[]>() {
                                @Override
                                protected Bitmap[] doInBackground(String... strings) {
                                    // Both images are fetched in one task; if either download
                                    // throws, the task returns null, the photo falls back to
                                    // user_profile and the signature view stays empty. A download
                                    // that succeeds but cannot be decoded yields a null bitmap,
                                    // which onPostExecute skips.
                                    Bitmap profileBitmap = null;
                                    Bitmap signBitmap = null;
                                    try {

                                        profileBitmap = decodeUrlStream(strings[0]);
                                        signBitmap = decodeUrlStream(strings[1]);
                                        Log.d("profile bitmap==", ""+profileBitmap);
                                        Log.d("sign bitmap==", ""+signBitmap);

                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        return null;

                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                        return null;

                                    } catch (IOException ie) {
                                        ie.printStackTrace();
                                        return null;
                                    }

                                    return new Bitmap[]{profileBitmap, signBitmap};
                                }

                                @Override
                                protected void onPostExecute(Bitmap  bitmaps[]) {

                                    try {
                                        if (bitmaps == null) {

                                            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.user_profile);
                                            docImage.setImageDrawable(drawable);

                                        } else {
                                            if(bitmaps[0] != null)
                                                docImage.setImageBitmap(bitmaps[0]);
                                            if(bitmaps[1] != null)
                                                docSign.setImageBitmap(bitmaps[1]);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            a1.execute(docImg, docSignUrl);

                        }else if (!jsonObject.isNull("nurseDetails") && jsonObject.has("nurseDetails")) {

                            // A nurse-led consultation shows the nurse's name, gender and photo in
                            // the identity block.
                            JSONObject jo3 = jsonObject.getJSONObject("nurseDetails");
                            nurseDetails = new NurseDetails();
                            nurseDetails.setName(jo3.getString("name"));
                            nurseDetails.setGender(jo3.getString("gender"));
                            sDoctorName.setText(nurseDetails.getName());
                            sDoctorGender.setText(nurseDetails.getGender());

                            Config.getInstance(context).getProperty("NURSE_PHOTO_PATH");
                            finaljson.put("nursename",nurseDetails.getName());
                            finaljson.put("nursename2",nurseDetails.getName());
                            String nurImg = jo3.getString("S3ImageUrl");
                            nurImg = nurImg.replaceAll("\"", "");


                            // The nurse photo is fetched off the main thread; on failure the
                            // default picture is set only while the fragment is attached, since
                            // getContext() is null after detaching.
                            AsyncTask<String, Void, Bitmap> a1 = new AsyncTask<String, Void, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(String... strings) {
                                    try {
                                        Bitmap nurphoto = decodeUrlStream(strings[0]);

                                        return nurphoto;

                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        return null;

                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                        return null;

                                    } catch (IOException ie) {
                                        ie.printStackTrace();
                                        return null;
                                    }
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {


                                    if (bitmap != null) {

                                        docImage.setImageBitmap(bitmap);
                                    } else if (getContext() != null) {

                                        docImage.setImageDrawable(getContext().getDrawable(R.drawable.user_profile));
                                    }
                                }
                            };
                            a1.execute(nurImg);
                        }

                        // The patient line shows the name from the response with the local id in
                        // parentheses.
                        sPatientName_id.setText(patient.getFname() + "  ("+pid+")");
                        sPatientGender.setText(patient.getGender() + " " + "age:" + patient.getAge());

                        // Only keys put from here on reach the printout.
                        finaljson = new JSONObject();
                        final TableRow.LayoutParams complaintNameParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
                        // without a parameters object the whole readings section is skipped
                        if (!jsonObject.isNull("parameters") && jsonObject.has("parameters")) {
                            JSONObject jsonObject2 = jsonObject.getJSONObject("parameters");


                            // Height, weight and bmi are put only when present and non-null;
                            // missing ones are filled from the views' current text further down.
                            if (jsonObject2.has("height") && !jsonObject2.isNull("height")) {

                                patientHeight.setText(jsonObject2.getString("height") + "cm");
                                finaljson.put("height", jsonObject2.getString("height"));

                            }
                            if (jsonObject2.has("weight") && !jsonObject2.isNull("weight")) {
                                patientWeight.setText(jsonObject2.getString("weight") + "kgs");
                                finaljson.put("weight", jsonObject2.getString("weight"));

                            }
                            if (jsonObject2.has("bmi") && !jsonObject2.isNull("bmi")) {
                                patientBmi.setText(jsonObject2.getString("bmi"));
                                finaljson.put("bmi", jsonObject2.getString("bmi"));

                            }

                            // Patient identity keys; lname is always empty in online reports.
                            try {
                                finaljson.put("pid", pid);
                                finaljson.put("fname", patient.getFname());
                                finaljson.put("lname", "");
                                finaljson.put("age", patient.getAge());
                                finaljson.put("gender", patient.getGender());
                                finaljson.put("domain",domain);
                                finaljson.put("lid", lid);

                                try {

                                    // doctor is assigned only when the response had doctorDetails;
                                    // when it is null this log call throws, the catch swallows it
                                    // and none of the doctor keys are put. With a doctor, the
                                    // completed status puts the name as nursename, the
                                    // specialization, the signature URL under both doctorsign and
                                    // docsign and the photo URL as nurseImage; any other status
                                    // puts empty strings.
                                    Constants.printLogs(TAG, "docDetailsDebug, name: " + doctor.getDoctorName() + ", specialization: "
                                            + doctor.getSpecialization() + ", qualification: " + doctor.getQualification());
                                    Constants.printLogs(TAG, "docDetailsDebug, consultationStatus: " + consultationStatus);

                                    if (consultationStatus.equalsIgnoreCase(COMPLETED_APPOINTMENT_STATUS)){

                                        finaljson.put("nursename", doctor.getDoctorName());
                                        finaljson.put("specialization", doctor.getSpecialization());
                                        String docSign = doctor.getDoctorSign();
                                        finaljson.put("doctorsign", docSign);

                                        finaljson.put("nurseImage", doctor.getDoctorImage());
                                        finaljson.put("docsign", docSign);

                                    } else {
                                        finaljson.put("nursename", "");
                                        finaljson.put("specialization", "");
                                        finaljson.put("doctorsign", "");
                                        finaljson.put("nurseImage", "");
                                        finaljson.put("docsign", "");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }



                                // Values missing from parameters fall back to whatever the views
                                // currently show, which is the layout's own text if nothing was
                                // set.
                                if (!(finaljson.has("height"))) {
                                    finaljson.put("height", patientHeight.getText().toString());
                                }

                                if (!(finaljson.has("weight"))) {
                                    finaljson.put("weight", patientWeight.getText().toString());
                                }

                                if (!(finaljson.has("bmi"))) {
                                    finaljson.put("bmi", patientBmi.getText().toString());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            TextView temperature = new TextView(getActivity());
                            temperature.setGravity(Gravity.CENTER);
                            temperature.setTextColor(Color.WHITE);

                            TextView bloodpressuresyso = new TextView(getActivity());
                            bloodpressuresyso.setTextColor(Color.WHITE);
                            bloodpressuresyso.setGravity(Gravity.CENTER);

                            TextView spo2Tex = new TextView(getActivity());
                            spo2Tex.setTextColor(Color.WHITE);
                            spo2Tex.setGravity(Gravity.CENTER);
                            TextView gflucoseo = new TextView(getActivity());
                            gflucoseo.setTextColor(Color.WHITE);
                            gflucoseo.setGravity(Gravity.CENTER);
                            TextView hemoglobinTex = new TextView(getActivity());
                            hemoglobinTex.setTextColor(Color.WHITE);
                            hemoglobinTex.setGravity(Gravity.CENTER);
                            TextView lipicholTex = new TextView(getActivity());
                            lipicholTex.setTextColor(Color.WHITE);
                            lipicholTex.setGravity(Gravity.CENTER);
                            TextView lipidhdlTex = new TextView(getActivity());
                            lipidhdlTex.setTextColor(Color.WHITE);
                            lipidhdlTex.setGravity(Gravity.CENTER);

                            TextView lipidtriglyceridesTex = new TextView(getActivity());
                            lipidtriglyceridesTex.setLayoutParams(complaintNameParam);
                            lipidtriglyceridesTex.setTextColor(Color.WHITE);
                            lipidtriglyceridesTex.setGravity(Gravity.CENTER);
                            TextView lipidLdlTex = new TextView(getActivity());
                            lipidLdlTex.setTextColor(Color.WHITE);
                            lipidLdlTex.setLayoutParams(complaintNameParam);
                            lipidLdlTex.setGravity(Gravity.CENTER);
                            TextView lipidIranianTex = new TextView(getActivity());
                            lipidIranianTex.setTextColor(Color.WHITE);
                            lipidIranianTex.setGravity(Gravity.CENTER);
                            lipidIranianTex.setLayoutParams(complaintNameParam);

                            TextView cholesterolTex = new TextView(getActivity());
                            cholesterolTex.setTextColor(Color.WHITE);
                            cholesterolTex.setGravity(Gravity.CENTER);
                            TextView spiroTex = new TextView(getActivity());
                            spiroTex.setTextColor(Color.WHITE);
                            spiroTex.setGravity(Gravity.CENTER);
                            TextView urineTex = new TextView(getActivity());
                            urineTex.setTextColor(Color.WHITE);
                            urineTex.setGravity(Gravity.CENTER);
                            TextView opticalTex = new TextView(getActivity());
                            opticalTex.setTextColor(Color.WHITE);
                            opticalTex.setGravity(Gravity.CENTER);
                            TextView bmiTex = new TextView(getActivity());
                            bmiTex.setTextColor(Color.WHITE);
                            bmiTex.setGravity(Gravity.CENTER);
                            arrayListTemp.clear();
                            JSONArray temperatureJA =new JSONArray();

                            // Each temperature entry is an "F,C" string and must contain a comma:
                            // "98.6,37" shows as "98.6°F,37°C" and puts "98.6" into the payload;
                            // an entry without a comma throws ArrayIndexOutOfBoundsException,
                            // caught by the outer handler.
                            if (readings.has("temperature") && !readings.isNull("temperature")) {
                                head_title.setVisibility(View.VISIBLE);
                                JSONArray array = readings.getJSONArray("temperature");

                                Spinner spinnerTemp = (Spinner) dialog.findViewById(R.id.spinnerTemp);
                                List<String> finallistTemperature = new ArrayList<>();
                                for (int a = 0; a < array.length(); a++) {
                                    String s = array.getString(a);
                                    String value[] = s.split(",");

                                    finallistTemperature.add(value[0] + "\u00B0F," + value[1] + "\u00B0C");
                                    temperatureJA.put(value[0]);
                                    Log.d("param ttemp", value[0] + "F" + value[1]);
                                }
                                ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finallistTemperature);
                                adapterTemp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerTemp.setAdapter(adapterTemp);
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        arrayListTemp.clear();
                                    }
                                });
                                // Each spinner's selection listener recolours the shown item
                                // white; it assumes the spinner's first child is a TextView, which
                                // the simple_spinner_dropdown_item layout supplies.
                                spinnerTemp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                                    { ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));  }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView)
                                    {

                                    }
                                });

                            } else {
                                temp_spinner.setVisibility(View.GONE);
                            }
                            try {
                                finaljson.put("temperature",temperatureJA);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //Bp
                            arrayListBp.clear();
                            JSONArray Bpsystolic=new JSONArray();
                            JSONArray Bpdiastolic=new JSONArray();
                            JSONArray Bppulserate=new JSONArray();
                            // All three BP arrays must be present; the loop runs over the pulse
                            // array, so a shorter systolic or diastolic array makes getString
                            // throw JSONException, which abandons the whole dialog through this
                            // branch's catch.
                            if (readings.has("pulse") && !readings.isNull("pulse")
                                    && readings.has("bpSystolic")&& !readings.isNull("bpSystolic")
                                    && readings.has("bpDiastolic")&& !readings.isNull("bpDiastolic")
                                    )
                            {
                                JSONArray pulrate = readings.getJSONArray("pulse");
                                JSONArray sytolic = readings.getJSONArray("bpSystolic");
                                JSONArray Diastolic = readings.getJSONArray("bpDiastolic");

                                Spinner spinnerBP = (Spinner) dialog.findViewById(R.id.spinnerBP);
                                head_title.setVisibility(View.VISIBLE);
                                for(int a = 0; a < pulrate.length(); a++) {
                                    arrayListBp.add("Pulse:" + pulrate.getString(a) + "  Sys:" + sytolic.getString(a) + "  Dia:" + Diastolic.getString(a)+" ");
                                    Bpsystolic.put(sytolic.getString(a));
                                    Bpdiastolic.put(Diastolic.getString(a));
                                    Bppulserate.put(pulrate.getString(a));
                                }
                                ArrayAdapter<String> adapterbp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, arrayListBp);
                                spinnerBP.setAdapter(adapterbp);
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        arrayListBp.clear();
                                    }
                                });
                                spinnerBP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                                    {
                                        ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));

                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView)
                                    {

                                    }
                                });
                            } else {
                                bp_spinner.setVisibility(View.GONE);
                            }
                            try {
                                finaljson.put("pulse",Bppulserate);
                                finaljson.put("bpSystolic",Bpsystolic);
                                finaljson.put("bpDiastolic",Bpdiastolic);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //Spo2
                            arrayListSpo2.clear();
                            JSONArray spo2pulserate=new JSONArray();
                            JSONArray spo2percentage=new JSONArray();
                            // Both SpO2 arrays must be present; the loop runs over the percentage
                            // array and each line reads like "98 % , 72 pulse".
                            if (readings.has("spo2Pulse") && !readings.isNull("spo2Pulse")
                                    && readings.has("spo2Pcentage") && !readings.isNull("spo2Pcentage")) {
                                head_title.setVisibility(View.VISIBLE);
                                JSONArray spo2Array = readings.getJSONArray("spo2Pcentage");
                                Log.d("spo2", "" + spo2Array);
                                JSONArray spo2pulserateArray = readings.getJSONArray("spo2Pulse");


                                Spinner spinnerSpo2 = (Spinner) dialog.findViewById(R.id.spinnerSpo2);
                                for (int a = 0; a < spo2Array.length(); a++) {

                                    arrayListSpo2.add(spo2Array.getString(a) + " % , " + spo2pulserateArray.getString(a) + " pulse");
                                    spo2percentage.put(spo2Array.getString(a));
                                    spo2pulserate.put(spo2pulserateArray.getString(a));
                                }
                                String nor_spo2_string = db.getNormalRange("Spo2 percentage");
                                nor_spo2.setText(nor_spo2_string);

                                ArrayAdapter<String> adapterspo2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, arrayListSpo2);
                                spinnerSpo2.setAdapter(adapterspo2);
                                spinnerSpo2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                                    { ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));

                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView)
                                    {

                                    }
                                });
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        arrayListSpo2.clear();
                                    }
                                });
                            } else {
                                spo2_spinner.setVisibility(View.GONE);
                            }
                            try {
                                finaljson.put("spo2",spo2pulserate);
                                finaljson.put("perc",spo2percentage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                            //Glucose
                            arrayListGluco.clear();
                            JSONArray glicolist=new JSONArray();
                            JSONArray normalglcolist=new JSONArray();
                            JSONArray normalglcopostlist=new JSONArray();
                            // As in the offline report, the first two comma-separated parts of the
                            // stored glucose range go to gf and gpf once per reading.
                            if (readings.has("glucose") && !readings.isNull("glucose")) {
                                JSONArray gl = readings.getJSONArray("glucose");
                                Spinner spinnergluco = (Spinner) dialog.findViewById(R.id.spinnergluco);
                                head_title.setVisibility(View.VISIBLE);

                                for (int a = 0; a < gl.length(); a++) {
                                    arrayListGluco.add(gl.getString(a) + " mg/dl");
                                    glicolist.put(gl.getString(a));
                                    String nor_gluc2= db.getNormalRange("Glucose");
                                    Log.d("TAG", "glocometa " + db.getNormalRange("Glucose"));
                                    String[] ss= nor_gluc2.split(",");
                                    normalglcolist.put(ss[0]);
                                    normalglcopostlist.put(ss[1]);

                                }

                                List<String> finallist = new ArrayList<>();
                                finallist.addAll(arrayListGluco);
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finallist);
                                spinnergluco.setAdapter(adapter);
                                spinnergluco.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                                    { ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));  }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView)
                                    {

                                    }
                                });
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        arrayListGluco.clear();
                                    }
                                });
                                String get_range = db.getNormalRange("Glucose");
                                String[] ss = get_range.split(",");
                                nor_gluco.setText(ss[0] + "\n" + ss[1]);
                            } else {
                                gluco_spinner.setVisibility(View.GONE);
                            }

                            try {
                                finaljson.put("glucolist",glicolist);
                                finaljson.put("gf",normalglcolist);
                                finaljson.put("gpf",normalglcopostlist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //Hemoglobin
                            arrayListHemo.clear();
                            JSONArray hemo=new JSONArray();
                            // The stored hemoglobin range needs at least three comma-separated
                            // parts, one per label line.
                            if (readings.has("hemoglobin") && !readings.isNull("hemoglobin")) {
                                JSONArray hemolist = readings.getJSONArray("hemoglobin");
                                head_title.setVisibility(View.VISIBLE);
                                Log.d("hemo data in past", "" + hemolist);
                                Spinner spinnerhemo = (Spinner) dialog.findViewById(R.id.spinnerHemo);

                                for (int a = 0; a < hemolist.length(); a++) {
                                    arrayListHemo.add(hemolist.getString(a) + " g/dL");
                                    hemo.put(hemolist.getString(a));

                                }

                                List<String> finallist = new ArrayList<>();
                                finallist.addAll(arrayListHemo);

                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finallist);
                                spinnerhemo.setAdapter(adapter);
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        arrayListHemo.clear();
                                    }
                                });
                                String normal_hemo = db.getNormalRange("Hemoglobin");
                                String arraylist[] = normal_hemo.split(",");
                                Log.d("HemoNormal", "" + arraylist[2].trim());
                                nor_hemo.setText(arraylist[0] + "\n" + arraylist[1] + "\n" + arraylist[2]);
                            } else {
                                hemo_spinner.setVisibility(View.GONE);
                            }
                            try {
                                finaljson.put("hemoglobin",hemo);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            //Lipid
                            arrayListlipid.clear();
                            JSONArray lipidcholesterol=new JSONArray();
                            JSONArray lipidhde=new JSONArray();
                            JSONArray lipidtriglycerides=new JSONArray();
                            JSONArray lipidldlfriedewadl=new JSONArray();
                            JSONArray lipidsldliranian=new JSONArray();
                            // All five lipid arrays are required and are read at the same index
                            // over the cholesterol array's length, each line reading "TC:x  HDL:x
                            // TG:x  LDLF:x  LDLI:x ".
                            if (readings.has("lipidsCholesterol") && !readings.isNull("lipidsCholesterol")
                                    && readings.has("lipidshdl") && !readings.isNull("lipidshdl")
                                    && readings.has("lipidtriglycerides") && !readings.isNull("lipidtriglycerides")
                                    && readings.has("lipidldlfriedewald") && !readings.isNull("lipidldlfriedewald")
                                    && readings.has("lipidsldliranian") && !readings.isNull("lipidsldliranian"))
                            {
                                JSONArray Cholesterol = readings.getJSONArray("lipidsCholesterol");
                                JSONArray Hdl = readings.getJSONArray("lipidshdl");
                                JSONArray triglycerides = readings.getJSONArray("lipidtriglycerides");
                                JSONArray friedwald = readings.getJSONArray("lipidldlfriedewald");
                                JSONArray iranian = readings.getJSONArray("lipidsldliranian");

                                head_title.setVisibility(View.VISIBLE);
                                Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerLipid);

                                for(int a = 0; a < Cholesterol.length(); a++) {
                                    arrayListlipid.add("TC:" + Cholesterol.getString(a) + "  HDL:" + Hdl.getString(a)
                                            + "  TG:" + triglycerides.getString(a) + "  LDLF:" + friedwald.getString(a) + "  LDLI:" + iranian.getString(a)+" ");
                                    lipidcholesterol.put(Cholesterol.getString(a));
                                    lipidhde.put(Hdl.getString(a));
                                    lipidtriglycerides.put(triglycerides.getString(a));
                                    lipidldlfriedewadl.put(friedwald.getString(a));
                                    lipidsldliranian.put(iranian.getString(a));

                                }

                                ArrayAdapter<String> adapterlipid = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, arrayListlipid);
                                spinner.setAdapter(adapterlipid);
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        arrayListlipid.clear();
                                    }
                                });

                                String nor_tc = db.getNormalRange("Lipid - TC");
                                String nor_hdl = db.getNormalRange("Lipid - HDL");
                                String nor_tg = db.getNormalRange("Lipid - TG");
                                String nor_ldl = db.getNormalRange("Lipid - LDL");
                                Log.d("LipidNormal", "" + nor_ldl);
                                nor_lipid.setText("TC :" + nor_tc + "\n" + "HDL :" + nor_hdl + "\n" + "TG :" + nor_tg + "\n" + "LDL :" + nor_ldl);
                            }else {
                                lipid_spinner.setVisibility(View.GONE);
                            }
                            try {
                                finaljson.put("tc",lipidcholesterol);
                                finaljson.put("hdl",lipidhde);
                                finaljson.put("tg",lipidtriglycerides);
                                finaljson.put("ldlf",lipidldlfriedewadl);
                                finaljson.put("ldli",lipidsldliranian);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        //Complaints
                        JSONArray complaintlist=new JSONArray();
                        // Each complaint is a plain string; the display numbers it, and the
                        // payload appends " from " to it. When the key is missing the section
                        // keeps its layout visibility.
                        if (!jsonObject.isNull("complaints") && jsonObject.has("complaints")) {
                            JSONArray array = jsonObject.getJSONArray("complaints");
                            if (array.length() > 0) {
                                layout_complaints.setVisibility(View.VISIBLE);
                                sComplaintsContainer.removeAllViews();
                                for (int i = 0; i < array.length(); i++) {
                                    TextView complaintData = new TextView(getActivity());
                                    complaintData.setTextColor(Color.WHITE);
                                    complaintData.setText((i + 1) + ". " + array.getString(i) + ", ");
                                    sComplaintsContainer.addView(complaintData);
                                    complaintlist.put(array.getString(i) + " from ");
                                }
                            } else {
                                layout_complaints.setVisibility(View.GONE);
                            }
                        }
                        try {
                            finaljson.put("complainlist",complaintlist);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //Patient History
                        JSONArray history=new JSONArray();
                        JSONArray past=new JSONArray();
                        JSONArray currentlist=new JSONArray();
                        JSONArray otherlist=new JSONArray();
                        JSONArray physycallist=new JSONArray();
                        JSONArray personalList=new JSONArray();
                        JSONArray familylist=new JSONArray();
                        JSONArray medicallist=new JSONArray();
                        JSONArray additionallist=new JSONArray();
                        // Each missing or null history field hides its row and divider;
                        // Physical_Examination has no hiding branch and Additional_Notes hides
                        // only its row. Each payload array holds at most one value, taken from the
                        // view's text.
                        if (!jsonObject.isNull("patientHistory") && jsonObject.has("patientHistory")) {
                            JSONObject object = jsonObject.getJSONObject("patientHistory");
                            layout_parameterlayout.setVisibility(View.VISIBLE);

                            if (!object.isNull("Past_Medical_Surgical_History") && object.has("Past_Medical_Surgical_History")) {
                                sPastMedicalValues.setText(object.getString("Past_Medical_Surgical_History"));
                                past.put(sPastMedicalValues.getText().toString());
                            } else {
                                sComplaintsContainer2.setVisibility(View.GONE);
                                vsPastMedical.setVisibility(View.GONE);
                            }

                            if (!object.isNull("Current_And_Recent_Medications") && object.has("Current_And_Recent_Medications")) {
                                sMedicationsValues.setText(object.getString("Current_And_Recent_Medications"));
                                currentlist.put(sMedicationsValues.getText().toString());
                            } else {
                                sComplaintsContainer3.setVisibility(View.GONE);
                                vsMedications.setVisibility(View.GONE);
                            }

                            if (!object.isNull("Other_Allergies_Or_Sensitivities") && object.has("Other_Allergies_Or_Sensitivities")) {
                                sOtherAllergiesValues.setText(object.getString("Other_Allergies_Or_Sensitivities"));
                                otherlist.put(sOtherAllergiesValues.getText().toString());
                            } else {
                                sComplaintsContainer4.setVisibility(View.GONE);
                                vsOtherAllergies.setVisibility(View.GONE);
                            }

                            if (!object.isNull("Physical_Examination") && object.has("Physical_Examination")) {
                                sPhysicalExaminationValues.setText(object.getString("Physical_Examination"));
                                physycallist.put(sPhysicalExaminationValues.getText().toString());
                            }

                            if (!object.isNull("History_Of_Present_Illness") && object.has("History_Of_Present_Illness")) {
                                Log.d("hsi of patient illness", " " + object.getString("History_Of_Present_Illness"));
                                sHistoryIllnessValues.setText(object.getString("History_Of_Present_Illness"));
                                history.put(sHistoryIllnessValues.getText().toString());
                            } else {
                                sComplaintsContainer1.setVisibility(View.GONE);
                                vsHistoryIllness.setVisibility(View.GONE);
                            }
                            if (!object.isNull("Personal_History") && object.has("Personal_History")) {
                                sPesonalHistoryValues.setText(object.getString("Personal_History"));
                                Log.d("hsi of patient illness", " " + object.getString("Personal_History"));
                                personalList.put(sPesonalHistoryValues.getText().toString());

                            } else {
                                sComplaintsContainer5.setVisibility(View.GONE);
                                vsPersonalHistory.setVisibility(View.GONE);
                            }
                            if (!object.isNull("Family_History") && object.has("Family_History")) {
                                sFamilyHistoryValues.setText(object.getString("Family_History"));
                                familylist.put(sFamilyHistoryValues.getText().toString());
                            } else {
                                sComplaintsContainer6.setVisibility(View.GONE);
                                vsFamilyHistory.setVisibility(View.GONE);
                            }

                            if (!object.isNull("Medical_Allergies") && object.has("Medical_Allergies")) {
                                sMedicalAllergiesValues.setText(object.getString("Medical_Allergies").toString());
                                medicallist.put(sMedicalAllergiesValues.getText().toString());

                            } else {
                                sComplaintsContainer7.setVisibility(View.GONE);
                                vsMedicalAllergies.setVisibility(View.GONE);
                            }
                            if (!object.isNull("Additional_Notes") && object.has("Additional_Notes")) {
                                sAdditionalNotesValues.setText(object.getString("Additional_Notes").toString());
                                additionallist.put(sAdditionalNotesValues.getText().toString());

                            } else {
                                sComplaintsContainer8.setVisibility(View.GONE);

                            }
                        } else {
                            layout_parameterlayout.setVisibility(View.GONE);
                        }
                        try {
                            finaljson.put("history",history);
                            finaljson.put("past",past);
                            finaljson.put("current",currentlist);
                            finaljson.put("other",otherlist);
                            finaljson.put("physical",physycallist);
                            finaljson.put("personal",personalList);
                            finaljson.put("family",familylist);
                            finaljson.put("medical",medicallist);
                            finaljson.put("additional",additionallist);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //Diagnosis
                        JSONArray diaprovisional=new JSONArray();
                        JSONArray diaicd=new JSONArray();
                        JSONArray diagnosisnamea=new JSONArray();
                        // isProvisional "0" reads as No and any other value as Yes; the columns
                        // use the same weights as the offline report.
                        if (!jsonObject.isNull("diagnosis") && jsonObject.has("diagnosis")) {
                            JSONArray array1 = jsonObject.getJSONArray("diagnosis");
                            if (array1.length() > 0) {
                                layout_Diagnosis.setVisibility(View.VISIBLE);
                                diagnosisContainer.removeAllViews();
                                for (int i = 0; i < array1.length(); i++) {
                                    JSONObject jo = array1.getJSONObject(i);
                                    LinearLayout rowLayout = new LinearLayout(getActivity());
                                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    //STATIC ROW NUMBER
                                    TableRow.LayoutParams rowNumberParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.5f);
                                    TextView rowNumber = new TextView(getActivity());
                                    rowNumber.setText(String.valueOf(i + 1));
                                    rowNumber.setTextColor(Color.WHITE);
                                    rowNumber.setLayoutParams(rowNumberParam);
                                    rowNumber.setGravity(Gravity.CENTER);
                                    rowLayout.addView(rowNumber);

                                    TableRow.LayoutParams diseaseDescParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
                                    TextView dieaseDescription = new TextView(getActivity());
                                    dieaseDescription.setGravity(Gravity.CENTER);
                                    dieaseDescription.setTextColor(Color.WHITE);
                                    if (jo.getString("isProvisional").equalsIgnoreCase("0")) {
                                        dieaseDescription.setText("No");
                                        diaprovisional.put("No");
                                    }
                                    else {
                                        dieaseDescription.setText("Yes");
                                        diaprovisional.put("Yes");
                                    }
                                    dieaseDescription.setLayoutParams(diseaseDescParam);
                                    rowLayout.addView(dieaseDescription);

                                    TextView IcdCooodeList = new TextView(getActivity());
                                    IcdCooodeList.setGravity(Gravity.CENTER);
                                    IcdCooodeList.setTextColor(Color.WHITE);
                                    IcdCooodeList.setText(jo.getString("icdCode"));
                                    IcdCooodeList.setLayoutParams(diseaseDescParam);
                                    rowLayout.addView(IcdCooodeList);
                                    diaicd.put(IcdCooodeList.getText().toString());

                                    TableRow.LayoutParams searchDiaNameParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 2.0f);
                                    TextView searchDiaName = new TextView(getActivity());
                                    searchDiaName.setGravity(Gravity.CENTER);
                                    searchDiaName.setTextColor(Color.WHITE);
                                    searchDiaName.setText(jo.getString("diagnosis"));
                                    searchDiaName.setLayoutParams(searchDiaNameParam);
                                    rowLayout.addView(searchDiaName);
                                    diagnosisnamea.put(searchDiaName.getText().toString());
                                    diagnosisContainer.addView(rowLayout);
                                }
                            } else {
                                layout_Diagnosis.setVisibility(View.GONE);
                            }
                        }
                        try {
                            finaljson.put("provisional",diaprovisional);
                            finaljson.put("icdcode",diaicd);
                            finaljson.put("diagnosis",diagnosisnamea);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //Intervention
                        JSONArray mandArray=new JSONArray();
                        JSONArray testarray=new JSONArray();
                        JSONArray labarray=new JSONArray();
                        if (!jsonObject.isNull("investigations") && jsonObject.has("investigations")) {
                            JSONArray array3 = jsonObject.getJSONArray("investigations");
                            if (array3.length() > 0) {
                                layout_interventions.setVisibility(View.VISIBLE);
                                interventionContainer.removeAllViews();
                                for (int i = 0; i < array3.length(); i++) {
                                    JSONObject jo3 = array3.getJSONObject(i);
                                    Log.d("intervention details==", "" + jo3);
                                    LinearLayout rowLayout = new LinearLayout(getActivity());
                                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                                    TextView interventionMandatory = new TextView(getActivity());
                                    TableRow.LayoutParams interventionParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                                    interventionMandatory.setLayoutParams(interventionParams);
                                    interventionMandatory.setGravity(Gravity.CENTER);
                                    interventionMandatory.setTextColor(Color.WHITE);
                                    // isMandatory "0" maps to the localised No string and anything
                                    // else to Yes; the payload takes the displayed text, so it
                                    // follows the device language.
                                    if (jo3.getString("isMandatory").equals("0")) {
                                        interventionMandatory.setText(R.string.Negetivebtn_no);
                                    } else {
                                        interventionMandatory.setText(R.string.Posotivebtn_yes);

                                    }
                                    rowLayout.addView(interventionMandatory);
                                    mandArray.put(interventionMandatory.getText().toString());
                                    //TEST
                                    TextView interventionTest = new TextView(getActivity());
                                    interventionTest.setLayoutParams(interventionParams);
                                    interventionTest.setTextColor(Color.WHITE);
                                    interventionTest.setText(String.valueOf(i + 1) + ". " + jo3.getString("test"));
                                    rowLayout.addView(interventionTest);
                                    testarray.put(jo3.getString("test"));

                                    //LAB
                                    TextView interventionLab = new TextView(getActivity());
                                    interventionLab.setLayoutParams(interventionParams);
                                    interventionLab.setTextColor(Color.WHITE);
                                    interventionLab.setText(String.valueOf(i + 1) + ". " + jo3.getString("LabName"));
                                    rowLayout.addView(interventionLab);
                                    labarray.put(jo3.getString("LabName"));
                                    interventionContainer.addView(rowLayout);
                                }
                            } else {
                                layout_interventions.setVisibility(View.GONE);
                            }
                        }
                        try {
                            finaljson.put("mandatory",mandArray);
                            finaljson.put("testname",testarray);
                            finaljson.put("labname",labarray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //Medicines
                        JSONArray medicineArray=new JSONArray();
                        JSONArray frequency=new JSONArray();
                        JSONArray dose=new JSONArray();
                        JSONArray days=new JSONArray();
                        JSONArray instruction=new JSONArray();
                        // A missing key or an empty array hides the medicines section; the five
                        // payload arrays stay aligned with the rows.
                        if (!jsonObject.isNull("medicines") && jsonObject.has("medicines")) {
                            JSONArray array2 = jsonObject.getJSONArray("medicines");
                            if (array2.length() > 0) {
                                layout_medicines.setVisibility(View.VISIBLE);
                                medicineContainer.removeAllViews();
                                for (int i = 0; i < array2.length(); i++) {
                                    JSONObject jo2 = array2.getJSONObject(i);
                                    String doses = jo2.getString("dose");
                                    String specialInstructions = jo2.getString("specialInstruction");
                                    String numberOfDays = jo2.getString("numberOfDays");
                                    String medicines = jo2.getString("medicineName");
                                    String freq = jo2.getString("frequency");
                                    medicineArray.put(medicines);
                                    frequency.put(freq);
                                    dose.put(doses);
                                    days.put(numberOfDays);
                                    instruction.put(specialInstructions);

                                    LinearLayout rowLayout = new LinearLayout(getActivity());
                                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    TableRow.LayoutParams srNoParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.2f);
                                    TableRow.LayoutParams medicineParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 2.0f);
                                    TableRow.LayoutParams frequencyParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);

                                    //STATIC ROW NUMBER
                                    TextView rowNumber = new TextView(getActivity());
                                    rowNumber.setLayoutParams(srNoParam);
                                    rowNumber.setTextColor(Color.WHITE);
                                    rowNumber.setText(String.valueOf(i + 1));
                                    rowLayout.addView(rowNumber);

                                    TextView medicationName = new TextView(getActivity());
                                    medicationName.setLayoutParams(medicineParam);
                                    medicationName.setTextColor(Color.WHITE);
                                    medicationName.setText(medicines);
                                    rowLayout.addView(medicationName);

                                    TextView medicationFrequency = new TextView(getActivity());
                                    medicationFrequency.setLayoutParams(frequencyParam);
                                    medicationFrequency.setTextColor(Color.WHITE);
                                    medicationFrequency.setText(freq);
                                    rowLayout.addView(medicationFrequency);

                                    TextView medicationDose = new TextView(getActivity());
                                    medicationDose.setLayoutParams(frequencyParam);
                                    medicationDose.setTextColor(Color.WHITE);
                                    medicationDose.setText(doses);
                                    rowLayout.addView(medicationDose);

                                    TextView medicationNo = new TextView(getActivity());
                                    medicationNo.setLayoutParams(frequencyParam);
                                    medicationNo.setTextColor(Color.WHITE);
                                    medicationNo.setText(numberOfDays);
                                    rowLayout.addView(medicationNo);

                                    TextView medicationInstruction = new TextView(getActivity());
                                    medicationInstruction.setLayoutParams(frequencyParam);
                                    medicationInstruction.setTextColor(Color.WHITE);
                                    medicationInstruction.setText(specialInstructions);
                                    rowLayout.addView(medicationInstruction);

                                    medicineContainer.addView(rowLayout);
                                    Log.d("Added ", " view no. " + (i + 1));
                                }
                            } else {
                                layout_medicines.setVisibility(View.GONE);
                            }
                        } else {
                            layout_medicines.setVisibility(View.GONE);
                        }
                        try {
                            finaljson.put("medcine",medicineArray);
                            finaljson.put("frequency",frequency);
                            finaljson.put("dose",dose);
                            finaljson.put("days",days);
                            finaljson.put("instruction",instruction);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //Recommendations
                        JSONArray recc=new JSONArray();
                        JSONArray recText=new JSONArray();
                        // Each instruction row shows its category and text, which go into
                        // "spinner" and "textspinner" in the payload.
                        if (!jsonObject.isNull("instructions") && jsonObject.has("instructions")) {
                            JSONArray array4 = jsonObject.getJSONArray("instructions");
                            if (array4.length() > 0) {
                                layout_recommendations.setVisibility(View.VISIBLE);
                                recommendationsContainer.removeAllViews();
                                for (int i = 0; i < array4.length(); i++) {
                                    JSONObject jo4 = array4.getJSONObject(i);
                                    LinearLayout rowLayout = new LinearLayout(getActivity());
                                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    TableRow.LayoutParams srNoParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                                    //STATIC ROW NUMBER
                                    TextView rowNumber = new TextView(getActivity());
                                    rowNumber.setLayoutParams(srNoParam);
                                    rowNumber.setText(String.valueOf(i + 1));
                                    rowNumber.setTextColor(Color.WHITE);
                                    rowLayout.addView(rowNumber);

                                    TextView spinner_value = new TextView(getActivity());
                                    spinner_value.setLayoutParams(srNoParam);
                                    spinner_value.setTextColor(Color.WHITE);
                                    spinner_value.setText(jo4.getString("instructionCategory"));
                                    rowLayout.addView(spinner_value);
                                    recc.put(spinner_value.getText().toString());
                                    TextView textspinner = new TextView(getActivity());
                                    textspinner.setLayoutParams(srNoParam);
                                    textspinner.setTextColor(Color.WHITE);
                                    textspinner.setText(jo4.getString("instruction"));
                                    rowLayout.addView(textspinner);
                                    recText.put(textspinner.getText().toString());
                                    recommendationsContainer.addView(rowLayout);
                                }
                            } else {
                                layout_recommendations.setVisibility(View.GONE);
                            }
                        }
                        try {
                            finaljson.put("spinner",recc);
                            finaljson.put("textspinner",recText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //Referals
                        JSONArray speciality=new JSONArray();
                        // Referrals are plain strings; a missing key or an empty array hides the
                        // section.
                        if (!jsonObject.isNull("refferals") && jsonObject.has("refferals")) {
                            JSONArray array5 = jsonObject.getJSONArray("refferals");
                            if (array5.length() > 0) {
                                layout_Referrals.setVisibility(View.VISIBLE);
                                referencesContainer.removeAllViews();
                                for (int i = 0; i < array5.length(); i++) {
                                    LinearLayout rowLayout = new LinearLayout(getActivity());
                                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    TableRow.LayoutParams srNoParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                                    TextView lrNo1 = new TextView(getActivity());
                                    lrNo1.setLayoutParams(srNoParam);
                                    lrNo1.setTextColor(Color.WHITE);
                                    lrNo1.setText(String.valueOf(i + 1));
                                    rowLayout.addView(lrNo1);

                                    TextView refName = new TextView(getActivity());
                                    refName.setLayoutParams(srNoParam);
                                    refName.setTextColor(Color.WHITE);
                                    refName.setText(array5.getString(i));
                                    rowLayout.addView(refName);
                                    speciality.put(refName.getText().toString());

                                    referencesContainer.addView(rowLayout);
                                }
                            } else {
                                layout_Referrals.setVisibility(View.GONE);
                            }
                        } else {
                            layout_Referrals.setVisibility(View.GONE);
                        }
                        try {
                            finaljson.put("speciality",speciality);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            db.open();
                            // Same QR text format as the offline report, except that the nurse
                            // part is the literal text "null" from concatenating a null, and first
                            // name, age and gender come from the response.
                            String fName = "fname:" + patient.getFname() + ";" + "lname:" + patient.getLname() + ";" + "age:" + patient.getAge() + ";" + "gender:" + patient.getGender() + ";" + "nurse:" + null + ";" + "lid:" + pid + ";" + "pid:" + db.checkRealId(pid) + ";" + "domain:" + domain;
                            Log.d("s==", " " + fName);
                            Log.d("fname===", " " + patient.getFname());

                            Bitmap bmap = QRscannerActivity.generateQR(Utilss.encrypt(fName));
                            qr_code.setImageBitmap(bmap);

                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        // As offline, these payload keys are present as empty arrays.
                        try{

                            JSONArray fvc=new JSONArray();
                            JSONArray fev1 =new JSONArray();
                            JSONArray fev1p =new JSONArray();
                            JSONArray fef25 =new JSONArray();
                            JSONArray fef50 =new JSONArray();
                            JSONArray fef75 =new JSONArray();
                            JSONArray pef =new JSONArray();
                            JSONArray tv=new JSONArray();
                            JSONArray tlc =new JSONArray();
                            finaljson.put("fvc",fvc);
                            finaljson.put("fev1",fev1);
                            finaljson.put("fev1p",fev1p);
                            finaljson.put("fef25",fef25);
                            finaljson.put("fef50",fef50);
                            finaljson.put("fef75",fef75);
                            finaljson.put("pef",pef);
                            finaljson.put("tv",tv);
                            finaljson.put("tlc",tlc);

                            JSONArray testName= new JSONArray();
                            JSONArray testResult= new JSONArray();
                            finaljson.put("testName",testName);
                            finaljson.put("testResult",testResult);

                            JSONArray lue =new JSONArray();
                            JSONArray nit=new JSONArray();
                            JSONArray uro =new JSONArray();
                            JSONArray pro =new JSONArray();
                            JSONArray ph =new JSONArray();
                            JSONArray blo=new JSONArray();
                            JSONArray sg =new JSONArray();
                            JSONArray ket =new JSONArray();
                            JSONArray bil =new JSONArray();
                            JSONArray glu =new JSONArray();
                            finaljson.put("lue",lue);
                            finaljson.put("nit",nit);
                            finaljson.put("uro",uro);
                            finaljson.put("pro",pro);
                            finaljson.put("ph",ph);
                            finaljson.put("blo",blo);
                            finaljson.put("sg",sg);
                            finaljson.put("ket",ket);
                            finaljson.put("bil",bil);
                            finaljson.put("glu",glu);
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        // The dialog is shown only when every section above succeeded.
                        dialog.show();

                    }

                } catch (JSONException e) {
                    // Any JSON failure closes the progress dialog and shows nothing.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        } catch(Exception e){
            // Any other exception in any branch, such as a NullPointerException, is only logged.
            e.printStackTrace();
        }


    }




    @Override
    public void onResume() {
        super.onResume();
        if(getUserVisibleHint()){

        }else{

        }

    }

    /**
     * When the fragment becomes visible while already resumed, onResume is run again directly.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Closes the database opened in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    /**
     * Casts the result of URL.getContent to InputStream and decodes it, closing the stream even
     * when decoding fails; BitmapFactory returns null for data it cannot decode, and IO errors
     * propagate to callers, which catch them.
     */
    private static Bitmap decodeUrlStream(String url) throws IOException {
        InputStream in = (InputStream) new URL(url).getContent();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public void onlineDialog() {
    }

    private float convertCToF(float f) {
        return f * 9.0f / 5.0f + 32.0f;
    }

//For Temperature convert from F to C
    private float convertFToC(float f) {
        // (100 - 32) × 5 / 9 = 37.777..., which roundOff(..., 2) turns into 37.78; 32 gives 0.
        return (float) ((f - 32) * 5 / (float) 9);
    }

    /**
     * Rounds half up to round decimal places through BigDecimal, which first widens the float to
     * double: 0.125f is exact and becomes 0.13, while 37.77778f becomes 37.78. A negative round
     * rounds to tens, hundreds and so on.
     */
    public static float roundOff(float value, int round) {
        return BigDecimal.valueOf(value).setScale(round, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Collects the images for the report on display and, for the normal print button only, starts
     * WebPrint with the payload; a bt_print tap runs the same encoding but starts nothing.
     */
    @Override
    public void onClick(View view)
    {
        String encodedImage = null, string_bpIn = null,string_bp=null,profilePhotoString=null;
        // The QR drawable is scaled to 128×128 and sent as Base64 PNG under "imagepath"; the cast
        // assumes the view holds a BitmapDrawable, as setImageBitmap produces.
        if (qr_code != null) {
            BitmapDrawable drawable = (BitmapDrawable) qr_code.getDrawable();
            Bitmap bitmap_bp = drawable.getBitmap();
            ByteArrayOutputStream baos_bp = new ByteArrayOutputStream();
            Bitmap imageInput_bp = Bitmap.createScaledBitmap(bitmap_bp, 128, 128, true);
            imageInput_bp.compress(Bitmap.CompressFormat.PNG, 100, baos_bp);
            byte[] imageInBytes = baos_bp.toByteArray();
            encodedImage = Base64.encodeToString(imageInBytes, Base64.DEFAULT);

            bitmap_bp = getResizedBitmap(bitmap_bp,384,384);
            baos_bp = new ByteArrayOutputStream();
            imageInput_bp = Bitmap.createScaledBitmap(bitmap_bp, 128, 128, true);
            imageInput_bp.compress(Bitmap.CompressFormat.PNG, 100, baos_bp);
            byte[] imageInBytes_bp = baos_bp.toByteArray();
            string_bpIn = Base64.encodeToString(imageInBytes_bp, Base64.DEFAULT);
        }

        //Doctor signature
        docSignBytes = null;
        // The signature is attached only for the completed status when the signature view holds a
        // bitmap: it is stretched to 384×384, scaled to 128×128 and kept as PNG bytes. An offline
        // report leaves consultationStatus as the last online report set it, so that earlier
        // status decides here.
        if (docSign != null && COMPLETED_APPOINTMENT_STATUS.equalsIgnoreCase(consultationStatus)) {
            BitmapDrawable docSignDrawable = (BitmapDrawable) docSign.getDrawable();
            if(docSignDrawable != null) {
                Bitmap docSignBitmap = docSignDrawable.getBitmap();
                docSignBitmap = getResizedBitmap(docSignBitmap,384,384);
                ByteArrayOutputStream docSignBAOS_bp = new ByteArrayOutputStream();
                Bitmap docSignInput_bp = Bitmap.createScaledBitmap(docSignBitmap, 128, 128, true);
                docSignInput_bp.compress(Bitmap.CompressFormat.PNG, 100, docSignBAOS_bp);
                docSignBytes = docSignBAOS_bp.toByteArray();
                string_bp = Base64.encodeToString(docSignBytes, Base64.DEFAULT);
            }
        }

        // The patient photo is sent as Base64 JPEG at quality 0, the strongest compression, under
        // "imagepath1"; an empty string is sent when there is no photo.
        if (patientImage != null && patImgBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            patImgBitmap .compress(Bitmap.CompressFormat.JPEG,0,baos);
            byte[] b = baos.toByteArray();
            profilePhotoString = Base64.encodeToString(b, Base64.DEFAULT);
        }
        if (view.getId() == R.id.normal_print) {
            Constants.printLogs(TAG, "appointment_statusdebug, appointment status " + consultationStatus);
            Intent in1 = new Intent(context, WebPrint.class);
            Bundle bundle = new Bundle();
            // WebPrint receives the payload text, both images, the signature bytes or an empty
            // array, and the raw status string.
            bundle.putString("jsondata", finaljson.toString());
            in1.putExtras(bundle);

            in1.putExtra("imagepath", encodedImage);
            in1.putExtra("imagepath1", profilePhotoString != null ? profilePhotoString : "");
            in1.putExtra("byteArray", docSignBytes != null ? docSignBytes : new byte[0]);
            in1.putExtra("appointmentStatusCompleted", consultationStatus);
            Log.d("docsign", "====>" + string_bp);
            Log.d("final json", "" + finaljson);
            startActivity(in1);


        }
    }

    /**
     * Scales a bitmap to exactly newWidth by newHeight, stretching it if the aspect ratio differs;
     * the height comes first in the parameter list. A 768×384 image resized to 384×384 uses
     * factors 0.5 across and 1.0 down.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // The result comes from Bitmap.createBitmap with filtering off, so enlarged images are not
        // smoothed.
        return resizedBitmap;
    }

    public void resourceRange() {
        // Posts a normalrangeandresourcemapping request through Volley with form parameters for
        // the user, domain and device, and on a success reply only logs the resources and each
        // normal range; it changes no field or view. Each call builds a new request queue.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("ResourceResponse", response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        JSONObject object1 = object.getJSONObject("msg");
                        Log.d("GotParamter", "" + object1.getJSONArray("resources").toString());
                        JSONArray array1 = object1.getJSONArray("normalranges");

                        for (int i = 0; i < array1.length(); i++) {
                            JSONObject object2 = array1.getJSONObject(i);
                            Log.d("GotRoles", object2.getString("test_factor_description") + " " + object2.getString("normal_value_range") + " " + object2.getString("test_factor_id") + " " + object2.getString("domainid"));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The session username goes in both as username and as deviceusername, next to
                // MyApplication.thisDeviceId.
                Map<String, String> params = new HashMap<>();
                params.put("action", "normalrangeandresourcemapping");
                params.put("username", username);
                params.put("domainName", domain);
                params.put("deviceid", MyApplication.thisDeviceId);
                params.put("deviceusername", username);
                Log.d("PrintResource", " " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the body as a URL-encoded form, matching the parameters above.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

}
