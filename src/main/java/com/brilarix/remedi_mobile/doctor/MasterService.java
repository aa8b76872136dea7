/*
 * Downloads master reference data for one domain, stores it in the local database, and then pulls
 * household survey data for the same domain. onHandleIntent reads the domain and URL from the
 * intent, reads the stored version for that domain, and posts a form request through one static
 * Volley queue. The success listener moves parsing to a new thread. That thread routes each table
 * key in the response to the matching MyDatabase insert method, stores the returned version and
 * calls GetHHMasterDetails. The shared database field is opened and closed around each step, and
 * the static progress dialogs on HomeScreen and NurseScreen are dismissed once the master response
 * has been handled or has failed.
 */
package com.brilarix.remedi_mobile.doctor;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crash.FirebaseCrash;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.nurse.Survey.ConnectToServerInBackground;
import com.brilarix.remedi_mobile.nurse.activities.NurseScreen;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService its onHandleIntent runs on a worker thread, but here it only builds and
 * queues the request; the parsing and storing happen later in callbacks.
 */
public class MasterService extends IntentService {
    public static final String TAG = MasterService.class.getSimpleName();
    /**
     * Shared by onHandleIntent, both Volley listeners, the parsing thread and the household
     * callback. A new MyDatabase replaces it on each intent, and the callbacks reopen and close it
     * for each table section.
     */
    MyDatabase database;
    /**
     * Static, so one Volley queue is created lazily on the first intent and then reused by every
     * later intent and service instance in the process.
     */
    private static RequestQueue requestQueue;
    /**
     * starttime is set at the start of each intent; endtime and totaltime are filled only when the
     * tblspeciality_list section is stored.
     */
    long starttime, endtime,totaltime;

    /**
     * Holds the household-data task started by GetHHMasterDetails; each call replaces it with a
     * new anonymous subclass.
     */
    ConnectToServerInBackground connectAndGetResponseInBackground;


    // must implement a default constructor
    public MasterService() {
        // The name passed to IntentService labels its worker thread.
        super(MasterService.class.getSimpleName());

    }


