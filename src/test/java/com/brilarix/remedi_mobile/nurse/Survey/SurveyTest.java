/*
 * Robolectric tests that drive the household survey end to end against a stub backend whose store
 * each test seeds and then inspects. A test logs the nurse in, opens SurveyHome from the nurse's
 * menu, and fills it through two tabs: adapter item 0 holds the member form and item 1 the
 * questionnaire. Each save is checked against the server's rows and the local database's sync
 * state. The helpers share the `home` controller and `db`, so `nurse()` must run before
 * `openSurvey`, and `openSurvey` before any form or question access. Offline cases set the active
 * network to null and later restore the saved NetworkInfo.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.settle;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.nurse.activities.NurseScreen;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.fixAppointment.MainActivity;
import com.budiyev.android.codescanner.CodeScanner;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** The household survey, from Poster through the nurse's menu to SurveyHome and its two tabs. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * A fresh stub backend for each test; rows inserted into its store before login are the data
     * the device downloads when the nurse logs in.
     */
    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    /**
     * Controller of the SurveyHome currently under test: set by openSurvey, read by every form and
     * question helper, and torn down in closeSurvey; tests that reopen the screen destroy the old
     * one first.
     */
    private ActivityController<SurveyHome> home;
    /**
     * Local database opened in nurse(), so any helper or assertion reading sync state needs
     * nurse() to have run first.
     */
    private MyDatabase db;

    /** Logs the nurse in and waits for the master data (the survey questions) to land. */
    private AppointmentList nurse() {
        AppointmentList list = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        db = new MyDatabase(app());
        db.open();
        // Blocks until every server question row for domain "101" is stored locally, so the
        // questionnaire tab has its full list when a test opens it.
        idleUntil(() -> db.queryQuestion("101").size() == backend.server.store().table("tblhhquestions").size());
        return list;
    }

    /** The survey from the nurse's menu. */
    private SurveyHome openSurvey(AppointmentList list) {
        // The menu click starts the survey asynchronously, so the started intent is polled for
        // rather than read once.
        shadowOf(list).clickMenuItem(R.id.survey);
        // One-element array so the lambda can hand the captured intent back out.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(SurveyHome.class.getName(), started[0].getComponent().getClassName());
        // Builds the screen from the very intent the app sent, keeping its extras, and setup()
        // takes it through create, start and resume.
        home = Robolectric.buildActivity(SurveyHome.class, started[0]).setup();
        return home.get();
    }

    /**
     * A household of the nurse on the server (Sita heads it, Ramesh is a member): it reaches the
     * device at login; the survey opens on it and the member at the spinner position is picked.
     */
    private AppointmentList existingMember(int position) {
        Store store = backend.server.store();
        // Seeded before login so the household arrives with the nurse's data; domainId "101"
        // matches the domain whose questions nurse() waits for.
        store.insert("hhmaster", record("hhId", "555566667777", "reName", "Asha Rao", "reUsername", "nurse1",
                "createdAt", "2024-06-03 10:00:00", "updatedAt", "", "domainId", "101", "isEnabled", "1", "newhhId", ""));
        // Member 1001 is the head; 1002 below is an ordinary member, and the tests see them as
        // Sita and Ramesh.
        store.insert("hhmembers", record("HHId", "555566667777", "pId", "1001", "localId", "1", "isHead", "1", "isEnabled", "1"));
        store.insert("hhmembers", record("HHId", "555566667777", "pId", "1002", "localId", "2", "isHead", "0", "isEnabled", "1"));
        AppointmentList list = nurse();
        // Both members must be stored locally before the search can list them in the spinner.
        idleUntil(() -> db.getPatientIdFromHHMember("555566667777").size() == 2);
        pickMember(list, position);
        return list;
    }

    /** The survey opened on that household and the member at the spinner position picked. */
    private void pickMember(AppointmentList list, int position) {
        // Existing-household mode: the household id is typed, searched, and the spinner then lists
        // its members; tests pick position 1 for Sita and 2 for Ramesh.
        openSurvey(list);
        basic(R.id.exist_patient).performClick();
        type(R.id.et_hhid, "555566667777");
        basic(R.id.btn_search).performClick();
        ((Spinner) basic(R.id.items)).setSelection(position);
        // The consultation button turning visible is taken as the sign that the picked member's
        // details have loaded.
        idleUntil(() -> basic(R.id.survey_consultation).getVisibility() == View.VISIBLE);
    }

    /**
     * Builds an ordered map from alternating keys and values, e.g. record("a","1","b","2") gives
     * {a=1, b=2}; an odd count throws at kv[i + 1].
     */
    private static Map<String, String> record(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The screen's end resets the survey's shared state (as leaving it does in the app). */
    @After
    public void closeSurvey() {
        // Null when the test never opened the survey; otherwise the latest screen is taken through
        // its end so the survey's shared state is reset for the next test.
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    private View basic(int id) {
        // The member form is the fragment at adapter item 0; its view exists only once openSurvey
        // has set the screen up.
        return home.get().adapter.getItem(0).getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) basic(id)).setText(text);
    }

    /** Taps the scan row, lets the scanner read the text, and comes back to the form. */
    private void scan(String text) {
        // Grants the camera permission before the tap so that the scan row goes on to the scanner
        // activity, which next() then expects.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        basic(R.id.lin_scanAadhar).performClick();
        // The scanner activity the tap started.
        ScanQRcode scanner = next(home.get(), ScanQRcode.class);
        ((CodeScanner) ReflectionHelpers.getField(scanner, "mCodeScanner")).decode(text);
        // The scanner finishes once it has handled the decoded text.
        idleUntil(scanner::isFinishing);
        // Cycles the survey screen through stop and restart, as happens when the scanner closes
        // and the form comes back to the front.
        home.pause().stop().restart().start().resume();
    }

    private void register() {
        basic(R.id.survey_register).performClick();
    }

    /** The Questionnaire tab: the row of a question, scrolled into view. */
    private View question(int position) {
        // Switching to tab 1 builds the questionnaire; the recycler binds only rows near the
        // viewport, so the loop scrolls and retries until the row at that adapter position has a
        // view holder.
        home.get().viewpager.setCurrentItem(1);
        RecyclerView[] rv = new RecyclerView[1];
        idleUntil(() -> {
            rv[0] = home.get().adapter.getItem(1).getView().findViewById(R.id.recyclerView1);
            rv[0].scrollToPosition(position);
            return rv[0].findViewHolderForAdapterPosition(position) != null;
        });
        // Adapter position 0 is question 1, 1 is question 2 and so on, as the questionId values
        // asserted below show.
        return rv[0].findViewHolderForAdapterPosition(position).itemView;
    }

    private void save() {
        // The save button sits in the questionnaire tab, not on the member form.
        home.get().adapter.getItem(1).getView().findViewById(R.id.save_survey).performClick();
    }

    private String text(int id) {
        return ((android.widget.TextView) basic(id)).getText().toString();
    }

    @Test
    public void householdOfTwoRegisteredByHandIsSurveyedAndSent() {
        // The QR holds no usable fields, so the form asks for manual entry; the scanned data is
        // still kept and turns up later as JSON on a member row.
        openSurvey(nurse());
        scan("<QDA n=\"Lakshmi\" u=\"xxxx\"/>");
        assertEquals("Details not found. Please enter manually", toast());
        // The first member's aadhaar number becomes the household id, which is why every store
        // lookup below uses 123456789012.
        type(R.id.aadhar_num, "123456789012");
        type(R.id.survey_name, "Lakshmi");
        type(R.id.survey_lname, "Devi");
        type(R.id.survey_yr, "40");
        ((RadioButton) basic(R.id.survey_rbfemale)).setChecked(true);
        // Ticks head; the first member of a new household is refused without it.
        basic(R.id.mCbHead).performClick();
        register();
        assertEquals("House hold details added", toast());
        // The second member is typed into the same form after the first add, changing only name
        // and years.
        type(R.id.survey_name, "Ravi");
        type(R.id.survey_yr, "12");
        register();
        assertEquals("House hold details added", toast());

        ((RadioGroup) question(0).findViewById(R.id.radio_group)).getChildAt(1).performClick();
        ((EditText) question(2).findViewById(R.id.answerField)).setText("4");
        // The save sends the survey, then a dialog confirms it and its negative button leads on to
        // the nurse's screen.
        save();
        assertEquals("Survey saved successfully", toast());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Survey details submitted successfully", ((android.widget.TextView) done.findViewById(android.R.id.message)).getText() + "");
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(home.get()).getNextStartedActivity()) != null);
        assertEquals(NurseScreen.class.getName(), started[0].getComponent().getClassName());

        Store store = backend.server.store();
        // The household row carries the nurse's name, "Asha Rao", as the household's registering
        // worker.
        assertEquals("Asha Rao", store.find("hhmaster", "hhId", "123456789012").get("reName"));
        List<Map<String, String>> members = store.findAll("hhmembers", "HHId", "123456789012");
        assertEquals(2, members.size());
        Map<String, String> head = store.patient(members.get(0).get("pId"));
        // The server keeps names lower-cased and age as a years, months and days string built from
        // the typed 40 years.
        assertEquals("lakshmi devi Female 40 Years , 0 Months and 0 Days 123456789012", head.get("first_name") + " "
                + head.get("last_name") + " " + head.get("gender") + " " + head.get("age") + " " + head.get("uid"));
        // One string checks two rows: the first member's head and manual-entry flags (1 and 1) and
        // the second member's first name.
        assertEquals("1 1 ravi", members.get(0).get("isHead") + " " + members.get(0).get("isManualEntry") + " "
                + store.patient(members.get(1).get("pId")).get("first_name"));
        assertEquals("0", members.get(1).get("isHead"));
        // The scanned QDA element is stored as JSON on the second member row.
        assertEquals("{\"QDA\":{\"n\":\"Lakshmi\",\"u\":\"xxxx\"}}", members.get(1).get("aadharXmlData"));
        List<Map<String, String>> answers = store.findAll("hhsurvey", "HHId", "123456789012");
        // Each answer is questionId:answerId:answerText; a choice stores its 1-based id and label,
        // a text answer stores the id "text" and the typed value.
        assertEquals("1:2:Well 3:text:4", answers.get(0).get("questionId") + ":" + answers.get(0).get("answerId") + ":"
                + answers.get(0).get("answerText") + " " + answers.get(1).get("questionId") + ":"
                + answers.get(1).get("answerId") + ":" + answers.get(1).get("answerText"));
        // An online save leaves no household waiting to sync locally.
        assertTrue(db.getHHIdListWithoutSynced().isEmpty());
    }

    /** A new household headed by a member typed by hand, with the text answer to question 3, saved. */
    private void surveyNewHousehold(String hhId, String head, String answer) {
        scan("<QDA n=\"" + head + "\"/>");
        assertEquals("Details not found. Please enter manually", toast());
        type(R.id.aadhar_num, hhId);
        type(R.id.survey_name, head);
        type(R.id.survey_yr, "40");
        basic(R.id.mCbHead).performClick();
        register();
        assertEquals("House hold details added", toast());
        ((EditText) question(2).findViewById(R.id.answerField)).setText(answer);
        save();
    }

    @Test
    public void theTickedChoicesOfACheckboxQuestionAreSavedSentAndShownAgain() {
        // Adds a fourth question of type checkbox whose choices are split on "~~".
        backend.server.store().insert("tblhhquestions", record("question_id", "4", "question", "Fuel~Cooking fuels used?",
                "answer", "Wood~~Gas~~Kerosene", "type", "checkbox", "category_id", "4"));
        AppointmentList list = existingMember(1);
        RadioGroup choices = question(3).findViewById(R.id.radio_group);
        // Box 1 is clicked twice, so Wood (1) and Kerosene (3) stay ticked and are sent as "1~~3"
        // with the labels joined the same way.
        for (int box : new int[]{0, 1, 2, 1}) {
            choices.getChildAt(box).performClick();
        }
        save();
        assertEquals("Survey saved successfully", toast());
        // The upload is asynchronous, so the answer row is polled for before being read.
        idleUntil(() -> backend.server.store().find("hhsurvey", "questionId", "4") != null);
        Map<String, String> answer = backend.server.store().find("hhsurvey", "questionId", "4");
        assertEquals("1~~3 Wood~~Kerosene", answer.get("answerId") + " " + answer.get("answerText"));
        // The screen is closed and the same member picked again, so the three boxes below show
        // what was restored for the saved answer.
        home.pause().stop().destroy();
        pickMember(list, 1);
        RadioGroup again = question(3).findViewById(R.id.radio_group);
        assertEquals("true false true", ((CheckBox) again.getChildAt(0)).isChecked() + " "
                + ((CheckBox) again.getChildAt(1)).isChecked() + " " + ((CheckBox) again.getChildAt(2)).isChecked());
    }

    @Test
    public void aHouseholdSavedOfflineIsSentWithTheNextOneSavedOnline() {
        AppointmentList list = nurse();
        openSurvey(list);
        // Keeps the current network so it can be put back; a null active network is what the app
        // treats as offline.
        NetworkInfo online = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The first household is saved while offline and stays only on the device.
        surveyNewHousehold("111111111111", "Lakshmi", "3");
        assertEquals(app().getString(R.string.no_internet_connection_saved_offline), toast());
        home.pause().stop().destroy();
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        openSurvey(list);
        // Saved online, this second household's save is expected to carry the waiting one along;
        // no toast is checked here.
        surveyNewHousehold("222222222222", "Ravi", "5");
        idleUntil(() -> db.getHHIdListWithoutSynced().isEmpty());
        Store store = backend.server.store();
        // Both households' text answers, 3 and 5, must reach the server.
        assertEquals("3 5", store.findAll("hhsurvey", "HHId", "111111111111").get(0).get("answerText") + " "
                + store.findAll("hhsurvey", "HHId", "222222222222").get(0).get("answerText"));
    }

    @Test
    public void householdRegisteredFromAnAadhaarQrIsSurveyedAndSent() {
        openSurvey(nurse());
        scan("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"987654321098\" name=\"Meena Kumari\" "
                + "gender=\"F\" yob=\"1985\" co=\"W/O Raj\" house=\"12\" street=\"Temple Road\" loc=\"Gandhi Nagar\" "
                + "vtc=\"Attibele\" po=\"Attibele\" dist=\"Bengaluru Urban\" state=\"Karnataka\" pc=\"562107\"/>");
        // The form derives age from the QR's year of birth, so the expected years are the current
        // year minus 1985 and follow the clock.
        String years = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1985);
        // A QR fill splits the name into first and last, locks the aadhaar field against edits and
        // ticks female for gender "F".
        assertEquals("Meena Kumari " + years + " 987654321098 false true", text(R.id.survey_name) + " " + text(R.id.survey_lname)
                + " " + text(R.id.survey_yr) + " " + text(R.id.aadhar_num) + " " + basic(R.id.aadhar_num).isEnabled()
                + " " + ((RadioButton) basic(R.id.survey_rbfemale)).isChecked());
        // The address joins house, street, loc, vtc, dist, state and pc with ", "; co and po are
        // left out.
        assertEquals("12, Temple Road, Gandhi Nagar, Attibele, Bengaluru Urban, Karnataka, 562107", text(R.id.survey_address));
        basic(R.id.mCbHead).performClick();
        register();
        assertEquals("House hold details added", toast());

        ((RadioGroup) question(1).findViewById(R.id.radio_group)).getChildAt(1).performClick();
        save();
        assertEquals("Survey saved successfully", toast());

        Store store = backend.server.store();
        Map<String, String> member = store.findAll("hhmembers", "HHId", "987654321098").get(0);
        // A member filled from a QR is stored with isManualEntry 0, against 1 for one typed by
        // hand.
        assertEquals("1 0", member.get("isHead") + " " + member.get("isManualEntry"));
        Map<String, String> p = store.patient(member.get("pId"));
        assertEquals("meena kumari Female 987654321098", p.get("first_name") + " " + p.get("last_name") + " "
                + p.get("gender") + " " + p.get("uid"));
        Map<String, String> answer = store.findAll("hhsurvey", "HHId", "987654321098").get(0);
        assertEquals("2 No", answer.get("questionId") + " " + answer.get("answerText"));
    }

    @Test
    public void memberMadeHeadWithAnewIdIsUpdatedAndItsHistorySent() {
        // Ramesh at spinner position 2 loads with his age string and the head box unticked, as he
        // is not the head.
        existingMember(2);
        assertEquals("Ramesh Patil 52 Years , 0 Months and 0 Days false", text(R.id.survey_name) + " " + text(R.id.survey_lname)
                + " " + text(R.id.survey_age) + " " + ((CheckBox) basic(R.id.mCbHead)).isChecked());
        // Making a member head without an aadhaar number is refused with a toast.
        basic(R.id.mCbHead).performClick();
        assertEquals("Enter aadhar number", toast());
        type(R.id.aadhar_num, "111122223333");
        basic(R.id.mCbHead).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog comments = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // An empty comment is refused before the change is taken.
        comments.findViewById(R.id.custom_ok).performClick();
        assertEquals("Please add comments", toast());
        ((EditText) comments.findViewById(R.id.custom_message)).setText("Head moved to the son");
        comments.findViewById(R.id.custom_ok).performClick();
        // A second androidx dialog follows the comment; its negative button completes the change,
        // after which the head box stays ticked and is disabled.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !basic(R.id.mCbHead).isEnabled());
        assertTrue(((CheckBox) basic(R.id.mCbHead)).isChecked());
        // Editing an existing member makes register report an update instead of an add.
        type(R.id.survey_lname, "Rao");
        register();
        assertEquals("House hold details updated", toast());

        ((RadioGroup) question(0).findViewById(R.id.radio_group)).getChildAt(0).performClick();
        save();
        assertEquals("Survey saved successfully", toast());
        Store store = backend.server.store();
        // The server's patient 1002 gets the new surname and uid, and the household keeps its old
        // id with the new one in newhhId.
        Map<String, String> p = store.patient("1002");
        assertEquals("ramesh rao 111122223333", p.get("first_name") + " " + p.get("last_name") + " " + p.get("uid"));
        assertEquals("111122223333", store.find("hhmaster", "hhId", "555566667777").get("newhhId"));
        Map<String, String> history = store.find("hhhistory", "HHId", "555566667777");
        // The history row records the changed column, old and new ids, and the typed comment.
        assertEquals("hhid 555566667777 111122223333 Head moved to the son", history.get("columnChanged") + " "
                + history.get("oldValue") + " " + history.get("newValue") + " " + history.get("comment"));
        assertEquals("1 Tap", store.findAll("hhsurvey", "HHId", "555566667777").get(0).get("questionId") + " "
                + store.findAll("hhsurvey", "HHId", "555566667777").get(0).get("answerText"));
    }

    @Test
    public void answersOfAKnownHouseholdSavedOfflineAreUploadedByTheNurse() {
        existingMember(1);
        NetworkInfo online = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((RadioGroup) question(0).findViewById(R.id.radio_group)).getChildAt(1).performClick();
        save();
        assertEquals(app().getString(R.string.no_internet_connection_saved_offline), toast());
        // An offline save still moves on to the nurse's screen, taken here as the next started
        // activity.
        NurseScreen nurse = next(home.get(), NurseScreen.class);
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        // The sync menu item uploads what was saved offline once the network is back.
        shadowOf(nurse).clickMenuItem(R.id.sync_data);
        idleUntil(() -> db.getHHIdListWithoutSynced().isEmpty());
        // "Well" is the second choice of question 1, clicked while offline.
        assertEquals("Well", backend.server.store().findAll("hhsurvey", "HHId", "555566667777").get(0).get("answerText"));
    }

    @Test
    public void answersOfAKnownHouseholdSavedOfflineGoWithItsNextOnlineSave() {
        AppointmentList list = existingMember(1);
        NetworkInfo online = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((RadioGroup) question(0).findViewById(R.id.radio_group)).getChildAt(1).performClick();
        save();
        assertEquals(app().getString(R.string.no_internet_connection_saved_offline), toast());
        home.pause().stop().destroy();
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        // The second save, online, answers question 2; the check reads only the first server row,
        // which is the offline "Well".
        pickMember(list, 1);
        ((RadioGroup) question(1).findViewById(R.id.radio_group)).getChildAt(0).performClick();
        save();
        idleUntil(() -> db.getHHIdListWithoutSynced().isEmpty());
        assertEquals("Well", backend.server.store().findAll("hhsurvey", "HHId", "555566667777").get(0).get("answerText"));
    }

    @Test
    public void couponConsultationForAmemberOpensFixAppointment() {
        existingMember(1);
        // Position 1 shows Sita with the count of free coupons used, 0 here.
        assertEquals("Sita (Used free coupons is 0 )", text(R.id.survey_name) + " " + text(R.id.tv_usedCoupon));
        basic(R.id.mCbCoupons).performClick();
        // With the coupon box ticked, consultation starts the appointment screen with a "free"
        // coupon and the household id kept in shared preferences.
        basic(R.id.survey_consultation).performClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("free DEMO0001", started.getStringExtra("coupon") + " " + started.getStringExtra("domainWiseId"));
        assertEquals("555566667777", new SharedPreference(app()).getHouseHoldHHid());

        // Zeroes the nurse's free coupons on the server; picking another member refreshes the
        // count, and the form's freeCoupon field reaching 0 marks that refresh.
        backend.server.store().user("nurse1").put("freeCoupons", "0");
        ((Spinner) basic(R.id.items)).setSelection(2);
        idleUntil(() -> ((BasicInfo) home.get().adapter.getItem(0)).freeCoupon == 0);
        basic(R.id.survey_consultation).performClick();
        assertEquals("No free coupons available", toast());
    }

    @Test
    public void registrationRefusesMissingFieldsAndASecondHeadAndAnswersSavedOfflineAreUploadedByTheNurse() {
        openSurvey(nurse());
        // Saving before any member is registered is refused.
        save();
        assertEquals("No survey records found", toast());
        scan("<QDA n=\"Lakshmi\"/>");
        assertEquals("Details not found. Please enter manually", toast());
        // Checks run in order: required fields (name, then years), age validity (12 months is
        // refused, 3 accepted), aadhaar present, aadhaar valid (5 digits refused, 12 accepted),
        // then head for the first member.
        register();
        assertEquals("Please enter all the (*) fields.", toast());
        type(R.id.survey_name, "Lakshmi");
        register();
        assertEquals("Please enter all the (*) fields.", toast());
        type(R.id.survey_yr, "40");
        type(R.id.survey_month, "12");
        register();
        assertEquals("Please enter valid age.", toast());
        type(R.id.survey_month, "3");
        register();
        assertEquals("Enter aadhar id", ((EditText) basic(R.id.aadhar_num)).getError() + "");
        type(R.id.aadhar_num, "12345");
        register();
        assertEquals("Enter valid aadhar id", ((EditText) basic(R.id.aadhar_num)).getError() + "");
        type(R.id.aadhar_num, "123456789012");
        register();
        assertEquals("First member should be head of the family", toast());
        // Every refusal above leaves no household stored locally.
        assertTrue(db.getHHIdList().isEmpty());

        basic(R.id.mCbHead).performClick();
        register();
        assertEquals("House hold details added", toast());
        type(R.id.survey_name, "Ravi");
        type(R.id.survey_yr, "12");
        // A second member ticked as head is refused, leaving one member stored.
        basic(R.id.mCbHead).performClick();
        register();
        assertEquals("Head of the family is already added", toast());
        assertEquals(1, db.getPatientIdFromHHMember("123456789012").size());
        // Leaving the screen is blocked until the survey is submitted.
        home.get().onBackPressed();
        assertEquals("Please Submit survey", toast());

        NetworkInfo online = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((EditText) question(2).findViewById(R.id.answerField)).setText("3");
        save();
        assertEquals(app().getString(R.string.no_internet_connection_saved_offline), toast());
        // The offline save is kept locally as question 3, answer id "text", text 3, is_synced 0,
        // and the household is queued as unsynced.
        SurveyResponse kept = db.querySurvey("123456789012").get(0);
        assertEquals("3 text 3 0", kept.getQuestion_id() + " " + kept.getAnswer_id() + " " + kept.getAnswer_text() + " " + kept.getIs_synced());
        assertEquals("[123456789012]", db.getHHIdListWithoutSynced() + "");
        assertTrue(backend.server.store().findAll("hhsurvey", "HHId", "123456789012").isEmpty());

        // back online, "Upload offline data" on the nurse's screen that the save opened
        NurseScreen nurse = next(home.get(), NurseScreen.class);
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        shadowOf(nurse).clickMenuItem(R.id.sync_data);
        // Waits for the local list checkRealIdList to empty, then for the unsynced household list,
        // before the server rows are read.
        settle(() -> db.checkRealIdList().isEmpty());
        idleUntil(() -> db.getHHIdListWithoutSynced().isEmpty());
        Store store = backend.server.store();
        Map<String, String> head = store.findAll("hhmembers", "HHId", "123456789012").get(0);
        assertEquals("lakshmi 1 3", store.patient(head.get("pId")).get("first_name") + " " + head.get("isHead") + " "
                + store.findAll("hhsurvey", "HHId", "123456789012").get(0).get("answerText"));
    }
}
