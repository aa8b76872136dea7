/*
 * Shows a household survey as a scrolling list of questions, keeps the answers in memory, stores
 * them in the local database and, when a network is present, sends pending patient registrations,
 * patient updates and household records to the server. onCreateView loads the domain's questions
 * and any stored answers into the static responsesHashmap, and the row widgets built by MyAdapter
 * update that map as the user answers. The save button turns the map into SurveyResponse rows for
 * the target household. Offline, it then resets the shared BasicInfo state and returns to
 * NurseScreen; online, it starts a thread running sendRecordToServer. That thread queues
 * registrations and updates, whose Volley listeners raise localidCount and updateIdCount, and
 * waits on those counters before posting each unsynced household through requestHHData, or only
 * the current survey through sendSurveyResponse when no household is unsynced.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;

import com.brilarix.remedi_mobile.nurse.activities.NurseScreen;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.Utilss;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Questionnaire extends Fragment {
    static HashMap<Integer, Integer> categoryHashmap;
    /**
     * Ticked checkbox ids for each checkbox question, keyed by the question id turned into a
     * string. The joined answer in responsesHashmap is rebuilt from this set after every tick or
     * untick.
     */
    static HashMap<String, Set<Integer>> responsescheck;
    /**
     * Answer for each question id, shared by all instances because it is static, and recreated in
     * onCreateView. A radio row stores the 1-based option id as a string ("2" for the second
     * option). A text row stores the typed text. A checkbox row stores its ticked ids joined by
     * "~~" ("1~~3"). Save reads answers only from this map.
     */
    static HashMap<Integer, String> responsesHashmap;
    /**
     * Filled at save time with each question that has an answer, mapped to that answer string, and
     * emptied once the rows are inserted.
     */
    static HashMap<Question, String> responsestoDB;
    MyAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    MyDatabase myDatabase;
    RecyclerView recyclerView;
    RelativeLayout rel_progress;
    Question question;
    SurveyResponse surveyResponse;
    Button save_survey;
    /**
     * arraylist holds the questions for the current domain. MyAdapter reads its rows and its item
     * count from this field, so positions in this list are the row positions on screen.
     */
    List<Question> arraylist, arrayListTemp;
    List<SurveyResponse> arrayListResponse;
    String username;
    String domainId;
    String pid = "";
    String did = "";
    String localpid;
    String registrationstatus;
    Thread thread;
    String url = null;
    String url2 = null;
    String urlParameters = null;
    /**
     * Household master fields filled by requestHHData from the matching master row and read back
     * when it builds the request body; they start null (isEnable at -1) until a row has matched.
     */
    String houseName = null;
    String newHHid = null;
    String userNmae = null;
    String hhId = null;
    int isEnable = -1;
    String createdAt = null;
    String updatedAt = null;
    boolean last = false;
    /**
     * Keeps the wait loop in sendRecordToServer running. It is set to true before each sync thread
     * starts and to false once the household uploads have been issued.
     */
    boolean lastHHId = true;
    /**
     * Counts of successful registration and update replies. The Volley listeners write them and
     * the sync thread reads them, and they are volatile so the thread sees those writes. Both are
     * set to 0 before each sync.
     */
    volatile int localidCount = 0;
    volatile int updateIdCount = 0;
    /**
     * Replaced on each upload. requestHHData's callbacks capture their own household id, so
     * replacing this field does not change which household a reply marks as synced.
     */
    ConnectToServerInBackground connectAndGetResponseInBackground;
    Set<Integer> checkOptions;
    SharedPreference sharedPreference;
    /**
     * SurveyHome instance that is handed responsesHashmap after restores and after radio and text
     * edits.
     */
    SurveyHome sendHashresponse;

    /**
     * Builds the survey screen: it reads the server URLs and session values, loads the questions,
     * restores stored answers and wires the save button. The static maps are recreated here, so
     * reopening the fragment drops answers that a previous instance did not save.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_questionnaire, container, false);

        sharedPreference = new SharedPreference(getActivity());
        responsesHashmap = new HashMap<>();
        categoryHashmap = new HashMap<>();
        responsescheck = new HashMap<>();
        arrayListTemp = new ArrayList<>();
        responsesHashmap = new HashMap<>();
        responsestoDB = new HashMap<>();
        checkOptions = new HashSet<>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView1);
        save_survey = (Button) v.findViewById(R.id.save_survey);
        rel_progress = (RelativeLayout) v.findViewById(R.id.rel_progress);
        // COMMON_OPERATIONS_URL receives registrations and household uploads;
        // PATIENTS_OPERATION_URL receives patient updates.
        url = Config.getInstance(getActivity()).getProperty("COMMON_OPERATIONS_URL");
        url2 = Config.getInstance(getActivity()).getProperty("PATIENTS_OPERATION_URL");
        myDatabase = new MyDatabase(getActivity());
        // The database handle opened here is closed in onDestroyView; sendRecordToServer calls
        // open again when the save thread starts.
        myDatabase.open();
        new Question();
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        sendHashresponse = new SurveyHome();

        recyclerView.setLayoutManager(linearLayoutManager);
        // domainid and userName come from the userSession preferences. A missing domainid stays
        // null, and Integer.parseInt then fails when a household request body is built.
        domainId = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("domainid", null);
        username = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("userName", null);
        System.out.println("domainId " + domainId);

        arraylist = myDatabase.queryQuestion(domainId);
        // Stored answers are restored only when BasicInfo names a household; otherwise every row
        // starts unanswered.
        if (BasicInfo.houseHoldIdForQuestion != null && !BasicInfo.houseHoldIdForQuestion.isEmpty()) {
            String houseHoldId = BasicInfo.houseHoldIdForQuestion;
            System.out.println("houseHoldId " + houseHoldId);
            // Each stored row carries either the answer text or the option id, and the branch
            // below picks which one goes back into the map.
            arrayListResponse = myDatabase.querySurveyResponse(houseHoldId);
            if (arrayListResponse != null && !arrayListResponse.isEmpty() && arrayListResponse.size() > 0) {
                for (int l = 0; l < arrayListResponse.size(); l++) {
                    surveyResponse = new SurveyResponse();
                    surveyResponse = arrayListResponse.get(l);
                    // Rows whose answer_id is "text" restore the typed text. Every other row
                    // restores the option id (a checkbox question's "~~"-joined ids), which
                    // onBindViewHolder checks.
                    if (surveyResponse.getAnswer_id().equalsIgnoreCase("text")) {
                        responsesHashmap.put(surveyResponse.getQuestion_id(), surveyResponse.getAnswer_text());
                        sendHashresponse.setResponsesHashmap(responsesHashmap);
                    } else {
                        responsesHashmap.put(surveyResponse.getQuestion_id(), surveyResponse.getAnswer_id());
                        sendHashresponse.setResponsesHashmap(responsesHashmap);
                    }

                }
            }
        }


        try {
            arraylist = myDatabase.queryQuestion(domainId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter reads questions from arraylist and answers from responsesHashmap, so both
        // must be filled before it is set on the list.
        adapter = new MyAdapter(getActivity(), arraylist);

        recyclerView.setAdapter(adapter);


        save_survey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("homeresponses: " + responsesHashmap.toString());
                try {
                    System.out.println("newFamilyMemberHHId: "+ BasicInfo.newFamilyMemberHHId + " newFamily "+ BasicInfo.newFamily);
                    // The bracketed group is true whenever BasicInfo.newFamily is false. Saving
                    // therefore proceeds only when newFamily is false and houseHoldIdForQuestion
                    // is non-empty; in every other case only the "No survey records found" toast
                    // appears.
                    if (((BasicInfo.newFamilyMemberHHId != null && !BasicInfo.newFamilyMemberHHId.isEmpty() && !BasicInfo.newFamily) || !BasicInfo.newFamily) && BasicInfo.houseHoldIdForQuestion!=null && !BasicInfo.houseHoldIdForQuestion.isEmpty()) {
                        // In the online path the overlay stays up until a server reply hides it;
                        // the offline path hides it itself before leaving.
                        rel_progress.setVisibility(View.VISIBLE);
                        rel_progress.bringToFront();
                        // Both branches first write the same rows locally. They differ only in
                        // what follows: a sync thread when a network is present, or a state reset
                        // and navigation when it is not.
                        if (Utilss.isNetworkConnected(getActivity())) {

                            arrayListTemp = myDatabase.queryQuestion(domainId);

                            // Only questions with a non-null entry in responsesHashmap are kept,
                            // so unanswered questions produce no row. A text answer that the user
                            // has cleared is still an entry ("") and is saved.
                            for (int j = 0; j < arrayListTemp.size(); j++) {
                                question = new Question();
                                question = arrayListTemp.get(j);
                                int question_id = question.getQuestion_id();

                                if (responsesHashmap.get(question_id) != null) {
                                    System.out.println("insiderespif:" + responsesHashmap.get(question_id).toString());
                                    responsestoDB.put(question, responsesHashmap.get(question_id).toString());
                                }


                            }
                            System.out.println("responsestoDB: " + responsestoDB.toString());
                            arrayListTemp.clear();
                            // Old rows for the household are deleted only when there is at least
                            // one new answer, so saving with nothing answered keeps the stored
                            // survey.
                            if (responsestoDB != null && responsestoDB.size() > 0) {
                                // BasicInfo.newFamilyMemberHHId must be non-null here. An empty
                                // value targets houseHoldIdForQuestion and any other value targets
                                // the new member's household id; the same choice sets HH_id on
                                // each inserted row.
                                if (BasicInfo.newFamilyMemberHHId.isEmpty()){
                                    myDatabase.deletePreviousSurveyresponses(BasicInfo.houseHoldIdForQuestion);
                                } else {
                                    myDatabase.deletePreviousSurveyresponses(BasicInfo.newFamilyMemberHHId);
                                }
                                for (Question question1 : responsestoDB.keySet()) {
                                    surveyResponse = new SurveyResponse();
                                    if (BasicInfo.newFamilyMemberHHId.isEmpty()){
                                        surveyResponse.setHH_id(BasicInfo.houseHoldIdForQuestion);
                                    }else {
                                        surveyResponse.setHH_id(BasicInfo.newFamilyMemberHHId);
                                    }
                                    surveyResponse.setQuestion_id(question1.getQuestion_id());
                                    // "radio", "checkbox" and "text" fill the answer fields. Any
                                    // other type is inserted with both answer fields unset.
                                    if (question1.getType().equalsIgnoreCase("radio")) {
                                        surveyResponse.setAnswer_id(responsestoDB.get(question1));
                                        // The stored id is 1-based because the radio buttons get
                                        // ids q+1. For answers "Yes~~No~~Maybe" and a stored id of
                                        // "2", the index is 1 and the saved text is "No".
                                        surveyResponse.setAnswer_text(question1.getAnswer().split("~~")[Integer.parseInt(responsestoDB.get(question1)) - 1]);
                                    }
                                    if (question1.getType().equalsIgnoreCase("checkbox")) {
                                        surveyResponse.setAnswer_id(responsestoDB.get(question1));
                                        // Checkbox rows keep the joined ids, such as "1~~3", along
                                        // with the matching joined texts that checkedAnswers
                                        // returns.
                                        surveyResponse.setAnswer_text(checkedAnswers(question1, responsestoDB.get(question1)));
                                    }
                                    if (question1.getType().equalsIgnoreCase("text")) {
                                        // The literal answer_id "text" marks a typed answer, and
                                        // the restore in onCreateView checks for it to put the
                                        // text back into the field.
                                        surveyResponse.setAnswer_id("text");
                                        surveyResponse.setAnswer_text(responsestoDB.get(question1));
                                    }
                                    surveyResponse.setCategory_id(question1.getCategory_id());
                                    // Rows are inserted as unsynced (0). A successful upload reply
                                    // later calls updateSynceStauts for the household.
                                    surveyResponse.setIs_synced(0);
                                    surveyResponse.setDomain(question1.getDomain());
                                    System.out.println(" hhid " + surveyResponse.getHH_id() + " qid " + surveyResponse.getQuestion_id() + " ansid " + surveyResponse.getAnswer_id() + " ans " + surveyResponse.getAnswer_text() +
                                            " categ " + surveyResponse.getCategory_id() + " sync " + surveyResponse.getIs_synced() + " domain " + surveyResponse.getDomain());
                                    myDatabase.insertSurveyResponse(surveyResponse);
                                }
                                responsestoDB.clear();
                            }

                            try {
                                // The counters and the loop flag are reset before the thread
                                // starts, because sendRecordToServer compares the counters with
                                // the sizes of the lists it reads fresh from the database.
                                localidCount = 0;
                                updateIdCount = 0;
                                lastHHId = true;
                                // The upload runs off the UI thread, since sendRecordToServer
                                // loops until the counters match. Exceptions thrown inside it are
                                // only printed.
                                thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            sendRecordToServer();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                thread.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Offline, answers are collected and inserted as in the online branch,
                            // and then the shared state is reset here instead of being reset by a
                            // server reply.
                            arrayListTemp = myDatabase.queryQuestion(domainId);

                            for (int j = 0; j < arrayListTemp.size(); j++) {
                                question = new Question();
                                question = arrayListTemp.get(j);
                                int question_id = question.getQuestion_id();

                                if (responsesHashmap.get(question_id) != null) {
                                    System.out.println("insiderespif:" + responsesHashmap.get(question_id).toString());
                                    responsestoDB.put(question, responsesHashmap.get(question_id).toString());
                                }


                            }
                            System.out.println("responsestoDB: " + responsestoDB.toString());
                            arrayListTemp.clear();
                            if (responsestoDB != null && responsestoDB.size() > 0) {
                                if (BasicInfo.newFamilyMemberHHId.isEmpty()){
                                    myDatabase.deletePreviousSurveyresponses(BasicInfo.houseHoldIdForQuestion);
                                } else {
                                    myDatabase.deletePreviousSurveyresponses(BasicInfo.newFamilyMemberHHId);
                                }
                                for (Question question1 : responsestoDB.keySet()) {
                                    surveyResponse = new SurveyResponse();
                                    if (BasicInfo.newFamilyMemberHHId.isEmpty()){
                                        surveyResponse.setHH_id(BasicInfo.houseHoldIdForQuestion);
                                    }else {
                                        surveyResponse.setHH_id(BasicInfo.newFamilyMemberHHId);
                                    }
                                    surveyResponse.setQuestion_id(question1.getQuestion_id());
                                    if (question1.getType().equalsIgnoreCase("radio")) {
                                        surveyResponse.setAnswer_id(responsestoDB.get(question1));
                                        surveyResponse.setAnswer_text(question1.getAnswer().split("~~")[Integer.parseInt(responsestoDB.get(question1)) - 1]);
                                    }
                                    if (question1.getType().equalsIgnoreCase("checkbox")) {
                                        surveyResponse.setAnswer_id(responsestoDB.get(question1));
                                        surveyResponse.setAnswer_text(checkedAnswers(question1, responsestoDB.get(question1)));
                                    }
                                    if (question1.getType().equalsIgnoreCase("text")) {
                                        surveyResponse.setAnswer_id("text");
                                        surveyResponse.setAnswer_text(responsestoDB.get(question1));
                                    }
                                    surveyResponse.setCategory_id(question1.getCategory_id());
                                    surveyResponse.setIs_synced(0);
                                    surveyResponse.setDomain(question1.getDomain());
                                    System.out.println(" hhid " + surveyResponse.getHH_id() + " qid " + surveyResponse.getQuestion_id() + " ansid " + surveyResponse.getAnswer_id() + " ans " + surveyResponse.getAnswer_text() +
                                            " categ " + surveyResponse.getCategory_id() + " sync " + surveyResponse.getIs_synced() + " domain " + surveyResponse.getDomain());
                                    myDatabase.insertSurveyResponse(surveyResponse);
                                }
                                // Offline, updateHouseHoldMasterDetailsWithSynced is called only
                                // when the answers target houseHoldIdForQuestion, not a new
                                // member's household id.
                                if (BasicInfo.newFamilyMemberHHId.isEmpty()){
                                    myDatabase.updateHouseHoldMasterDetailsWithSynced(BasicInfo.houseHoldIdForQuestion);
                                }
                            }
                            responsestoDB.clear();
                            rel_progress.setVisibility(View.GONE);
                            // Clears the shared BasicInfo state and the newFamily preference the
                            // same way showid does, so the next survey starts with no household
                            // selected.
                            BasicInfo.newFamilyMemberHHId = "";
                            BasicInfo.newFamily = true;
                            sharedPreference.setNewFamily("false");
                            BasicInfo.updateTable = false;
                            BasicInfo.houseHoldIdForQuestion = "";
                            Toast.makeText(getActivity(), R.string.no_internet_connection_saved_offline, Toast.LENGTH_SHORT).show();
                            // NurseScreen is started without finishing the current activity.
                            Intent i = new Intent(getActivity(), NurseScreen.class);
                            startActivity(i);
                        }


                    } else {
                        Toast.makeText(getActivity(), "No survey records found", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return v;


    }

    /** The texts of a checkbox question's ticked options, "~~"-joined as their ids are. */
    private static String checkedAnswers(Question question, String answerIds) {
        // Each id is a 1-based index into the question's "~~" answer list, and the texts keep the
        // order of the ids. For answers "Rice~~Wheat~~Millet" and ids "1~~3" the result is
        // "Rice~~Millet". A non-numeric id throws NumberFormatException, and an id past the end of
        // the list throws ArrayIndexOutOfBoundsException.
        List<String> texts = new ArrayList<>();
        for (String id : answerIds.split("~~")) {
            texts.add(question.getAnswer().split("~~")[Integer.parseInt(id) - 1]);
        }
        return TextUtils.join("~~", texts);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the handle that onCreateView opened; sendRecordToServer opens it again when a
        // sync thread starts.
        if (myDatabase != null) {
            myDatabase.close();
        }
    }

    /**
     * Runs on the save thread. It reads three lists: local ids that are passed to response for
     * registration, patient ids that are passed to sendUpdatedPatientToServer for update, and the
     * households not yet synced. It then queues the patient requests and posts the households once
     * their replies are counted.
     */
    private void sendRecordToServer() {
        myDatabase.open();
        ArrayList<String> listregistered = new ArrayList<>();
        ArrayList<String> listofUpdate = myDatabase.checkUpdatedList();
        ArrayList<String> hhIdlist = myDatabase.getHHIdListWithoutSynced();
        listregistered = myDatabase.checkRealIdList();
        Log.d("LocalRegister", listregistered.size() + "");
        Log.d("Localupdated", listofUpdate.size() + "");
        System.out.println("hhIdlist "+hhIdlist.size());
        System.out.println("Localupdated "+listofUpdate.size());

        // This only queues the requests. The replies arrive later through the Volley listeners,
        // which raise localidCount and updateIdCount.
        sendOfflineRegdToServer(listregistered, listofUpdate);
        System.out.println("inside for after synce");
        // When no household is unsynced, only the current household's survey is sent, and it goes
        // out without waiting for the patient requests.
        if (hhIdlist != null && hhIdlist.size() > 0) {
            try {
                // Wait until the server has answered every pending registration and update
                while (lastHHId) {
                    System.out.println("inside for after synce1");
                    // Each branch waits only on the lists that are non-empty. With 3 local ids and
                    // 2 updates, the households go out once localidCount is 3 and updateIdCount is
                    // 2. When both lists are empty, the final branch sends the households on the
                    // first pass. The loop re-checks the counters on each pass until they match.
                    if (((listregistered != null && listregistered.size() > 0) && (listofUpdate != null && listofUpdate.size() > 0))) {
                        System.out.println("inside for after synce2");
                        int countl = listregistered.size();
                        int countup = listofUpdate.size();
                        System.out.println("localidCount2 " + localidCount);
                        if (countl == localidCount && countup == updateIdCount) {
                            // Each unsynced household is posted as its own request through
                            // requestHHData.
                            for (int i = 0; i < hhIdlist.size(); i++) {
                                System.out.println("inside for hhid");
                                requestHHData(hhIdlist.get(i));
                            }
                            lastHHId = false;
                            break;

                        }
                    } else if (listregistered != null && listregistered.size() > 0) {
                        System.out.println("inside for after synce3");
                        int countl = listregistered.size();
                        System.out.println("localidCount3 " + localidCount);
                        if (countl == localidCount) {
                            for (int i = 0; i < hhIdlist.size(); i++) {
                                System.out.println("inside for hhid");
                                requestHHData(hhIdlist.get(i));
                            }
                            lastHHId = false;
                            break;

                        }
                    } else if (listofUpdate != null && listofUpdate.size() > 0) {
                        System.out.println("inside for after synce4");
                        int countup = listofUpdate.size();
                        if (countup == updateIdCount) {
                            for (int i = 0; i < hhIdlist.size(); i++) {
                                System.out.println("inside for hhid");
                                requestHHData(hhIdlist.get(i));
                            }
                            lastHHId = false;
                            break;
                        }

                    } else {
                        for (int i = 0; i < hhIdlist.size(); i++) {
                            System.out.println("inside for hhid");
                            requestHHData(hhIdlist.get(i));
                        }
                        lastHHId = false;
                        break;
                    }
                }
            } catch (Exception e) {
                System.err.println("An IOException was caught: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            sendSurveyResponse();
        }
    }

    /**
     * Posts only the stored answers of BasicInfo.houseHoldIdForQuestion. With whichsend true,
     * hhDeatilsReqJsonStr ignores the master, member and history arguments, so the household
     * fields passed here may still be null. domainId must parse as an int; otherwise the
     * NumberFormatException reaches the catch in the save thread's run.
     */
    private void sendSurveyResponse() {
        ArrayList<SurveyResponse> houseHoldSurvey = myDatabase.querySurvey(BasicInfo.houseHoldIdForQuestion);
        System.out.println("houseHoldSurvey " + houseHoldSurvey);
        String requestData = hhDeatilsReqJsonStr(hhId, houseName, userNmae, createdAt, updatedAt, Integer.parseInt(domainId), 1, "", null, houseHoldSurvey, null, true);
        System.out.println("requestDatasurvey " + requestData);
        try {
            // The query string carries the action, the session domain id, and the device id and
            // user name from MyApplication, each URL-encoded as UTF-8.
            urlParameters = "?action=" + URLEncoder.encode("householdsurveysendtoserver", "UTF-8") + "&domain=" +
                    URLEncoder.encode(getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE)
                            .getString("domainid", null), "UTF-8") +
                    "&deviceid=" + URLEncoder.encode(MyApplication.thisDeviceId, "UTF-8") +
                    "&deviceusername=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8");

            System.out.println("urlParameters " + urlParameters);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        // The reply is read as JSON with status and msg. On success, the household is marked
        // synced, the overlay is hidden and the success dialog appears. On any other status the
        // overlay is hidden, and "failure" also shows a toast. An empty reply or a parse error
        // leaves the overlay showing.
        connectAndGetResponseInBackground = new ConnectToServerInBackground() {
            @Override
            public void onResponseReceived(String result) {
                try {
                    if (result != null && !result.isEmpty()) {
                        JSONObject jObj = new JSONObject(result);
                        String regiStatus = jObj.getString("status");
                        String msg = jObj.getString("msg");

                        if (regiStatus.equalsIgnoreCase("success")) {
                            // updateSynceStauts must run before showid, because showid clears
                            // BasicInfo.houseHoldIdForQuestion.
                            myDatabase.updateSynceStauts(BasicInfo.houseHoldIdForQuestion);
                            rel_progress.setVisibility(View.GONE);
                            showid();
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        } else {
                            rel_progress.setVisibility(View.GONE);
                            if (regiStatus.equalsIgnoreCase("failure")) {
                                Toast.makeText(getActivity(), "survey registration falied", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        connectAndGetResponseInBackground.setJson(urlParameters);
        connectAndGetResponseInBackground.execute(url, requestData);
    }


    /**
     * Collects one household's master fields, its members, its stored answers and the history
     * rows, builds the full request with whichsend false and posts it. The master fields are
     * instance fields shared with sendSurveyResponse; when no master row matches id, they keep the
     * values an earlier call left. domainId is replaced by the matched row's domain, and later
     * requests built in this fragment use that value.
     */
    public void requestHHData(final String id) {
        ArrayList<HouseHoldTable> houseHoldList = myDatabase.getHouseHoldMasterData();
        System.out.println("huseHoldList " + houseHoldList.size());
        // The fields are taken from the master row of the household asked for.
        for (int i = 0; i < houseHoldList.size(); i++) {
            HouseHoldTable houseHoldTable = houseHoldList.get(i);
            if (!houseHoldTable.getHhId().equals(id)) continue;
            hhId = houseHoldTable.getHhId();
            System.out.println("hhId "+hhId);
            houseName = houseHoldTable.getRe_name();
            userNmae = houseHoldTable.getRe_userName();
            newHHid = houseHoldTable.getNewHHid();
            isEnable = houseHoldTable.getIsEnable();
            createdAt = houseHoldTable.getCreatedDate();
            updatedAt = houseHoldTable.getUpdatedDate();
            domainId = String.valueOf(houseHoldTable.getDomainId());
        }
        // Members and answers are looked up by the matched hhId. getHistroyData takes no household
        // argument, so every household request carries whatever it returns.
        ArrayList<HouseHoldTable> totalHHMember = myDatabase.getHHMemeberData(hhId);
        ArrayList<SurveyResponse> houseHoldSurvey = myDatabase.querySurvey(hhId);
        System.out.println("houseHoldSurvey " + houseHoldSurvey);
        ArrayList<HistroyTable> totalHIstoryList = myDatabase.getHistroyData();
        String requestData = hhDeatilsReqJsonStr(hhId, houseName, userNmae, createdAt, updatedAt, Integer.parseInt(domainId), isEnable, newHHid, totalHHMember, houseHoldSurvey, totalHIstoryList, false);
        System.out.println("requestData " + requestData);
        try {
            urlParameters = "?action=" + URLEncoder.encode("householdsurveysendtoserver", "UTF-8") + "&domain=" +
                    URLEncoder.encode(getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE)
                            .getString("domainid", null), "UTF-8") +
                    "&deviceid=" + URLEncoder.encode(MyApplication.thisDeviceId, "UTF-8") +
                    "&deviceusername=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8");

            System.out.println("urlParameters " + urlParameters);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        connectAndGetResponseInBackground = new ConnectToServerInBackground() {
            @Override
            public void onResponseReceived(String result) {
                try {
                    if (result != null && !result.isEmpty()) {
                        JSONObject jObj = new JSONObject(result);
                        String regiStatus = jObj.getString("status");
                        String msg = jObj.getString("msg");

                        if (regiStatus.equalsIgnoreCase("success")) {
                            // id is the captured argument, so each reply marks its own household
                            // even though the requests share one callback field. Each success also
                            // calls showid, so several households synced together give several
                            // dialogs.
                            myDatabase.updateSynceStauts(id);
                            rel_progress.setVisibility(View.GONE);
                            showid();
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        } else {
                            rel_progress.setVisibility(View.GONE);
                            if (regiStatus.equalsIgnoreCase("failure")) {
                                Toast.makeText(getActivity(), "survey registration falied", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        connectAndGetResponseInBackground.setJson(urlParameters);
        connectAndGetResponseInBackground.execute(url, requestData);


    }

    /**
     * Registers one locally created patient with the server through a Volley form POST to url with
     * the action register. On success, the returned patientid and domainwiseid are stored against
     * the local_id the server sends back, in both the patient and member tables, and localidCount
     * rises by one, which sendRecordToServer waits for.
     */
    public void response(final String localId) {
        System.out.println("inside for response1");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("response", response + "");
                System.out.println("inside for response");

                try {

                    JSONObject jObj = new JSONObject(response);
                    registrationstatus = jObj.getString("status");

                    // The reply is parsed as JSON; a reply that fails to parse or lacks a field is
                    // only printed and changes nothing.
                    if (registrationstatus.equals("success")) {
                        String pid = jObj.getString("patientid");
                        String res_localid = jObj.getString("local_id");
                        Log.d("local id from server===", res_localid + "");
                        String did = jObj.getString("domainwiseid");
                        myDatabase.insert_PatientId_fromServer(res_localid, pid, did);
                        myDatabase.insert_PatientId_fromServerToMembertable(pid, res_localid);
                        System.out.println("pid " + pid);
                        localidCount = localidCount + 1;
                    } else {
                        // A device or user name mismatch logs the user out. The logout is
                        // recorded, then the userSession preferences (for a nurse) or the MyPrefs
                        // preferences (for any other user type) are cleared, LoginScreen is
                        // started with CLEAR_TOP and SINGLE_TOP, and the current activity
                        // finishes.
                        if (jObj.getString("msg").equals("device id or user name is mismatched")) {
                            myDatabase.open();
                            myDatabase.updatelogoutdetail(username);
                            myDatabase.close();
                            Log.d("loggin out", " from options");
                            SharedPreferences settings1 = null;
                            SharedPreferences.Editor editor1;
                            if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                                settings1 = getActivity().getSharedPreferences("userSession", Context.MODE_PRIVATE);
                            } else {
                                settings1 = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            }
                            editor1 = settings1.edit();
                            editor1.clear();
                            editor1.commit();
                            Intent intent = new Intent(getActivity(), LoginScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        registrationstatus = "Failed";

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley errors are shown as a long toast containing the error's text.
                        error.printStackTrace();
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                String country = null;
                String state = null;
                String districts = null;
                String block = null;
                String village = null;
                List<Patient> l = myDatabase.querypatient(localId);
                String address = l.get(0).getAddress();
                String local_id = l.get(0).getLocalid();
                String dob = l.get(0).getDob();
                String age = l.get(0).getAge();
                String email = l.get(0).getEmail();
                String marystatus = l.get(0).getMarystat();
                String mobile = l.get(0).getMobile();
                String ftemplate = l.get(0).getFingerPrintTemplate();
                String height = l.get(0).getHeight();
                String weight = l.get(0).getWeight();
                String preparede_by = l.get(0).getPrimary_nurse();
                String last_name = l.get(0).getLname();
                String uid = l.get(0).getUid();

                Map<String, String> map = new HashMap<String, String>();

                map.put("action", "register");
                map.put("domain", domainId);
                if (preparede_by != null) {
                    map.put("username", preparede_by);
                } else {
                    map.put("username", "");
                }

                if (local_id != null) {
                    map.put("local_id", local_id);
                } else {
                    map.put("local_id", "");
                }

                if (address != null) {
                    map.put("address", address);
                } else {
                    map.put("address", "");
                }

                if (uid != null) {
                    map.put("uid", uid);
                } else {
                    map.put("uid", "");
                }
                map.put("deviceid", MyApplication.thisDeviceId);
                map.put("deviceusername", MyApplication.thisDeviceUsername);

                if (age != null) {
                    map.put("age", age);
                } else {
                    map.put("age", "");
                }

                // Location fields hold names. A value containing "Select " counts as not chosen
                // and is sent empty; any other name is looked up to its id with the matching getID
                // method, and a lookup that returns null also sends an empty value.
                if (l.get(0).getBlock() != null && !l.get(0).getBlock().contains("Select ")) {
                    myDatabase.open();
                    block = myDatabase.getIDlblock(l.get(0).getBlock());
                    if (block != null) {
                        map.put("block", block);
                    } else {
                        map.put("block", "");
                    }
                } else {
                    map.put("block", "");
                }

                if (l.get(0).getCountry() != null && !l.get(0).getCountry().contains("Select ")) {
                    myDatabase.open();
                    country = myDatabase.getIDCountry(l.get(0).getCountry());
                    if (country != null) {
                        map.put("country", country);
                    } else {
                        map.put("country", "");
                    }
                } else {
                    map.put("country", "");
                }

                if (l.get(0).getDistrict() != null && !l.get(0).getDistrict().contains("Select ")) {
                    myDatabase.open();
                    districts = myDatabase.getIDDistrict(l.get(0).getDistrict());
                    if (districts != null) {
                        map.put("district", districts);
                    } else {
                        map.put("district", "");
                    }
                } else {

                    map.put("district", "");
                    Log.d("coming to district ", ":" + l.get(0).getDistrict());

                }

                if (dob != null) {
                    map.put("dob", dob);
                } else {
                    map.put("dob", "");
                }

                if (email != null) {
                    map.put("email", email);
                } else {
                    map.put("email", "");
                }
                map.put("firstname", l.get(0).getFname());

                if (last_name != null) {
                    map.put("lastname", last_name);
                } else {
                    map.put("lastname", "");
                }

                map.put("gender", l.get(0).getGender());

                if (height != null) {
                    map.put("height", height);
                } else {
                    map.put("height", "");
                }

                if (marystatus != null) {
                    map.put("marital", marystatus);
                } else {
                    map.put("marital", "");
                }

                if (mobile != null) {
                    map.put("mobile", mobile);
                } else {
                    map.put("mobile", "");
                }

                // The photo file is decoded with inSampleSize 6, stretched to 400 by 300 pixels
                // whatever its aspect ratio, compressed as JPEG at quality 100 and Base64-encoded
                // with DEFAULT flags, which wrap long lines. A missing path or an undecodable file
                // leaves profilePic out of the map.
                if (l.get(0).getPimage() != null && !l.get(0).getPimage().equals("")) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inSampleSize = 6;
                    Bitmap loadedBitmap = BitmapFactory.decodeFile(l.get(0).getPimage(), bmOptions);
                    Log.d("ppic ", ":" + loadedBitmap);

                    if (loadedBitmap != null) {
                        Bitmap scaled = Bitmap.createScaledBitmap(loadedBitmap, 400, 300, true);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        String ppicd = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        map.put("profilePic", "data:image/png;base64," + ppicd);

                    }

                }


                if (l.get(0).getState() != null && !l.get(0).getState().contains("Select ")) {
                    myDatabase.open();
                    state = myDatabase.getIDState(l.get(0).getState());
                    if (state != null) {
                        map.put("state", state);
                    } else {
                        map.put("state", "");
                    }
                } else
                    map.put("state", "");

                Log.d("state ", ":" + l.get(0).getState());

                if (l.get(0).getVillage() != null && !l.get(0).getVillage().contains("Select ")) {
                    myDatabase.open();
                    village = myDatabase.getIDVillage(l.get(0).getVillage());
                    if (village != null) {
                        map.put("village", village);
                    } else {
                        map.put("village", "");
                    }
                } else {
                    map.put("village", "");
                }

                if (weight != null) {
                    map.put("weight", weight);
                } else {
                    map.put("weight", "");
                }

                if (ftemplate != null) {
                    map.put("fingerPrintTemplate", ftemplate);
                } else {
                    map.put("fingerPrintTemplate", "");

                }
                System.out.println("inside for response params" + map.toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Declares form encoding for the body built from getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };


        RequestQueue requestQueue = Utilss.requestQueue(getActivity());
        // DefaultRetryPolicy allows one attempt plus 2 retries. The first attempt times out after
        // 120000 ms (two minutes), and with a multiplier of 1.0 each retry adds the current
        // timeout to itself: 120 s, then 240 s, then 480 s.
        int timeout = 120000;
        stringRequest.shouldRetryServerErrors();
        DefaultRetryPolicy policy = new DefaultRetryPolicy(timeout, 2, 1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }


    /**
     * Resets the shared survey state in BasicInfo and the newFamily preference, then shows a
     * dialog that neither the back key nor a touch outside dismisses; its OK button starts
     * NurseScreen.
     */
    public void showid() {
        try {
            BasicInfo.newFamilyMemberHHId = "";
            BasicInfo.newFamily = true;
            sharedPreference.setNewFamily("false");
            BasicInfo.updateTable = false;
            BasicInfo.houseHoldIdForQuestion = "";
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle("Survey");
            dialogBuilder.setMessage("Survey details submitted successfully");
            dialogBuilder.setNegativeButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent i = new Intent(getActivity(), NurseScreen.class);
                            startActivity(i);


                        }
                    });
            AlertDialog dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the upload body as {"data": {...}}. With whichsend true, only HHSurvey is filled from
     * houseSurveyData, and with no answers the result is {"data":{}}. Otherwise HHMaster is added
     * every time, and HHMembers, HHSurvey and HHHistory are added only when non-empty. Any
     * exception while building, such as a null list in the second form or a non-numeric server id,
     * is printed and the method returns null.
     */
    public static String hhDeatilsReqJsonStr(String hhId, String houseName, String userNmae, String createdAt, String updatedAt, int domainId, int isEnable, String newHHid, ArrayList<HouseHoldTable> totalHHMember, ArrayList<SurveyResponse> houseSurveyData, ArrayList<HistroyTable> totalHIstoryList, boolean whichsend) {
        String jsonStr = null;
        try {
            JSONObject jobj = new JSONObject();
            JSONObject jData = new JSONObject();
            JSONObject jMaster = new JSONObject();
            JSONObject jMember;
            JSONArray memberArray = new JSONArray();
            // vaccinationArray collects the survey answer objects that go out under the HHSurvey
            // key in both forms.
            JSONArray vaccinationArray = new JSONArray();
            JSONArray historyArray = new JSONArray();
            long pId = 0;
            // Example with whichsend true and one checkbox answer:
            // {"data":{"HHSurvey":[{"HHId":"H1","questionId":7,"answerId":"1~~3","answerText":"Rice~~Millet"}]}}.
            if (whichsend) {
                for (int i = 0; i < houseSurveyData.size(); i++) {
                    JSONObject jHHsurveydetails = new JSONObject();
                    String HHId = houseSurveyData.get(i).getHH_id();
                    int questionId = houseSurveyData.get(i).getQuestion_id();
                    String answerId = houseSurveyData.get(i).getAnswer_id();
                    String answerText = houseSurveyData.get(i).getAnswer_text();

                    jHHsurveydetails.put("HHId", HHId);
                    jHHsurveydetails.put("questionId", questionId);
                    jHHsurveydetails.put("answerId", answerId);
                    jHHsurveydetails.put("answerText", answerText);

                    vaccinationArray.put(jHHsurveydetails);

                    System.out.println("jHHsurveydetails " + jHHsurveydetails);
                }
                if (vaccinationArray.length() > 0){
                    jData.put("HHSurvey", vaccinationArray);

                }
                jobj.put("data", jData);
            } else {
                jMaster.put("HHId", hhId);
                jMaster.put("REName", houseName);
                jMaster.put("REUsername", userNmae);
                jMaster.put("createdAt", createdAt);
                jMaster.put("updatedAt", updatedAt);
                jMaster.put("domainId", domainId);
                jMaster.put("isEnable", isEnable);
                jMaster.put("newHHId", newHHid);

                for (int i = 0; i < totalHHMember.size(); i++) {
                    jMember = new JSONObject();
                    pId = 0;
                    String HHId = totalHHMember.get(i).getHhId();

                    // A member without a server id is sent with pId 0. A non-numeric id makes
                    // Long.parseLong throw, which ends the build with a null result.
                    if (totalHHMember.get(i).getServerId() != null) {
                        pId = Long.parseLong(totalHHMember.get(i).getServerId());
                    }

                    String localId = totalHHMember.get(i).getPatientId();
                    int isHead = totalHHMember.get(i).getIsHead();

                    String aadharXmlData = totalHHMember.get(i).getXmlData();
                    int isManualEntry = totalHHMember.get(i).getManualEntry();

                    jMember.put("HHId", HHId);
                    jMember.put("pId", pId);
                    jMember.put("localId", localId);
                    jMember.put("isHead", isHead);
                    // isEnabled on each member repeats the isEnable argument passed for the
                    // household.
                    jMember.put("isEnabled", isEnable);
                    jMember.put("aadharXmlData", aadharXmlData);
                    jMember.put("isManualEntry", isManualEntry);


                    memberArray.put(jMember);
                    System.out.println("jHHmemberdetails " + jMember.get("pId"));

                }

                for (int i = 0; i < houseSurveyData.size(); i++) {
                    JSONObject jHHsurveydetails = new JSONObject();
                    String HHId = houseSurveyData.get(i).getHH_id();
                    int questionId = houseSurveyData.get(i).getQuestion_id();
                    String answerId = houseSurveyData.get(i).getAnswer_id();
                    String answerText = houseSurveyData.get(i).getAnswer_text();

                    jHHsurveydetails.put("HHId", HHId);
                    jHHsurveydetails.put("questionId", questionId);
                    jHHsurveydetails.put("answerId", answerId);
                    jHHsurveydetails.put("answerText", answerText);

                    vaccinationArray.put(jHHsurveydetails);

                    System.out.println("jHHsurveydetails " + jHHsurveydetails);
                }


                for (int i = 0; i < totalHIstoryList.size(); i++) {
                    JSONObject jHHHistroydetails = new JSONObject();
                    String oldvalue = totalHIstoryList.get(i).getOldValue();
                    String newvalue = totalHIstoryList.get(i).getNewValue();
                    String comment = totalHIstoryList.get(i).getComments();
                    String colunmchanged = totalHIstoryList.get(i).getColunmChanged();


                    jHHHistroydetails.put("columnChanged", colunmchanged);
                    jHHHistroydetails.put("oldValue", oldvalue);
                    jHHHistroydetails.put("newValue", newvalue);
                    jHHHistroydetails.put("comment", comment);


                    historyArray.put(jHHHistroydetails);

                    System.out.println("jHHHistroydetails " + jHHHistroydetails);
                }

                jData.put("HHMaster", jMaster);
                if (memberArray.length() > 0) {
                    jData.put("HHMembers", memberArray);

                }
                if (vaccinationArray.length() > 0){
                    jData.put("HHSurvey", vaccinationArray);

                }
                if (historyArray.length() > 0) {
                    jData.put("HHHistory", historyArray);
                }


                jobj.put("data", jData);
            }
            jsonStr = jobj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    public void sendUpdatedPatient(final ArrayList<String> Listofpids) {
        // Queues one update request per patient id. The requests are only enqueued, so
        // updateIdCount rises later as successful replies come in.
        for (int pp = 0; pp < Listofpids.size(); pp++) {
            Log.d("lid of patient=", " " + Listofpids.get(pp));
            final String pid = Listofpids.get(pp);
            sendUpdatedPatientToServer(pid);
        }
    }

    /**
     * Sends one stored patient's current details to url2 with the action update. On a success
     * reply, the returned patientid is passed to insertUpdated and updateIdCount rises by one.
     * Other statuses are ignored, parse errors are printed and Volley errors are logged. This
     * request uses Volley's default retry policy.
     */
    public void sendUpdatedPatientToServer(final String pid) {
        StringRequest patientRequest = new StringRequest(Request.Method.POST,
                url2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("response of update", response);
                    JSONObject jObj = new JSONObject(response);
                    String regiStatus = jObj.getString("status");

                    if (regiStatus.equals("success")) {
                        String patientId = jObj.getString("patientid");
                        myDatabase.insertUpdated(patientId);
                        System.out.println("pidupdate " + patientId);
                        updateIdCount = updateIdCount + 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error in Volley", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {


                Map<String, String> map = new HashMap<String, String>();

                String country = null;
                String state = null;
                String districts = null;
                String block = null;
                String village = null;

                // Needs at least one row for pid. Unlike the register request, location fields are
                // sent as stored, without the id lookup, and from marital onward the literal
                // string "null" counts as missing just as a null does.
                List<Patient> l = myDatabase.querypatient(pid);

                String address = l.get(0).getAddress();
                l.get(0).getLocalid();
                String dob = l.get(0).getDob();
                String age = l.get(0).getAge();
                String email = l.get(0).getEmail();
                String marystatus = l.get(0).getMarystat();
                String mobile = l.get(0).getMobile();
                String ftemplate = l.get(0).getFingerPrintTemplate();
                String height = l.get(0).getHeight();
                String weight = l.get(0).getWeight();
                String preparede_by = l.get(0).getPrimary_nurse();
                String uid = l.get(0).getUid();
                country = l.get(0).getCountry();
                state = l.get(0).getState();
                districts = l.get(0).getDistrict();
                block = l.get(0).getBlock();
                village = l.get(0).getVillage();


                map.put("action", "update");
                map.put("domain", domainId);
                // username, age and address are left out of the map when null, whereas the fields
                // checked later fall back to empty strings.
                if (preparede_by != null) {
                    map.put("username", preparede_by);
                }
                map.put("patientid", l.get(0).getPid());
                map.put("firstname", l.get(0).getFname());
                map.put("lastname", l.get(0).getLname());
                map.put("gender", l.get(0).getGender());

                if (age != null) {
                    map.put("age", age);
                }
                if (address != null) {
                    map.put("address", address);
                }
                if (marystatus != null && !marystatus.equals("null")) {
                    map.put("marital", marystatus);
                } else {
                    map.put("marital", "");
                }

                if (height != null && !height.equals("null")) {
                    map.put("height", height);
                } else {
                    map.put("height", "");
                }

                if (weight != null && !weight.equals("null")) {
                    map.put("weight", weight);
                } else {
                    map.put("weight", "");
                }

                if (mobile != null && !mobile.equals("null")) {
                    map.put("mobile", mobile);
                } else {
                    map.put("mobile", "");
                }
                map.put("deviceid", MyApplication.thisDeviceId);
                map.put("deviceusername", MyApplication.thisDeviceUsername);

                if (email != null && !email.equals("null")) {
                    map.put("email", email);
                } else {
                    map.put("email", "");
                }

                if (uid != null && !uid.equals("null")) {
                    map.put("uid", uid);
                } else {
                    map.put("uid", "");
                }

                if (dob != null && !dob.equals("null")) {
                    map.put("dob", dob);
                } else {
                    map.put("dob", "");
                }

                if (country != null && !country.equals("null")) {
                    map.put("country", country);
                } else {
                    map.put("country", "");
                }

                if (state != null && !state.equals("null")) {
                    map.put("state", state);
                } else {
                    map.put("state", "");
                }

                if (districts != null && !districts.equals("null")) {
                    map.put("district", districts);
                } else {
                    map.put("district", "");
                }
                if (block != null && !block.equals("null")) {
                    map.put("block", block);
                } else {
                    map.put("block", "");
                }
                if (village != null && !village.equals("null")) {
                    map.put("village", village);
                } else {
                    map.put("village", "");
                }

                map.put("deviceid", MyApplication.thisDeviceId);
                map.put("deviceusername", MyApplication.thisDeviceUsername);
                if (ftemplate != null) {
                    map.put("fingerPrintTemplate", ftemplate);
                } else {
                    map.put("fingerPrintTemplate", "");

                }
                // The photo is decoded with inSampleSize 2 and stretched to 620 by 480, which is
                // larger than the register request's 400 by 300, before JPEG and Base64 encoding.
                // If decoding returns null, profilePic is left out.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inSampleSize = 2;
                String imagePathRes = l.get(0).getPimage();
                Log.d("imagePathRes", "" + imagePathRes);
                Bitmap loadedBitmap = BitmapFactory.decodeFile(l.get(0).getPimage(), bmOptions);
                if (loadedBitmap != null) {

                    Bitmap scaled = Bitmap.createScaledBitmap(loadedBitmap, 620, 480, true);
                    scaled.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    Log.d("ppic ", ":" + loadedBitmap);
                    String ppicd = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    Log.d("image in base64==  ", ": " + ppicd);
                    map.put("profilePic", "data:image/png;base64," + ppicd);
                }
                Log.d("listOfUpdate", map + " " + url2);
                return map;
            }
        };
        RequestQueue patientQueue = Utilss.requestQueue(getActivity());
        patientQueue.add(patientRequest);
    }


    /**
     * Queues a registration for each local id, then the updates. last is set to true just before
     * it is tested, so the updates are queued on every call, even when there are no registrations.
     */
    public void sendOfflineRegdToServer(final ArrayList<String> localArray, final ArrayList<String> updateArray) {
        for (int sl = 0; sl < localArray.size(); sl++) {
            System.out.println("inside for local");
            response(localArray.get(sl));


        }
        System.out.println("inside for local after for loop");
        last = true;
        if (last) {
            System.out.println("inside for last");
            try {
                sendUpdatedPatient(updateArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Renders each question in arraylist as a numbered row with an optional category heading and,
     * by type, radio buttons, checkboxes or a text field, and writes answers straight into
     * responsesHashmap. The question and question1 fields are shared by all rows, so the listeners
     * re-read arraylist.get(position) before using them.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        Activity activity;
        Question question, question1;

        public MyAdapter(Activity activity, List<Question> arrayList) {
            this.activity = activity;

        }

        /**
         * radio_group holds the radio buttons or checkboxes generated at bind time, and
         * answerField is made visible for text questions.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout linearLayoutRow;
            TextView textView1, textView2, textView3, textView4;
            EditText editText;
            RadioGroup rgp;

            public ViewHolder(View v) {
                super(v);
                textView1 = (TextView) v.findViewById(R.id.quesId);
                textView2 = (TextView) v.findViewById(R.id.ques);
                textView3 = (TextView) v.findViewById(R.id.answertext);
                textView4 = (TextView) v.findViewById(R.id.category_ques);
                editText = (EditText) v.findViewById(R.id.answerField);
                rgp = (RadioGroup) v.findViewById(R.id.radio_group);
                // Vertical orientation stacks the generated options one per line.
                rgp.setOrientation(LinearLayout.VERTICAL);


            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.question, parent, false);
            ViewHolder holder = new ViewHolder(row);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Rows are marked non-recyclable because each bind adds new buttons and listeners to
            // the group; a reused holder would still carry the previous question's widgets on top
            // of the new ones.
            holder.setIsRecyclable(false);
            question = arraylist.get(position);

            // Every question needs a non-null answer string, because it is split before the type
            // is checked; text questions simply ignore the parts.
            final String[] arr = question.getAnswer().split("~~");
            System.out.println("questIdee " + question.getQuestion_id());
            System.out.println("clickradio:1 " + responsesHashmap.get(question.getQuestion_id()));

            if (question.getType().equalsIgnoreCase("radio")) {
                if (responsesHashmap != null && responsesHashmap.get(question.getQuestion_id()) != null) {
                    for (int q = 0; q < arr.length; q++) {
                        RadioButton rb = new RadioButton(activity); // dynamically creating RadioButton and adding to RadioGroup.
                        // Ids start at 1 so they match the stored answer ids and the 1-based index
                        // used when the answer text is looked up at save time.
                        rb.setId(q + 1);
                        rb.setTextColor(getResources().getColor(com.androidplot.R.color.ap_white));
                        rb.setText(arr[q]);
                        holder.rgp.addView(rb);
                    }
                    // check runs before the group listener is attached further down, so restoring
                    // a saved choice does not rewrite responsesHashmap.
                    holder.rgp.check(Integer.parseInt(responsesHashmap.get(question.getQuestion_id())));
                    System.out.println("containsquestion: " + question.getQuestion_id());
                } else {
                    for (int q = 0; q < arr.length; q++) {
                        RadioButton rb = new RadioButton(activity); // dynamically creating RadioButton and adding to RadioGroup.
                        rb.setId(q + 1);
                        rb.setTextColor(getResources().getColor(com.androidplot.R.color.ap_white));
                        rb.setText(arr[q]);
                        holder.rgp.addView(rb);
                    }
                }
            }
            if (question.getType().equalsIgnoreCase("text")) {

                if (responsesHashmap != null && responsesHashmap.get(question.getQuestion_id()) != null) {
                    holder.editText.setVisibility(View.VISIBLE);
                    System.out.println("hashedit " + question.getQuestion_id());
                    // setText comes before the watcher is added, so the restore itself is not
                    // recorded. From then on each edit, including clearing the field to "",
                    // replaces the stored answer.
                    holder.editText.setText(responsesHashmap.get(question.getQuestion_id()));
                    holder.editText.addTextChangedListener(new TextWatcher() {

                                                               @Override
                                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                               }

                                                               @Override
                                                               public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                               }

                                                               @Override
                                                               public void afterTextChanged(Editable s) {
                                                                   // position is the value captured at bind time, so an
                                                                   // edit is stored under the question this row was
                                                                   // bound to.
                                                                   question1 = arraylist.get(position);
                                                                   System.out.println("textttif: " + question1.getQuestion_id() + " " + s.toString());
                                                                   responsesHashmap.put(question1.getQuestion_id(), s.toString());
                                                                   sendHashresponse.setResponsesHashmap(responsesHashmap);
                                                                   System.out.println("clickradioif: " + responsesHashmap.toString());
                                                               }
                                                           }
                    );
                } else {
                    holder.editText.setVisibility(View.VISIBLE);
                    holder.editText.addTextChangedListener(new TextWatcher() {

                                                               @Override
                                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                               }

                                                               @Override
                                                               public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                               }

                                                               @Override
                                                               public void afterTextChanged(Editable s) {
                                                                   question1 = arraylist.get(position);
                                                                   System.out.println("textttels: " + question1.getQuestion_id() + " " + s.toString());
                                                                   responsesHashmap.put(question1.getQuestion_id(), s.toString());
                                                                   sendHashresponse.setResponsesHashmap(responsesHashmap);
                                                                   System.out.println("clickradioels: " + responsesHashmap.toString());
                                                               }
                                                           }
                    );
                }
            }

            if (question.getType().equalsIgnoreCase("checkbox")) {
                if (responsesHashmap != null && responsesHashmap.get(question.getQuestion_id()) != null) {
                    for (int i = 0; i < arr.length; i++) {
                        CheckBox checkBox = new CheckBox(activity);
                        checkBox.setId(i + 1);
                        checkBox.setText(arr[i]);
                        holder.rgp.addView(checkBox);

                    }
                    // The stored ids are looked up inside this row's group, so each must be one of
                    // the ids 1 to n given to the boxes above.
                    for (String id : responsesHashmap.get(question.getQuestion_id()).split("~~")) {
                        ((CheckBox) holder.rgp.findViewById(Integer.parseInt(id))).setChecked(true);
                    }
                    System.out.println("containsquestionche: " + question.getQuestion_id());
                } else {
                    for (int i = 0; i < arr.length; i++) {
                        System.out.println("insideforchk: ");
                        CheckBox checkBox = new CheckBox(activity);
                        checkBox.setId(i + 1);
                        checkBox.setText(arr[i]);
                        holder.rgp.addView(checkBox);

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Ticking adds the box id to the question's set and rewrites the
                                // joined answer. Ticking boxes 1 and then 3 gives the set {1, 3}
                                // and an answer made of those two ids joined by "~~". Unticking 1
                                // then leaves "3".
                                if (buttonView.isChecked()) {
                                    question1 = arraylist.get(position);
                                    System.out.println("forCheckboxchecked: " + question1.getQuestion_id() + " " + buttonView.getId());
                                    // The first tick for a question finds no set and starts a new
                                    // one.
                                    Set<Integer> options = responsescheck.get(question1.getQuestion_id() + "");
                                    if (options == null) {
                                        options = new HashSet<>();
                                    }
                                    options.add(buttonView.getId());
                                    // Checkbox answers go to responsescheck, keyed by the question
                                    // id as a string, and their "~~"-joined ids to responsesHashmap.
                                    responsescheck.put(question1.getQuestion_id() + "", options);
                                    responsesHashmap.put(question1.getQuestion_id(), TextUtils.join("~~", options));

                                    System.out.println("clickcheck1: " + responsescheck.toString());
                                } else {
                                    question1 = arraylist.get(position);
                                    System.out.println("forCheckboxunchecked: " + question1.getQuestion_id() + " " + buttonView.getId());
                                    Set<Integer> set = responsescheck.get(question1.getQuestion_id() + "");
                                    set.remove(buttonView.getId());
                                    responsescheck.put(question1.getQuestion_id() + "", set);
                                    // When the last box is unticked, the answer is removed rather
                                    // than stored as an empty string, so the save step skips the
                                    // question.
                                    if (set.isEmpty()) {
                                        responsesHashmap.remove(question1.getQuestion_id());
                                    } else {
                                        responsesHashmap.put(question1.getQuestion_id(), TextUtils.join("~~", set));
                                    }
                                    System.out.println("clickcheck2: " + responsescheck.toString());
                                }
                            }
                        });


                    }
                }
            }

            holder.rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override

                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    System.out.println("checkbox: " + group + " " + checkedId);
                    question = arraylist.get(position);

                    System.out.println("many  : " + question.getQuestion_id() + "    " + checkedId);
                    // A radio selection stores the checked id as a string, for example "2" for the
                    // second option, which the save step turns back into an index.
                    responsesHashmap.put(question.getQuestion_id(), checkedId + "");
                    sendHashresponse.setResponsesHashmap(responsesHashmap);

                    System.out.println("clickradio: " + responsesHashmap.toString());
                }
            });


            // Numbering follows list position, so position 0 shows "1. ".
            holder.textView1.setText((position + 1) + ". ");

            String ques = new String();
            ques = question.getQuestion();


            if (ques != null) {

                // Text before "~" is the category heading, text after it is the question
                if (ques.contains("~")) {
                    // Example: "Water~Main source of drinking water?" shows "Water" as the heading
                    // and "Main source of drinking water?" as the question.
                    String[] temp = ques.split("~");
                    String category_name = temp[0];
                    String question_name = temp[1];
                    if (category_name != null) {
                        holder.textView4.setVisibility(View.VISIBLE);
                        holder.textView4.setText(category_name);
                    }

                    holder.textView2.setText(question_name);
                } else {
                    // Questions without "~" hide the heading view.
                    holder.textView4.setVisibility(View.GONE);
                    holder.textView2.setText(ques);
                }


            }


        }

        @Override
        public int getItemCount() {
            // The count comes from arraylist, the same list onBindViewHolder reads by position.
            return arraylist.size();
        }

    }

}
