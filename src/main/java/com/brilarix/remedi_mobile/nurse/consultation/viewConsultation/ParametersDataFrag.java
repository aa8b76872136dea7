/*
 * Shows one consultation's patient, clinician and vital-sign readings, fetched from the server
 * when the consultation is remote and the device is online. onCreateView inflates the layout,
 * reads the consultation arguments, resolves the local patient id and loads the signed-in user's
 * identity from shared preferences. onResume then posts a "prescriptionreport" request through
 * MyTask. onTaskComplete logs the user out on a device/user mismatch message, or on a "success"
 * status hands the response to populateOnline. populateOnline fills the header, downloads photos
 * on background tasks, renders an encrypted QR code on a worker thread and loads each reading
 * series into its spinner, with "NA" for an absent series; the stored root view, lid, p and domain
 * must be set before it runs.
 */
package com.brilarix.remedi_mobile.nurse.consultation.viewConsultation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;

import com.brilarix.remedi_mobile.doctor.diagnostic.ComplaintsDetails;
import com.brilarix.remedi_mobile.doctor.diagnostic.DiagReferralDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.DiagnosticIntDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.PatientHistoryDetail;
import com.brilarix.remedi_mobile.doctor.diagnostic.RecommendationDetails;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.NurseDetails;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.QRscannerActivity;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.consultation.diagnosis.Chapter;
import com.brilarix.remedi_mobile.nurse.consultation.medication.MedicineDetails;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.nurse.fixAppointment.Doctor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyTask's completion listener so the request started in onResume reports back through
 * onTaskComplete; for a non-remote consultation or while offline no request is made and the screen
 * keeps its layout defaults.
 */
public class ParametersDataFrag extends Fragment implements MyTask.MyTaskCompleteListener {

    /**
     * Prefixes the crash-log breadcrumb written in onCreateView.
     */
    public static final String TAG = ParametersDataFrag.class.getSimpleName();

    /**
     * Both come from the fragment arguments; consultid is sent as conId in the request, and
     * consultType decides whether any request is made at all.
     */
    String consultid, consultType;
    /**
     * patientid is received in the arguments, mapped to lid for remote consultations and written
     * into the QR payload as pid.
     */
    String patientid, realpatientid;
    /**
     * Opened in onCreateView and left open for the patient query; the logout path reopens and
     * closes it around its own update.
     */
    MyDatabase m;
    /**
     * Local patient id, looked up from patientid only for a remote consultation while connected;
     * otherwise it stays null and is passed as null to querypatient, the name label and the QR
     * payload.
     */
    String lid;
    TextView patientNameId;
    TextView patientGenAge;
    TextView docName;
    TextView docGenSpec;
    ImageView patientImage;
    ImageView docImage;
    TextView patientHeight;
    TextView patientWeight;
    TextView patientBmi;
    ImageView qrimage;
    LinearLayout layout_bmi;
    TextView his_ill;
    TextView per_his;
    TextView curr_rec;
    TextView family_his;
    TextView med_agl;
    TextView other_alg;
    TextView past_med, add_notes, phy_exam;
    Spinner spinner;
    Context context;
    /**
     * Reading lists kept across responses; each pass clears the list it fills before adding, and
     * the blood pressure, SpO2 and lipid adapters display these lists directly.
     */
    ArrayList<String> arrayListBp = new ArrayList<>();
    ArrayList<String> arrayListTemp = new ArrayList<>();
    ArrayList<String> arrayListSpo2 = new ArrayList<>();
    ArrayList<String> arrayListGluco = new ArrayList<>();
    ArrayList<String> arrayListHemo = new ArrayList<>();
    ArrayList<String> arrayListlipid = new ArrayList<>();
    ArrayList<String> arrayListChol = new ArrayList<>();
    ArrayList<PatientHistoryDetail> historyDetailsList;
    ArrayList<ComplaintsDetails> complaintsList;
    ArrayList<DiagReferralDetail> referrealList;
    String fname, lname, gender;
    String age, source;
    String nurse, nurseGender, nurseSpec;
    String doctor, docSpec, docGender;
    /**
     * username names the database row marked as logged out on a mismatch; domain always comes from
     * the userSession preferences and ends the QR payload.
     */
    String username, domain;
    String p_weight, p_height;
    /**
     * Root view kept from onCreateView; populateOnline finds every widget through it, so it must
     * only run after the view has been created.
     */
    View view;
    ProgressDialog pd;
    List<DiagnosticIntDetail> interventionList;
    List<Chapter> diagnosisList;
    List<MedicineDetails> medicationList;
    List<RecommendationDetails> recommendationList;
    /**
     * Patient rows for lid; the first row's creator fills the nurse field of the QR payload.
     */
    List<Patient> p;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host activity serves as the context for the database, preferences, config lookups
        // and adapters.
        context = getActivity();
        FirebaseCrash.log(TAG + ":sp spinner clickd");
        View view = inflater.inflate(R.layout.fragment_parameters_data, container, false);
        this.view = view;


