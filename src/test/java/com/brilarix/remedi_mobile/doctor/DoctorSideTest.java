/*
 * Exercises the doctor's screens under Robolectric against the backend rule, and every test logs
 * in as doctor1 through configure(). The first tap on a HomeScreen tile only requests storage;
 * granting it schedules the backup job, and only a later tap opens the tile, which is why open
 * grants first and then taps again. Assertions compare what screens show or start with the
 * backend's store and with MyDatabase, using idleUntil to wait for background requests. The row,
 * queue and slots helpers lay lists out and find rows by their visible text, because list children
 * exist only after populateItems.
 */
package com.brilarix.remedi_mobile.doctor;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.databackup.MyJobService;
import com.brilarix.remedi_mobile.databackup.MyStartServiceReceiver;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.doctor.mycalendar.MyCalendar;
import com.brilarix.remedi_mobile.doctor.showAppointments.PatientAppointments;
import com.brilarix.remedi_mobile.doctor.showAppointments.PatientDetail;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.searchPatient.SearchPatient;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/** The doctor's side from Poster: home, patient queue, calendar, master data, sync and backup. */
@RunWith(RobolectricTestRunner.class)
public class DoctorSideTest {

    /**
     * Tests read and edit the rule's server store directly, such as consultation "5001", slot "12"
     * or a user's deviceId, to arrange and check server-side state.
     */
    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    /**
     * Read comes first because the request check compares STORAGE[0] with the first name the
     * screen asked for.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static HomeScreen home(String doctor) {
        // Every doctor test goes through this fresh configuration and login, so each starts from
        // HomeScreen as the app reaches it.
        return login(configure(), doctor, "Doctor@123", HomeScreen.class);
    }

    /** The first tap on a home tile asks for storage; once granted (the backup is scheduled) a tap opens the tile. */
    private static void grantStorage(HomeScreen home, int tile) {
        click(home, tile);
        // Robolectric records the permission request as a started intent carrying the names in
        // this extra; finding read storage first proves the tap asked for permission instead of
        // opening the tile.
        assertEquals(STORAGE[0], shadowOf(home).getNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // Granting in the shadow application before the callback keeps the app's permission state
        // in line with the result array passed next.
        shadowOf(app()).grantPermissions(STORAGE);
        // The callback is invoked by hand with HomeScreen's own request code and both results
        // granted, as the system would after the user allows the dialog.
        home.onRequestPermissionsResult(HomeScreen.PERMISION_CODE, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Generic over the screen class so callers get the started activity already typed; the first
     * tap is spent on the permission request, the second opens the tile.
     */
    private static <T extends Activity> T open(HomeScreen home, int tile, Class<T> screen) {
        grantStorage(home, tile);
        click(home, tile);
        return next(home, screen);
    }

    /** Lays the list out and returns the row showing the text. */
    private static View row(ListView list, String text) {
        // populateItems creates the child views from the adapter; without it getChildCount stays
        // zero and no row could be found.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // texts gives a list, so contains is an exact match on one shown string: "12:00:00"
            // matches a view showing exactly that, not a longer line containing it.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists every text the list showed, so a missing row reports what was there
        // instead.
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static ListView queue(PatientAppointments screen) {
        ListView list = screen.findViewById(R.id.patient_appointments_list);
        // The queue fills from a background request; waiting on a set, non-empty adapter keeps row
        // lookups from running on an empty list, and a queue that stays empty keeps this waiting.
        idleUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        return list;
    }

    private static android.app.AlertDialog choose(View row) {
        row.findViewById(R.id.entire_row).performClick();
        // Cast to the framework AlertDialog, not the androidx one, because the queue row's choice
        // dialog is of that type; its positive button starts a consultation and its negative
        // cancels it in the tests below.
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A new opened MyDatabase on the application context, so checks read the rows the screens
     * wrote.
     */
    private static MyDatabase db() {
        MyDatabase db = new MyDatabase(app());
        db.open();
        return db;
    }

    @Test
    public void doctorStartsTheConsultationOfABookedAppointment() {
        // Changed before the queue opens, so the list fetched when the screen starts already
        // carries the new status.
        backend.server.store().consultation("5001").put("status", "In Queue"); // two patients waiting
        PatientAppointments screen = open(home("doctor1"), R.id.lay_pat_que, PatientAppointments.class);
        View booked = row(queue(screen), "Ramesh Patil");
        assertTrue(texts(booked).contains("Status : Patient is waiting"));

        // The positive button starts the booked consultation; Diagnostic receives the server
        // consultation id, the remote type and the patient's id.
        choose(booked).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Diagnostic hub = next(screen, Diagnostic.class);
        Intent started = hub.getIntent();
        assertEquals("5002", started.getStringExtra("consultationid"));
        assertEquals("remote", started.getStringExtra("consultType"));
        // pid is the device's local id, looked up from server id 1002, not the server id itself.
        assertEquals(db().getLocalId("1002"), started.getStringExtra("pid"));

        // queue is waited on again before the second row is chosen; Sita Devi's booking starts
        // with consultation 5001 and her local id from 1001.
        choose(row(queue(screen), "Sita Devi")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started = next(screen, Diagnostic.class).getIntent();
        assertEquals(Arrays.asList("5001", db().getLocalId("1001")),
                Arrays.asList(started.getStringExtra("consultationid"), started.getStringExtra("pid")));
    }

    @Test
    public void masterDataAndTheServerSyncLandInMyDatabase() {
        HomeScreen home = home("doctor1");
        // Master data is imported in the background after login; version "1" under key "101" shows
        // the import finished before the profile dialog reads the speciality.
        idleUntil(() -> "1".equals(db().getVersionNo("101")));
        shadowOf(home).clickMenuItem(R.id.profile);
        // The profile menu opens a dialog whose window must show the speciality imported with the
        // master data.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("General Medicine"));

        PatientAppointments screen = open(home, R.id.lay_pat_que, PatientAppointments.class);
        // The online queue is loaded first, then the local tab is opened.
        queue(screen);
        click(screen, R.id.patient_appointments_local);
        ListView local = queue(screen);
        row(local, "Ramesh Patil");
        row(local, "Sita Devi");
        // Finding both patients on the local tab, plus 5001's complaint and temperature rows,
        // shows the sync stored the consultation details in MyDatabase, not just the list.
        assertEquals("Fever", db().checkComplaintsTable("5001").get(0).getComplaint_name());
        assertEquals("100.4", db().checkTemperatureTable("5001").get(0).getTemperature());
    }

    @Test
    public void grantingStorageSchedulesTheBackupThatCopiesTheDatabase() throws Exception {
        // The search tile serves only to trigger the storage request; the grant is what schedules
        // the job.
        grantStorage(home("doctor1"), R.id.lay_search);
        JobScheduler scheduler = app().getSystemService(JobScheduler.class);
        // Job id 1 must be pending for MyJobService straight after the grant.
        assertEquals(MyJobService.class.getName(), scheduler.getPendingJob(1).getService().getClassName());
        // Cancelling first means a pending job found afterwards can only come from the boot
        // receiver.
        scheduler.cancelAll();
        new MyStartServiceReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        JobInfo job = scheduler.getPendingJob(1);
        // The boot-scheduled job must survive reboots and repeat every 15 * 60 * 1000 = 900000 ms.
        assertTrue(job.isPersisted() && job.getIntervalMillis() == 15 * 60 * 1000L);

        // The job reads the database where a device keeps it: /data/data/<package>/databases.
        File data = new File(app().getCacheDir(), "device");
        // mkdirs must succeed here so the link below has its parent directory.
        assertTrue(new File(data, "data").mkdirs());
        // The link makes <root>/data/<package> resolve to the app's real data directory, so a path
        // built from the data directory reaches the database Robolectric keeps.
        Files.createSymbolicLink(new File(data, "data/" + app().getPackageName()).toPath(),
                new File(app().getApplicationInfo().dataDir).toPath());
        File device = Environment.getDataDirectory();
        // The data directory is swapped by reflection only while the job runs; the finally
        // restores the saved value so later code sees the usual directory.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        try {
            // onStartJob is called directly on a Robolectric-built service with null parameters.
            Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
        } finally {
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", device);
        }
        // the copy stays in the app's own files, out of the shared storage other apps read
        File backup = new File(app().getExternalFilesDir(null), "DataBasePW/Remedi_NovaDbBackup.db");
        // Byte-for-byte equality with remedi_nova.db shows a full copy, not just a created file.
        assertTrue(Arrays.equals(Files.readAllBytes(app().getDatabasePath("remedi_nova.db").toPath()),
                Files.readAllBytes(backup.toPath())));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DataBasePW").exists());
    }

    @Test
    public void withStorageAllowedAlreadyTheFirstTapSchedulesTheBackupAndOpensTheTile() {
        // Granting before login means the first tap finds storage already allowed, so no request
        // intent precedes the tile's screen.
        shadowOf(app()).grantPermissions(STORAGE);
        HomeScreen home = home("doctor1");
        click(home, R.id.lay_search);
        next(home, SearchPatient.class);
        // The backup is still scheduled on this path, not only after a permission result.
        assertEquals(MyJobService.class.getName(),
                app().getSystemService(JobScheduler.class).getPendingJob(1).getService().getClassName());
    }

    @Test
    public void syncSendsEachPendingImageWithItsPatientAndReportsARefusedRegistration() throws Exception {
        HomeScreen home = home("doctor1");
        MyDatabase db = db();
        // Each seeded patient gets a 40x30 PNG in the files directory, recorded as an image
        // against the patient's local id; the sync must later empty queryRecordforSend for both.
        for (String patient : new String[]{"1001", "1002"}) {
            File picture = new File(app().getFilesDir(), patient + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            db.addRecord(db.getLocalId(patient), "X-Ray", picture.getPath(), "0");
        }
        // a patient kept offline without a first name, which the server refuses, and whose photo's file has gone
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no file, no bitmap
        // The offline patient's fields are all set, with an empty first name and a photo path to a
        // file that was never written.
        Patient nameless = new Patient();
        nameless.setFname("");
        nameless.setLname("Rao");
        nameless.setDob("");
        nameless.setEmail("");
        nameless.setHeight("");
        nameless.setWeight("");
        nameless.setAddress("");
        nameless.setFingerPrintTemplate("");
        nameless.setAge("30 Years , 0 Months and 0 Days");
        nameless.setGender("female");
        nameless.setMarystat("single");
        nameless.setMobile("9876577777");
        nameless.setPrimary_nurse("doctor1");
        nameless.setPimage(new File(app().getFilesDir(), "gone.jpg").getPath());
        // insertPatient returns the local id, which the sync's dialog must report for the refused
        // registration.
        String lid = db.insertPatient(nameless);

        // Counted before the sync so only threads the sync creates are compared afterwards.
        long threads = AppRun.volleyThreads();
        shadowOf(home).clickMenuItem(R.id.sync_data);
        // The sync's result dialog shows once the refused registration is known.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Searching the joined text lets the bracketed local id match inside a longer line of the
        // dialog.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("[" + lid + "]"));
        // Waits until no image is left to send, before counting them on the server.
        idleUntil(() -> db.queryRecordforSend().isEmpty());
        for (String patient : new String[]{"1001", "1002"}) {
            // Exactly one medicalImage per patient: each picture is uploaded once, with its own
            // patient.
            assertEquals(1, backend.server.store().findAll("medicalImage", "patientId", patient).size());
        }
        // every request went through one queue: at most its four threads are new
        assertTrue(AppRun.volleyThreads() - threads <= 4);
    }

    @Test
    public void doctorCancelsABookedAppointmentFromTheQueue() {
        PatientAppointments screen = open(home("doctor1"), R.id.lay_pat_que, PatientAppointments.class);
        ListView list = queue(screen);
        // Sita Devi's row offers no action, which the dialog shows through its title.
        assertEquals(app().getString(R.string.no_action_available),
                shadowOf(choose(row(list, "Sita Devi"))).getTitle().toString());

        // The negative button cancels Ramesh Patil's booking, consultation 5002.
        choose(row(list, "Ramesh Patil")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Map<String, String> booked = backend.server.store().consultation("5002");
        // The cancel request completes in the background; the wait ends when the server marks 5002
        // Cancelled.
        idleUntil(() -> "Cancelled".equals(booked.get("status")));
        // Cancelling also frees slot 12: its status is back to "1" and it no longer holds a
        // consultation id.
        assertEquals("1", backend.server.store().slot("12").get("status"));
        assertNull(backend.server.store().slot("12").get("consultationId"));

        // Switching to the local tab and back reloads the online queue, so the row shows the new
        // status.
        click(screen, R.id.patient_appointments_local);
        click(screen, R.id.patient_appointments_online);
        idleUntil(() -> texts(list).contains("Status : Cancelled by you"));
        View cancelled = row(list, "Ramesh Patil");
        // A cancelled booking can be neither started nor cancelled again, and each refusal is a
        // different toast.
        choose(cancelled).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app().getString(R.string.cancelled_appointment_cannotStarted), toast());
        choose(cancelled).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(app().getString(R.string.appointement_already_cancelled), toast());
    }

    /** Picks the date days from today in the calendar and waits for its slots. */
    private static ListView slots(MyCalendar calendar, int days, int count) {
        // Offsets from today on the device clock; Calendar.add rolls over month and year, so three
        // days from the 30th lands in the next month.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        click(calendar, R.id.my_calendar_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so it passes unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = calendar.findViewById(R.id.my_calendar_list);
        // Waits for exactly count rows; a day that never reaches that count keeps this waiting.
        idleUntil(() -> list.getCount() == count);
        return list;
    }

    @Test
    public void doctorCancelsABookedSlotInTheCalendar() {
        // Three days ahead holds a single slot, the booked 12:00:00 one.
        ListView list = slots(open(home("doctor1"), R.id.lay_cal, MyCalendar.class), 3, 1);

        row(list, "12:00:00").findViewById(R.id.cancel_row).performClick();
        // The confirmation is an androidx AlertDialog, unlike the queue's framework one; waiting
        // on its type skips any earlier dialog still counted as latest.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling a booked slot removes it from the server store and cancels its consultation
        // 5002.
        idleUntil(() -> list.getCount() == 0);
        assertNull(backend.server.store().slot("12"));
        assertEquals("Cancelled", backend.server.store().consultation("5002").get("status"));
    }

    @Test
    public void aFreeSlotGoesAfterItsConfirmationAndAForeignDeviceIsLoggedOut() {
        MyCalendar calendar = open(home("doctor1"), R.id.lay_cal, MyCalendar.class);
        // Tomorrow holds four free slots.
        ListView list = slots(calendar, 1, 4);
        row(list, "10:00:00").findViewById(R.id.cancel_row).performClick();
        // The first confirmation is declined with dntcancel; the row is tapped again and only the
        // cancel button confirms.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dntcancel) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dntcancel).performClick();
        row(list, "10:00:00").findViewById(R.id.cancel_row).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // The list drops to three and slot 1 leaves the server only after the confirmation.
        idleUntil(() -> list.getCount() == 3);
        assertNull(backend.server.store().slot("1"));
        assertFalse(texts(list).contains("10:00:00"));

        // The doctor has since logged in on another device: this one is sent back to the login form.
        backend.server.store().user("doctor1").put("deviceId", "another-device");
        // With another deviceId on the server, this cancel is refused: LoginScreen starts,
        // doctorId is cleared and slot 2 keeps status "1".
        row(list, "10:15:00").findViewById(R.id.cancel_row).performClick();
        next(calendar, LoginScreen.class);
        assertNull(app().getSharedPreferences("MyPrefs", 0).getString("doctorId", null));
        assertEquals("1", backend.server.store().slot("2").get("status"));
    }

    @Test
    public void localConsultationsAreResumedOrCancelledOnlyWhileActive() {
        HomeScreen home = home("doctor1");
        MyDatabase db = db();
        String sita = db.getLocalId("1001");
        // The consultation is created on the device for Sita Devi's local id; its returned id is
        // what resuming must pass on.
        String started = db.insert_consultationdetail(sita, "doctorscreen", "");
        PatientAppointments screen = open(home, R.id.lay_pat_que, PatientAppointments.class);
        queue(screen);
        click(screen, R.id.patient_appointments_local);
        ListView list = queue(screen);

        // Ramesh Patil's row on the local tab can be neither started nor cancelled, reported by a
        // toast.
        choose(row(list, "Ramesh Patil")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(app().getString(R.string.cannot_start_cancel_appointement), toast());
        // The Suspended row is the consultation created above; its positive button resumes it in
        // Diagnostic with source1 "localappointment".
        choose(row(list, "Status : Suspended")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent resume = next(screen, Diagnostic.class).getIntent();
        assertEquals(started, resume.getStringExtra("consultationid"));
        assertEquals("localappointment", resume.getStringExtra("source1"));

        // Kept so the cancel can be checked as removing exactly one row.
        int rows = list.getAdapter().getCount();
        choose(row(list, "Status : Suspended")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the adapter change posted by the cancel is applied before
        // counting.
        ShadowLooper.idleMainLooper();
        assertEquals(rows - 1, list.getAdapter().getCount());
        // The cancel records an end time and sets the status to Cancelled in MyDatabase; the loop
        // checks only the consultation started here.
        assertTrue(db.checkEndTime(started));
        for (PatientDetail consultation : db.queryDoctorAppointments()) {
            if (consultation.getConsultationId().equals(started)) {
                assertEquals("Cancelled", consultation.getStatus());
            }
        }
    }

    @Test
    public void masterDataIsImportedAgainWhenTheServerHasANewVersion() {
        HomeScreen home = home("doctor1");
        MyDatabase db = db();
        // The first import must finish at version 1 before the server's data changes.
        idleUntil(() -> "1".equals(db.getVersionNo("101")));
        Map<String, String> neurology = new java.util.LinkedHashMap<>();
        neurology.put("Id", "4");
        neurology.put("speciality", "Neurology");
        // A new speciality with Id 4 plus a raised masterVersion of "2" on the server.
        backend.server.store().insert("tblspeciality_list", neurology);
        backend.server.store().setSetting("masterVersion", "2");

        // Logging out and in again is what brings the version check back round.
        shadowOf(home).clickMenuItem(R.id.logout);
        LoginScreen again = next(home, LoginScreen.class);
        type(again, R.id.etUserName, "doctor1");
        type(again, R.id.etPassword, "Doctor@123");
        click(again, R.id.btnLogin);
        // Login starts a service; Robolectric records it without running it, so the test waits for
        // it to be recorded.
        idleUntil(() -> shadowOf(app()).peekNextStartedService() != null);
        // MasterService is run by hand to perform the import.
        AppRun.runService(MasterService.class);
        // Version 2 with both Neurology and the earlier General Medicine shows the new list was
        // imported without losing the older rows.
        idleUntil(() -> "2".equals(db.getVersionNo("101")));
        assertEquals("Neurology", db.getSpecialization("4"));
        assertEquals("General Medicine", db.getSpecialization("1"));
    }
}
