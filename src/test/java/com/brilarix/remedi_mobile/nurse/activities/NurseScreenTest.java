/*
 * Robolectric tests that drive the nurse home screen against a stub backend: its buttons, the
 * storage permission prompt, logout, and the sync menu item that uploads what the nurse stored on
 * the device. Each test opens the screen with AppRun.nurseHome and writes patients, consultations
 * and records straight into MyDatabase. It then taps a menu item and waits with settle or
 * idleUntil until the server Store or the database shows the outcome, and only then asserts.
 * Offline work is forced by clearing the active network on the shadow ConnectivityManager.
 * finishedOffline chains a QR scan, CameraActivity and Diagnostic so that a consultation exists
 * only on the device.
 */
package com.brilarix.remedi_mobile.nurse.activities;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.settle;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.doctor.QrLookupTest;
import com.brilarix.remedi_mobile.doctor.diagnostic.ComplaintsDetails;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.doctor.diagnostic.Optical_Reader_Detail;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.fixAppointment.MainActivity;
import com.brilarix.remedi_mobile.nurse.searchPatient.SearchPatient;
import com.dev.nscpl_sachin.scanit.CameraActivity;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.Store;

/** The nurse's home screen, opened from the appointment list's menu after a login from Poster. */
@RunWith(RobolectricTestRunner.class)
public class NurseScreenTest {