        Bundle bundle = getArguments();

        // A new database helper is created for each view and opened before the local-id lookup and
        // patient query that follow.
        m = new MyDatabase(context);
        m.open();

        // Arguments are read without defaults; source in particular must be present because it is
        // compared with equals below.
        consultid  = bundle.getString("consultid");
        patientid  = bundle.getString("patientid");
        source  = bundle.getString("source");
        consultType = bundle.getString("consultType");
        // Same condition onResume uses to decide on the request, so a local id exists exactly when
        // the screen will be populated from the server.
        if (consultType != null && consultType.equals("remote") && ConnectivityReciever.isConnected()) {
            lid = m.getLocalId(patientid);
        }
        // Queried whether or not lid was set; populateOnline later reads the first row of the
        // result.
        p = m.querypatient(lid);


        // source picks the preferences file for the signed-in identity: "appointment" and
        // "nursescreen" read the nurse session in userSession, anything else reads the doctor's
        // MyPrefs, using its maleOrFemale key for gender. username is filled in both branches for
        // the logout path.
        if (source.equals("appointment") || source.equals("nursescreen")) {
            nurse = context.getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("userName", null);
            username = context.getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("userName", null);
            nurseGender = context.getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("gender", null);
            nurseSpec = context.getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("specialization", null);
            domain = context.getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("domainname", null);
        } else  {
            doctor = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("userName", null);
            username = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("userName", null);
            docGender = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("maleOrFemale", null);
            docSpec = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("specialization", null);
            // domain comes from userSession even for a doctor, so the QR payload always carries
            // the nurse session's domain name.
            domain = context.getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("domainname", null);
        }
        return view;


    }


    @Override
    public void onResume() {
        // Checked on every resume, so returning to the fragment refetches and repopulates the
        // screen; the reading lists are cleared before refilling so entries do not double.
        if (consultType != null && consultType.equals("remote") && ConnectivityReciever.isConnected())
        {
            MyTask task;
            // getRawOffset is the zone's standard offset in milliseconds without daylight saving;
            // dividing by 1000 and 60 gives minutes. UTC+5:30 is 19800000 ms, 330 minutes, hours 5
            // and minutes 30, sent as "5:30"; UTC+1 gives "1:0", and UTC-3:30 gives -210 minutes,
            // hours -3 and minutes -30, so "-3:-30", since Java's % keeps the dividend's sign.
            int utcOffset = TimeZone.getDefault().getRawOffset() / 1000 / 60 ;
            int hours = utcOffset/60;
            int minutes = utcOffset%60;
            String timeZone = hours+":"+minutes;
            // The endpoint comes from Config's PATIENTS_OPERATION_URL property.
            String serviceURL = Config.getInstance(context).getProperty("PATIENTS_OPERATION_URL");
            String urlParameters = null;

            try {

                // Each value is URL-encoded so the colon in the offset and any reserved characters
                // in the consultation id survive as parameter values; the colon becomes %3A.
                urlParameters = "action=" + URLEncoder.encode("prescriptionreport", "UTF-8") + "&conId=" + URLEncoder.encode(consultid, "UTF-8")+ "&offset=" + URLEncoder.encode(timeZone, "UTF-8") ;
                task = new MyTask(ParametersDataFrag.this);
                // The "getdetails" tag is the value onTaskComplete compares before populating.
                // UTF-8 is a charset every Java platform must support, so the encode calls do not
                // reach the catch.
                task.execute(serviceURL, urlParameters, "getdetails");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item simply finishes the host activity and is reported as handled.
        getActivity().finish();
        return true;
    }

    @Override
    public void onTaskComplete(String result, String method) {
        // This first parse only looks for the session-mismatch message; a response without msg
        // throws, is caught below and still reaches the getdetails handling.
        try {
            JSONObject job = new JSONObject(result);
            String msg = job.getString("msg");
            // On this exact server text the user is logged out locally: the row for username is
            // marked in the database, the matching preferences file is wiped and the login screen
            // replaces this activity.
            if (msg.equals("device id or user name is mismatched")) {
                m.open();
                m.updatelogoutdetail(username);
                m.close();
                Log.d("loggin out", " from options");
                SharedPreferences pref;
                // MyApplication.usertype, not the source argument, chooses which file is cleared;
                // "nurse" in any letter case selects userSession.
                if (MyApplication.usertype.equalsIgnoreCase("nurse"))
                    pref = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE);
                else
                    pref = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // clear removes every key in that file, and commit writes synchronously before the
                // login screen starts.
                editor.clear();
                editor.commit();
                Intent model = new Intent(getActivity(), LoginScreen.class);
                // CLEAR_TOP with SINGLE_TOP reuses a LoginScreen already in the task and drops the
                // activities above it instead of stacking a new instance.
                model.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(model);
                getActivity().finish();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the mismatch check as well; only a "success" status populates the screen, and
        // unparsable text or a missing status key is caught and ignored.
        if (method.equals("getdetails")) {

            try {
                JSONObject jb = new JSONObject(result);
                String status = jb.getString("status");
                if (status.equals("success")) {

                    populateOnline(jb);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fills every view from a "success" response. Patient and clinician details come from data,
     * height, weight and BMI from data.parameters, and the reading series from the top-level
     * Parameters object. A JSON error stops filling at that point and leaves the views set so far;
     * the outer catch does the same for runtime errors.
     */
    public void populateOnline(final JSONObject jb) {
        try {

            // Widgets are looked up on each call; the height, weight and BMI locals shadow the
            // fields of the same names, which stay null.
            qrimage = (ImageView) view.findViewById(R.id.qrcode_image);
            TextView tv = (TextView) view.findViewById(R.id.patient_name_id);
            patientImage = (ImageView) view.findViewById(R.id.patient_imageview);
            docImage = (ImageView) view.findViewById(R.id.nurse_imageView);
            final TextView nurtv = (TextView) view.findViewById(R.id.doctor_name);
            TextView pGender = (TextView) view.findViewById(R.id.patient_gender_age);
            TextView dGender = (TextView) view.findViewById(R.id.doctor_gender_spec);
            TextView patientHeight = (TextView) view.findViewById(R.id.patientHeight);
            TextView patientWeight = (TextView) view.findViewById(R.id.patientWeight);
            TextView patientBmi = (TextView) view.findViewById(R.id.patientBmi);
            LinearLayout secondParamitemlayout = (LinearLayout) view.findViewById(R.id.secondParam_itemLayout);
            LinearLayout thirdparamitemlayout = (LinearLayout) view.findViewById(R.id.thirdparam_itemLayout);
            // Holds only the parsed patient name, gender, age and photo URL for the header.
            final Patient patient = new Patient();
            try {
                JSONObject data = jb.getJSONObject("data");
                JSONObject paramters;
                // get throws JSONException when Parameters is absent, which skips the rest of the
                // screen; a present but non-object value takes the else branch.
                if (jb.get("Parameters") instanceof JSONObject) {
                    paramters = jb.getJSONObject("Parameters");
                } else {
                    // put returns the response object itself, which has none of the parameter keys
                    paramters = jb.put("not", "available");
                }

                Log.d("deatails", "" + data.toString());
                // patientDetails and its name, gender, age and S3URL keys are required; getString
                // throws on any missing one and nothing after it is shown.
                JSONObject patientDetails = data.getJSONObject("patientDetails");

                patient.setGender(patientDetails.getString("gender"));
                patient.setFname(patientDetails.getString("name"));
                patient.setAge(patientDetails.getString("age"));

                Config.getInstance(context).getProperty("TESTING_SERVER_URL");
                Config.getInstance(context).getProperty("PATIENT_PHOTO_PATH");
                String s3URl  = patientDetails.getString("S3URL");


                if (s3URl != null || s3URl !="") {
                    // String.replace is literal, and this Java literal is two backslashes, so each
                    // such pair is removed from the URL.
                    String s3URl1 = s3URl.replace("\\\\","");

                    patient.setPimage(s3URl1);

                    // Downloads the photo off the UI thread; URL.getContent supplies the response
                    // stream, and an I/O, bad-URL or not-found error leaves the bitmap null.
                    new AsyncTask<String, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(String... params) {
                            String url = params[0];
                            URL ulrn = null;
                            Bitmap bm = null;

                            try {
                                ulrn = new URL(url);
                                bm = BitmapFactory.decodeStream((InputStream) ulrn.getContent());
                            } catch (FileNotFoundException fe) {
                                fe.printStackTrace();
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return bm;
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {

                            // A null bitmap leaves whatever the view already shows.
                            if (bitmap != null) {
                                patientImage.setImageBitmap(bitmap);
                            }
                            // inJustDecodeBounds ends up false, so the resource is fully decoded
                            // at inSampleSize 2, halving its width and height and keeping a
                            // quarter of its pixels.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            int scale = 2;
                            options.inSampleSize = scale;
                            options.inJustDecodeBounds = false;

                            // fall back to a circular default profile picture
                            if (patientImage.getDrawable() == null) {
                                // Only runs while the view has no drawable, so a picture already
                                // set by the layout or a previous pass is kept.
                                Bitmap bm = BitmapFactory.decodeResource(patientImage.getResources(), R.drawable.user_profile, options);

                                RoundedBitmapDrawable dn = RoundedBitmapDrawableFactory.create(patientImage.getResources(), bm);
                                dn.setCircular(true);
                                patientImage.setImageDrawable(dn);
                            }

                        }
                    }.execute(s3URl1);
                }


                // isNull is true both for a missing key and for JSON null, so this branch runs
                // only when doctorDetails holds a value, and a doctor always takes precedence over
                // nurseDetails.
                if (!data.isNull("doctorDetails")) {
                    if (data.has("doctorDetails")) {
                        JSONObject doctorDetailsObj = data.getJSONObject("doctorDetails");
                        final Doctor doc = new Doctor();

                        Config.getInstance(context).getProperty("DOCTOR_PHOTO_PATH");

                        // qualification, speciality, name, gender, S3ImageUrl and S3SignUrl are
                        // all required; a missing one ends the rest of the screen.
                        doc.setQualification(doctorDetailsObj.getString("qualification"));
                        doc.setSpecialization(doctorDetailsObj.getString("speciality"));
                        doc.setDoctorName(doctorDetailsObj.getString("name"));
                        doc.setGender(doctorDetailsObj.getString("gender"));

                        nurtv.setText(doc.getDoctorName());
                        // The second header line is gender then specialization, e.g. "Male
                        // Cardiology".
                        dGender.setText((doc.getGender()) + " " + doc.getSpecialization());
                        // replaceAll removes every double-quote character around the URLs before
                        // they are stored and fetched.
                        String s3URl1 = (String) doctorDetailsObj.getString("S3ImageUrl").replaceAll("\"", "");
                        String s3URl2 = (String) doctorDetailsObj.getString("S3SignUrl").replaceAll("\"", "");

                        doc.setDoctorImage(s3URl1);
                        doc.setDoctorSign(s3URl2);

                        nurtv.setText(doc.getDoctorName());
                        // Only the profile image is downloaded; the sign URL stays on the Doctor
                        // object, and docImage gets no default picture when the download fails.
                        final String docProfile = doc.getDoctorImage();
                        doc.getDoctorSign();
                        // Same background download as the patient photo, delivered into docImage.
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String url = params[0];
                                URL ulrn = null;
                                Bitmap bm = null;

                                try {
                                    ulrn = new URL(url);
                                    bm = BitmapFactory.decodeStream((InputStream) ulrn.getContent());
                                } catch (FileNotFoundException fe) {
                                    fe.printStackTrace();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return bm;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {

                                if (bitmap != null) {
                                    docImage.setImageBitmap(bitmap);

                                }
                            }
                        }.execute(docProfile);




                    }
                }
                else if (!data.isNull("nurseDetails")) {
                    // A nurse fills the same header slots as a doctor; gender alone makes up the
                    // second line since no specialization is read.
                    if (data.has("nurseDetails")) {
                        JSONObject nurseDetailsObj = data.getJSONObject("nurseDetails");
                        final NurseDetails nurse = new NurseDetails();
                        nurse.setName(nurseDetailsObj.getString("name"));
                        nurse.setGender(nurseDetailsObj.getString("gender"));
                        nurtv.setText(nurse.getName());
                        dGender.setText((nurse.getGender()));
                        Config.getInstance(context).getProperty("NURSE_PHOTO_PATH");

                        // Quotes are stripped as for the doctor's URL before the photo download.
                        nurse.setProfile((String) nurseDetailsObj.getString("S3ImageUrl").replaceAll("\"", ""));

                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... params) {
                                String url = params[0];
                                URL ulrn = null;
                                Bitmap bm = null;

                                try {
                                    ulrn = new URL(url);
                                    bm = BitmapFactory.decodeStream((InputStream) ulrn.getContent());
                                } catch (FileNotFoundException fe) {
                                    fe.printStackTrace();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return bm;
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {

                                if (bitmap != null) {
                                    docImage.setImageBitmap(bitmap);
                                }
                            }
                        }.execute(nurse.getProfile());
                    }
                }

                // required details

                tv.setText(patient.getFname() + "  (" + lid + ")");
                // The name label set just above appends lid in brackets, so it reads "(null)" when
                // no local id was looked up; gender and age share one line, e.g. "Female age:34".
                pGender.setText(patient.getGender() + " age:" + patient.getAge());


                final LinearLayout.LayoutParams lp;
                // Zero width with weight 0.5 lets a view take half of a weighted row's leftover
                // width; it is given to the lipid, csplus, smoking and Moment views.
                lp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);


                // The QR payload has the form
                // "fname:A;lname:B;age:N;gender:G;nurse:X;lid:L;pid:P;domain:D". The name is split
                // on single spaces and its second word, or "" for a one-word name, becomes lname.
                // p must hold at least one patient row.
                String pdetails = "fname:" + patientDetails.getString("name").split(" ")[0] + ";" + "lname:" + (patientDetails.getString("name") + " ").split(" ", -1)[1] + ";age:" + patientDetails.getString("age") + ";" +
                        "gender:" + patientDetails.getString("gender") + ";" + "nurse:" + p.get(0).getCreatedBy() + ";" + "lid:" + lid + ";" + "pid:" + patientid + ";" +
                        "domain:" + domain;
                Log.d("pdetails===", " " + pdetails);
                // The QR code carries the output of Utilss.encrypt, not the plain payload logged
                // just before.
                final String encryptDetals = Utilss.encrypt(pdetails);
                // QR generation runs off the UI thread. The bitmap is posted back through the
                // image view, which still takes it when the fragment has gone.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        // generateQR runs on this worker thread; only setImageBitmap goes back
                        // through post, because views may be touched only on the UI thread.
                        final Bitmap bitmap = QRscannerActivity.generateQR(encryptDetals);
                        qrimage.post(new Runnable() {
                            @Override
                            public void run() {
                                qrimage.setImageBitmap(bitmap);
                            }
                        });
                    }
                };
                t.start();


                // parameters data

                if (!data.isNull("parameters")) {
                    if (data.has("parameters")) {
                        JSONObject parameter = data.getJSONObject("parameters");
                        if (parameter.has("height") && !parameter.isNull("height")) {
                            // Units are appended as text: a height of 162 shows "162cm", a weight
                            // of 58 "58kgs"; BMI is shown as sent.
                            String height = parameter.getString("height") + "cm";
                            patientHeight.setText(height);
                        }
                        if (parameter.has("weight") && !parameter.isNull("weight")) {
                            String weight = parameter.getString("weight") + "kgs";
                            patientWeight.setText(weight);
                        }
                        if (parameter.has("bmi") && !parameter.isNull("bmi")) {
                            String bmi = parameter.getString("bmi");
                            patientBmi.setText(bmi);
                        }



                        final TextView bpText = new TextView(getActivity());
                        bpText.setGravity(Gravity.CENTER);
                        bpText.setTextColor(Color.WHITE);

                        final TextView bpUnit = new TextView(getActivity());
                        bpUnit.setTextColor(Color.WHITE);
                        bpUnit.setGravity(Gravity.CENTER);



                        final TextView tempText = new TextView(getActivity());
                        tempText.setTextColor(Color.WHITE);
                        tempText.setGravity(Gravity.CENTER);

                        final TextView TempUnit = new TextView(getActivity());
                        TempUnit.setTextColor(Color.WHITE);
                        TempUnit.setGravity(Gravity.CENTER);

                        final TextView Spo2Test = new TextView(getActivity());
                        Spo2Test.setTextColor(Color.WHITE);
                        Spo2Test.setGravity(Gravity.CENTER);

                        final TextView gluco = new TextView(getActivity());
                        gluco.setTextColor(Color.WHITE);
                        gluco.setGravity(Gravity.CENTER);

                        final TextView hemo = new TextView(getActivity());
                        hemo.setTextColor(Color.WHITE);
                        hemo.setGravity(Gravity.CENTER);

                        final TextView lipid = new TextView(getActivity());
                        lipid.setLayoutParams(lp);
                        lipid.setTextColor(Color.WHITE);
                        lipid.setGravity(Gravity.CENTER);




                        final TextView csplus = new TextView(getActivity());
                        csplus.setTextColor(Color.WHITE);
                        csplus.setLayoutParams(lp);
                        csplus.setGravity(Gravity.CENTER);

                        final TextView smoking = new TextView(getActivity());
                        smoking.setTextColor(Color.WHITE);
                        smoking.setLayoutParams(lp);
                        smoking.setGravity(Gravity.CENTER);

                        final TextView foetalHeartRate = new TextView(getActivity());
                        foetalHeartRate.setTextColor(Color.WHITE);
                        foetalHeartRate.setGravity(Gravity.CENTER);

                        final TextView Moment = new TextView(getActivity());
                        Moment.setTextColor(Color.WHITE);
                        Moment.setLayoutParams(lp);
                        Moment.setGravity(Gravity.CENTER);

                        final TextView sleepRate = new TextView(getActivity());
                        sleepRate.setTextColor(Color.WHITE);
                        sleepRate.setGravity(Gravity.CENTER);



                        // Each temperature entry is split on commas and its first two parts are
                        // joined with fixed labels, so "98.6,37" shows as "98.6°,F37°C". An entry
                        // without a comma has no second part, and the index error ends
                        // populateOnline through the outer catch, leaving the later spinners
                        // unset.
                        if (paramters.has("temperature") && !paramters.isNull("temperature")) {
                            JSONArray tempArray = paramters.getJSONArray("temperature");
                            Spinner spinner_temp = (Spinner) view.findViewById(R.id.spinnerTemp);
                            List<String> tempList = new ArrayList<String>();
                            for (int i = 0; i < tempArray.length(); i++) {
                                String[] tempValues = tempArray.getString(i).split(",");
                                tempList.add(tempValues[0] + "\u00b0,F" + tempValues[1] + "\u00b0C");
                                Log.d("param ttemp", "" + tempArray.getString(i));
                            }

                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, tempList);
                            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_temp.setAdapter(adapter1);
                        } else {
                            // A missing or null temperature series shows a single "NA" item; an
                            // empty array instead leaves the spinner with no items.
                            Spinner spinner_temp = (Spinner) view.findViewById(R.id.spinnerTemp);
                            List<String> tempExist = new ArrayList<String>();
                            tempExist.add("NA");
                            ArrayAdapter<String> adapter23 = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, tempExist);
                            adapter23.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_temp.setAdapter(adapter23);
                        }


                        // All three blood pressure keys must be present and non-null; if any one
                        // is missing, none of the readings are shown and the spinner gets "NA".
                        if (paramters.has("pulse") && !paramters.isNull("pulse")
                                && paramters.has("bpSystolic") && !paramters.isNull("bpSystolic")
                                && paramters.has("bpDiastolic") && !paramters.isNull("bpDiastolic")) {

                            JSONArray pulseArray = paramters.getJSONArray("pulse");
                            JSONArray sysArray = paramters.getJSONArray("bpSystolic");
                            JSONArray diaArray = paramters.getJSONArray("bpDiastolic");
                            Spinner spinner_bp = (Spinner) view.findViewById(R.id.spinnerBP);
                            // The systolic and diastolic arrays are read at each pulse index, so
                            // they must be at least as long as the pulse array or getString
                            // throws. The field list is emptied first, so a later resume shows
                            // each reading once.
                            arrayListBp.clear();
                            for (int i = 0; i < pulseArray.length(); i++) {
                                // One item per pulse index, e.g. pulse 72, systolic 120 and
                                // diastolic 80 give "Pulse:72  Sys:120  Dia:80 ".
                                arrayListBp.add("Pulse:" + pulseArray.getString(i) + "  Sys:" + sysArray.getString(i) + "  Dia:" + diaArray.getString(i) + " ");

                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, arrayListBp);
                            spinner_bp.setAdapter(adapter);

                        } else {
                            Spinner spinner_bp = (Spinner) view.findViewById(R.id.spinnerBP);
                            String[] dummyBpAdapter = {"NA"};
                            ArrayAdapter<String> adapter40 = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, dummyBpAdapter);
                            adapter40.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_bp.setAdapter(adapter40);
                        }
                        // Both SpO2 keys are required; the percentage array sets the item count,
                        // so spo2Pulse must be at least as long.
                        if (paramters.has("spo2Pulse") && !paramters.isNull("spo2Pulse") &&
                                paramters.has("spo2Pcentage") && !paramters.isNull("spo2Pcentage")) {

                            JSONArray spo2Array = paramters.getJSONArray("spo2Pcentage");
                            Log.d("spo2", "" + spo2Array);
                            JSONArray spo2PulseArray = paramters.getJSONArray("spo2Pulse");
                            Spinner spinner_spo2 = (Spinner) view.findViewById(R.id.spinnerSpo2);
                            // Cleared for the same reason as the blood pressure list.
                            arrayListSpo2.clear();
                            for (int i = 0; i < spo2Array.length(); i++) {
                                // A percentage of 98 with pulse 76 gives "98 % , 76 pulse".
                                arrayListSpo2.add(spo2Array.getString(i) + " % , " + spo2PulseArray.getString(i) + " pulse"
                                );
                            }
                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, arrayListSpo2);
                            spinner_spo2.setAdapter(adapter2);


                        } else {
                            Spinner spinner_spo2 = (Spinner) view.findViewById(R.id.spinnerSpo2);
                            List<String> dummySpo2Adapter = new ArrayList<>();
                            dummySpo2Adapter.add("NA");
                            ArrayAdapter<String> adapter30 = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, dummySpo2Adapter);
                            adapter30.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_spo2.setAdapter(adapter30);


                        }
                        // A missing or null glucose series falls back to a single "NA" item like
                        // the others.
                        if (paramters.has("glucose") && !paramters.isNull("glucose")) {

                            JSONArray glucoArray = paramters.getJSONArray("glucose");
                            Spinner spinner_gluco = (Spinner) view.findViewById(R.id.spinnergluco);
                            arrayListGluco.clear();
                            for (int i = 0; i < glucoArray.length(); i++) {
                                // Each reading gets " mg/dl" appended, e.g. "110 mg/dl".
                                arrayListGluco.add(glucoArray.getString(i) + " mg/dl");
                            }
                            // The readings are copied into a new list, so this adapter does not
                            // share arrayListGluco, which the next response clears and refills.
                            List<String> gloucornd = new ArrayList<String>();
                            gloucornd.addAll(arrayListGluco);
                            ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, gloucornd);
                            spinner_gluco.setAdapter(adapter4);
                        } else {
                            Spinner spinner_gluco = (Spinner) view.findViewById(R.id.spinnergluco);
                            List<String> dummyGlucoAdapter = new ArrayList<>();
                            dummyGlucoAdapter.add("NA");
                            ArrayAdapter<String> adapter41 = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, dummyGlucoAdapter);
                            adapter41.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_gluco.setAdapter(adapter41);
                        }
                        // All five lipid series must be present and non-null; cholesterol sets the
                        // item count, so each other array must be at least that long.
                        if (paramters.has("lipidsCholesterol") && !paramters.isNull("lipidsCholesterol") &&
                                paramters.has("lipidshdl") && !paramters.isNull("lipidshdl") &&
                                paramters.has("lipidtriglycerides") && !paramters.isNull("lipidtriglycerides") &&
                                paramters.has("lipidldlfriedewald") && !paramters.isNull("lipidldlfriedewald") &&
                                paramters.has("lipidsldliranian") && !paramters.isNull("lipidsldliranian")
                        ) {

                            JSONArray cholArray = paramters.getJSONArray("lipidsCholesterol");
                            JSONArray hdlArray = paramters.getJSONArray("lipidshdl");
                            JSONArray triArray = paramters.getJSONArray("lipidtriglycerides");
                            JSONArray ldfriedeArray = paramters.getJSONArray("lipidldlfriedewald");
                            JSONArray sldliranArray = paramters.getJSONArray("lipidsldliranian");
                            Spinner spinner_lipid = (Spinner) view.findViewById(R.id.spinnerLipid);
                            arrayListlipid.clear();
                            for (int i = 0; i < cholArray.length(); i++) {
                                // Values 180, 45, 150, 105 and 110 give "TC:180  HDL:45  TG:150
                                // LDLF:105  LDLI:110 ".
                                arrayListlipid.add("TC:" + cholArray.getString(i) + "  HDL:" + hdlArray.getString(i) + "  TG:" + triArray.getString(i) +
                                        "  LDLF:" + ldfriedeArray.getString(i) + "  LDLI:" + sldliranArray.getString(i) + " ");

                            }

                            ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, arrayListlipid);
                            spinner_lipid.setAdapter(adapter3);
                        } else {
                            Spinner spinner_lipid = (Spinner) view.findViewById(R.id.spinnerLipid);
                            String[] dummyLipidAdapter = {"NA"};
                            ArrayAdapter<String> adapter42 = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, dummyLipidAdapter);
                            adapter42.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_lipid.setAdapter(adapter42);
                        }
                        // Hemoglobin readings get the same " mg/dl" suffix as glucose and are
                        // likewise copied into their own adapter list.
                        if (paramters.has("hemoglobin") && !paramters.isNull("hemoglobin")) {
                            JSONArray hemoArray = paramters.getJSONArray("hemoglobin");

                            Spinner spinner_hemo = (Spinner) view.findViewById(R.id.spinnerHemo);
                            arrayListHemo.clear();
                            for (int i = 0; i < hemoArray.length(); i++) {
                                arrayListHemo.add(hemoArray.getString(i) + " mg/dl");

                            }
                            List<String> hemoarrndm = new ArrayList<String>();
                            hemoarrndm.addAll(arrayListHemo);
                            ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, hemoarrndm);
                            spinner_hemo.setAdapter(adapter5);

                        } else {
                            // Same single "NA" fallback as the other series.
                            Spinner spinner_hemo = (Spinner) view.findViewById(R.id.spinnerHemo);
                            List<String> dummyHemoAdapter = new ArrayList<>();
                            dummyHemoAdapter.add("NA");
                            ArrayAdapter<String> adapter43 = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_dropdown_item, dummyHemoAdapter);
                            adapter43.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_hemo.setAdapter(adapter43);
                        }



                    }


                }
            } catch(JSONException e){
                e.printStackTrace();
            }
        }catch(Exception e){
            // Catches runtime failures the JSON handler does not, such as a reading array shorter
            // than its driving array, an empty patient list or a temperature entry without a
            // comma.
            e.printStackTrace();
        }
    }
}
