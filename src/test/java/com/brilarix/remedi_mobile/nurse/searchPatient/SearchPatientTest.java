/*
 * Drives the patient search through the real activities under Robolectric against a local backend.
 * Each test logs in, opens SearchPatient, runs queries through the search helper and checks the
 * row texts, toasts and the Intent that tapping a row starts. The search helper waits for the
 * progress dialog and forces a layout pass, so row works only after it. backend.server.store() is
 * read or changed to get an OTP, force a device logout or find a new patient's id.
 */
package com.brilarix.remedi_mobile.nurse.searchPatient;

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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.doctor.HomeScreen;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.doctor.QrLookupTest;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.createPatient.RegisterPatient;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.PastRecordActivity;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Search a patient from the nurse's and the doctor's screens, online (action search) and offline (MyDatabase). */
@RunWith(RobolectricTestRunner.class)
public class SearchPatientTest {

    /**
     * JUnit builds a fresh test instance, and so a fresh Backend, for each test.
     */
    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    @Test
    public void nurseFindsSeededAndNewPatientByNameAndOpensTheirRecords() throws Exception {
        AppointmentList list = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        // Registered on the server after the login sync, so the search below has to reach the
        // server to find it.
        String newPid = QrLookupTest.register(backend.server, "Kavya", "Nair", "9800000077", "77");
        shadowOf(list).clickMenuItem(R.id.pastRecords);
        SearchPatient search = next(list, SearchPatient.class);

        // Each string holds one row's texts: name, id, age and contact. A seeded patient's age
        // reads in years, months and days, a new one's as bare years.
        assertEquals("[Sita Devi, DEMO0001, 34 Years , 0 Months and 0 Days, 9876511111]", search(search, "sita").toString());
        // A lowercase first and last name together still matches Kavya Nair, and only that row.
        List<String> rows = search(search, "kavya nair");
        assertEquals("[Kavya Nair, DEMO0003, 30, 9800000077]", rows.toString());

        row(search, 0).performClick();
        Intent records = QrLookupTest.nextStarted(search);
        assertEquals(PastRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("nursescreen", records.getStringExtra("source"));
        MyDatabase db = new MyDatabase(app());
        db.open();
        // The pid extra is the device database's id for the server's patient id, so opening an
        // online result has stored that patient on the device.
        assertEquals(records.getStringExtra("pid"), db.querypatient_byrealid(newPid));
        assertEquals("Kavya", db.querypatient(records.getStringExtra("pid")).get(0).getFname());

        // nurse1 has since logged in on another phone: the next search logs this one out.
        backend.server.store().user("nurse1").put("deviceId", "another-phone");
        // The rows are not checked here: the search must start LoginScreen and clear userName from
        // the userSession preferences.
        search(search, "sita");
        assertEquals(LoginScreen.class.getName(), QrLookupTest.nextStarted(search).getComponent().getClassName());
        assertNull(app().getSharedPreferences("userSession", 0).getString("userName", null));
    }

    @Test
    public void emptyAndUnmatchedSearchesAreToldAndOfflineSearchUsesTheDevice() {
        AppointmentList list = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        shadowOf(list).clickMenuItem(R.id.pastRecords);
        SearchPatient search = next(list, SearchPatient.class);

        // Tapping Search with the box empty only shows a toast. An unmatched query gives no rows,
        // a toast and the no-result view.
        click(search, R.id.search_patient_button);
        assertEquals("Enter a name, contact number or ID", toast());
        assertEquals("[]", search(search, "zzz").toString());
        assertEquals("No patient found", toast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_patient_no_result).getVisibility());

        ((Spinner) search.findViewById(R.id.search_patient_by)).setSelection(1);
        assertEquals("Ramesh Patil", search(search, "9876522222").get(0));
        assertEquals(View.GONE, search.findViewById(R.id.search_patient_no_result).getVisibility());

        // No network: the patients the login sync stored on the device are searched.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((Spinner) search.findViewById(R.id.search_patient_by)).setSelection(0);
        backend.server.stop();
        assertEquals("Sita Devi", search(search, "devi").get(0));
        row(search, 0).performClick();
        Intent records = QrLookupTest.nextStarted(search);
        MyDatabase db = new MyDatabase(app());
        db.open();
        // As online, the pid extra is the local id, here that of server patient id 1001, the
        // patient "devi" matched.
        assertEquals(db.querypatient_byrealid("1001"), records.getStringExtra("pid"));
    }

    @Test
    public void doctorRegistersAPatientInTheAppAndFindsItByName() {
        HomeScreen home = login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        shadowOf(home).clickMenuItem(R.id.regd_patient);
        RegisterPatient reg = next(home, RegisterPatient.class);
        // Registration takes three taps of one button: the first sends an OTP, the second checks
        // the OTP read from the store, and the third registers.
        type(reg, R.id.et_mobile, "9876533333");
        ((CheckBox) reg.findViewById(R.id.cbTermsAndConditions)).setChecked(true);
        click(reg, R.id.register_button);
        assertEquals("OTP sent", toast());
        type(reg, R.id.et_otp, backend.server.store().otp("9876533333"));
        click(reg, R.id.register_button);
        // The detail fields appear only after the OTP check answers, so typing waits for them.
        idleUntil(() -> reg.findViewById(R.id.layoutRegisterFields).isShown());
        type(reg, R.id.name_edittext, "kamala");
        type(reg, R.id.lname_edittext, "nair");
        type(reg, R.id.yr_edittext, "40");
        click(reg, R.id.rbfemale);
        click(reg, R.id.rb_married);
        type(reg, R.id.enterpass, "Kamala@123");
        type(reg, R.id.confirmpass, "Kamala@123");
        click(reg, R.id.register_button);
        assertEquals("Registration success", toast());
        // The new patient's server id, looked up by mobile, is compared with the pid the search
        // passes on.
        String pid = backend.server.store().find("patient", "mobile", "9876533333").get("patientid");

        // The first tap does not open the search before QrLookupTest.allow runs, so the tile is
        // tapped again.
        click(home, R.id.lay_search);
        QrLookupTest.allow(home);
        click(home, R.id.lay_search);
        SearchPatient search = next(home, SearchPatient.class);
        assertEquals("Kamala Nair", search(search, "kamala").get(0));
        row(search, 0).performClick();
        Intent records = QrLookupTest.nextStarted(search);
        assertEquals("doctorscreen", records.getStringExtra("source"));
        MyDatabase db = new MyDatabase(app());
        db.open();
        assertEquals(db.querypatient_byrealid(pid), records.getStringExtra("pid"));
    }

    /** Types the text, taps Search and returns the texts of the result rows once the search is done. */
    static List<String> search(SearchPatient search, String text) {
        type(search, R.id.search_patient_text, text);
        click(search, R.id.search_patient_button);
        // A null dialog covers a tap that never showed one. Otherwise the wait lasts until the
        // dialog is hidden.
        idleUntil(() -> search.progressDialog == null || !search.progressDialog.isShowing());
        RecyclerView rv = search.findViewById(R.id.search_patient_list);
        // Without a measure and layout pass the RecyclerView has no child views for texts or row
        // to read. The exact 3000-pixel height leaves room for several rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return texts(rv);
    }

    /**
     * Position counts laid-out children, so call this after search. A position past the last child
     * gives null.
     */
    static View row(SearchPatient search, int position) {
        return ((RecyclerView) search.findViewById(R.id.search_patient_list)).getChildAt(position);
    }
}
