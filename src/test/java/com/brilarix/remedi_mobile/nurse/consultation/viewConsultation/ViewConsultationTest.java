/*
 * Drives the nurse's consultation viewer end to end under Robolectric, against the in-process
 * backend of AppRun.Backend, whose store each test edits before or after the screens read it.
 * Every test reaches ViewConsultActivity through openFinishedConsultation, which filters the
 * appointment list by status and taps the wanted row. The page helper then finds the parameters,
 * ECG or stethoscope fragment inside the activity so that its views can be read. Waiting goes
 * through idleUntil and spinner choices go through choose, so asynchronous loads and selection
 * callbacks settle before each assertion. Tests that change the default time zone rely on
 * restoreZone to put it back.
 */
package com.brilarix.remedi_mobile.nurse.consultation.viewConsultation;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.runService;
import static com.brilarix.remedi_mobile.AppRun.texts;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.PersistableBundle;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.RecordedConsultation;
import com.brilarix.remedi_mobile.RecordingPrintManager;
import com.brilarix.remedi_mobile.doctor.HomeScreen;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.doctor.QrLookupTest;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.nurse.activities.NurseScreen;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.Ecg_webview;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.fixAppointment.FixAppointmentTest;
import com.brilarix.remedi_mobile.nurse.fixAppointment.MyReceiver;
import com.brilarix.remedi_mobile.nurse.fixAppointment.NotificationService;
import com.brilarix.remedi_mobile.nurse.fixAppointment.notificationServices.JobSchedulerService;
import com.brilarix.remedi_mobile.utils.Constants;
import com.dev.nscpl_sachin.scanit.CameraActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The nurse opens consultation 5003 (finished today, with readings and an ECG and a stethoscope
 * recording: RecordedConsultation) from the completed appointments: its parameters, ECG and
 * stethoscope pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingPrintManager.class)
public class ViewConsultationTest {

    /**
     * A fresh backend for each test; the Before method below adds the recorded consultation to its
     * store, so every test starts from the same finished consultation.
     */
    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    @Before
    public void finishedToday() {
        // Runs after the rule has set up the backend, so the rows land in the store that the app
        // queries during this test.
        RecordedConsultation.addTo(backend.server.store());
    }

    /**
     * Captured when the test instance is built, before any test body can move the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, the zone set by the upload test would stay in force for later tests in the
        // same JVM and shift the dates they see.
        TimeZone.setDefault(zone);
    }

    /** Poster, login, the completed appointments, and a tap on the one with Dr. Meera Shah. */
    private ViewConsultActivity openFinishedConsultation() {
        // Logs in through the configured first screen, lands on AppointmentList, then opens the
        // row that names the consulting doctor.
        return openFinishedConsultation(login(configure(), "nurse1", "Nurse@123", AppointmentList.class), "Dr. Meera Shah");
    }

