/*
 * Drives the Diagnostic hub's investigation, recommendation and diagnosis screens under
 * Robolectric, then finishes the consultation and checks what the backend and the local database
 * hold. Each test starts a hub through ConsultRun, either as a booked remote consultation
 * ("5002"), a local one scanned by the doctor, or a local one opened offline from the appointment
 * list. It then opens child screens with open() and drives their add, edit and delete dialogs
 * through the private helpers. Results are read from three places: the list views, the backend
 * rule's store through stored(), and MyDatabase through db(). Local consultations are looked up by
 * the intent's "consultationid" until upload, and after upload by the id that getNewId maps it to.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.texts;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.db;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.dialog;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.laidOut;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.open;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.pick;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.press;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.row;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.select;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.shown;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.suggest;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.type;
import static com.brilarix.remedi_mobile.doctor.diagnostic.ConsultRun.waitShown;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.brilarix.remedi_mobile.nurse.consultation.diagnosis.DiagnosisActivity;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Investigations, recommendations and diagnoses of a consultation in Diagnostic, and finishing it with the upload. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationFinishTest {

    /**
     * stored() reads this rule's server store. JUnit builds a new test instance for each test
     * method, so each test gets its own rule and starts with that store freshly set up.
     */
    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    /** The diagnosis dialog's chapter spinners act on the selected row's view, as laid out on a device. */
    @Before
    public void realSpinnerSelection() {
        // Set in @Before so that it is in place before the test body builds any screen or dialog.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void plainSpinnerSelection() {
        // Cleared after every test so the property does not carry over into other test classes
        // that run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Returns the backend rows whose consultationId column matches. Remote tests pass the booked
     * id "5002". The upload test passes the id that getNewId returns, because the backend does not
     * file rows under the device's own consultation id.
     */
    private List<Map<String, String>> stored(String table, String consultationId) {
        return backend.server.store().findAll(table, "consultationId", consultationId);
    }

    /** Picks tests of the first lab (Biochemistry), or writes a free-text test; mandatory ticked when asked. */
    private static void addInvestigation(DiagnosticIntervention screen, String freeText, boolean mandatory, int... tests) {
        // The steps run in a fixed order: the lab first, then the optional free-text tick and
        // text, then the test multi-select, then the mandatory tick, then Save.
        click(screen, R.id.button_add_new_record);
        Dialog add = dialog();
        select(add.findViewById(R.id.int_labSpin), 0);
        // A null freeText leaves the free-text box unticked. An empty string still ticks it and
        // types nothing, which the refusal test uses to get "Select the required fields".
        if (freeText != null) {
            add.findViewById(R.id.int_freeTestcheckBox).performClick();
            type(add, R.id.int_edit_text, freeText);
        }
        // With no indices nothing is chosen here. The refusal test relies on this, together with a
        // null freeText, to make the save fail.
        pick(add.findViewById(R.id.int_multipleSpinner), tests);
        // A ticked box shows "Yes" as the third string of the row and is stored as isMandatory
        // "1". An unticked box shows "No", and the backend then holds "0".
        if (mandatory) {
            add.findViewById(R.id.int_ynCheckBox).performClick();
        }
        // Save is clicked without checking the outcome. Callers assert on the toast, the list, or
        // the store afterwards.
        add.findViewById(R.id.int_save).performClick();
    }

    /** Picks instructions of the first category (Activity), or writes a free-text one. */
    private static void addRecommendation(DiagnosticRecommendations screen) {
        // With no free text and no instruction picked, the save is refused with "Select the
        // required fields", as emptyAndRepeatedEntriesAreRefused checks.
        addRecommendation(screen, null);
    }

    /**
     * Follows the same order as addInvestigation: category 0 first, the optional free text, the
     * instruction multi-select, then Save. An empty freeText is refused with a different toast,
     * "Please select the Mandatory Fields".
     */
    private static void addRecommendation(DiagnosticRecommendations screen, String freeText, int... instructions) {
        click(screen, R.id.button_add_new_record_recom);
        Dialog add = dialog();
        select(add.findViewById(R.id.spinner_category), 0);
        if (freeText != null) {
            add.findViewById(R.id.freeTestcheckBox).performClick();
            type(add, R.id.edit_recommendation, freeText);
        }
        pick(add.findViewById(R.id.recommendation_multispin), instructions);
        add.findViewById(R.id.recom_save).performClick();
    }

    /**
     * Returns the dialog still open, so callers can fill it, dismiss it unused, or press Add on it
     * empty.
     */
    private static Dialog diagnosisDialog(DiagnosisActivity screen) {
        click(screen, R.id.diagnosis_addRecord_btn);
        return dialog();
    }

    /**
     * The box is ticked before the code and name are typed. An added row reads code, name, "No",
     * for example "R50.9", "Fever, unspecified", "No".
     */
    private static void addFreeTextDiagnosis(DiagnosisActivity screen, String icd, String diagnosis) {
        Dialog add = diagnosisDialog(screen);
        add.findViewById(R.id.freetext_checkbox).performClick();
        type(add, R.id.icd_edittext, icd);
        type(add, R.id.diagnosis_edittext, diagnosis);
        add.findViewById(R.id.addRecord_button).performClick();
    }

    /**
     * Gives three strings per row: ICD code, name, and Yes/No. One row gives ["B34.9", "Viral
     * fever", "No"], so a size of 6 means two rows.
     */
    private static List<String> diagnoses(DiagnosisActivity screen) {
        return texts(laidOut(screen.findViewById(R.id.diagnosis_recyclerview)));
    }

    /**
     * position is a child index of the RecyclerView, so only rows currently attached can be
     * reached. The lists here hold at most two rows.
     */
    private static void diagnosisRow(DiagnosisActivity screen, int position, int icon) {
        RecyclerView list = laidOut(screen.findViewById(R.id.diagnosis_recyclerview));
        list.getChildAt(position).findViewById(icon).performClick();
    }

    /**
     * A toggle of 0 skips the checkbox click, because 0 is never a valid resource id. save may
     * also be a cancel button; the upload test passes edit_cancel to check that a changed tick is
     * dropped.
     */
    private static void editRow(ListView list, String row, int icon, int toggle, int save) {
        row(list, row).findViewById(icon).performClick();
        Dialog edit = dialog();
        if (toggle != 0) {
            edit.findViewById(toggle).performClick();
        }
        edit.findViewById(save).performClick();
    }

    /**
     * Deleting a row first opens a confirmation dialog, and the positive button confirms the
     * delete.
     */
    private static void deleteRow(ListView list, String row, int icon) {
        row(list, row).findViewById(icon).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void nurseAddsInvestigationsRecommendationsAndDiagnosesToTheRemoteConsultation() {
        // The remote booked consultation is "5002", so every stored() call in this test uses that
        // id.
        Diagnostic hub = ConsultRun.nurseStartsBookedConsultation();

        DiagnosticIntervention investigations = open(hub, R.id.diag_investigation_btn, DiagnosticIntervention.class);
        ListView tests = investigations.findViewById(R.id.listView_intr);
        // The first test is added as mandatory, showing "Yes". The edit below clicks the tick
        // again, flipping it to "No" on screen and to isMandatory "0" in the store.
        addInvestigation(investigations, null, true, 0);
        waitShown(tests, asList("Biochemistry", "Fasting Blood Sugar", "Yes"));
        addInvestigation(investigations, "Chest X-ray", false);
        waitShown(tests, asList("Biochemistry", "Fasting Blood Sugar", "Yes", "Biochemistry", "Chest X-ray", "No"));
        editRow(tests, "Fasting Blood Sugar", R.id.edit, R.id.edit_chkbx, R.id.edit_save);
        deleteRow(tests, "Chest X-ray", R.id.delete);
        waitShown(tests, asList("Biochemistry", "Fasting Blood Sugar", "No"));
        // The first lab's test reaches the backend with labId "2" and isMandatory "0" after the
        // edit.
        assertEquals("0", stored("prms_investigation", "5002").get(0).get("isMandatory"));
        assertEquals("2", stored("prms_investigation", "5002").get(0).get("labId"));
        investigations.finish();

        DiagnosticRecommendations advice = open(hub, R.id.diag_recommendation_btn, DiagnosticRecommendations.class);
        ListView instructions = advice.findViewById(R.id.list_view_recommendation);
        addRecommendation(advice, null, 0);
        waitShown(instructions, asList("Activity", "Take rest"));
        addRecommendation(advice, "Walk every morning");
        waitShown(instructions, asList("Activity", "Take rest", "Activity", "Walk every morning"));
        row(instructions, "Take rest").findViewById(R.id.image_edit_recomm).performClick();
        // Editing a recommendation replaces its text: "Take rest" becomes "Bed rest for 3 days".
        type(dialog(), R.id.edit_recommendation_record, "Bed rest for 3 days");
        dialog().findViewById(R.id.recom_save_edit).performClick();
        deleteRow(instructions, "Walk every morning", R.id.image_delete_recomm);
        // Polls until the store holds exactly one instruction with the edited text. That single
        // check proves both that the edit reached the backend and that the delete did.
        idleUntil(() -> stored("prms_instruction", "5002").size() == 1
                && "Bed rest for 3 days".equals(stored("prms_instruction", "5002").get(0).get("instruction")));
        advice.finish();

        DiagnosisActivity diagnosis = open(hub, R.id.diag_diagnosis_btn, DiagnosisActivity.class);
        Dialog byName = diagnosisDialog(diagnosis);
        // Searches by name: typing "Vir" and choosing suggestion 0 gives B34.9 "Viral fever".
        suggest(byName.findViewById(R.id.diag_autocomptext), "Vir", 0);
        byName.findViewById(R.id.addRecord_button).performClick();
        idleUntil(() -> diagnoses(diagnosis).equals(asList("B34.9", "Viral fever", "No")));
        addFreeTextDiagnosis(diagnosis, "R50.9", "Fever, unspecified");
        idleUntil(() -> diagnoses(diagnosis).size() == 6);
        // Row 0 is B34.9. Ticking the edit checkbox turns its "No" into "Yes", and the backend
        // stores this as isProvisional "1".
        diagnosisRow(diagnosis, 0, R.id.edit_image);
        dialog().findViewById(R.id.checkBox_edit).performClick();
        dialog().findViewById(R.id.button_edit).performClick();
        idleUntil(() -> diagnoses(diagnosis).equals(asList("B34.9", "Viral fever", "Yes", "R50.9", "Fever, unspecified", "No")));
        // Row 1 is the free-text R50.9 row. Deleting it leaves only B34.9, both on screen and in
        // the store.
        diagnosisRow(diagnosis, 1, R.id.delete_image);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> diagnoses(diagnosis).equals(asList("B34.9", "Viral fever", "Yes")));
        Map<String, String> row = stored("prms_diagnosis", "5002").get(0);
        // diagnosisCategory holds the ICD category's name, not a code.
        assertEquals(asList("B34.9", "Viral fever", "1", "Viral infection of unspecified site"),
                asList(row.get("icdCode"), row.get("diagnosis"), row.get("isProvisional"), row.get("diagnosisCategory")));
        assertEquals(1, stored("prms_diagnosis", "5002").size());
    }

    @Test
    public void afterAFreeTextEntryTheNextDialogSavesTickedItemsOnTheFirstSave() {
        Diagnostic hub = ConsultRun.nurseStartsBookedConsultation();
        DiagnosticIntervention investigations = open(hub, R.id.diag_investigation_btn, DiagnosticIntervention.class);
        ListView tests = investigations.findViewById(R.id.listView_intr);
        addInvestigation(investigations, "Chest X-ray", false);
        waitShown(tests, asList("Biochemistry", "Chest X-ray", "No"));
        addInvestigation(investigations, null, false, 0);
        waitShown(tests, asList("Biochemistry", "Chest X-ray", "No", "Biochemistry", "Fasting Blood Sugar", "No"));
        investigations.finish();

        DiagnosticRecommendations advice = open(hub, R.id.diag_recommendation_btn, DiagnosticRecommendations.class);
        ListView instructions = advice.findViewById(R.id.list_view_recommendation);
        addRecommendation(advice, "Walk every morning");
        waitShown(instructions, asList("Activity", "Walk every morning"));
        addRecommendation(advice, null, 0);
        waitShown(instructions, asList("Activity", "Walk every morning", "Activity", "Take rest"));
    }

    @Test
    public void theDiagnosisDialogOpenedAgainListsEachChapterOnceAndOffersItsSubchapters() {
        // The doctor's local consultation; the dialog is filled from chapter data rather than from
        // backend rows.
        DiagnosisActivity diagnosis = open(ConsultRun.doctorScansPatient(ConsultRun.doctorHome()),
                R.id.diag_diagnosis_btn, DiagnosisActivity.class);
        // The first dialog is opened and closed unused, so the second one shows whether reopening
        // duplicates the chapter list.
        diagnosisDialog(diagnosis).dismiss();
        Dialog again = diagnosisDialog(diagnosis);
        Spinner chapters = again.findViewById(R.id.chapter_spinner);
        // Position 0 is the prompt and one chapter is offered, so exactly two items are expected.
        // A duplicated load would give three.
        assertEquals(asList("Select Chapter", "Certain infectious and parasitic diseases"), items(chapters));
        // Choosing the chapter fills the subchapter spinner with its own prompt followed by that
        // chapter's subchapters.
        select(chapters, 1);
        assertEquals(asList("Select Subchapter", "Viral infections"), items(again.findViewById(R.id.subchapter_spinner)));
    }

    /**
     * Reads the adapter's items by index, so no spinner views need to be drawn.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void doctorFinishesALocalConsultationAndTheBackendHoldsEveryRow() {
        // cid is the device-side id. The backend id is only known after the upload, through
        // getNewId.
        Diagnostic hub = ConsultRun.doctorScansPatient(ConsultRun.doctorHome());
        String cid = hub.getIntent().getStringExtra("consultationid");
        DiagnosisComplaints complaints = open(hub, R.id.diag_complaints_btn, DiagnosisComplaints.class);
        click(complaints, R.id.button_add_new_record);
        type(dialog(), R.id.auto_complete, "Fever");
        type(dialog(), R.id.edit_duration, "2");
        dialog().findViewById(R.id.save_dialog).performClick();
        complaints.finish();

        DiagnosticIntervention investigations = open(hub, R.id.diag_investigation_btn, DiagnosticIntervention.class);
        ListView tests = investigations.findViewById(R.id.listView_intr);
        addInvestigation(investigations, null, false, 0);
        addInvestigation(investigations, "Chest X-ray", false);
        // Unticked when added, this row is ticked by the edit and shows "Yes". The cancelled edit
        // that follows must leave it that way.
        editRow(tests, "Fasting Blood Sugar", R.id.edit, R.id.edit_chkbx, R.id.edit_save);
        // a tick changed and then cancelled leaves the row as saved
        editRow(tests, "Fasting Blood Sugar", R.id.edit, R.id.edit_chkbx, R.id.edit_cancel);
        deleteRow(tests, "Chest X-ray", R.id.delete);
        assertEquals(asList("Biochemistry", "Fasting Blood Sugar", "Yes"), shown(tests));
        investigations.finish();

        DiagnosticRecommendations advice = open(hub, R.id.diag_recommendation_btn, DiagnosticRecommendations.class);
        ListView instructions = advice.findViewById(R.id.list_view_recommendation);
        addRecommendation(advice, null, 0);
        addRecommendation(advice, "Walk every morning");
        row(instructions, "Take rest").findViewById(R.id.image_edit_recomm).performClick();
        type(dialog(), R.id.edit_recommendation_record, "Bed rest for 3 days");
        dialog().findViewById(R.id.recom_save_edit).performClick();
        deleteRow(instructions, "Walk every morning", R.id.image_delete_recomm);
        assertEquals(asList("Activity", "Bed rest for 3 days"), shown(instructions));
        advice.finish();

        // Through the ICD chapters: chapter, subchapter, category, then the diagnosis; and by code.
        DiagnosisActivity diagnosis = open(hub, R.id.diag_diagnosis_btn, DiagnosisActivity.class);
        Dialog byChapter = diagnosisDialog(diagnosis);
        // Position 1 at each level skips the prompt at 0: chapter, then subchapter, then category.
        select(byChapter.findViewById(R.id.chapter_spinner), 1);
        select(byChapter.findViewById(R.id.subchapter_spinner), 1);
        select(byChapter.findViewById(R.id.category_spinner), 1);
        // Index 0 of the diagnosis multi-select is B34.9 "Viral fever", as the next assertion
        // shows.
        pick(byChapter.findViewById(R.id.multi_spinner), 0);
        byChapter.findViewById(R.id.addRecord_button).performClick();
        assertEquals(asList("B34.9", "Viral fever", "No"), diagnoses(diagnosis));
        Dialog byCode = diagnosisDialog(diagnosis);
        // Searches by code: typing "B3" and choosing suggestion 0 fills the name field with "Viral
        // fever".
        suggest(byCode.findViewById(R.id.icd_code_edittext), "B3", 0);
        assertEquals("Viral fever", texts(byCode.findViewById(R.id.diag_autocomptext)).get(0));
        byCode.findViewById(R.id.addRecord_button).performClick();
        // The duplicate is refused by its ICD code, and the refused dialog stays open until it is
        // dismissed.
        assertEquals("Icd Code B34.9 already Added", toast());
        byCode.dismiss();
        addFreeTextDiagnosis(diagnosis, "R50.9", "Fever, unspecified");
        // a dialog closed without adding leaves the rows it covered as they were
        diagnosisDialog(diagnosis).dismiss();
        idleUntil(() -> true);
        // Row 1 is the free-text R50.9 entry. Once it is deleted, row 0 is the only row left to
        // edit.
        diagnosisRow(diagnosis, 1, R.id.delete_image);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        diagnosisRow(diagnosis, 0, R.id.edit_image);
        dialog().findViewById(R.id.checkBox_edit).performClick();
        dialog().findViewById(R.id.button_edit).performClick();
        assertEquals(asList("B34.9", "Viral fever", "Yes"), diagnoses(diagnosis));
        diagnosis.finish();

        // Finishing asks for confirmation. The positive button confirms it and starts the upload
        // that the assertions below check.
        click(hub, R.id.diag_finish_btn);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Consultation finished", toast());
        // Every lookup below uses the uploaded id, not cid.
        String uploaded = db().getNewId(cid);
        Map<String, String> consultation = backend.server.store().consultation(uploaded);
        // The backend record must name the patient "1001", the doctor "301", status Completed,
        // type local, and the device id as deviceConsultationId.
        assertEquals(asList("1001", "301", "Completed", "local", cid), asList(consultation.get("patientId"),
                consultation.get("doctorId"), consultation.get("status"), consultation.get("type"),
                consultation.get("deviceConsultationId")));
        assertEquals("Fever", stored("prms_complaint", uploaded).get(0).get("complaint"));
        assertEquals(asList("2", "Fasting Blood Sugar"), asList(stored("prms_investigation", uploaded).get(0).get("labId"),
                stored("prms_investigation", uploaded).get(0).get("test")));
        assertEquals("Bed rest for 3 days", stored("prms_instruction", uploaded).get(0).get("instruction"));
        assertEquals(asList("B34.9", "Viral fever"), asList(stored("prms_diagnosis", uploaded).get(0).get("icdCode"),
                stored("prms_diagnosis", uploaded).get(0).get("diagnosis")));
        // Exactly one row per table: entries that were refused, deleted, or cancelled were not
        // uploaded.
        assertEquals(asList(1, 1, 1, 1), asList(stored("prms_complaint", uploaded).size(),
                stored("prms_investigation", uploaded).size(), stored("prms_instruction", uploaded).size(),
                stored("prms_diagnosis", uploaded).size()));
        // After the finish, no local consultation remains listed for doctor "301".
        assertEquals(0, db().checkConsultationTable("301").size());
    }

    @Test
    public void nurseWorksALocalConsultationOpenedFromTheAppointmentList() {
        // The offline local consultation already holds a "Fever" complaint of 2 hours, which the
        // edit below changes.
        Diagnostic hub = ConsultRun.nurseStartsLocalConsultationOffline(backend.server);
        String cid = hub.getIntent().getStringExtra("consultationid");
        DiagnosisComplaints complaints = open(hub, R.id.diag_complaints_btn, DiagnosisComplaints.class);
        ListView list = complaints.findViewById(R.id.list_view_comp);
        click(complaints, R.id.button_add_new_record);
        type(dialog(), R.id.auto_complete, "Cough");
        type(dialog(), R.id.edit_duration, "5");
        dialog().findViewById(R.id.save_dialog).performClick();
        row(list, "Fever").findViewById(R.id.image_edit).performClick();
        type(dialog(), R.id.edit_duration_record, "3");
        dialog().findViewById(R.id.save_dialog_edit).performClick();
        deleteRow(list, "Cough", R.id.image_delete);
        // The list shows the unit with the duration ("3 Hours"), while the database keeps only
        // "3".
        assertEquals(asList("Fever", "3 Hours"), shown(list));
        assertEquals(1, db().checkComplaintsTable(cid).size());
        assertEquals("3", db().checkComplaintsTable(cid).get(0).getDuration());
        complaints.finish();

        DiagnosticIntervention investigations = open(hub, R.id.diag_investigation_btn, DiagnosticIntervention.class);
        addInvestigation(investigations, "Chest X-ray", false);
        assertEquals(asList("Biochemistry", "Chest X-ray", "No"),
                shown(investigations.findViewById(R.id.listView_intr)));
        // While offline, local rows go to MyDatabase under the device id cid.
        assertEquals("Chest X-ray", db().checkInterventionTable(cid).get(0).getTest());
        investigations.finish();

        DiagnosisActivity diagnosis = open(hub, R.id.diag_diagnosis_btn, DiagnosisActivity.class);
        addFreeTextDiagnosis(diagnosis, "R50.9", "Fever, unspecified");
        assertEquals(asList("R50.9", "Fever, unspecified", "No"), diagnoses(diagnosis));
        assertEquals("R50.9", db().query_prms_diagnosis(cid).get(0).getIcdCode());
    }

    @Test
    public void aRemoteConsultationFinishedInTheHubLeavesTheNursesActiveList() {
        // Finishing a remote consultation from the hub sets the backend status of "5002" to
        // Completed.
        Diagnostic hub = ConsultRun.nurseStartsBookedConsultation();
        click(hub, R.id.diag_finish_btn);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Consultation finished", toast());
        assertEquals("Completed", backend.server.store().consultation("5002").get("status"));
        // the nurse opens the app again: her Active list is empty
        AppointmentList list = AppRun.next(Robolectric.buildActivity(Poster.class).setup().get(),
                AppointmentList.class);
        idleUntil(() -> list.findViewById(R.id.no_appointment).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyAndRepeatedEntriesAreRefused() {
        Diagnostic hub = ConsultRun.doctorScansPatient(ConsultRun.doctorHome());
        String cid = hub.getIntent().getStringExtra("consultationid");
        DiagnosticIntervention investigations = open(hub, R.id.diag_investigation_btn, DiagnosticIntervention.class);
        // Neither tests nor free text are given, so the save is refused and the dialog stays open
        // for the test to dismiss.
        addInvestigation(investigations, null, false);
        assertEquals("Select the required fields", toast());
        dialog().dismiss();
        addInvestigation(investigations, "", false);
        assertEquals("Select the required fields", toast());
        dialog().dismiss();
        addInvestigation(investigations, null, false, 0);
        // Free text equal to an already listed test name counts as a duplicate.
        addInvestigation(investigations, "Fasting Blood Sugar", false);
        assertEquals("Record already exists", toast());
        // After the refusals, only the first valid investigation is stored locally.
        assertEquals(1, db().checkInterventionTable(cid).size());

        DiagnosticRecommendations advice = open(hub, R.id.diag_recommendation_btn, DiagnosticRecommendations.class);
        addRecommendation(advice);
        assertEquals("Select the required fields", toast());
        dialog().dismiss();
        addRecommendation(advice, null, 0);
        addRecommendation(advice, null, 0);
        assertEquals("Record already exists", toast());
        // Empty free text is refused with "Please select the Mandatory Fields", not the generic
        // toast.
        addRecommendation(advice, "");
        assertEquals("Please select the Mandatory Fields", toast());
        assertEquals(1, db().checkRecomTable(cid).size());

        DiagnosisActivity diagnosis = open(hub, R.id.diag_diagnosis_btn, DiagnosisActivity.class);
        // Pressing Add on an untouched diagnosis dialog is refused.
        diagnosisDialog(diagnosis).findViewById(R.id.addRecord_button).performClick();
        assertEquals("Select the required fields", toast());
        dialog().dismiss();
        // An empty ICD code is refused even when a name is typed, and no diagnosis is stored.
        addFreeTextDiagnosis(diagnosis, "", "Fever, unspecified");
        assertEquals("Select the required fields", toast());
        assertEquals(0, db().query_prms_diagnosis(cid).size());
    }
}
