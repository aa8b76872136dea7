/*
 * Robolectric tests that drive the app's past-records screen, as a nurse and as a doctor, against
 * the backend rule's stub server. Each test reaches PastRecordActivity by logging in and then
 * either searching a patient or opening a consultation from the appointment list. The tests then
 * read its report, medical-image and vitals pages, which they find by fragment type. Tests seed
 * rows and files into the server's store before the screen loads and read the store afterwards to
 * check what was saved. Two tests clear the active network after login to take the on-device path.
 * The RecordingPrintManager shadow keeps the print jobs that the report print starts, so the tests
 * can count and inspect them. Loads run asynchronously, so every check that depends on loaded data
 * waits with idleUntil first.
 */
package com.brilarix.remedi_mobile.nurse.consultation.pastRecords;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.texts;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static com.brilarix.remedi_mobile.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.RecordedConsultation;
import com.brilarix.remedi_mobile.RecordingPrintManager;
import com.brilarix.remedi_mobile.doctor.HomeScreen;
import com.brilarix.remedi_mobile.doctor.QrLookupTest;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.WebPrint;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports.ConsultationReportsFragment;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.medical_images.MedicalImagesFragment;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.vitals.VitalsFragment;
import com.brilarix.remedi_mobile.nurse.searchPatient.SearchPatient;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A patient's past records (reports, medical images, vitals), opened from the nurse's search and
 * from the consultation hub. Patient 1001 has two finished consultations: 5001 of the seed, three
 * days ago, and 5003 (RecordedConsultation), today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingPrintManager.class)
public class PastRecordsTest {

    /**
     * Each test reaches backend.server.store() through this rule, both to seed rows before the
     * screen opens and to read back what the app saved.
     */
    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    @Before
    public void finishedToday() {
        // This runs before every test body, so the login's sync already sees the extra
        // consultation; the offline test relies on this to find it on the device.
        RecordedConsultation.addTo(backend.server.store());
    }

    /** Poster, login, the menu's past records (the search), a search by ID and a pick. */
    private PastRecordActivity openRecordsOf(String patientId) {
        // The credentials are those of the nurse account the backend knows; login returns the
        // appointment list that configure() and the sign-in lead to.
        return recordsOf(login(configure(), "nurse1", "Nurse@123", AppointmentList.class), patientId);
    }

    private static PastRecordActivity recordsOf(AppointmentList appointments, String patientId) {
        // Clicking the menu item through the shadow sends it to the activity's option handling
        // without opening the menu on screen.
        shadowOf(appointments).clickMenuItem(R.id.pastRecords);
        return pick(next(appointments, SearchPatient.class), patientId);
    }