    /** The completed appointments of the list, and a tap on the one that shows the text. */
    private static ViewConsultActivity openFinishedConsultation(AppointmentList appointments, String shown) {
        // Position 3 of the status spinner gives the completed appointments; choose waits until
        // that position exists before selecting it.
        choose(appointments.findViewById(R.id.spinner_status), 3);
        RecyclerView rows = appointments.findViewById(R.id.appointment_recyclerview);
        // The rows load asynchronously, so the scan below runs only once some row shows the text.
        idleUntil(() -> texts(rows).contains(shown));
        // Every row containing the text is clicked, not just the first; next then returns the
        // ViewConsultActivity that the tap started.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(shown)) {
                rows.getChildAt(i).performClick();
            }
        }
        return next(appointments, ViewConsultActivity.class);
    }

    /** Picks an item as a user does: once the spinner shows its items (the first selection then reported). */
    private static void choose(Spinner spinner, int position) {
        // Both checks are needed: the count shows that the adapter holds the position, and a
        // selected view shows that the spinner has laid out and made its initial selection.
        idleUntil(() -> spinner.getCount() > position && spinner.getSelectedView() != null);
        // One more idle pass lets the spinner's automatic first selection be handled first, so the
        // selection set below is reported as a separate change.
        idleUntil(() -> true);
        spinner.setSelection(position);
    }

    /**
     * Returns the view of the first fragment of the given type among the activity's fragments; a
     * page the pager has not created is not in that list, which is why the stethoscope tests move
     * the pager to its third page before calling this.
     */
    private static View page(ViewConsultActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Thrown as an AssertionError, so a missing page fails the test with the page's class name
        // instead of a null view further on.
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    /**
     * Lists the spinner's items as text through String.valueOf, so a null item reads "null"; the
     * assertions compare whole lists, so an extra or duplicate reading fails them.
     */
    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            out.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return out;
    }

    @Test
    public void parametersPageShowsTheReportOfTheFinishedConsultation() {
        // a glucose reading stored for the consultation afterwards shows too: the page is the store's report
        backend.server.store().insert("prms_parameter_glucose", new java.util.LinkedHashMap<>(Map.of(
                "consultationid", "5003", "reading_number", "1", "glucose", "110")));
        // Opening happens after the insert, so the report fetched for the page already includes
        // the glucose row, which shows as the single "110 mg/dl" item below.
        ViewConsultActivity view = openFinishedConsultation();
        View parameters = page(view, ParametersDataFrag.class);
        // The doctor's name is part of the report, so waiting for it waits until the report has
        // been applied to the fields read below.
        idleUntil(() -> texts(parameters).contains("Dr. Meera Shah"));

        List<String> shown = texts(parameters);
        // This first assertion's message is the whole text list, so a failure shows what the page
        // did hold.
        assertTrue(shown.toString(), shown.contains("Sita Devi  (1)"));
        assertTrue(shown.contains("Female Cardiology"));
        // Each of these spinners lists the readings of one kind, formatted as shown; a one-item
        // list means exactly one entry.
        assertEquals(List.of("99.1\u00b0,F37.3\u00b0C"), items(parameters.findViewById(R.id.spinnerTemp)));
        assertEquals(List.of("Pulse:74  Sys:118  Dia:76 "), items(parameters.findViewById(R.id.spinnerBP)));
        assertEquals(List.of("97 % , 74 pulse"), items(parameters.findViewById(R.id.spinnerSpo2)));
        assertEquals(List.of("110 mg/dl"), items(parameters.findViewById(R.id.spinnergluco)));
        assertEquals(List.of("NA"), items(parameters.findViewById(R.id.spinnerHemo)));
        assertTrue(shown.contains("158cm") && shown.contains("55kgs") && shown.contains("22.0"));

        // back from another screen, the page fetches the report again and still lists each reading once
        org.robolectric.android.controller.ActivityController<ViewConsultActivity> screen =
                Robolectric.buildActivity(ViewConsultActivity.class, view.getIntent()).setup();
        // A second activity built from the same intent, so that its pause and resume can be driven
        // through the controller.
        View again = page(screen.get(), ParametersDataFrag.class);
        Spinner bp = again.findViewById(R.id.spinnerBP);
        idleUntil(() -> bp.getAdapter() != null);
        // Kept by identity: the wait below ends only once resume has installed a new adapter,
        // which shows that the report was fetched again.
        android.widget.SpinnerAdapter first = bp.getAdapter();
        screen.pause().resume();
        idleUntil(() -> bp.getAdapter() != first);
        // Still one item per spinner after the second fetch, so the refetch replaces the list
        // instead of appending to it.
        assertEquals(List.of("Pulse:74  Sys:118  Dia:76 "), items(bp));
        assertEquals(List.of("97 % , 74 pulse"), items(again.findViewById(R.id.spinnerSpo2)));
        assertEquals(List.of("110 mg/dl"), items(again.findViewById(R.id.spinnergluco)));

        ImageView qr = parameters.findViewById(R.id.qrcode_image);
        idleUntil(() -> qr.getDrawable() != null);
        // The QR drawable is set asynchronously, so it is awaited before the width of its bitmap
        // is checked.
        assertEquals(400, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        // The pager's adapter gives the titles of the three pages, in order.
        androidx.viewpager.widget.PagerAdapter pages = ((ViewPager) view.findViewById(R.id.view_consult_viewpager)).getAdapter();
        assertEquals(List.of("Parameters", "ECG", "Stethoscope"),
                List.of(pages.getPageTitle(0), pages.getPageTitle(1), pages.getPageTitle(2)));
    }

    @Test
    public void aPatientWithAOneWordNameGetsHerQrCodeAndReadings() {
        // Clears the patient's last name in the store before the screen reads it, so the report
        // carries a one-word name.
        backend.server.store().patient("1001").put("last_name", "");
        View parameters = page(openFinishedConsultation(), ParametersDataFrag.class);
        ImageView qr = parameters.findViewById(R.id.qrcode_image);
        idleUntil(() -> qr.getDrawable() != null);
        assertEquals(List.of("Pulse:74  Sys:118  Dia:76 "), items(parameters.findViewById(R.id.spinnerBP)));
    }

    @Test
    public void leavingThePageBeforeThePatientPhotoArrivesKeepsTheAppRunning() {
        // Opened normally; its intent is reused for a second screen whose background work can be
        // held back.
        ViewConsultActivity first = openFinishedConsultation();
        List<Runnable> downloads = new ArrayList<>();
        // From here on, AsyncTasks go into downloads instead of running, so the test decides when
        // each one runs.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        org.robolectric.android.controller.ActivityController<ViewConsultActivity> screen =
                Robolectric.buildActivity(ViewConsultActivity.class, first.getIntent()).setup();
        View parameters = page(screen.get(), ParametersDataFrag.class);
        // the report arrives, and the photo's download is held until the screen has gone
        idleUntil(() -> {
            // On each pass the tasks queued so far are run until the report shows; a task queued
            // after that point stays in the list.
            if (texts(parameters).contains("Dr. Meera Shah")) {
                return true;
            }
            while (!downloads.isEmpty()) {
                downloads.remove(0).run();
            }
            return false;
        });
        // The activity is destroyed while the held tasks have not yet run.
        screen.pause().stop().destroy();
        // Running them now delivers their results to a destroyed screen; the test passes as long
        // as this loop and the idle pass below raise nothing.
        while (!downloads.isEmpty()) {
            downloads.remove(0).run();
        }
        idleUntil(() -> true);
    }

    @Test
    public void ecgReadingOpensTheReportWithTheRecordingAndPrintsIt() throws Exception {
        ViewConsultActivity view = openFinishedConsultation();
        // The ECG fragment's spinner holds "Select reading" followed by one entry per reading, so
        // a count of 2 means one reading.
        Spinner readings = page(view, ECGFrag.class).findViewById(R.id.spinner_ecg);
        idleUntil(() -> readings.getCount() == 2);
        assertEquals(List.of("Select reading", "Reading 1"), items(readings));

        // Choosing reading 1 starts the ECG report screen.
        choose(readings, 1);
        Ecg_webview report = next(view, Ecg_webview.class);
        // The lines of the stored ECG file for reading 1, one lead per line.
        String[] leads = new String(backend.server.store().file("ecg_5003_1.txt"), "UTF-8").split("\n");
        // The extra is built as the pulse, then the leads, then [500]: with a pulse of 74 and
        // leads "[a]" and "[b]", it reads "[[74],[a],[b],[500]]".
        assertEquals("[[74]," + String.join(",", leads) + ",[500]]", report.getIntent().getStringExtra("ecgData"));
        assertEquals("Sita", report.getIntent().getStringExtra("pname"));

        WebView web = report.findViewById(R.id.webView);
        // The report first loads the bundled HTML page from the app's assets.
        assertEquals("file:///android_asset/ECG_pulserate1.html", shadowOf(web).getLastLoadedUrl());
        // The shadow WebView does not call its client on its own, so the test calls onPageFinished
        // itself; the client then loads a javascript: URL that hands the ECG data to the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The prefix shows that the data handed over starts with the pulse and the first value of
        // the first lead.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:callFromActivity(\"[[74],[2048,"));
        assertTrue(List.of(report.getAssets().list("")).contains("ECG_pulserate1.html"));
        idleUntil(() -> texts(report.getWindow().getDecorView()).contains("No data found"));

        // Printing goes through the print manager that RecordingPrintManager shadows, so the
        // created job can be read back.
        shadowOf(report).clickMenuItem(R.id.prt);
        List<PrintJob> jobs = ((PrintManager) report.getSystemService(Context.PRINT_SERVICE)).getPrintJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0).getInfo().getLabel().endsWith("ecgdata"));
        assertEquals(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE, jobs.get(0).getInfo().getAttributes().getMediaSize());
    }

    @Test
    public void eachStethoscopeReadingChosenPlaysItsOwnSound() throws Exception {
        // a second, shorter recording of the same consultation: "[0,100,-100,200]"
        backend.server.store().insert("prms_parameter_stethoscope", new java.util.LinkedHashMap<>(Map.of(
                "consultationid", "5003", "reading_number", "2", "stethoDataChunk", "stetho_5003_2.txt")));
        backend.server.store().putFile("stetho_5003_2.txt", "[0,100,-100,200]".getBytes("UTF-8"));
        List<Object> played = new ArrayList<>();
        // Records each media source the player is given; every source reports a 1000 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        ViewConsultActivity view = openFinishedConsultation();
        ((ViewPager) view.findViewById(R.id.view_consult_viewpager)).setCurrentItem(2);
        // The pager was moved to the stethoscope page first so that its fragment exists; a single
        // row holds both readings of the consultation.
        RecyclerView consultations = page(view, StethoFrag.class).findViewById(R.id.vitals_recyclerview);
        idleUntil(() -> consultations.getChildCount() == 1);
        assertTrue(texts(consultations).get(0).endsWith(" 09:02:00"));

        // The row's radio button opens a dialog whose reading spinner reuses the spinner_ecg id.
        consultations.getChildAt(0).findViewById(R.id.conultation_reports_radio).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.spinner_ecg) != null);
        // In this dialog spinner, positions 1 and 2 choose the two readings.
        Spinner readings = ShadowDialog.getLatestDialog().findViewById(R.id.spinner_ecg);
        choose(readings, 1);

        // The chosen recording is written to sound.wav at the root of external storage and played
        // from there.
        File sound = new File(Environment.getExternalStorageDirectory(), "sound.wav");
        // the first line of the recording is "[0,0,981,1855,...]": its samples after the first, two bytes each
        byte[] expected = {0, 0, 3, (byte) 0xd5, 7, 0x3f};
        // Waits for a play and for the file's first six bytes to match; head returns an empty
        // array while the file cannot be read, so the wait simply goes on.
        idleUntil(() -> !played.isEmpty() && java.util.Arrays.equals(expected, head(sound, 6)));

        // the second one alone, where the first one's 128 bytes were
        int playedFirst = played.size();
        // Counting the plays before this second choice makes the wait below need a new play rather
        // than the first one.
        choose(readings, 2);
        // 128 bytes: the second recording's six bytes at the front and zeros after. Because head
        // pads a shorter file with zeros, the match holds whether the rest of the file is
        // zero-filled or absent.
        byte[] second = new byte[128];
        System.arraycopy(new byte[]{0, 100, (byte) 0xff, (byte) 0x9c, 0, (byte) 0xc8}, 0, second, 0, 6);
        idleUntil(() -> played.size() > playedFirst && java.util.Arrays.equals(second, head(sound, 128)));
    }

    /**
     * Reads the whole file and truncates or zero-pads it to the given length: a 6-byte file read
     * with length 128 gives its 6 bytes followed by 122 zeros. A missing or unreadable file gives
     * an empty array, which never equals a non-empty expectation.
     */
    private static byte[] head(File file, int length) {
        try {
            return java.util.Arrays.copyOf(Files.readAllBytes(file.toPath()), length);
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    @Test
    public void aConsultationWithoutRecordingsSaysSoOnItsEcgAndStethoscopePages() {
        // Drops the ECG and stethoscope rows of consultation 5003 from the store, so the
        // consultation has no recordings.
        for (String table : new String[]{"prms_parameter_ecg", "prms_parameter_stethoscope"}) {
            backend.server.store().table(table).removeIf(row -> "5003".equals(row.get("consultationid")));
        }
        ViewConsultActivity view = openFinishedConsultation();
        assertEquals("no ecg data", toast());
        Spinner readings = page(view, ECGFrag.class).findViewById(R.id.spinner_ecg);
        // No readings and no placeholder entry either.
        assertEquals(0, readings.getCount());
        ((ViewPager) view.findViewById(R.id.view_consult_viewpager)).setCurrentItem(2);
        RecyclerView consultations = page(view, StethoFrag.class).findViewById(R.id.vitals_recyclerview);
        // A single idle pass lets the stethoscope fetch finish before the empty adapter is
        // checked; a row count cannot be awaited when zero is expected.
        idleUntil(() -> true);
        assertEquals(0, consultations.getAdapter().getItemCount());
    }

    /**
     * The screen that a tap on the reminder of consultation 5002, just posted, opens. The reminder
     * and its pending intent are then dropped, so that the next reminder makes its own.
     */
    private static Intent reminderTap() {
        // Reads the posted notification back by its id, 5002, through the shadow
        // NotificationManager.
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent tap = shadowOf(manager).getNotification(5002).contentIntent;
        // The intent that the pending intent would start, read from its shadow without sending it.
        Intent screen = shadowOf(tap).getSavedIntent();
        tap.cancel();
        manager.cancelAll();
        return screen;
    }

    @Test
    public void afterEachReminderTheFinishedConsultationOpensOnAllItsPages() {
        login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        MyDatabase db = new MyDatabase(app());
        db.open();
        // Stores the notification row for 5002 as active before any reminder is raised.
        db.insertIntoNotificationTable(5002, 5002, Constants.NOTIFICATION_STATUS_ACTIVE);
        List<Intent> taps = new ArrayList<>();
        // First route: the alarm broadcast reaches MyReceiver, then NotificationService is run to
        // post the reminder.
        new MyReceiver().onReceive(app(), FixAppointmentTest.alarm("5002"));
        runService(NotificationService.class);
        taps.add(reminderTap());
        // Second route: FixAppointmentTest.work for 5002.
        FixAppointmentTest.work(5002);
        taps.add(reminderTap());
        // Third route: a job for JobSchedulerService whose extras carry the doctor name, start
        // time and consultation id; the zero override deadline makes the job due at once.
        PersistableBundle job = new PersistableBundle();
        job.putString("doctorName", "Dr. Ravi Kumar");
        job.putString("fromTime", "12:00:00");
        job.putString("consultationId", "5002");
        FixAppointmentTest.runJob(new JobInfo.Builder(5002, new ComponentName(app(), JobSchedulerService.class))
                .setExtras(job).setOverrideDeadline(0).build());
        taps.add(reminderTap());

        // Each tap intent opens AppointmentList, and from there the finished consultation must
        // show its report, both ECG spinner entries and the stethoscope row.
        for (Intent tap : taps) {
            AppointmentList list = Robolectric.buildActivity(AppointmentList.class, tap).setup().get();
            ViewConsultActivity view = openFinishedConsultation(list, "Dr. Meera Shah");
            View parameters = page(view, ParametersDataFrag.class);
            idleUntil(() -> texts(parameters).contains("Dr. Meera Shah"));
            Spinner ecg = page(view, ECGFrag.class).findViewById(R.id.spinner_ecg);
            idleUntil(() -> ecg.getCount() == 2);
            ((ViewPager) view.findViewById(R.id.view_consult_viewpager)).setCurrentItem(2);
            RecyclerView stetho = page(view, StethoFrag.class).findViewById(R.id.vitals_recyclerview);
            idleUntil(() -> stetho.getChildCount() == 1);
        }
    }

    @Test
    public void theReportsQrScannedByTheDoctorFindsItsPatient() throws Exception {
        // The first login screen is kept so that it can be destroyed after logout.
        LoginScreen first = configure();
        AppointmentList appointments = login(first, "nurse1", "Nurse@123", AppointmentList.class);
        View parameters = page(openFinishedConsultation(appointments, "Dr. Meera Shah"), ParametersDataFrag.class);
        ImageView qr = parameters.findViewById(R.id.qrcode_image);
        idleUntil(() -> qr.getDrawable() != null);
        Bitmap image = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The ARGB pixels of the whole bitmap, row by row, as RGBLuminanceSource takes them.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // PURE_BARCODE tells the zxing reader that the image holds only the code, so it reads the
        // modules without searching for the symbol.
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();

        // the nurse logs out and the doctor scans the code
        shadowOf(appointments).clickMenuItem(R.id.logout);
        // the first login screen has finished: a device destroys it, and its receiver goes with it
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first);
        // Logout leads through Poster to a new LoginScreen, where the doctor logs in and reaches
        // HomeScreen.
        HomeScreen home = login(next(next(appointments, Poster.class), LoginScreen.class), "doctor1", "Doctor@123", HomeScreen.class);
        // The scanned text goes through Utilss.decrypt before QrLookupTest.scan, which returns the
        // intent that was started.
        Intent opened = QrLookupTest.scan(home, Utilss.decrypt(code));
        assertEquals(Diagnostic.class.getName(), opened.getComponent().getClassName());
        MyDatabase db = new MyDatabase(app());
        db.open();
        // The pid extra must equal the local patient id stored for real id 1001.
        assertEquals(db.querypatient_byrealid("1001"), opened.getStringExtra("pid"));
    }

    @Test
    public void anEcgRecordedOnTheDeviceAndUploadedByFinishingOpensWithItsTwelveLeads() throws Exception {
        // Removing the stored 5003 leaves the consultation uploaded by this test as the finished
        // one in the list.
        backend.server.store().table("consultation").removeIf(c -> "5003".equals(c.get("consultationId")));
        // The upload dates a consultation 5:30 hours before its local time, and the Completed list starts
        // today: the clock shows noon of the same day, so both fall on one day at any hour of the run.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        NurseScreen nurse = AppRun.nurseHome();
        // Camera permission is granted before the menu's scan item is clicked.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(nurse).clickMenuItem(R.id.scan_qr);
        // The camera intent that the scan started; its text extra is set below before
        // CameraActivity is created with it.
        Intent camera = QrLookupTest.started(nurse);
        camera.putExtra(CameraActivity.EXTRA_TEXT, Utilss.encrypt("fname:Sita;lname:Devi;age:34;gender:female;nurse:nurse1;lid:1;pid:1001;domain:demo"));
        Robolectric.buildActivity(CameraActivity.class, camera).create();
        // The scanned patient opens Diagnostic, whose intent holds the new consultation id.
        Diagnostic hub = next(nurse, Diagnostic.class);
        // the device's recording of the consultation: twelve leads "[v,v,...]", one a line
        File recording = new File(app().getFilesDir(), "ecg.txt");
        // Writes the twelve leads of RecordedConsultation.ecg into the app's files directory.
        Files.write(recording.toPath(), RecordedConsultation.ecg().getBytes("UTF-8"));
        ContentValues reading = new ContentValues();
        reading.put("consultationid", hub.getIntent().getStringExtra("consultationid"));
        reading.put("reading_number", "1");
        reading.put("pulse", "72");
        reading.put("ecg_filepath", recording.getPath());
        // The reading is written straight into the app's SQLite database, tied to that
        // consultation id with pulse 72 and the file's path.
        SQLiteDatabase.openDatabase(app().getDatabasePath("remedi_nova.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)
                .insert("prms_parameter_ecg", null, reading);

        // Finishing asks for confirmation; the positive button accepts it, and the consultation
        // and its ECG go to the backend.
        AppRun.click(hub, R.id.diag_finish_btn);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Consultation finished", toast());
        // A fresh Poster leads to AppointmentList, where the new consultation is found by the
        // patient's name in capitals.
        AppointmentList list = next(Robolectric.buildActivity(Poster.class).setup().get(), AppointmentList.class);
        ViewConsultActivity view = openFinishedConsultation(list, "SITA DEVI");
        Spinner readings = page(view, ECGFrag.class).findViewById(R.id.spinner_ecg);
        idleUntil(() -> readings.getCount() == 2);
        choose(readings, 1);
        Ecg_webview report = next(view, Ecg_webview.class);
        // As in the other ECG test: the pulse 72 from the inserted row, then the file's lines,
        // then [500].
        assertEquals("[[72]," + String.join(",", RecordedConsultation.ecg().split("\n")) + ",[500]]",
                report.getIntent().getStringExtra("ecgData"));
    }
}
