package com.brilarix.remedi_mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.doctor.MasterService;
import com.brilarix.remedi_mobile.doctor.ServerDataSync;
import com.brilarix.remedi_mobile.nurse.activities.NurseScreen;
import com.brilarix.remedi_mobile.nurse.appConfiguration.AppConfigurationActivity;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubserver.Server;

/**
 * Runs the app as its host would under Robolectric: the backend replacement on the port that
 * config_old.properties names, the main looper idled while the app talks to it, and each screen
 * started from the Intent the previous one sent.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * A test rule: the backend replacement runs for each test, and the phone-state permission that
     * Poster asks for is granted.
     */
    public static class Backend extends ExternalResource {
        public Server server;

        @Override
        protected void before() throws Exception {
            server = startServer();
            shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Starts the backend replacement where HTTP_URL points. */
    public static Server startServer() throws Exception {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/config_old.properties")) {
            config.load(in);
        }
        return Server.start(new URL(config.getProperty("HTTP_URL")).getPort());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (network replies arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 60000);
    }

    /** Runs what the main looper has due now, without moving its clock, until the condition holds. */
    public static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return false;
        }, 15000);
    }

    /** Repeats the step, which tells whether the app got there, for at most the given time. */
    private static void waitFor(BooleanSupplier step, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!step.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The request threads of every Volley queue that is running. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** Waits for the activity to start another screen and brings that screen up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        T screen = Robolectric.buildActivity(expected, started[0]).setup().get();
        System.out.println("screen: " + expected.getSimpleName() + " shows " + texts(screen.getWindow().getDecorView()));
        return screen;
    }

    /** The texts of the visible TextViews (buttons and fields included) under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Runs the IntentService that the app started last, as the system would. */
    public static <T extends IntentService> void runService(Class<T> service) {
        Intent intent = shadowOf(app()).getNextStartedService();
        while (intent != null && !intent.getComponent().getClassName().equals(service.getName())) {
            intent = shadowOf(app()).getNextStartedService();
        }
        if (intent == null) {
            throw new AssertionError(service.getSimpleName() + " was not started");
        }
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Waits for a toast and returns its text. */
    public static String toast() {
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** From a fresh install: Poster, configuration with the access code, then the login form. */
    public static LoginScreen configure() {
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
    public static <T extends Activity> T login(LoginScreen login, String user, String password, Class<T> home) {
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        idleUntil(() -> shadowOf(app()).peekNextStartedService() != null);
        runService(MasterService.class);
        runService(ServerDataSync.class);
        Poster poster = next(login, Poster.class);
        return next(poster, home);
    }


    /** A nurse logs in from Poster and opens her home screen from the appointment list's menu. */
    public static NurseScreen nurseHome() {
        AppointmentList list = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        shadowOf(list).clickMenuItem(R.id.nurse_home);
        return next(list, NurseScreen.class);
    }
}
