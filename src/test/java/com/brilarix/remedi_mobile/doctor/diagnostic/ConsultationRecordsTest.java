/*
 * Drives the complaints, patient-history and referral screens of the Diagnostic hub under
 * Robolectric. Remote consultations are checked against the backend rule's store for consultation
 * "5002", and local ones against MyDatabase through db(). The helpers open an add dialog from a
 * screen button, or an edit or delete dialog from a row icon, fill it and confirm. The tests then
 * assert on toasts, list texts, window texts, and stored rows. Further tests cover offline
 * behaviour, reopening screens, and resuming or joining consultations from the doctor's patient
 * queue.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.texts;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.db;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.dialog;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.open;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.pick;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.press;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.row;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.shown;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.type;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.waitShown;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.Spinner;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.doctor.HomeScreen;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Complaints, history and referrals of a consultation opened in Diagnostic, remote (backend) and local (MyDatabase). */
@RunWith(RobolectricTestRunner.class)
public class ConsultationRecordsTest {

    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    /**
     * The id is fixed to "5002", so only the remote-consultation tests can use this.
     */
    private List<Map<String, String>> stored(String table) {
        return backend.server.store().findAll(table, "consultationId", "5002");
    }

    private static void addComplaint(DiagnosisComplaints screen, String complaint, String duration) {
        click(screen, R.id.button_add_new_record);
        Dialog add = dialog();
        type(add, R.id.auto_complete, complaint);
        type(add, R.id.edit_duration, duration);
        add.findViewById(R.id.save_dialog).performClick();
    }

    /**
     * unit is the position in the edit dialog's time spinner. Position 1 shows as "Days", while a
     * newly added complaint shows "Hours".
     */
    private static void editComplaint(ListView list, String row, String complaint, String duration, int unit) {
        row(list, row).findViewById(R.id.image_edit).performClick();
        Dialog edit = dialog();
        type(edit, R.id.auto_complete, complaint);
        type(edit, R.id.edit_duration_record, duration);
        ((Spinner) edit.findViewById(R.id.spinner_time_edit)).setSelection(unit);
        edit.findViewById(R.id.save_dialog_edit).performClick();
    }

