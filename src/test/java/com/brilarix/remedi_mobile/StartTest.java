package com.brilarix.remedi_mobile;

import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.runService;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static com.brilarix.remedi_mobile.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.brilarix.remedi_mobile.doctor.HomeScreen;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.doctor.MasterService;
import com.brilarix.remedi_mobile.doctor.ServerDataSync;
import com.brilarix.remedi_mobile.nurse.appConfiguration.AppConfigurationActivity;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Server;

/** Poster -> configuration -> login -> the role's home, and Poster resuming the saved user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Server server;

    @Before
    public void startBackend() throws Exception {
        server = AppRun.startServer();
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** From a fresh install: Poster, configuration with the access code, then the login form. */
    static LoginScreen configure() {
        Poster poster = Robolectric.buildActivity(Poster.class).setup().get();
        AppConfigurationActivity config = next(poster, AppConfigurationActivity.class);
        type(config, R.id.etPromoId, "WRONG1");
        click(config, R.id.btnConfigureApp);
        assertEquals("Invalid access code", toast());
        type(config, R.id.etPromoId, "DEMO2024");
        click(config, R.id.btnConfigureApp);
        return next(config, LoginScreen.class);
    }

    /** Logs in and lets the two services LoginScreen starts run; returns the screen Poster resumes to. */
    static <T extends Activity> T login(LoginScreen login, String user, String password, Class<T> home) {
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        AppRun.idleUntil(() -> shadowOf(AppRun.app()).peekNextStartedService() != null);
        runService(MasterService.class);
        runService(ServerDataSync.class);
        Poster poster = next(login, Poster.class);
        return next(poster, home);
    }

    @Test
    public void nurseConfiguresLogsInAndReachesTheAppointmentList() {
        LoginScreen login = configure();
        type(login, R.id.etUserName, "nurse1");
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        assertEquals("Invalid username or password", toast());

        login(login, "nurse1", "Nurse@123", AppointmentList.class);
        MyDatabase db = new MyDatabase(AppRun.app());
        db.open();
        assertEquals("nurse1", db.checkIfsm1_isLoggedin());
        assertEquals("Nurse", db.checkusertype("nurse1"));
        assertEquals("201", AppRun.app().getSharedPreferences("userSession", 0).getString("nurseid", null));
    }

    @Test
    public void doctorLogsInToHomeScreenAndPosterResumesThere() {
        login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        assertEquals("301", AppRun.app().getSharedPreferences("MyPrefs", 0).getString("doctorId", null));

        Poster again = Robolectric.buildActivity(Poster.class).setup().get();
        next(again, HomeScreen.class);
    }
}