    /**
     * Sets the search spinner to position 2, the by-ID search named in openRecordsOf's javadoc,
     * then searches and opens the single hit. The doctor's test reuses this helper from its own
     * SearchPatient screen.
     */
    private static PastRecordActivity pick(SearchPatient search, String patientId) {
        ((Spinner) search.findViewById(R.id.search_patient_by)).setSelection(2);
        type(search, R.id.search_patient_text, patientId);
        click(search, R.id.search_patient_button);
        RecyclerView found = search.findViewById(R.id.search_patient_list);
        // Exactly one row must appear, so a search that matched two patients would never satisfy
        // this wait.
        idleUntil(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        return next(search, PastRecordActivity.class);
    }

    /**
     * Returns the view of the first attached fragment of the given type. A page the pager has not
     * created yet is not in the list and ends in the AssertionError.
     */
    private static View page(PastRecordActivity records, Class<? extends Fragment> type) {
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    private static View vitalsPage(PastRecordActivity records) {
        ((ViewPager) records.findViewById(R.id.vPager)).setCurrentItem(2);
        // The condition is already true, so idleUntil makes a single pass; this lets the page
        // switch settle before the fragment lookup.
        idleUntil(() -> true);
        return page(records, VitalsFragment.class);
    }

    /**
     * Rows show the consultation's createdAt text, so tests compare against the stored value and
     * don't depend on the clock.
     */
    private String created(String consultationId) {
        return backend.server.store().consultation(consultationId).get("createdAt");
    }

    private static void tap(RecyclerView rows, int position) {
        // Clicks the row's radio button, not the row itself; the report and readings dialogs in
        // these tests open from this click.
        rows.getChildAt(position).findViewById(R.id.conultation_reports_radio).performClick();
    }

    /**
     * Selects the last spinner entry equal to the text. If none matches, the selection stays as it
     * was and the assertion fails, showing the expected and the selected item.
     */
    private static void pickType(Dialog add, String type) {
        Spinner types = add.findViewById(R.id.imagetype_spinner);
        for (int i = 0; i < types.getCount(); i++) {
            if (type.equals(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        assertEquals(type, types.getSelectedItem());
    }

    /** The dialog of a consultation's readings (not the progress dialog shown while they load). */
    private static AlertDialog readingsDialog() {
        // android.app.ProgressDialog extends AlertDialog, so without the instanceof check the
        // loading dialog could be returned in place of the readings dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog showing now that holds the view (not a progress dialog shown before it). */
    private static Dialog shownDialog(int viewId) {
        // All three checks are needed: a dialog that was dismissed, or one shown before the wanted
        // view exists, must not be returned.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bothFinishedConsultationsAreListedAndOneOpensAsAReportThatPrints() {
        // Gives the older consultation 5001 a physical-examination note, which the report is later
        // expected to show. Map.of is immutable, so its entries are copied into a mutable
        // LinkedHashMap.
        backend.server.store().insert("prms_patienthistory", new LinkedHashMap<>(Map.of("patientId", "1001",
                "consultationId", "5001", "Physical_Examination", "Throat congested")));
        PastRecordActivity records = openRecordsOf("1001");
        RecyclerView reports = page(records, ConsultationReportsFragment.class).findViewById(R.id.consultation_reports_recyclerview);
        idleUntil(() -> reports.getChildCount() == 2);
        // Newest first: today's 5003 comes before the seed's 5001 from three days ago.
        assertEquals(List.of(created("5003"), created("5001")), texts(reports));

        // Position 1 is therefore 5001, the seeded consultation with the history row.
        tap(reports, 1);
        Dialog report = shownDialog(R.id.normal_print);
        // The report fills in after its data loads, so the test waits for the doctor's name before
        // taking a snapshot of the texts.
        idleUntil(() -> texts(report.getWindow().getDecorView()).contains("Dr. Ravi Kumar"));
        List<String> shown = texts(report.getWindow().getDecorView());
        // Both units must appear: (100.4 − 32) × 5 / 9 = 38.0. The list is passed as the message
        // so a failure shows every text.
        assertTrue(shown.toString(), shown.contains("100.4\u00b0F,38.0\u00b0C"));
        assertTrue(shown.contains("Pulse:78  Sys:120  Dia:80 "));
        // Checked against the joined list rather than one element, so the numbered complaint may
        // sit inside a longer text.
        assertTrue(shown.toString().contains("1. Fever since 3 days (Evening rise)"));
        assertTrue(shown.contains("Viral fever") && shown.contains("Paracetamol 500mg"));
        assertTrue(shown.contains("Throat congested"));

        report.findViewById(R.id.normal_print).performClick();
        WebPrint print = next(records, WebPrint.class);
        WebView page = (WebView) ((android.view.ViewGroup) print.findViewById(android.R.id.content)).getChildAt(0);
        // The printable HTML is taken from the last loadDataWithBaseURL call on the WebView, the
        // first child of the content view.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<b>Patient:</b> Sita Devi") && html.contains("<b>Doctor:</b> Dr. Ravi Kumar"));
        assertTrue(html.contains("<th>Temperature</th><td>100.4</td>") && html.contains("<li>Fever since 3 days"));
        // Robolectric's WebView never finishes a load by itself, so the client's callback is
        // called by hand; the print job is expected to follow from it.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        List<PrintJob> jobs = ((PrintManager) print.getSystemService(Context.PRINT_SERVICE)).getPrintJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0).getInfo().getLabel().endsWith(" consultation report"));
    }

    @Test
    public void medicalImagesAreTiledByTypeAndAnImageChosenFromAFileIsAdded() throws Exception {
        // Seeds a stored picture and an image row with imagetype "2", which the screen must show
        // as a single "Lab Report" tile.
        backend.server.store().putFile("record_90.jpg", new byte[]{1, 2, 3});
        backend.server.store().insert("medicalImage", new LinkedHashMap<>(Map.of("id", "90", "patientId", "1001",
                "imagetype", "2", "actualtime", "1700000000000", "file", "record_90.jpg", "uploadedBy", "nurse1")));
        // The permission is granted up front; without it, the upload button only asks for the
        // permission and closes the dialog, as the last test shows.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PastRecordActivity records = openRecordsOf("1001");
        View images = page(records, MedicalImagesFragment.class);
        View tiles = images.findViewById(R.id.pastRecordMed_imageview_layout);
        idleUntil(() -> texts(tiles).equals(List.of("Lab Report")));

        images.findViewById(R.id.medicalImage_fragment_button).performClick();
        Dialog add = shownDialog(R.id.dialog_save_btn);
        pickType(add, "X-Ray");
        choosePicture(records, add);

        idleUntil(() -> texts(tiles).equals(List.of("Lab Report", "X-Ray")));
        // The X-Ray saved from the dialog is expected under imagetype "1"; get(0) fails if no such
        // row was stored.
        Map<String, String> stored = backend.server.store().findAll("medicalImage", "imagetype", "1").get(0);
        assertEquals("1001", stored.get("patientId"));
        assertEquals("nurse1", stored.get("uploadedBy"));
        assertTrue(backend.server.store().file(stored.get("file")).length > 0);

        // Tiles are found by plain numeric ids, not resource ids; clicking this tile must fill the
        // grid with exactly one image.
        images.findViewById(2).performClick();
        RecyclerView ofType = images.findViewById(R.id.pastrecordMEdical_grid_recycler);
        idleUntil(() -> ofType.getAdapter() != null && ofType.getAdapter().getItemCount() == 1);
    }

    /** Picks a picture from the gallery in the add dialog and saves it. */
    private static void choosePicture(PastRecordActivity records, Dialog add) throws Exception {
        // The upload button is expected to start a chooser whose wrapped intent (EXTRA_INTENT)
        // asks for any image type.
        add.findViewById(R.id.fragbtn_upload).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(records).getNextStartedActivityForResult();
        assertEquals("image/*", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        File picture = new File(app().getCacheDir(), "xray.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 64×48 PNG so the app has a decodable file behind the returned file
            // URI.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked URI as an OK result to the activity, as the gallery would.
        shadowOf(records).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView preview = add.findViewById(R.id.dialog_imageView);
        // The save is clicked only after the preview holds the picture, so the dialog sees a
        // chosen image.
        idleUntil(() -> preview.getDrawable() != null);
        add.findViewById(R.id.dialog_save_btn).performClick();
    }

    @Test
    public void offlineAnImageChosenFromTheGalleryIsKeptWithItsPicture() throws Exception {
        AppointmentList appointments = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        // The network is cleared after login, so the login's sync has already run online.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PastRecordActivity records = recordsOf(appointments, "1001");
        View images = page(records, MedicalImagesFragment.class);
        images.findViewById(R.id.medicalImage_fragment_button).performClick();
        Dialog add = shownDialog(R.id.dialog_save_btn);
        pickType(add, "X-Ray");
        choosePicture(records, add);

        // Checked straight after the save with no wait: the offline save must show its tile at
        // once, with no server involved.
        assertEquals(List.of("X-Ray"), texts(images.findViewById(R.id.pastRecordMed_imageview_layout)));
        assertNotNull(((ImageView) images.findViewById(1)).getDrawable());
    }

    @Test
    public void theVitalsOfEachPastConsultationAreShown() {
        PastRecordActivity records = openRecordsOf("1001");
        RecyclerView consultations = vitalsPage(records).findViewById(R.id.vitals_recyclerview);
        idleUntil(() -> consultations.getChildCount() == 2);
        assertEquals(List.of(created("5003"), created("5001")), texts(consultations));

        // Position 1 is again the older consultation, 5001.
        tap(consultations, 1);
        AlertDialog vitals = readingsDialog();
        // Online readings show the temperature in both units, then BP as systolic/diastolic and
        // the pulse.
        assertEquals("Temperature: 100.4\u00b0F, 38.0\u00b0C\nBP: 120/80 mmHg, Pulse: 78", shadowOf(vitals).getMessage().toString());
    }

    @Test
    public void offlineTheRecordsComeFromTheDeviceAndStillPrint() {
        AppointmentList appointments = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PastRecordActivity records = recordsOf(appointments, "1001");

        // the device holds what the login's sync brought: today's consultation 5003
        RecyclerView reports = page(records, ConsultationReportsFragment.class).findViewById(R.id.consultation_reports_recyclerview);
        // Only one row, because the device holds just the consultation the sync brought.
        idleUntil(() -> reports.getChildCount() == 1);
        // Only the time part is fixed; the date part in front of the two spaces varies with the
        // run.
        assertTrue(texts(reports).get(0).endsWith("  09:02:00"));
        tap(reports, 0);
        Dialog report = shownDialog(R.id.normal_print);
        List<String> shown = texts(report.getWindow().getDecorView());
        // (99.1 − 32) × 5 / 9 = 37.277…, shown rounded to 37.28.
        assertTrue(shown.toString(), shown.contains("99.1\u00b0F,37.28\u00b0C") && shown.contains("Asha Rao"));
        report.findViewById(R.id.normal_print).performClick();
        WebPrint print = next(records, WebPrint.class);
        WebView page = (WebView) ((android.view.ViewGroup) print.findViewById(android.R.id.content)).getChildAt(0);
        // The print HTML is still built from device data, here the systolic value 118.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<th>BP systolic</th><td>118</td>"));

        RecyclerView consultations = vitalsPage(records).findViewById(R.id.vitals_recyclerview);
        idleUntil(() -> consultations.getChildCount() == 1);
        tap(consultations, 0);
        // Readings built from the device list BP, SpO2 and temperature in this order, with the
        // temperature in Fahrenheit only.
        assertEquals("BP: 118/76 mmHg, Pulse: 74\nSpO2: 97 %, Pulse: 74\nTemperature: 99.1",
                shadowOf(readingsDialog()).getMessage().toString());
    }

    @Test
    public void fromTheConsultationHubAPatientWithoutRecordsHasNoneAndAnImageNeedsPermissionAndAPicture() {
        AppointmentList appointments = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        RecyclerView rows = appointments.findViewById(R.id.appointment_recyclerview);
        idleUntil(() -> texts(rows).contains("RAMESH PATIL"));
        // Opening the first appointment shows a confirmation dialog; its positive button leads to
        // the consultation hub.
        rows.getChildAt(0).performClick();
        ((androidx.appcompat.app.AlertDialog) shownDialog(android.R.id.button1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Diagnostic hub = next(appointments, Diagnostic.class);
        click(hub, R.id.diag_past_records_btn);
        PastRecordActivity records = next(hub, PastRecordActivity.class);
        // Opened from the hub, the activity receives the running consultation's id in the "cid"
        // extra.
        assertEquals("5002", records.getIntent().getStringExtra("cid"));

        View images = page(records, MedicalImagesFragment.class);
        RecyclerView reports = page(records, ConsultationReportsFragment.class).findViewById(R.id.consultation_reports_recyclerview);
        View vitals = vitalsPage(records);
        // The vitals page shows its empty text, and the check on the reports adapter only follows
        // after this wait.
        idleUntil(() -> vitals.findViewById(R.id.vitals_empty_text).getVisibility() == View.VISIBLE);
        assertEquals(0, reports.getAdapter().getItemCount());
        assertEquals(List.of(), texts(images.findViewById(R.id.pastRecordMed_imageview_layout)));

        images.findViewById(R.id.medicalImage_fragment_button).performClick();
        Dialog add = shownDialog(R.id.dialog_save_btn);
        add.findViewById(R.id.fragbtn_upload).performClick();
        // Without storage permission the upload button requests WRITE_EXTERNAL_STORAGE and closes
        // the add dialog.
        assertTrue(List.of(shadowOf(records).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(add.isShowing());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        images.findViewById(R.id.medicalImage_fragment_button).performClick();
        Dialog again = shownDialog(R.id.dialog_save_btn);
        // A reopened dialog starts at the "imageType" placeholder entry.
        assertEquals("imageType", ((Spinner) again.findViewById(R.id.imagetype_spinner)).getSelectedItem());
        again.findViewById(R.id.dialog_save_btn).performClick();
        // Saving with neither a type nor a picture chosen gives this toast.
        assertEquals("Choose an image type or an image to upload", toast());
        pickType(again, "X-Ray");
        again.findViewById(R.id.dialog_save_btn).performClick();
        assertEquals("Choose an image", toast());
        assertTrue(backend.server.store().findAll("medicalImage", "patientId", "1002").isEmpty());
    }

    /** Taps the date field and picks the day in its date picker. */
    private static void pickDate(View page, int field, Calendar day) {
        page.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, like DatePickerDialog's, so the values pass through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A single idle pass lets the picked date reach the field before it is read.
        idleUntil(() -> true);
    }

    @Test
    public void theReportsDateFieldsShowThePickedDates() {
        showsThePickedDates(page(openRecordsOf("1001"), ConsultationReportsFragment.class));
    }

    @Test
    public void theReportsDateFieldsShowThePickedDatesToTheDoctor() {
        HomeScreen home = login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        click(home, R.id.lay_search);
        // QrLookupTest.allow sits between two clicks on the search tile; only after the second
        // click is SearchPatient expected.
        QrLookupTest.allow(home);
        click(home, R.id.lay_search);
        showsThePickedDates(page(pick(next(home, SearchPatient.class), "1001"), ConsultationReportsFragment.class));
    }

    private static void showsThePickedDates(View reports) {
        Calendar from = Calendar.getInstance();
        // Calendar.add carries the 40 days back across month and year boundaries.
        from.add(Calendar.DATE, -40);
        Calendar to = Calendar.getInstance();
        pickDate(reports, R.id.consultation_reports_fromdate, from);
        pickDate(reports, R.id.consultation_reports_todate, to);
        // the user's date format, dd/MM/yyyy
        SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy");
        // Picking and formatting both use the default time zone and locale, so the day picked is
        // the day formatted.
        assertEquals(shown.format(from.getTime()), texts(reports.findViewById(R.id.consultation_reports_fromdate)).get(0));
        assertEquals(shown.format(to.getTime()), texts(reports.findViewById(R.id.consultation_reports_todate)).get(0));
    }
}
