/*
 * Drives the app's start under Robolectric against the backend rule. Configuration yields the
 * login screen, a refused password shows a toast, and valid credentials land on the role's screen.
 * The tests then read back what the app kept: MyDatabase's logged-in user and user type, and the
 * role's id in shared preferences. A fresh Poster launch after a doctor's login is expected to
 * route straight to HomeScreen from that saved state.
 */
package com.brilarix.remedi_mobile;

import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static com.brilarix.remedi_mobile.AppRun.type;
import static org.junit.Assert.assertEquals;

import com.brilarix.remedi_mobile.doctor.HomeScreen;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Poster -> configuration -> login -> the role's home, and Poster resuming the saved user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit only applies rules held in public fields; the same rule backs both tests.
     */
    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    @Test
    public void nurseConfiguresLogsInAndReachesTheAppointmentList() {
        LoginScreen login = configure();
        type(login, R.id.etUserName, "nurse1");
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        // The refused attempt and the later valid one reuse the same LoginScreen, so a failed
        // login must leave the form usable.
        assertEquals("Invalid username or password", toast());

        login(login, "nurse1", "Nurse@123", AppointmentList.class);
        MyDatabase db = new MyDatabase(AppRun.app());
        db.open();
        // The logged-in user and its type come from MyDatabase, opened on the application context
        // the app itself uses.
        assertEquals("nurse1", db.checkIfsm1_isLoggedin());
        assertEquals("Nurse", db.checkusertype("nurse1"));
        assertEquals("201", AppRun.app().getSharedPreferences("userSession", 0).getString("nurseid", null));
    }

    @Test
    public void doctorLogsInToHomeScreenAndPosterResumesThere() {
        login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        // The doctor's id lives in a different preferences file ("MyPrefs", key "doctorId") from
        // the nurse's ("userSession", key "nurseid").
        assertEquals("301", AppRun.app().getSharedPreferences("MyPrefs", 0).getString("doctorId", null));

        // A new Poster is built only after the login, so it can only reach HomeScreen through the
        // saved user, without configuration or login.
        Poster again = Robolectric.buildActivity(Poster.class).setup().get();
        next(again, HomeScreen.class);
    }
}