    /**
     * Expects string extras named domain and masterUrl. The method returns as soon as the request
     * is queued, so all parsing happens later: Volley delivers the response on the main thread,
     * and the listener moves the work to its own thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Start of the timing that is logged, in whole seconds, when the tblspeciality_list
        // section is stored.
        starttime = System.currentTimeMillis();
        final String domain = intent.getStringExtra("domain");
        Log.d("domainServices", "===" + domain);
        final String masterUrl = intent.getStringExtra("masterUrl");
        Log.d("masterUrl", ""+masterUrl);
        // Adds a breadcrumb to the Firebase crash log for each handled intent.
        FirebaseCrash.log(TAG + ":came in onhandleintent");


        // A fresh MyDatabase bound to this service context replaces any earlier one and is opened
        // before the version lookup.
        database = new MyDatabase(this);
        database.open();
        // versionCheck runs for the domain before getVersionNo reads it. The version read here is
        // sent as the request's version parameter, and the server's version is stored back only at
        // the end of a successful parse.
        database.versionCheck(domain);
        final String versionNo=database.getVersionNo(domain);

        // Reference time for the log at the last data object; it is taken before the request is
        // queued, so the logged figure includes queueing, network and retry time.
        final long firstTime =System.currentTimeMillis();
        // POST to masterUrl with form fields from getParams. The anonymous listeners capture
        // domain, masterUrl, versionNo and firstTime, which is why those locals are final.
        StringRequest masterStringreq = new StringRequest(Request.Method.POST,masterUrl, new Response.Listener<String>() {
            // Volley calls this on the main thread, so the body only copies the response into a
            // final local and starts a thread that parses it and writes to the database.
            public void onResponse(String response2) {
                Log.d("masterSuccessResponse", ""+response2);
                final String response = response2;
                Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            // A body that is not a JSON object, or that lacks status, throws
                            // JSONException and jumps to the catch below, skipping the version
                            // store.
                            JSONObject jobj = new JSONObject(response);
                            String status = jobj.getString("status");
                            System.out.println("loginandlogout");

                            // Compared without regard to case; any other status takes the else
                            // branch, which stores nothing.
                            if (status.equalsIgnoreCase("success")) {
                                // Both values are read before the loop, so a missing version or
                                // data key aborts the whole response before any row is written.
                                String version = jobj.getString("version");
                                JSONArray jsonarray = jobj.getJSONArray("data");
                                Log.d("jsonarray", jsonarray.toString());

                                // Each element of data is an object whose keys name tables. One
                                // element may carry several tables, and if a table appears in
                                // several elements, its insert method is called for its rows each
                                // time.
                                for (int i = 0; i < jsonarray.length(); i++) {

                                    // True only at the last index. With three objects it logs at i
                                    // = 2, giving the milliseconds from firstTime to the start of
                                    // the final object.
                                    if (i == (jsonarray.length() - 1)) {
                                        long timeTaken = System.currentTimeMillis() - firstTime;
                                        Log.d("time taken===", "" + timeTaken);
                                    }
                                    JSONObject jsonObject1 = jsonarray.getJSONObject(i);
                                    Log.d("jsonObject1", jsonObject1.toString());
                                    // Keys are visited in the order the JSONObject iterator yields
                                    // them, and each key goes through the switch on its own.
                                    Iterator<?> keys = jsonObject1.keys();
                                    JSONArray jsonArray1;
                                    JSONObject jsonObject2;
                                    while (keys.hasNext()) {
                                        String finalvalue = (String) keys.next();
                                        Log.d("finalvalue", finalvalue);
                                        // Each section opens the database, reads its array of
                                        // rows, calls the same-named MyDatabase method once per
                                        // row with fields pulled by exact key name, and then
                                        // closes the database.
                                        switch (finalvalue) {


                                            case "tblpatientcomplaints":
                                                database.open();
                                                // getJSONArray throws if the value under this key is
                                                // not an array, which ends the parse through the
                                                // catch.
                                                jsonArray1 = jsonObject1.getJSONArray("tblpatientcomplaints");

                                                Log.d("jsonArray2", "" + jsonArray1.toString());
                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);
                                                    // getString throws when a key is absent, so one row
                                                    // missing any of these fields ends the whole parse
                                                    // through the catch; this code does not undo rows
                                                    // already passed to the database.
                                                    String isdeleted = jsonObject2.getString("IsDeleted");

                                                    String description = jsonObject2.getString("Description");

                                                    String isenabled = jsonObject2.getString("IsEnabled");

                                                    // This per-row domain shadows the intent's domain
                                                    // only inside the loop; the version store after the
                                                    // outer loop uses the intent's domain.
                                                    String domain = jsonObject2.getString("domain");


                                                    String complaintname = jsonObject2.getString("ComplaintName");

                                                    String remedicode = jsonObject2.getString("ReMeDi_Code");

                                                    String id = jsonObject2.getString("Id");
                                                    Log.d(TAG, "domain is " + domain);

                                                    // Every value goes in as text, including flags such
                                                    // as IsDeleted and IsEnabled; Android's org.json
                                                    // getString returns numbers and booleans in their
                                                    // text form.
                                                    database.tblpatientcomplaints(isdeleted, description, isenabled, domain, complaintname, remedicode, id);
                                                }
                                                database.close();
                                                break;

                                            // Key casing differs between sections (isDeleted and
                                            // id here, IsDeleted and Id for complaints), so each
                                            // section must match the server's spelling for its
                                            // table exactly.
                                            case "tblinstructions":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tblinstructions");


                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);
                                                    String isdeleted = jsonObject2.getString("isDeleted");

                                                    String instructioncat = jsonObject2.getString("instruction_cat");

                                                    String instructionname = jsonObject2.getString("instruction");

                                                    String domain = jsonObject2.getString("domain");

                                                    String id = jsonObject2.getString("id");

                                                    database.tblinstructions(isdeleted, instructioncat, instructionname, domain, id);

                                                }
                                                database.close();
                                                break;

                                            // Lab categories carry only a name, a domain and
                                            // LabName_ID; tbllabsubtest rows carry a LabName_ID
                                            // field as well.
                                            case "tbllabcategory":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tbllabcategory");


                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);

                                                    String labname = jsonObject2.getString("LabName");

                                                    String domain = jsonObject2.getString("domain");

                                                    String labnameid = jsonObject2.getString("LabName_ID");

                                                    database.tbllabcategory(labname, domain, labnameid);

                                                }
                                                database.close();
                                                break;

                                            case "tblreferralspecialtylist":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tblreferralspecialtylist");
                                                Log.d("jsonArray1", jsonArray1.toString());


                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);

                                                    String isdeleted = jsonObject2.getString("IsDeleted");

                                                    String speciality = jsonObject2.getString("ReferralSpecialty_Name");

                                                    String domain = jsonObject2.getString("domain");

                                                    String id = jsonObject2.getString("ID");

                                                    database.tblreferralspecialtylist(isdeleted, speciality, domain, id);

                                                }
                                                database.close();
                                                break;


                                            // Eleven fields per test row. Fee and Sample_Quantity
                                            // are read as text like the rest, so any numeric
                                            // handling is left to MyDatabase.
                                            case "tbllabsubtest":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tbllabsubtest");


                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);

                                                    String testname = jsonObject2.getString("TestName");

                                                    String isdeleted = jsonObject2.getString("IsDeleted");

                                                    String sampletype = jsonObject2.getString("Sample_Type");

                                                    String fee = jsonObject2.getString("Fee");

                                                    String domain = jsonObject2.getString("domain");

                                                    String testnameid = jsonObject2.getString("TestName_ID");

                                                    String labnameid = jsonObject2.getString("LabName_ID");

                                                    String testytype = jsonObject2.getString("Test_Type");

                                                    String samplequantity = jsonObject2.getString("Sample_Quantity");

                                                    String unit = jsonObject2.getString("Unit");

                                                    String testcode = jsonObject2.getString("Test_Code");

                                                    database.tbllabsubtest(testname, isdeleted, sampletype, fee, domain, testnameid, labnameid, testytype, samplequantity, unit, testcode);

                                                }
                                                database.close();
                                                break;

                                            // Medicine rows carry Drug_Class_Id, Brand_Id and
                                            // Drug_Form_Id, the same keys read by the drug class,
                                            // brand and drug form sections. Sections run in key
                                            // order, and no section here checks that another has
                                            // run first.
                                            case "tblmedicinemaster":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tblmedicinemaster");

                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);
                                                    String drugclassid = jsonObject2.getString("Drug_Class_Id");

                                                    String isdelete = jsonObject2.getString("IsDeleted");

                                                    String brandid = jsonObject2.getString("Brand_Id");

                                                    String domain = jsonObject2.getString("domain");

                                                    String pade = jsonObject2.getString("Potential_Adverse_Effect");

                                                    String id = jsonObject2.getString("Id");

                                                    String medname = jsonObject2.getString("Medicine_Name");

                                                    String drugformid = jsonObject2.getString("Drug_Form_Id");

                                                    database.tblmedicinemaster(drugclassid, isdelete, brandid, domain, pade, id, medname, drugformid);

                                                }
                                                database.close();
                                                break;

                                            case "tblmedicationbrand":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tblmedicationbrand");
                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);
                                                    String isdelete = jsonObject2.getString("IsDeleted");

                                                    String brandid = jsonObject2.getString("Brand_Id");

                                                    String domain = jsonObject2.getString("domain");

                                                    String medbrand = jsonObject2.getString("Medication_Brand");

                                                    database.tblmedicationbrand(isdelete, brandid, domain, medbrand);

                                                }
                                                database.close();

                                                break;


                                            case "tbldrug_class":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tbldrug_class");

                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);
                                                    String drugclassid = jsonObject2.getString("Drug_Class_Id");
                                                    String domain = jsonObject2.getString("domain");

                                                    String drugclass = jsonObject2.getString("Drug_Class");

                                                    database.tbldrug_class(drugclassid, domain, drugclass);

                                                }
                                                database.close();
                                                break;

                                            case "tbldrug_form":

                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tbldrug_form");
                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);

                                                    String domain = jsonObject2.getString("domain");

                                                    String drugform = jsonObject2.getString("Drug_Form");

                                                    String drugformid = jsonObject2.getString("Drug_Form_Id");

                                                    database.tbldrug_form(domain, drugform, drugformid);

                                                }
                                                database.close();
                                                break;

                                            // The location sections share a chain of ids: states
                                            // carry CountryId, districts StateId, blocks
                                            // DistrictId and villages BlockId, each read as text.
                                            case "tblstate":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tblstate");
                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);
                                                    String countryid = jsonObject2.getString("CountryId");

                                                    String isdeleted = jsonObject2.getString("IsDeleted");

                                                    String state = jsonObject2.getString("State");

                                                    String domain = jsonObject2.getString("domain");

                                                    String stateid = jsonObject2.getString("StateId");

                                                    String code = jsonObject2.getString("Code");

                                                    database.tblstate(countryid, isdeleted, state, domain, stateid, code);

                                                }
                                                database.close();
                                                break;

                                            case "tblcountry":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tblcountry");
                                                // Logs the whole country array before its rows are
                                                // stored.
                                                Log.d("country json===", "" + jsonArray1);
                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);
                                                    String countryid = jsonObject2.getString("CountryId");

                                                    String isdeleted = jsonObject2.getString("IsDeleted");

                                                    String domain = jsonObject2.getString("domain");

                                                    String country = jsonObject2.getString("Country");
                                                    Log.d("country name===", "" + country);

                                                    String code = jsonObject2.getString("Code");
                                                    database.tblcountry(countryid, isdeleted, domain, country, code);
                                                }
                                                database.close();
                                                break;

                                            case "tbldistrict":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tbldistrict");
                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);
                                                    String isdeleted = jsonObject2.getString("IsDeleted");

                                                    String districtid = jsonObject2.getString("DistrictId");

                                                    String domain = jsonObject2.getString("domain");

                                                    String stateid = jsonObject2.getString("StateId");

                                                    String district = jsonObject2.getString("District");

                                                    String code = jsonObject2.getString("Code");
                                                    database.tbldistrict(isdeleted, districtid, domain, stateid, district, code);
                                                }
                                                database.close();
                                                break;

                                            case "tblblock":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tblblock");

                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);
                                                    String isdeleted = jsonObject2.getString("IsDeleted");

                                                    String districtid = jsonObject2.getString("DistrictId");

                                                    String domain = jsonObject2.getString("domain");

                                                    String blockid = jsonObject2.getString("BlockId");

                                                    String block = jsonObject2.getString("Block");

                                                    String code = jsonObject2.getString("Code");
                                                    database.tblblock(isdeleted, districtid, domain, blockid, block, code);
                                                }
                                                database.close();
                                                break;

                                            case "tblvillage":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tblvillage");
                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);
                                                    String isdeleted = jsonObject2.getString("IsDeleted");

                                                    String village = jsonObject2.getString("Village");

                                                    String domain = jsonObject2.getString("domain");

                                                    String blockid = jsonObject2.getString("BlockId");

                                                    String villageid = jsonObject2.getString("VillageId");

                                                    database.tblvillage(isdeleted, village, domain, blockid, villageid);

                                                }
                                                database.close();
                                                break;

                                            // Uses isEnabled and typeId in camel case, unlike the
                                            // IsEnabled spelling in tblpatientcomplaints.
                                            case "tbl_image_type":
                                                database.open();
                                                jsonArray1= jsonObject1.getJSONArray("tbl_image_type");
                                                for (int j=0;j<jsonArray1.length();j++)
                                                {
                                                    jsonObject2=jsonArray1.getJSONObject(j);
                                                    String isenabled = jsonObject2.getString("isEnabled");
                                                    String domain = jsonObject2.getString("domain");
                                                    String description = jsonObject2.getString("description");
                                                    String typeid = jsonObject2.getString("typeId");
                                                    String imagetype = jsonObject2.getString("imageType");

                                                    database.tbl_image_type(isenabled, domain, description, typeid, imagetype);
                                                }
                                                database.close();
                                                break;

                                            // The diagnosis sections form a chain of ids:
                                            // subchapters carry chapterid, categories carry
                                            // subchapterid, and master rows carry Category_Id.
                                            case "tbldiagnosiscategory":
                                                database.open();
                                                jsonArray1= jsonObject1.getJSONArray("tbldiagnosiscategory");
                                                for (int j=0;j<jsonArray1.length();j++)
                                                {
                                                    jsonObject2=jsonArray1.getJSONObject(j);
                                                    String isdeleted = jsonObject2.getString("IsDeleted");

                                                    String category = jsonObject2.getString("Category");

                                                    String subchapterid = jsonObject2.getString("subchapterid");

                                                    String domain = jsonObject2.getString("domain");

                                                    String categoryid = jsonObject2.getString("Category_Id");

                                                    database.tbldiagnosiscategory(isdeleted, category, subchapterid, domain, categoryid);
                                                }
                                                database.close();
                                                break;

                                            case "tbldiagnosischapter":
                                                database.open();
                                                jsonArray1= jsonObject1.getJSONArray("tbldiagnosischapter");
                                                for (int j=0;j<jsonArray1.length();j++)
                                                {
                                                    jsonObject2=jsonArray1.getJSONObject(j);
                                                    // Chapter and subchapter rows spell the deleted flag
                                                    // in lower case as isdeleted, unlike IsDeleted in
                                                    // categories and master rows.
                                                    String chapter=jsonObject2.getString("chapter");
                                                    String domain=jsonObject2.getString("domain");
                                                    String id=jsonObject2.getString("id");
                                                    String isdeleted=jsonObject2.getString("isdeleted");
                                                    database.tbldiagnosischapter(chapter,domain,id,isdeleted);

                                                }
                                                database.close();
                                                break;
                                            case "tbldiagnosissubchapter":
                                                database.open();
                                                jsonArray1= jsonObject1.getJSONArray("tbldiagnosissubchapter");
                                                for (int j=0;j<jsonArray1.length();j++)
                                                {
                                                    jsonObject2=jsonArray1.getJSONObject(j);
                                                    String chapterid=jsonObject2.getString("chapterid");
                                                    String domain=jsonObject2.getString("domain");
                                                    String subchapter=jsonObject2.getString("subchapter");
                                                    String id=jsonObject2.getString("id");
                                                    String isdeleted=jsonObject2.getString("isdeleted");

                                                    database.tbldiagnosissubchapter(chapterid,domain,subchapter,id,isdeleted);

                                                }
                                                database.close();
                                                break;
                                            case  "tbldiagnosismaster":
                                                database.open();
                                                jsonArray1= jsonObject1.getJSONArray("tbldiagnosismaster");
                                                for (int j=0;j<jsonArray1.length();j++)
                                                {
                                                    jsonObject2=jsonArray1.getJSONObject(j);
                                                    String isdeleted=jsonObject2.getString("IsDeleted");

                                                    // Dignosis_Id is read with exactly this spelling.
                                                    String dignosisid=jsonObject2.getString("Dignosis_Id");

                                                    String domain=jsonObject2.getString("domain");

                                                    String icdcode=jsonObject2.getString("ICD_CODE");

                                                    String categoryid=jsonObject2.getString("Category_Id");

                                                    String name=jsonObject2.getString("Name");

                                                    database.tbldiagnosismaster(isdeleted,dignosisid,domain,icdcode,categoryid,name);
                                                }
                                                database.close();
                                                break;
                                            // Special instructions and the speciality list carry
                                            // no domain field, so their MyDatabase calls receive
                                            // no domain.
                                            case "tblspecialinstruction":
                                                database.open();
                                                jsonArray1= jsonObject1.getJSONArray("tblspecialinstruction");
                                                for (int j=0;j<jsonArray1.length();j++)
                                                {
                                                    jsonObject2=jsonArray1.getJSONObject(j);
                                                    String specialinsturction=jsonObject2.getString("specialInstruction");
                                                    String isdeleted=jsonObject2.getString("isDeleted");
                                                    String id=jsonObject2.getString("id");
                                                    database.tblspecialinstruction(specialinsturction,isdeleted,id);

                                                }
                                                database.close();
                                                break;

                                            case "tblspeciality_list":
                                                database.open();
                                                jsonArray1= jsonObject1.getJSONArray("tblspeciality_list");
                                                for (int j=0;j<jsonArray1.length();j++)
                                                {
                                                    jsonObject2=jsonArray1.getJSONObject(j);
                                                    String speciality=jsonObject2.getString("speciality");
                                                    String id=jsonObject2.getString("Id");
                                                    database.tblspeciality_list(speciality,id);

                                                }

                                                // Elapsed time since starttime in whole seconds by
                                                // integer division: 4,500 ms logs 4, and anything
                                                // under 1,000 ms logs 0.
                                                endtime=System.currentTimeMillis();
                                                totaltime=(endtime-starttime)/1000;
                                                Log.w("time taken"," "+totaltime);

                                                database.close();
                                                break;
                                            // question_id and category_id are read with getInt, so
                                            // a non-numeric value there throws and ends the parse,
                                            // just as a missing key does.
                                            case "tblhhquestions":
                                                database.open();
                                                jsonArray1 = jsonObject1.getJSONArray("tblhhquestions");
                                                for (int j = 0; j < jsonArray1.length(); j++) {
                                                    jsonObject2 = jsonArray1.getJSONObject(j);
                                                    database.insertQuestion(jsonObject2.getInt("question_id"), jsonObject2.getString("question"), jsonObject2.getString("answer"),
                                                            jsonObject2.getString("type"), jsonObject2.getInt("category_id"), jsonObject2.getString("domain"));
                                                }
                                                database.close();
                                                break;
                                            // Keys with no section are logged and skipped, so
                                            // extra tables in the response do not stop the loop.
                                            default:
                                                Log.d("default msg", "no data is there");
                                                break;


                                        }

                                    }

                                }
                                // Reopened because every section closed the database after its
                                // rows. The version insert and the household request both need it
                                // open, and the household callback closes it in its finally.
                                database.open();
                                // Runs only after every data object parsed without error, under
                                // the intent's domain, so a failed parse leaves the stored version
                                // as it was.
                                database.insertVersionToDatabase(version,domain);
                                // Starts the household download with the same URL and domain; the
                                // dialog dismissal and stopSelf below follow as soon as this call
                                // returns.
                                GetHHMasterDetails(masterUrl,domain);

                            } else {
                                // Non-success status: nothing is stored and the database opened in
                                // onHandleIntent is closed. The dialogs are dismissed here and
                                // again by the common block below.
                                database.close();
                                // The dialogs are static fields on the screens, so the service
                                // reaches them without a reference; the null checks skip a screen
                                // whose field is unset.
                                if (HomeScreen.progDialog != null) {
                                    HomeScreen.progDialog.dismiss();
                                }

                                if (NurseScreen.progressDialog != null) {
                                    NurseScreen.progressDialog.dismiss();
                                    System.out.println("Questionresult1 ");
                                }
                            }

                        } catch (JSONException e) {
                            // Any JSON error in status, version, data or a row ends parsing here.
                            // The database is closed, and control falls through to the common
                            // dismissal and stopSelf.
                            e.printStackTrace();
                            database.close();

                        }

                        // Runs on every outcome of the runnable: success, non-success status and
                        // JSON error.
                        if (HomeScreen.progDialog != null) {
                            HomeScreen.progDialog.dismiss();
                        }
                        if (NurseScreen.progressDialog != null) {
                            NurseScreen.progressDialog.dismiss();
                        }
                        System.out.println("Questionresult3 ");
                        // Stops the service from the parsing thread once the response has been
                        // handled.
                        stopSelf();

                    }
                };
                // The thread is not joined, so onResponse returns at once while parsing continues.
                new Thread(runnable).start();



            }
        }, new Response.ErrorListener() {
            // Volley calls this when the retries in the policy below are used up or the error
            // cannot be retried. It closes the database and dismisses both dialogs but stores
            // nothing.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("masterFailureResponse", ""+error);
                database.close();
                if (NurseScreen.progressDialog != null) {
                    NurseScreen.progressDialog.dismiss();
                }
                if (HomeScreen.progDialog != null) {
                    HomeScreen.progDialog.dismiss();
                }
            }
        }) {
            // Volley encodes these as the form body of the POST; versionNo is whatever
            // getVersionNo returned for the domain.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("domain", domain);
                params.put("version", versionNo);
                params.put("action", "masterdata");
                params.put("isPatientApp", "1");
                Log.d("master service req==", "" + params);
                return params;
            }
            // Declares the form content type that matches the body Volley builds from getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Each attempt may wait 120,000 ms, that is 120 seconds. With Volley's default of one
        // retry and a backoff multiplier of 1, the retry's timeout grows to 240 seconds before
        // onErrorResponse runs.
        masterStringreq.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Built from the application context, so the static queue holds no reference to this
        // service instance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // Queues the request and returns; onHandleIntent then ends while the request is still in
        // flight.
        requestQueue.add(masterStringreq);

    }








    /**
     * IntentService stops itself once onHandleIntent returns and no other intent is queued, so
     * this log can appear before the Volley response has arrived.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("jordan", "in master class service completed ");
    }

    /**
     * Builds a query string with the sync action, the domain, and this device's username and id,
     * and starts a ConnectToServerInBackground task whose callback writes household masters,
     * members, survey answers and history rows. The database must be open on entry: the callback
     * closes it in its finally, and the outer catch closes it if building or starting the task
     * throws.
     */
    private void GetHHMasterDetails(String masterUrl,String domain)
    {
        try{
            // Each value is URL-encoded as UTF-8, so 'a b' becomes 'a+b'. URLEncoder throws
            // NullPointerException for a null value, so an unset domain or device field lands in
            // the catch below.
            String urlParametersOfHHmasterTable = "?action=" + URLEncoder.encode("servertoclienthhsurveydatasink", "UTF-8") +
                    "&domain=" + URLEncoder.encode(domain, "UTF-8") +
                    "&deviceusername=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8") +
                    "&deviceid=" + URLEncoder.encode(MyApplication.thisDeviceId, "UTF-8");

            System.out.println("urlParametersOfHHmasterTable "+masterUrl+urlParametersOfHHmasterTable);


            connectAndGetResponseInBackground = new ConnectToServerInBackground() {
                @Override
                public void onResponseReceived(String result)
                {
                    try {
                        // A null or empty result skips all parsing but still reaches the finally
                        // that closes the database.
                        if ((result != null) && (!result.isEmpty())) {


                            System.out.println("HHDdataresult " + result);
                            JSONObject jobj = new JSONObject(result);
                            String status = jobj.getString("status");
                            // Compared without regard to case; any other status writes nothing.
                            if (status.equalsIgnoreCase("Success")) {

                                // Each of the four sections is optional and checked with has, so
                                // Data may hold any subset. They run in the fixed order master,
                                // members, survey, history.
                                if (jobj.has("Data")) {

                                    JSONObject jData = new JSONObject();
                                    jData = jobj.getJSONObject("Data");
                                    JSONArray jArrayHhmaster = new JSONArray();

                                    if (jData.has("hhmaster")) {

                                        // Read as text and parsed again, so the value must hold a
                                        // JSON array. A malformed value throws, is caught below
                                        // and skips the later sections.
                                        String jDletemaster = jData.getString("hhmaster");
                                        jArrayHhmaster = new JSONArray(jDletemaster);
                                        // An empty array writes nothing.
                                        if (jArrayHhmaster.length() > 0) {
                                            JSONObject jDataMaster = new JSONObject();

                                            for (int i = 0; i < jArrayHhmaster.length(); i++) {


                                                jDataMaster = jArrayHhmaster.getJSONObject(i);

                                                System.out.println("jDataMaster "+jDataMaster);
                                                // Missing fields become null, or 0 and -1 for the
                                                // numeric ones, instead of throwing; a field that is
                                                // present but of the wrong type still throws.
                                                String hhId = jDataMaster.has("hhId") ? jDataMaster.getString("hhId") : null;
                                                String reName = jDataMaster.has("reName") ? jDataMaster.getString("reName") : null;
                                                String reUsername = jDataMaster.has("reUsername") ? jDataMaster.getString("reUsername") : null;
                                                String created_at = jDataMaster.has("createdAt") ? jDataMaster.getString("createdAt") : null;
                                                String updated_at = jDataMaster.has("updatedAt") ? jDataMaster.getString("updatedAt") : null;
                                                // This local int shadows the domain parameter inside
                                                // the loop. It is stored through String.valueOf, so
                                                // domainId 7 becomes "7", and a missing domainId
                                                // becomes "0".
                                                int domain = jDataMaster.has("domainId") ? jDataMaster.getInt("domainId") : 0;
                                                int isEnabled = jDataMaster.has("isEnabled") ? jDataMaster.getInt("isEnabled") : -1;
                                                String newHhId = jDataMaster.has("newhhId") ? jDataMaster.getString("newhhId") : null;
                                                // Every master row passes the constant 1 as the
                                                // eighth argument.
                                                database.insertHouseHoldMasterDetails(hhId, reName, reUsername, created_at, updated_at, String.valueOf(domain), isEnabled, 1, newHhId);
                                            }
                                        }
                                    }
                                    if (jData.has("hhmembers")) {

                                        String jDleteMembers = jData.getString("hhmembers");
                                        JSONObject jDataMembers = new JSONObject();


                                        JSONArray jArrayMember = new JSONArray(jDleteMembers);
                                        if (jArrayMember.length() > 0) {


                                            for (int i = 0; i < jArrayMember.length(); i++) {
                                                jDataMembers = jArrayMember.getJSONObject(i);
                                                System.out.println("jDataMembers "+jDataMembers);

                                                // Member rows use HHId with capital letters, unlike
                                                // hhId in the master rows.
                                                String hhId = jDataMembers.has("HHId") ? jDataMembers.getString("HHId") : null;
                                                int isHead = jDataMembers.has("isHead") ? jDataMembers.getInt("isHead") : -1;
                                                // pId and localId are read as longs and then turned
                                                // into text, so they must be numeric; 1024 is stored
                                                // as "1024", and a missing field passes null.
                                                String pId = jDataMembers.has("pId") ? String.valueOf(jDataMembers.getLong("pId")) : null;
                                                String localId = jDataMembers.has("localId") ? String.valueOf(jDataMembers.getLong("localId")) : null;
                                                int isEnabled = jDataMembers.has("isEnabled") ? jDataMembers.getInt("isEnabled") : -1;
                                                // The member's domain comes from the userSession
                                                // preferences, not from the row or the domain
                                                // parameter. Mode 0 is private, and a missing
                                                // domainid passes null.
                                                SharedPreferences mPrefs = getSharedPreferences("userSession", 0);
                                                String domainid = mPrefs.getString("domainid", null);
                                                // Members are inserted with an empty string and 0 in
                                                // the last two positions, and the constant 1 before
                                                // isHead.
                                                database.insertHHMemberDetails(hhId, localId, pId, isEnabled, 1, isHead,domainid, "", 0);

                                            }
                                        }
                                    }
                                    if (jData.has("hhsurvey")) {
                                        JSONObject jDataSurvey=new JSONObject();
                                        String jDataSurveyString = jData.getString("hhsurvey");
                                        JSONArray jArraySurvey = new JSONArray(jDataSurveyString);
                                        if (jArraySurvey.length() > 0) {

                                            for (int i = 0; i < jArraySurvey.length(); i++) {
                                                jDataSurvey = jArraySurvey.getJSONObject(i);
                                                System.out.println("jDataMaster "+jDataSurvey);
                                                String hhId = jDataSurvey.has("HHId") ? jDataSurvey.getString("HHId") : null;
                                                // questionId and categoryId default to 0 when
                                                // absent, while answerId and answerText default to
                                                // null.
                                                int questionId = jDataSurvey.has("questionId") ? jDataSurvey.getInt("questionId") : 0;
                                                String answerId = jDataSurvey.has("answerId") ? jDataSurvey.getString("answerId") : null;
                                                String answerText = jDataSurvey.has("answerText") ? jDataSurvey.getString("answerText") : null;
                                                int categoryId = jDataSurvey.has("categoryId") ? jDataSurvey.getInt("categoryId") : 0;
                                                // The same userSession domainid lookup as in the
                                                // member section, repeated for each row.
                                                SharedPreferences mPrefs = getSharedPreferences("userSession", 0);
                                                String domainid = mPrefs.getString("domainid", null);
                                                database.insertHHSurveyDetails(hhId, questionId, answerId, answerText, categoryId, 1,domainid);
                                            }
                                        }
                                    }
                                    if (jData.has("hhhistory")) {
                                        JSONObject jDataHistory=new JSONObject();
                                        String jDataHistoryString = jData.getString("hhhistory");
                                        JSONArray jArrayHistory = new JSONArray(jDataHistoryString);
                                        if (jArrayHistory.length() > 0) {

                                            for (int i = 0; i < jArrayHistory.length(); i++) {
                                                jDataHistory = jArrayHistory.getJSONObject(i);
                                                System.out.println("jDataHistory "+jDataHistory);

                                                // All four history fields are optional text and
                                                // default to null.
                                                String columnChanged = jDataHistory.has("columnChanged") ? jDataHistory.getString("columnChanged") : null;
                                                String oldValue = jDataHistory.has("oldValue") ? jDataHistory.getString("oldValue") : null;
                                                String newValue = jDataHistory.has("newValue") ? jDataHistory.getString("newValue") : null;
                                                String comment=jDataHistory.has("comment") ? jDataHistory.getString("comment") : null;
                                                SharedPreferences mPrefs = getSharedPreferences("userSession", 0);
                                                String domainid = mPrefs.getString("domainid", null);
                                                // History rows are written with an empty string in
                                                // the fourth position and the constant 1 before the
                                                // domain.
                                                database.insertIntoHistroyTable(columnChanged, oldValue, newValue, "", comment, 1,domainid);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e)
                    {e.printStackTrace();
                    }
                    finally
                    {
                        // Closes the database after every run of the callback, including empty
                        // results and exceptions, which ends the open made before the household
                        // request.
                        database.close();
                    }
                }
            };
            // The query string, beginning with ?, goes to the task through setJson, and the base
            // masterUrl goes to execute.
            connectAndGetResponseInBackground.setJson(urlParametersOfHHmasterTable);
            connectAndGetResponseInBackground.execute(masterUrl);
        }

        catch (Exception e)
        {
            // Closes the database when building or starting the task fails.
            e.printStackTrace();
            database.close();
        }

    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
