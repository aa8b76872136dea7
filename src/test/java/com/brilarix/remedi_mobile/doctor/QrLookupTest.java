/*
 * Drives QR lookup from the doctor's HomeScreen and the nurse's NurseScreen. A test taps the scan
 * tile or menu item, grants the camera permission, then puts encrypted QR text into the camera
 * activity's intent and creates it, after which the screen resolves the patient and starts
 * Diagnostic. The started intent is checked against MyDatabase ids and the backend store. Patients
 * are registered on the backend by posting to its register action over HTTP, so they exist on the
 * server but not yet on the device. The helpers skip the permission intents Robolectric records
 * among started activities.
 */
package com.brilarix.remedi_mobile.doctor;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.nurse.activities.NurseScreen;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.dev.nscpl_sachin.scanit.CameraActivity;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

import stubserver.Server;

/**
 * QR lookup (HomeScreen, NurseScreen): the text the camera stand-in hands over finds the patient,
 * on the device, on the server (search, checkpatient) or by registering it, and opens a consultation.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLookupTest {

    /**
     * The rule's server is both the app's backend and the target of register.
     */
    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    @Test
    public void doctorFindsSeededAndNewPatientByQrText() throws Exception {
        HomeScreen home = login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        String newPid = register(backend.server, "Kavya", "Nair", "9800000077", "77");
        MyDatabase db = new MyDatabase(app());
        db.open();

        // Sita Devi (1001) is already on the device, so lookup opens Diagnostic with her local id
        // and source "doctorscreen".
        Intent seeded = scan(home, "fname:Sita;lname:Devi;age:34;gender:female;nurse:nurse1;lid:1;pid:1001;domain:demo");
        assertEquals(Diagnostic.class.getName(), seeded.getComponent().getClassName());
        assertEquals(db.querypatient_byrealid("1001"), seeded.getStringExtra("pid"));
        assertEquals("doctorscreen", seeded.getStringExtra("source"));

        // Not on the device yet: found on the server by its id, then kept on the device.
        assertEquals("false", db.querypatient_byrealid(newPid));
        // After the scan the patient is kept on the device with the server's mobile number, and
        // exactly one consultation dated today exists for it.
        Intent fresh = scan(home, "fname:Kavya;lname:Nair;age:30;gender:female;nurse:nurse1;lid:77;pid:" + newPid + ";domain:demo");
        assertEquals(Diagnostic.class.getName(), fresh.getComponent().getClassName());
        assertEquals(db.querypatient_byrealid(newPid), fresh.getStringExtra("pid"));
        assertEquals("9800000077", db.querypatient(fresh.getStringExtra("pid")).get(0).getMobile());
        // Both ends of the range are today, in the MM/dd/yyyy form today() produces.
        assertEquals(1, db.queryconsultationReports(fresh.getStringExtra("pid"), today(), today()).size());
    }

    @Test
    public void qrWithoutServerIdIsCheckedOrRegisteredAndForeignCodesAreRefused() throws Exception {
        HomeScreen home = login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        String pid = register(backend.server, "Kavya", "Nair", "9800000077", "77");
        MyDatabase db = new MyDatabase(app());
        db.open();

        // Registered on the server by nurse1 under her local id 77: checkpatient finds it.
        Intent known = scan(home, "fname:Kavya;lname:Nair;age:30;gender:female;nurse:nurse1;lid:77;pid:null;domain:demo");
        // With pid:null there is no server id; nurse1's local id 77 matches the registered
        // patient, whose server id resolves to the local id Diagnostic receives.
        assertEquals(db.querypatient_byrealid(pid), known.getStringExtra("pid"));

        // Unknown to the server: registered there from the code, then opened.
        Intent added = scan(home, "fname:Mohan;lname:Das;age:41;gender:male;nurse:nurse1;lid:88;pid:null;domain:demo");
        // Mohan, local id 88, was unknown, so the app registered him; the stored row holds the
        // QR's first name and the new server id.
        Map<String, String> stored = backend.server.store().find("patient", "localId", "88");
        assertEquals("Mohan", stored.get("first_name"));
        assertEquals(db.querypatient_byrealid(stored.get("patientid")), added.getStringExtra("pid"));

        // The domain "otherhospital" differs from the configured "demo", so the code is refused
        // though it names a seeded patient.
        scanText(home, "fname:Sita;pid:1001;domain:otherhospital");
        assertEquals("Invalid QR code", toast());
        // Text not in the key:value form is refused with the same toast.
        scanText(home, "not a patient code");
        assertEquals("Invalid QR code", toast());
        // started skips permission intents, so null means neither refused code opened a screen.
        assertNull(started(home));
    }

    @Test
    public void nurseScreenFindsNewPatientByQrText() throws Exception {
        NurseScreen nurse = AppRun.nurseHome();
        String pid = register(backend.server, "Kavya", "Nair", "9800000077", "77");
        // The nurse opens the scanner from the menu, not a home tile.
        shadowOf(nurse).clickMenuItem(R.id.scan_qr);
        allow(nurse);
        Intent camera = started(nurse);
        // The encrypted text is put on the intent the screen started, so the camera activity
        // returns to the nurse's screen, which opens Diagnostic with source "nursescreen".
        camera.putExtra(CameraActivity.EXTRA_TEXT, Utilss.encrypt("fname:Kavya;lname:Nair;age:30;gender:female;nurse:nurse1;lid:77;pid:" + pid + ";domain:demo"));
        Robolectric.buildActivity(CameraActivity.class, camera).create();
        Intent opened = nextStarted(nurse);
        assertEquals(Diagnostic.class.getName(), opened.getComponent().getClassName());
        assertEquals("nursescreen", opened.getStringExtra("source"));
        MyDatabase db = new MyDatabase(app());
        db.open();
        assertEquals(db.querypatient_byrealid(pid), opened.getStringExtra("pid"));
        assertEquals("Nair", db.querypatient(opened.getStringExtra("pid")).get(0).getLname());
    }

    /** Taps the QR tile (answering the permission requests), the camera reads text, and the screen it opens. */
    public static Intent scan(Activity home, String qr) {
        // Combines the scan with a wait for the screen it opens, since resolving may need the
        // server.
        scanText(home, qr);
        return nextStarted(home);
    }

    static void scanText(Activity home, String qr) {
        // The first tap may only request the camera permission; when no camera intent follows
        // after allowing, the tile is tapped once more.
        click(home, R.id.lay_bar_code);
        allow(home);
        Intent camera = started(home);
        if (camera == null) {
            click(home, R.id.lay_bar_code);
            allow(home);
            camera = started(home);
        }
        // started skips componentless intents, so this is the first real screen the tap opened.
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The text is handed over encrypted with Utilss.encrypt.
        camera.putExtra(CameraActivity.EXTRA_TEXT, Utilss.encrypt(qr));
        // create alone is enough: the text is read when the camera activity is created.
        Robolectric.buildActivity(CameraActivity.class, camera).create();
    }

    static String today() {
        // Same MM/dd/yyyy form, in a fixed locale, as the dates the consultation reports are
        // queried with.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
    }

    /** Waits for the next screen the activity starts. */
    public static Intent nextStarted(Activity activity) {
        // A one-element array because the lambda may only capture effectively final locals; it
        // stores what it found.
        Intent[] next = new Intent[1];
        // Each poll consumes intents, so the one found is kept rather than read again.
        idleUntil(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /** The next screen the activity started (the system's permission dialogs left out), or null. */
    public static Intent started(Activity activity) {
        Intent intent;
        do {
            // Discards intents without a component, the permission requests, stopping at the first
            // screen or when none are left.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Grants what the screen asked for last, as the user would in the system dialog. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is checked; nothing asked, or already granted, means
        // there is no dialog to answer.
        if (asked == null || app().checkSelfPermission(asked.requestedPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Answered with the screen's own request code and one granted result per requested name.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Drops permission intents at the head of the queue by peeking, so a real screen stays
        // queued for started.
        while (shadowOf(activity).peekNextStartedActivity() != null
                && shadowOf(activity).peekNextStartedActivity().getComponent() == null) {
            shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * A nurse's patient registered on the backend replacement through its own register action (as
     * RegisterPatient posts it); returns the server id.
     */
    public static String register(Server server, String first, String last, String mobile, String localId) throws Exception {
        // POSTs to the server's local port; setDoOutput makes the connection send a body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/demo.telehealth.example/RemediPRMS/RemediNovaAPI.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The form posts as nurse1 in domain "demo"; local_id is what checkpatient later
            // matches a pid:null code against.
            out.write(("action=register&username=nurse1&domain=demo&gender=female&age=30&local_id=" + localId
                    + "&firstname=" + first + "&lastname=" + last + "&mobile=" + mobile).getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter reads the whole reply as one token; the patientid in the JSON is
            // returned.
            return new JSONObject(in.useDelimiter("\\A").next()).getString("patientid");
        }
    }
}
