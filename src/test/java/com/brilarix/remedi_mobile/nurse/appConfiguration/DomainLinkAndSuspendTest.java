/*
 * Tests two ways of handing a domain id to app configuration, and two services that suspend a
 * remote consultation. A VIEW link whose URL carries DID, and an install-referrer broadcast, must
 * each start AppConfigurationActivity with the value as the domainId extra. The access code is
 * refused under one domain and accepted under the other, after which LoginScreen opens and
 * DOMAIN_ID is saved. The second test opens a remote consultation in Diagnostic, checks it started
 * OnClearFromRecentService and AppCloseService, runs both, and waits for the server to mark the
 * consultation Suspended.
 */
package com.brilarix.remedi_mobile.nurse.appConfiguration;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static com.brilarix.remedi_mobile.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.doctor.HomeScreen;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/** The domainId handed to configuration by a deep link and by the install referrer; the suspend services. */
@RunWith(RobolectricTestRunner.class)
public class DomainLinkAndSuspendTest {

    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    @Test
    public void deepLinkAndReferrerHandTheDomainIdToConfiguration() {
        // The domain id travels in the DID query parameter, here 102.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://myremedi.telehealth.example/open?DID=102"));
        Poster poster = Robolectric.buildActivity(Poster.class, link).setup().get();
        AppConfigurationActivity config = next(poster, AppConfigurationActivity.class);
        assertEquals("102", config.getIntent().getStringExtra("domainId"));
        type(config, R.id.etPromoId, "DEMO2024");
        click(config, R.id.btnConfigureApp);
        // The same code is accepted below under domain 101, so this refusal is tied to domain 102.
        assertEquals("Invalid access code", toast());
        // Poster's own routing stays out after the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Poster.TIME_OUT));
        assertNull(shadowOf(poster).getNextStartedActivity());

        // The store's install broadcast, delivered to the receiver the manifest declares for it.
        new ReferrerReceiver().onReceive(app(), new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "101"));
        config = next(config, AppConfigurationActivity.class);
        assertEquals("101", config.getIntent().getStringExtra("domainId"));
        type(config, R.id.etPromoId, "DEMO2024");
        click(config, R.id.btnConfigureApp);
        next(config, LoginScreen.class);
        // Configuration saves the accepted domain in APP_CONFIGURATION_PREFERENCE.
        assertEquals("101", app().getSharedPreferences("APP_CONFIGURATION_PREFERENCE", 0).getString("DOMAIN_ID", null));
    }

    @Test
    public void remoteConsultationIsSuspendedWhenTheAppIsSwipedAway() {
        HomeScreen home = login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        MyDatabase db = new MyDatabase(app());
        db.open();
        // The patient queue opens a booked consultation so (AppointmentsAdapter.startConsultation).
        Intent consult = new Intent(home, Diagnostic.class).putExtra("pid", db.querypatient_byrealid("1002"))
                .putExtra("consultationid", "5002").putExtra("source", "doctorscreen").putExtra("consultType", "remote");
        Robolectric.buildActivity(Diagnostic.class, consult).setup();

        // getNextStartedService pops in start order, so Diagnostic must start
        // OnClearFromRecentService before AppCloseService.
        Intent onClear = shadowOf(app()).getNextStartedService();
        Intent appClose = shadowOf(app()).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), onClear.getComponent().getClassName());
        assertEquals(AppCloseService.class.getName(), appClose.getComponent().getClassName());
        assertEquals("5002", appClose.getStringExtra("consultationId"));
        // handleIntent runs the IntentService's work synchronously on the test thread.
        Robolectric.buildIntentService(AppCloseService.class, appClose).create().handleIntent();

        // The service is started, then onTaskRemoved is called as when the task is swiped from
        // recents.
        OnClearFromRecentService service = Robolectric.buildService(OnClearFromRecentService.class, onClear)
                .create().startCommand(0, 1).get();
        service.onTaskRemoved(null);
        Map<String, String> c = backend.server.store().consultation("5002");
        // c is read on every check, so the wait relies on the store updating the map it returned.
        idleUntil(() -> "Suspended".equals(c.get("status")));
    }
}
