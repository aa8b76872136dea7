package com.brilarix.remedi_mobile.nurse.webViewLogin;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.appConfiguration.AppConfigurationActivity;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/**
 * The web sign-in: Poster asks the sign-in service for a page, LoginWebViewActivity shows it and,
 * once the page has changed twice, asks the service who signed in and hands that id to the login
 * form. The service is outside: its two hosts are answered here by the backend replacement's
 * stand-in (stubserver.SignInActions) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {

    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    @Before
    public void routeSignInHosts() {
        SignInHosts.routeTo(backend.server.port());
    }

    @After
    public void stopRouting() {
        SignInHosts.routeTo(0);
    }

    @Test
    public void webSignInHandsTheUserIdToTheLoginForm() throws Exception {
        LoginWebViewActivity web = openSignInPage();
        WebView view = web.findViewById(R.id.mWebView);
        String page = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, page);
        assertEquals("{\"status\":\"success\",\"msg\":\"Signed in\"}", signIn(page, "nurse1", "Nurse@123"));
        client.onPageFinished(view, page);

        LoginScreen login = next(web, LoginScreen.class);
        assertEquals("nurse1", ((EditText) login.findViewById(R.id.etUserName)).getText().toString());
        assertTrue(backend.server.store().table("signin").isEmpty());
    }

    @Test
    public void signInNeverCompletedGivesUpAfterFiveTriesAndGoesBackToTheSplash() throws Exception {
        LoginWebViewActivity web = openSignInPage();
        WebView view = web.findViewById(R.id.mWebView);
        String page = shadowOf(view).getLastLoadedUrl();
        assertEquals("{\"status\":\"failure\",\"msg\":\"Invalid username or password\"}",
                signIn(page, "nurse1", "wrong"));
        shadowOf(view).getWebViewClient().onPageFinished(view, page);
        shadowOf(view).getWebViewClient().onPageFinished(view, page);

        next(web, Poster.class);
        assertEquals("Something went wrong", toast());
    }

    /**
     * Poster starts the web sign-in when the phone-state permission it asks for with
     * PERMISSION_ALL is granted; the page it opens comes from the sign-in service.
     */
    private static LoginWebViewActivity openSignInPage() throws Exception {
        Poster poster = Robolectric.buildActivity(Poster.class).setup().get();
        poster.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent opened = null;
        for (long end = System.currentTimeMillis() + 15000; opened == null; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(app()).getNextStartedActivity();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the sign-in page did not open");
            }
        }
        assertEquals(LoginWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("loginurl").contains("/login.example/oauth/authorize?session="));
        // The splash's own routing still runs after TIME_OUT: a fresh install also opens configuration.
        next(poster, AppConfigurationActivity.class);
        return Robolectric.buildActivity(LoginWebViewActivity.class, opened).setup().get();
    }

    /** What the sign-in page's form posts when the user signs in. */
    private static String signIn(String page, String user, String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setDoOutput(true);
        String session = page.substring(page.indexOf("session=") + 8);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("action=railSignIn&session=" + session + "&userName=" + user + "&password=" + password)
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * While a test sets the port, https calls to the sign-in service's hosts (login.example,
     * api.example) go to the stand-in on 127.0.0.1 instead; every other URL is left to the JDK.
     * The handler is installed once per JVM.
     */
    static final class SignInHosts {
        static final String PORT = "signin.standin.port";

        static void routeTo(int port) {
            if (port == 0) {
                System.clearProperty(PORT);
                return;
            }
            System.setProperty(PORT, String.valueOf(port));
            try {
                final URL jdkHttps = new URL("https://localhost/");
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        String standIn = System.getProperty(PORT);
                        if (standIn != null && (u.getHost().equals("login.example") || u.getHost().equals("api.example"))) {
                            return new URL("http://127.0.0.1:" + standIn + "/" + u.getHost() + u.getFile()).openConnection();
                        }
                        return new URL(jdkHttps, u.toExternalForm()).openConnection();
                    }
                });
            } catch (Error alreadyInstalled) {
                // an earlier test class installed it; it reads the port from the property
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }
}