    /**
     * button is the row's delete icon, which differs by screen: image_delete for complaints,
     * delete for referrals.
     */
    private static void delete(ListView list, String row, int button) {
        row(list, row).findViewById(button).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * An empty specialities array selects nothing, and the save is refused with "Select the
     * required fields". Index 0 is Cardiology and index 1 is Orthopaedics.
     */
    private static void addReferrals(Diag_Referral screen, int... specialities) {
        click(screen, R.id.diag_addRecord);
        Dialog add = dialog();
        pick(add.findViewById(R.id.diagReferral_multipleSpinner), specialities);
        add.findViewById(R.id.diagReferral_save).performClick();
    }

    /**
     * The edit spinner uses the same order: 1 gives Orthopaedics and 0 gives Cardiology.
     */
    private static void editReferral(ListView list, String row, int speciality) {
        row(list, row).findViewById(R.id.edit).performClick();
        Dialog edit = dialog();
        ((Spinner) edit.findViewById(R.id.specialization_Spinner)).setSelection(speciality);
        edit.findViewById(R.id.save).performClick();
    }

    /**
     * Collects every text in the activity window, which is used to find the patient's name in the
     * header or saved history in reopened fields.
     */
    private static List<String> shownOn(android.app.Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    @Test
    public void nurseRecordsComplaintsHistoryAndReferralsOfABookedRemoteConsultation() {
        Diagnostic hub = ConsultRun.nurseStartsBookedConsultation();
        // The hub header shows the booked patient's name.
        assertTrue(shownOn(hub).contains("Ramesh Patil"));

        DiagnosisComplaints complaints = open(hub, R.id.diag_complaints_btn, DiagnosisComplaints.class);
        ListView list = complaints.findViewById(R.id.list_view_comp);
        // a first Save without the duration is refused; the second sends the complaint once
        click(complaints, R.id.button_add_new_record);
        Dialog add = dialog();
        type(add, R.id.auto_complete, "Cough");
        // The first Save, made without a duration, is refused. The same dialog stays open and is
        // completed below.
        add.findViewById(R.id.save_dialog).performClick();
        assertEquals("Select the required fields", toast());
        type(add, R.id.edit_duration, "2");
        add.findViewById(R.id.save_dialog).performClick();
        waitShown(list, asList("Cough", "2 Hours"));
        // The single stored row shows that the refused Save sent nothing.
        assertEquals("Cough", stored("prms_complaint").get(0).get("complaint"));
        editComplaint(list, "Cough", "Dry cough", "3", 1);
        assertEquals("updated", toast());
        addComplaint(complaints, "Headache", "1");
        waitShown(list, asList("Dry cough", "3 Days", "Headache", "1 Hours"));
        delete(list, "Headache", R.id.image_delete);
        assertEquals("deleted", toast());
        assertEquals(1, stored("prms_complaint").size());
        assertEquals("Dry cough", stored("prms_complaint").get(0).get("complaint"));
        // The unit is stored in the spec field as the word shown in the list.
        assertEquals("Days", stored("prms_complaint").get(0).get("spec"));
        // offline, an edit of the remote complaint is not saved, and the nurse is told
        ConnectivityManager network = AppRun.app().getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored after the offline step.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        editComplaint(list, "Dry cough", "Wet cough", "5", 1);
        assertEquals("Connection error", toast());
        // Restored before the next screen so that the rest of the test runs online.
        shadowOf(network).setActiveNetworkInfo(online);
        complaints.finish();

        DiagnosticPatientHistory history = open(hub, R.id.diag_history_btn, DiagnosticPatientHistory.class);
        AppRun.type(history, R.id.edit_illness_history, "Cough for a week");
        click(history, R.id.button_save);
        assertEquals("Patient history saved", toast());
        // The reopened screen must load the saved history back into its field.
        DiagnosticPatientHistory reopened = open(hub, R.id.diag_history_btn, DiagnosticPatientHistory.class);
        idleUntil(() -> shownOn(reopened).contains("Cough for a week"));
        AppRun.type(reopened, R.id.edit_family_history, "Asthma");
        click(reopened, R.id.button_save);
        // The second save updates the same row: get(0) holds both the new family history and the
        // earlier illness history.
        idleUntil(() -> "Asthma".equals(stored("prms_patienthistory").get(0).get("Family_History")));
        assertEquals("Cough for a week", stored("prms_patienthistory").get(0).get("History_Of_Present_Illness"));

        Diag_Referral referral = open(hub, R.id.diag_referral_btn, Diag_Referral.class);
        ListView referrals = referral.findViewById(R.id.listView_referral);
        addReferrals(referral, 0, 1);
        waitShown(referrals, asList("Cardiology", "Orthopaedics"));
        delete(referrals, "Orthopaedics", R.id.delete);
        idleUntil(() -> stored("prms_referrals").size() == 1);
        // Editing changes Cardiology to Orthopaedics in place, so the store still holds a single
        // referral.
        editReferral(referrals, "Cardiology", 1);
        idleUntil(() -> "Orthopaedics".equals(stored("prms_referrals").get(0).get("referralName")));
        referral.finish();

        // Reopened, the lists show what the backend holds.
        waitShown(open(hub, R.id.diag_complaints_btn, DiagnosisComplaints.class).findViewById(R.id.list_view_comp),
                asList("Dry cough", "3 Days"));
        waitShown(open(hub, R.id.diag_referral_btn, Diag_Referral.class).findViewById(R.id.listView_referral),
                asList("Orthopaedics"));
    }

    @Test
    public void offlineTheHubOpenedFromTheAppointmentListShowsThePatientAndItsComplaints() {
        // This local consultation already holds a "Fever" complaint of 2 hours, shown without the
        // backend.
        Diagnostic hub = ConsultRun.nurseStartsLocalConsultationOffline(backend.server);
        assertTrue(shownOn(hub).contains("Sita Devi"));
        assertEquals(asList("Fever", "2 Hours"),
                shown(open(hub, R.id.diag_complaints_btn, DiagnosisComplaints.class).findViewById(R.id.list_view_comp)));
    }

    @Test
    public void doctorRecordsThemInALocalConsultationAndResumesItFromThePatientQueue() {
        HomeScreen home = ConsultRun.doctorHome();
        // cid is the local consultation id, which is used to read MyDatabase and to check the
        // resumed intent.
        Diagnostic hub = ConsultRun.doctorScansPatient(home);
        String cid = hub.getIntent().getStringExtra("consultationid");

        DiagnosisComplaints complaints = open(hub, R.id.diag_complaints_btn, DiagnosisComplaints.class);
        ListView list = complaints.findViewById(R.id.list_view_comp);
        addComplaint(complaints, "Fever", "2");
        addComplaint(complaints, "Cough", "5");
        editComplaint(list, "Fever", "High fever", "3", 1);
        delete(list, "Cough", R.id.image_delete);
        assertEquals(asList("High fever", "3 Days"), shown(list));
        complaints.finish();

        DiagnosticPatientHistory history = open(hub, R.id.diag_history_btn, DiagnosticPatientHistory.class);
        AppRun.type(history, R.id.edit_illness_history, "Fever since Monday");
        click(history, R.id.button_save);
        // With a local consultation, history is saved on the device, as the toast states.
        assertEquals("Data saved locally", toast());

        Diag_Referral referral = open(hub, R.id.diag_referral_btn, Diag_Referral.class);
        ListView referrals = referral.findViewById(R.id.listView_referral);
        addReferrals(referral, 0, 1);
        delete(referrals, "Cardiology", R.id.delete);
        editReferral(referrals, "Orthopaedics", 0);
        assertEquals(asList("Cardiology"), shown(referrals));
        referral.finish();
        // The hub is closed without Finish, so the consultation stays unfinished and shows up in
        // the queue below.
        hub.finish();

        MyDatabase db = db();
        assertEquals("High fever", db.checkComplaintsTable(cid).get(0).getComplaint_name());
        assertEquals(1, db.checkComplaintsTable(cid).size());
        assertEquals("Fever since Monday", db.checkPatienthistoryTable(cid).get(0).getHistory_Of_Present_Illness());
        assertEquals("Cardiology", db.getReferral(cid).get(0).getSpeciality());

        // The local consultation waits in the queue as Suspended; resumed, its screens show what was kept.
        Diagnostic resumed = ConsultRun.doctorResumesFromQueue(home, true, "Status : Suspended");
        // Resuming reopens the same device consultation rather than a new one.
        assertEquals(cid, resumed.getIntent().getStringExtra("consultationid"));
        assertEquals(asList("High fever", "3 Days"),
                shown(open(resumed, R.id.diag_complaints_btn, DiagnosisComplaints.class).findViewById(R.id.list_view_comp)));
        assertTrue(shownOn(open(resumed, R.id.diag_history_btn, DiagnosticPatientHistory.class)).contains("Fever since Monday"));
        assertEquals(asList("Cardiology"),
                shown(open(resumed, R.id.diag_referral_btn, Diag_Referral.class).findViewById(R.id.listView_referral)));
    }

    @Test
    public void doctorJoinsTheRemoteConsultationFromThePatientQueue() {
        HomeScreen home = ConsultRun.doctorHome();
        // The nurse's consultation was suspended (her app was swiped away): the doctor can take it up.
        backend.server.store().consultation("5002").put("status", "Suspended");
        Diagnostic hub = ConsultRun.doctorResumesFromQueue(home, false, "Ramesh Patil");
        // A consultation taken from the queue is opened as remote.
        assertEquals("remote", hub.getIntent().getStringExtra("consultType"));

        DiagnosticPatientHistory history = open(hub, R.id.diag_history_btn, DiagnosticPatientHistory.class);
        AppRun.type(history, R.id.edit_past_medical, "Appendectomy 2010");
        click(history, R.id.button_save);
        assertEquals("Patient history saved", toast());
        // createdBy holds the signed-in doctor, not the nurse who started the consultation.
        assertEquals("doctor1", stored("prms_patienthistory").get(0).get("createdBy"));
        assertEquals("Appendectomy 2010", stored("prms_patienthistory").get(0).get("Past_Medical_Surgical_History"));

        DiagnosisComplaints complaints = open(hub, R.id.diag_complaints_btn, DiagnosisComplaints.class);
        addComplaint(complaints, "Chest pain", "1");
        waitShown(complaints.findViewById(R.id.list_view_comp), asList("Chest pain", "1 Hours"));
        assertEquals("doctor1", stored("prms_complaint").get(0).get("createdBy"));
    }

    @Test
    public void emptyAndRepeatedEntriesAreRefused() {
        Diagnostic hub = ConsultRun.doctorScansPatient(ConsultRun.doctorHome());
        String cid = hub.getIntent().getStringExtra("consultationid");
        DiagnosisComplaints complaints = open(hub, R.id.diag_complaints_btn, DiagnosisComplaints.class);
        ListView list = complaints.findViewById(R.id.list_view_comp);
        // An empty complaint and, next, an empty duration are each refused.
        addComplaint(complaints, "", "2");
        assertEquals("Select the required fields", toast());
        addComplaint(complaints, "Fever", "");
        assertEquals("Select the required fields", toast());
        addComplaint(complaints, "Fever", "2");
        // The same complaint name with a different duration still counts as a duplicate.
        addComplaint(complaints, "Fever", "4");
        assertEquals("Record already exists", toast());
        // An empty name on edit has its own toast. The stored duration stays "2", showing that
        // neither the edit nor the duplicate changed the row.
        editComplaint(list, "Fever", "", "4", 0);
        assertEquals("Please select the complaint", toast());
        assertEquals(1, db().checkComplaintsTable(cid).size());
        assertEquals("2", db().checkComplaintsTable(cid).get(0).getDuration());

        Diag_Referral referral = open(hub, R.id.diag_referral_btn, Diag_Referral.class);
        addReferrals(referral);
        assertEquals("Select the required fields", toast());
        addReferrals(referral, 0);
        addReferrals(referral, 0);
        assertEquals("Record already exists", toast());
        addReferrals(referral, 1);
        // Editing Orthopaedics to Cardiology, which is already listed, is refused, so both
        // referrals remain.
        editReferral(referral.findViewById(R.id.listView_referral), "Orthopaedics", 0);
        assertEquals("Record already exists", toast());
        assertEquals(asList("Cardiology", "Orthopaedics"), shown(referral.findViewById(R.id.listView_referral)));
        assertEquals(2, db().getReferral(cid).size());
    }
}
