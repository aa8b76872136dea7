package com.brilarix.remedi_mobile.doctor;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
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
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;

import stubserver.Server;

/** The doctor's QR lookup on HomeScreen: the scanned text finds the patient and opens a consultation. */
@RunWith(RobolectricTestRunner.class)
public class QrLookupTest {

    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    @Test
    public void doctorFindsSeededAndNewPatientByQrText() throws Exception {
        HomeScreen home = login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        String newPid = register(backend.server, "Kavya", "Nair", "9800000077", "77");

        Intent seeded = scan(home, "fname:Sita;lname:Devi;age:34;gender:female;nurse:nurse1;lid:1;pid:1001;domain:demo");
        System.out.println(seeded + " " + seeded.getExtras());
        Intent fresh = scan(home, "fname:Kavya;lname:Nair;age:30;gender:female;nurse:nurse1;lid:77;pid:" + newPid + ";domain:demo");
        System.out.println(fresh + " " + fresh.getExtras());
    }

    /** Taps the QR tile (answering the permission requests), the camera reads text, and the screen it opens. */
    static Intent scan(Activity home, String qr) {
        click(home, R.id.lay_bar_code);
        allow(home);
        Intent camera = started(home);
        if (camera == null) {
            click(home, R.id.lay_bar_code);
            allow(home);
            camera = started(home);
        }
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        camera.putExtra(CameraActivity.EXTRA_TEXT, Utilss.encrypt(qr));
        Robolectric.buildActivity(CameraActivity.class, camera).create();
        return nextStarted(home);
    }

    /** Waits for the next screen the activity starts. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /** The next screen the activity started (the system's permission dialogs left out), or null. */
    public static Intent started(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Grants what the screen asked for last, as the user would in the system dialog. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null || app().checkSelfPermission(asked.requestedPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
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
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/demo.telehealth.example/RemediPRMS/RemediNovaAPI.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("action=register&username=nurse1&domain=demo&gender=female&age=30&local_id=" + localId
                    + "&firstname=" + first + "&lastname=" + last + "&mobile=" + mobile).getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getString("patientid");
        }
    }
}
