/*
 * Tests RegisterPatient under Robolectric, with the store of AppRun.Backend acting as the server:
 * OTP validation, place masters, photos and documents, then the stored results both in the store
 * and in MyDatabase. Most tests go openForm, validate, fill, then the register button, and read
 * the outcome from the last toast. validate must come first, because the registration fields show
 * only once the OTP is accepted. Two tests start from freshInstall instead, so that they reach the
 * form from the login screen.
 */
package com.brilarix.remedi_mobile.nurse.createPatient;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static com.brilarix.remedi_mobile.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.HomeScreen;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.neurosynaptic.myremedi_d2h.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The doctor opens RegisterPatient from the home screen's menu, validates the mobile number by
 * OTP and registers a patient: online into the backend replacement, offline into MyDatabase.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterPatientTest {

    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    /** Poster to the doctor's home, then the menu's "Register patient". */
    private RegisterPatient openForm() {
        // Logs in as a doctor so that the home screen's menu offers registration.
        HomeScreen home = login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        shadowOf(home).clickMenuItem(R.id.regd_patient);
        return next(home, RegisterPatient.class);
    }

    /** Validate number, then the OTP the backend replacement sent: the form fields show. */
    private void validate(RegisterPatient reg, String mobile) {
        // Enters the mobile and ticks the terms checkbox; the first press then asks the backend
        // for an OTP.
        type(reg, R.id.et_mobile, mobile);
        ((CheckBox) reg.findViewById(R.id.cbTermsAndConditions)).setChecked(true);
        click(reg, R.id.register_button);
        assertEquals("OTP sent", toast());
        // The OTP that the store holds for this mobile; the second press submits it.
        type(reg, R.id.et_otp, backend.server.store().otp(mobile));
        click(reg, R.id.register_button);
        idleUntil(() -> reg.findViewById(R.id.layoutRegisterFields).isShown());
    }

    /**
     * Fills everything registration needs except the place; both passwords match, and months and
     * days stay empty.
     */
    private static void fill(RegisterPatient reg, String first, String last) {
        type(reg, R.id.name_edittext, first);
        type(reg, R.id.lname_edittext, last);
        type(reg, R.id.yr_edittext, "40");
        click(reg, R.id.rbfemale);
        click(reg, R.id.rb_married);
        type(reg, R.id.enterpass, "Kamala@123");
        type(reg, R.id.confirmpass, "Kamala@123");
    }

    private static void pick(Activity a, int spinnerId, String item) {
        Spinner spinner = a.findViewById(spinnerId);
        // More than one item means the list has loaded beyond its first entry.
        idleUntil(() -> spinner.getCount() > 1);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared with equals, so the text must match exactly; if none matches, the
            // wait below cannot be met.
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
            }
        }
        idleUntil(() -> spinner.getSelectedItem().equals(item));
    }

    @Test
    public void registersOnlineWithPlacePhotoAndDocumentAndIsFoundBySearch() throws Exception {
        RegisterPatient reg = openForm();
        // The terms link opens the consent PDF with ACTION_VIEW.
        click(reg, R.id.tvTermsAndConditions);
        Intent consent = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, consent.getAction());
        assertTrue(consent.getData().toString().endsWith("Informed_Consent_Form_English.pdf"));

        validate(reg, "9876533333");

        // the place, level by level, from the masters MasterService stored
        pick(reg, R.id.country_spinner, "India");
        // Each level is picked only after the level above it.
        pick(reg, R.id.state_spinner, "Karnataka");
        pick(reg, R.id.district_spinner, "Bengaluru Urban");
        pick(reg, R.id.block_spinner, "Anekal");
        pick(reg, R.id.village_spinner, "Sarjapura");

        // the patient's photo from the camera
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(reg, R.id.cam_button);
        // The camera is started for a result; the test answers with a 64x48 bitmap in the "data"
        // extra.
        Intent camera = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(reg).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // a document photographed with the document camera shows as the document
        click(reg, R.id.upload_dox_camera);
        Intent docCamera = shadowOf(reg).getNextStartedActivityForResult().intent;
        shadowOf(reg).receiveResult(docCamera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
        assertNotNull(((ImageView) reg.findViewById(R.id.upload_dox_gallery_imageview)).getDrawable());
        // The patient photo is still the 64-pixel-wide camera shot, not the 30x40 document.
        assertEquals(64, reg.mPatientpic.getWidth());

        // a document picked with FileChooser, typed by the domain's image types
        File doc = new File(Environment.getExternalStorageDirectory(), "report.png");
        // A real PNG on external storage, for the file chooser to list.
        try (FileOutputStream out = new FileOutputStream(doc)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(reg, R.id.upload_dox_gallery);
        // The file list is the first child of the chooser dialog's content view; the item named
        // report.png is clicked.
        ListView files = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if ("report.png".equals(files.getItemAtPosition(i))) {
                files.performItemClick(null, i, i);
            }
        }
        assertNotNull(((ImageView) reg.findViewById(R.id.upload_dox_gallery_imageview)).getDrawable());
        Spinner types = reg.findViewById(R.id.imagetype_spinner);
        // Once a document is chosen, the type spinner shows its first entry, "imageType", out of
        // five.
        assertEquals("imageType", types.getSelectedItem());
        assertEquals(5, types.getCount());
        pick(reg, R.id.imagetype_spinner, "X-Ray");

        // the fingerprint tap starts no capture (its thread is empty): it only answers
        click(reg, R.id.finger_click);
        assertEquals("Loading...Please wait!", toast());

        fill(reg, "kamala", "nair");
        click(reg, R.id.register_button);
        assertEquals("Registration success", toast());
        // A successful registration sends the user on to LoginScreen.
        assertEquals(LoginScreen.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        Map<String, String> stored = backend.server.store().find("patient", "mobile", "9876533333");
        assertEquals("Kamala", stored.get("first_name"));
        assertEquals("doctor1", stored.get("createdby"));
        // The typed 40 years, with months and days left empty, is stored as this age text.
        assertEquals("40 Years , 0 Months and 0 Days", stored.get("age"));
        // The store keeps place ids, joined here as country|state|district|block|village.
        assertEquals("1|1|1|1|2", stored.get("country") + "|" + stored.get("state") + "|" + stored.get("district")
                + "|" + stored.get("block") + "|" + stored.get("village"));
        // The image path stored for the patient names a file that the backend holds.
        assertNotNull(backend.server.store().file(stored.get("imagepath")));

        MyDatabase db = new MyDatabase(app());
        db.open();
        Patient local = db.searchPatient("mobile", "9876533333").get(0);
        // The local row carries the server's patient id and domain id.
        assertEquals(stored.get("patientid"), local.getPid());
        assertEquals(stored.get("domainwisepid"), local.getDid());
        // the document waits, as an X-Ray of the patient, for the sync of medical images
        assertEquals(local.getLocalid() + " X-Ray", db.queryRecordforSend().get(0).getPid() + " " + db.queryRecordforSend().get(0).getType());

        // the backend replacement's search finds the new patient by the id the app now holds
        String found = post(Config.getInstance(app()).getProperty("PATIENTS_OPERATION_URL"),
                "action=search&domain=demo&username=doctor1&patientid=" + local.getDid());
        // The search is posted straight to the configured PATIENTS_OPERATION_URL, and the first
        // match's first name is checked.
        assertEquals("Kamala", new JSONObject(found).getJSONArray("data").getJSONObject(0).getString("first_name"));
    }

    /**
     * Posts a form body and returns the whole response body as one string.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With output enabled, HttpURLConnection sends the request as POST once the body is
        // written.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next return the whole stream; an empty body makes next throw
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void withoutANetworkThePatientIsKeptInMyDatabase() {
        RegisterPatient reg = openForm();
        validate(reg, "9876544444");
        // The network is removed only after OTP validation, which needs the backend.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fill(reg, "leela", "menon");
        click(reg, R.id.register_button);
        assertEquals("No internet connection: saved offline", toast());

        MyDatabase db = new MyDatabase(app());
        db.open();
        List<Patient> found = db.searchPatient("mobile", "9876544444");
        assertEquals(1, found.size());
        assertEquals("Leela", found.get(0).getFname());
        // The offline row keeps the registering doctor in its primary nurse field.
        assertEquals("doctor1", found.get(0).getPrimary_nurse());
        // The new local id is among those that checkRealIdList returns, and the store holds no
        // such patient.
        assertTrue(db.checkRealIdList().contains(found.get(0).getLocalid()));
        assertNull(backend.server.store().find("patient", "mobile", "9876544444"));
    }

    @Test
    public void withoutGenderTheFormAsksForItAndWithoutMaritalStatusItRegistersTheDefault() {
        RegisterPatient reg = openForm();
        validate(reg, "9876566666");
        type(reg, R.id.name_edittext, "kamala");
        type(reg, R.id.lname_edittext, "nair");
        type(reg, R.id.yr_edittext, "40");
        type(reg, R.id.enterpass, "Kamala@123");
        type(reg, R.id.confirmpass, "Kamala@123");
        click(reg, R.id.register_button);
        // Gender is required; marital status is not, and without it the store gets "single".
        assertEquals("Please select Gender", toast());
        click(reg, R.id.rbfemale);
        click(reg, R.id.register_button);
        assertEquals("Registration success", toast());
        assertEquals("single", backend.server.store().find("patient", "mobile", "9876566666").get("maritalstatus"));
    }

    @Test
    public void theFormRefusesMissingAndWrongFields() {
        RegisterPatient reg = openForm();
        // Each press below fails at the next check in turn, and each toast names that check.
        click(reg, R.id.register_button);
        assertEquals("Enter a mobile number", toast());
        type(reg, R.id.et_mobile, "98765");
        click(reg, R.id.register_button);
        assertEquals("Please agree to the terms and conditions", toast());
        ((CheckBox) reg.findViewById(R.id.cbTermsAndConditions)).setChecked(true);
        click(reg, R.id.register_button);
        assertEquals("OTP sent", toast());
        String first = backend.server.store().otp("98765");
        // After a resend the earlier OTP is refused; only the store's latest OTP is accepted.
        click(reg, R.id.resend_Bt);
        assertEquals("OTP sent", toast());
        type(reg, R.id.et_otp, first);
        click(reg, R.id.register_button);
        assertEquals("Invalid OTP", toast());
        type(reg, R.id.et_otp, backend.server.store().otp("98765"));
        click(reg, R.id.register_button);
        idleUntil(() -> reg.findViewById(R.id.layoutRegisterFields).isShown());

        // With an empty first name, the 5-digit mobile still in the field is checked first and
        // refused.
        fill(reg, "", "nair");
        click(reg, R.id.register_button);
        assertEquals("Enter a valid mobile number, number of digits: 10", toast());
        type(reg, R.id.et_mobile, "9876555555");
        click(reg, R.id.register_button);
        assertEquals("Select the required fields", toast());
        type(reg, R.id.name_edittext, "kamala");
        // A password with no capital letter and no symbol fails the strength check.
        type(reg, R.id.enterpass, "kamala123");
        type(reg, R.id.confirmpass, "kamala123");
        click(reg, R.id.register_button);
        assertTrue(toast().startsWith("Password must contain at least 8 characters"));
        type(reg, R.id.enterpass, "Kamala@123");
        // The password has changed while the confirmation still holds the old one, and this
        // mismatch is reported as a missing mandatory field.
        click(reg, R.id.register_button);
        assertEquals("Please select the mandatory field ", toast());
        type(reg, R.id.confirmpass, "Kamala@123");
        type(reg, R.id.email_registerpatient, "kamala@");
        click(reg, R.id.register_button);
        assertEquals("Enter a valid email", toast());
        type(reg, R.id.email_registerpatient, "");
        // 40 years plus 12 months and 5 days is refused as an age.
        type(reg, R.id.month_edittext, "12");
        type(reg, R.id.days_edittext, "5");
        click(reg, R.id.register_button);
        assertEquals("Please enter valid age.", toast());

        // No failed attempt stored anything, and the form stayed open.
        assertNull(backend.server.store().find("patient", "mobile", "9876555555"));
        MyDatabase db = new MyDatabase(app());
        db.open();
        assertTrue(db.searchPatient("mobile", "9876555555").isEmpty());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void aPatientRegistersHerselfFromTheLoginScreenAndLogsIn() {
        LoginScreen login = freshInstall();
        // The login screen's register link opens the same form.
        click(login, R.id.tvRegister);
        RegisterPatient reg = next(login, RegisterPatient.class);
        validate(reg, "9876566666");
        fill(reg, "kamala", "nair");
        click(reg, R.id.register_button);
        assertEquals("Registration success", toast());
        assertEquals("Kamala", backend.server.store().find("patient", "mobile", "9876566666").get("first_name"));
        assertEquals(LoginScreen.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        // The new patient logs in with the mobile number and password.
        login(login, "9876566666", "Kamala@123", AppointmentList.class);
    }

    @Test
    public void aPatientANurseRegisteredSetsHerPasswordAtFirstLogin() {
        LoginScreen login = freshInstall();
        // Logs in with the mobile of a patient already in the store, whatever the password, and is
        // led to RegisterPatient.
        type(login, R.id.etUserName, "9876511111");
        type(login, R.id.etPassword, "anything");
        click(login, R.id.btnLogin);
        RegisterPatient reg = next(login, RegisterPatient.class);
        // The form is prefilled from that patient's stored record.
        assertEquals("Sita Devi 34 9876511111 15-08-1990", text(reg, R.id.name_edittext) + " " + text(reg, R.id.lname_edittext)
                + " " + text(reg, R.id.yr_edittext) + " " + text(reg, R.id.et_mobile) + " " + text(reg, R.id.etdob));
        assertTrue(((RadioButton) reg.findViewById(R.id.rbfemale)).isChecked());
        assertTrue(((RadioButton) reg.findViewById(R.id.rb_married)).isChecked());
        type(reg, R.id.enterpass, "Sita@1234");
        type(reg, R.id.confirmpass, "Sita@1234");
        click(reg, R.id.register_button);
        assertEquals("Registration success", toast());
        // The user account for that mobile is now tied to patient id 1001.
        assertEquals("1001", backend.server.store().user("9876511111").get("patientid"));
        assertEquals(LoginScreen.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        login(login, "9876511111", "Sita@1234", AppointmentList.class);
    }

    /** Configuration on a device where no one has logged in yet (so no device user is known). */
    private static LoginScreen freshInstall() {
        // Clearing the static device id and username before configure gives a login screen as on a
        // device with no known user.
        MyApplication.thisDeviceId = null;
        MyApplication.thisDeviceUsername = null;
        return configure();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