    /**
     * JUnit builds a new test object, and so a new rule, for each test method;
     * backend.server.store() is the server state the upload assertions read.
     */
    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    /**
     * Pops one intent from the shadow's started-activity queue and returns its class name, or null
     * if none is queued; every call consumes an entry, so two calls check two separate launches.
     */
    private static String started(NurseScreen home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreensOnceStorageIsAllowedAndLogoutEndsTheSession() {
        // The tap is checked before any permission is granted, so it goes through the prompt path.
        NurseScreen home = AppRun.nurseHome();
        // first tap: the backup job needs storage, so the app asks for it and opens nothing
        click(home, R.id.findDoctor_button);
        // Robolectric records a permission request as a started activity with this action, so this
        // entry is consumed first and the following null shows no screen opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(started(home));
        // Robolectric never calls onRequestPermissionsResult on its own, so the test grants the
        // asked permissions on the shadow application and then calls the callback itself with the
        // screen's request code.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        shadowOf(app()).grantPermissions(asked);
        home.onRequestPermissionsResult(NurseScreen.PERMISION_CODE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted now you can read the storage", toast());

        // The same button now opens its screen, because the permission is held.
        click(home, R.id.findDoctor_button);
        assertEquals(MainActivity.class.getName(), started(home));
        click(home, R.id.appointment_button);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(AppointmentList.class.getName(), list.getComponent().getClassName());
        // The list is told through the source extra which screen opened it.
        assertEquals("nursescreen", list.getStringExtra("source"));
        click(home, R.id.pastpatient_button);
        assertEquals(SearchPatient.class.getName(), started(home));

        // Logout is checked on both sides: the nurseid key leaves the userSession preferences, and
        // the server stores a non-empty logoutTime for nurse1.
        shadowOf(home).clickMenuItem(R.id.logout);
        AppRun.next(home, Poster.class);
        assertNull(app().getSharedPreferences("userSession", 0).getString("nurseid", null));
        assertTrue(!backend.server.store().user("nurse1").getOrDefault("logoutTime", "").isEmpty());
    }

    /** A patient registered while offline, as the registration form stores it; its local id. */
    private static String offlinePatient(MyDatabase db, String firstName) {
        // No photo path is set on this variant.
        return offlinePatient(db, firstName, null);
    }

    /**
     * Fills every field the registration form would, with fixed values, and returns the local id
     * that insertPatient gives; photo may be a path to a file that does not exist.
     */
    private static String offlinePatient(MyDatabase db, String firstName, String photo) {
        Patient p = new Patient();
        p.setFname(firstName);
        p.setLname("Rao");
        p.setAge("29 Years , 0 Months and 0 Days");
        p.setGender("female");
        p.setMobile("9876533333");
        p.setAddress("3 temple street");
        p.setCountry("India");
        p.setState("Karnataka");
        p.setDistrict("Bengaluru Urban");
        p.setBlock("Anekal");
        p.setVillage("Attibele");
        p.setCreatedAt("16/12/2026");
        p.setPrimary_nurse("nurse1");
        p.setPimage(photo);
        return db.insertPatient(p);
    }

    @Test
    public void offlinePatientAndConsultationAreUploaded() throws Exception {
        NurseScreen home = AppRun.nurseHome();
        // what the nurse left on the device while offline: a new patient, a consultation with a
        // complaint and a rapid reader result, and an X-ray of the patient
        MyDatabase db = new MyDatabase(app());
        db.open();
        // her photo's file has since gone
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no file, no bitmap
        String lid = offlinePatient(db, "Kavya", new java.io.File(app().getFilesDir(), "gone.jpg").getPath());
        // The consultation, its complaint and its reader result all carry the local patient id
        // lid, not a server id, which the upload has to swap.
        String cid = db.insert_consultationdetail(lid, "NurseScreen", "");
        db.insertComplaintDetails(new ComplaintsDetails(lid, cid, "Cough", "2 days", "Night"), 0);
        db.insertOpticalRecord(new Optical_Reader_Detail("manualentry", "Negative", "Malaria", "", cid, lid), 0);
        java.io.File xray = new java.io.File(app().getFilesDir(), "xray.png");
        // A real 40 by 30 PNG is written so the X-Ray record points at a file that decodes.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(xray)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        db.addRecord(lid, "X-Ray", xray.getPath(), "0");
        // and a new mobile number for a patient the server already knows
        Patient sita = db.querypatient(db.querypatient_byrealid("1001")).get(0);
        sita.setMobile("9876599999");
        db.update_patientdetail(sita, false);

        // Threads counted before the sync, to bound how many the upload adds.
        long threads = AppRun.volleyThreads();
        shadowOf(home).clickMenuItem(R.id.sync_data);
        // the registration answers before the delayed consultation upload looks for real ids
        settle(() -> db.checkRealId(lid) != null);
        Store store = backend.server.store();
        Map<String, String> patient = store.patient(db.checkRealId(lid));
        assertEquals("Kavya", patient.get("first_name"));
        assertEquals(lid, patient.get("localId"));
        // The server receives the village as "1", not the name typed on the form.
        assertEquals("1", patient.get("village"));
        // The domain-wise id the server issued is written back to the local patient.
        assertEquals(patient.get("domainwisepid"), db.DomainId(lid));

        // The consultation is uploaded once the device has recorded a server id for the local
        // consultation cid.
        idleUntil(() -> db.getNewId(cid) != null);
        Map<String, String> c = store.consultation(db.getNewId(cid));
        assertEquals(cid, c.get("deviceConsultationId"));
        // The consultation points at the server's patient id, not the local one.
        assertEquals(patient.get("patientid"), c.get("patientId"));
        assertEquals("Cough", store.find("prms_complaint", "consultationId", c.get("consultationId")).get("complaint"));
        assertEquals(app().getString(R.string.sata_sent_server), toast());
        // The reader result and the image arrive later than the consultation, so they get their
        // own wait.
        idleUntil(() -> store.find("prms_parameter_rapidreader", "consultationId", c.get("consultationId")) != null
                && store.find("medicalImage", "patientId", patient.get("patientid")) != null);
        assertEquals("Negative", store.find("prms_parameter_rapidreader", "testName", "Malaria").get("testResult"));
        // Both the record queue and the edited-patient list must drain; the edited mobile number
        // then shows on the server's patient 1001.
        idleUntil(() -> db.queryRecordforSend().isEmpty() && db.checkUpdatedList().isEmpty());
        assertEquals("9876599999", store.patient("1001").get("mobile"));
        // The sync is over only when its progress dialog closes.
        idleUntil(() -> !home.progressBar.isShowing());
        // every request went through one queue: at most its four threads are new
        assertTrue(AppRun.volleyThreads() - threads <= 4);
    }

    /**
     * An empty first name makes the server refuse the patient; the sync reports the refusal in a
     * dialog that names the local id in brackets.
     */
    @Test
    public void aRefusedRegistrationIsReportedAndTheSyncCanBeClosed() {
        NurseScreen home = AppRun.nurseHome();
        MyDatabase db = new MyDatabase(app());
        db.open();
        String lid = offlinePatient(db, "");
        shadowOf(home).clickMenuItem(R.id.sync_data);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("[" + lid + "]"));
        // The progress dialog stays up after the refusal; pressing back on it is the way to close
        // it.
        assertTrue(home.progressBar.isShowing());
        home.progressBar.onBackPressed();
        assertTrue(!home.progressBar.isShowing());
    }

    @Test
    public void withStorageAllowedAlreadyTheFirstTapOpensItsScreen() {
        // Permissions granted before the screen opens take the prompt path out of the first tap.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NurseScreen home = AppRun.nurseHome();
        click(home, R.id.findDoctor_button);
        assertEquals(MainActivity.class.getName(), started(home));
    }

    /**
     * The server already holds a patient whose localId equals lid, as if the answer to an earlier
     * upload had been lost.
     */
    @Test
    public void aSecondSyncLinksThePatientTheServerAlreadyStored() {
        NurseScreen home = AppRun.nurseHome();
        MyDatabase db = new MyDatabase(app());
        db.open();
        String lid = offlinePatient(db, "Kavya");
        // the first upload reached the server, but its answer never came back
        Store store = backend.server.store();
        store.insert("patient", new java.util.LinkedHashMap<>(Map.of("patientid", "1003", "domainwisepid", "DEMO0003",
                "localId", lid, "createdby", "nurse1", "first_name", "Kavya", "domain", "101")));
        shadowOf(home).clickMenuItem(R.id.sync_data);
        // The sync takes over server id 1003 and DEMO0003 instead of registering again; the
        // findAll count of one shows no second row was inserted.
        settle(() -> db.checkRealId(lid) != null);
        assertEquals("1003", db.checkRealId(lid));
        assertEquals("DEMO0003", db.DomainId(lid));
        assertEquals(1, store.findAll("patient", "localId", lid).size());
    }

    /** Offline, the nurse scans a patient's card from the menu and finishes the consultation it opens. */
    private static Intent finishedOffline(NurseScreen home, String card) {
        // A null active network makes the device look offline for the scan and the consultation
        // that follows.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.scan_qr);
        QrLookupTest.allow(home);
        Intent camera = QrLookupTest.started(home);
        // The card text goes in encrypted, as the scanner extra the app reads; creating
        // CameraActivity with it leads home to start Diagnostic.
        camera.putExtra(CameraActivity.EXTRA_TEXT, Utilss.encrypt(card));
        Robolectric.buildActivity(CameraActivity.class, camera).create();
        Diagnostic hub = Robolectric.buildActivity(Diagnostic.class, QrLookupTest.nextStarted(home)).setup().get();
        // Finishing needs the positive button of the confirm dialog; the toast shows it took
        // effect.
        click(hub, R.id.diag_finish_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Consultation finished", toast());
        // The Diagnostic intent carries the local patient id and the consultation id the caller
        // checks.
        return hub.getIntent();
    }

    @Test
    public void twoCardsScannedOnOneScreenAreFinishedOfflineAndEachUploadSendsItsConsultation() {
        NurseScreen home = AppRun.nurseHome();
        // The connected NetworkInfo is saved before the first offline scan so each pass can
        // restore it before syncing.
        NetworkInfo online = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        MyDatabase db = new MyDatabase(app());
        db.open();
        String[] cards = {"fname:Sita;lname:Devi;age:34;gender:female;pid:1001;did:DEMO0001;domain:demo",
                "fname:Ramesh;lname:Patil;age:52;gender:male;pid:1002;did:DEMO0002;domain:demo"};
        // Each pass goes offline, finishes a consultation, comes back online and syncs; with i = 0
        // the card and the expected server patient are 1001, with i = 1 they are 1002.
        for (int i = 0; i < cards.length; i++) {
            Intent opened = finishedOffline(home, cards[i]);
            assertEquals(db.querypatient_byrealid("100" + (i + 1)), opened.getStringExtra("pid"));
            String cid = opened.getStringExtra("consultationid");
            shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
            shadowOf(home).clickMenuItem(R.id.sync_data);
            // The wait is on this pass's consultation id, so an upload that only ever sent the
            // first consultation would time out on the second pass.
            idleUntil(() -> db.getNewId(cid) != null);
            assertEquals("100" + (i + 1), backend.server.store().consultation(db.getNewId(cid)).get("patientId"));
        }
    }
}
