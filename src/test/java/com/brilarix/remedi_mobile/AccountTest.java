/*
 * Drives the app under Robolectric through the account flows, from configuration and login to
 * password reset, password change, logout, the disabled-user check and the menus. Each test works
 * through the AppRun helpers by typing, clicking, tapping menu items and filling dialogs. It then
 * checks the toasts, the user rows in the stub backend's store, shared preferences and the local
 * MyDatabase. The Backend rule gives each test its own server, so store changes made in one test
 * do not reach another. toast() clears the toast it returns, so each assertion matches the toast
 * of the action just before it.
 */
package com.brilarix.remedi_mobile;

import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static com.brilarix.remedi_mobile.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.brilarix.remedi_mobile.doctor.HomeScreen;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.activities.AboutUs;
import com.brilarix.remedi_mobile.nurse.activities.NurseScreen;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.ForgotPassword;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The account jobs: forgotten and changed passwords, logout, the active-user check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Before each test this starts the stub server and grants READ_PHONE_STATE, and after the test
     * it stops the server; every store lookup below goes through this field.
     */
    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    @Test
    public void forgottenPasswordIsResetByOtpAndTheNurseLogsInWithTheNewOne() {
        LoginScreen login = configure();
        click(login, R.id.tvForgotPassword);
        ForgotPassword forgot = next(login, ForgotPassword.class);
        type(forgot, R.id.et_mobile, "9876500001");
        click(forgot, R.id.validate_button);
        assertEquals("OTP sent", toast());

        Store store = backend.server.store();
        // The OTP is read straight from the stub store, because the app does not show it.
        String otp = store.otp("9876500001");
        // The button is pressed again before any OTP is typed, so the expected toast is the
        // empty-OTP refusal.
        click(forgot, R.id.validate_button);
        assertEquals("Please Enter OTP", toast());
        // This picks a code that always differs from the real one: if the OTP is 111111 it types
        // 222222, otherwise 111111.
        type(forgot, R.id.et_otp, otp.equals("111111") ? "222222" : "111111");
        click(forgot, R.id.validate_button);
        assertEquals("Invalid OTP", toast());
        type(forgot, R.id.et_otp, otp);
        click(forgot, R.id.validate_button);
        // The save layout only appears after the server accepts the OTP, and that reply arrives
        // off the main thread, so the looper is idled until the layout becomes visible.
        idleUntil(() -> forgot.findViewById(R.id.savelayout).getVisibility() == View.VISIBLE);

        // Pressing save with both password fields empty checks the empty-field refusal before a
        // valid password is entered.
        click(forgot, R.id.button_password);
        assertEquals("Password field must not be empty", toast());
        type(forgot, R.id.new_pass, "Nurse@456");
        type(forgot, R.id.confirm_pass, "Nurse@456");
        click(forgot, R.id.button_password);
        assertEquals("Password changed successfully", toast());
        assertTrue(forgot.isFinishing());
        // The stored password is compared with store.passwordHash of the new text, because the
        // backend keeps a hash rather than the plain password.
        assertEquals(store.passwordHash("Nurse@456"), store.user("nurse1").get("password"));

        // A fresh configure and login with the new password must reach AppointmentList, which
        // shows the reset took effect end to end.
        login(login, "nurse1", "Nurse@456", AppointmentList.class);
    }

    @Test
    public void doctorChangesPasswordFromHomeScreen() {
        HomeScreen home = login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        // The menu item is clicked on the shadow, and the dialog it opens is taken as the latest
        // dialog shown.
        shadowOf(home).clickMenuItem(R.id.change_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Store store = backend.server.store();
        // "Ab#12" has only five characters, so it is refused with the six-character message and
        // the stored hash stays the old one.
        changePassword(dialog, "Doctor@123", "Ab#12", "Ab#12");
        assertEquals(AppRun.app().getString(R.string.passowrd_sixcharachters_long), toast());
        assertEquals(store.passwordHash("Doctor@123"), store.user("doctor1").get("password"));
        changePassword(dialog, "Doctor@123", "Doctor@456", "Doctor@456");
        assertEquals("Password changed", toast());
        assertFalse(dialog.isShowing());

        assertEquals(store.passwordHash("Doctor@456"), store.user("doctor1").get("password"));
        // The new hash must also be in the local database, not only on the backend.
        MyDatabase db = new MyDatabase(AppRun.app());
        db.open();
        assertTrue(db.searchPassword(store.passwordHash("Doctor@456")));
    }

    @Test
    public void nurseChangesPasswordFromNurseScreenAndWrongEntriesAreRefused() {
        // nurseHome logs in nurse1 with Nurse@123 and opens NurseScreen from the appointment list
        // menu.
        NurseScreen nurse = AppRun.nurseHome();
        shadowOf(nurse).clickMenuItem(R.id.change_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One dialog is used for every attempt; changePassword overwrites all three fields each
        // time, so nothing is left over from the previous case.
        changePassword(dialog, "", "Nurse@456", "Nurse@456");
        assertEquals("Fill in the empty fields", toast());
        changePassword(dialog, "Nurse@999", "Nurse@456", "Nurse@456");
        assertEquals("Incorrect old password", toast());
        changePassword(dialog, "Nurse@123", "Nurse@123", "Nurse@123");
        assertEquals("The old and new passwords are the same", toast());
        changePassword(dialog, "Nurse@123", "Nurse@456", "Nurse@457");
        assertEquals("The new passwords do not match", toast());
        changePassword(dialog, "Nurse@123", "Ab#12", "Ab#12");
        assertEquals(AppRun.app().getString(R.string.passowrd_sixcharachters_long), toast());
        assertEquals(backend.server.store().passwordHash("Nurse@123"), backend.server.store().user("nurse1").get("password"));
        changePassword(dialog, "Nurse@123", "Nurse@456", "Nurse@456");
        assertEquals("Password changed", toast());
        assertEquals(backend.server.store().passwordHash("Nurse@456"),
                backend.server.store().user("nurse1").get("password"));
    }

    /** Fills the change-password dialog and presses Save. */
    private static void changePassword(Dialog dialog, String old, String newPassword, String confirm) {
        ((EditText) dialog.findViewById(R.id.old_pass)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_pass)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.confirm_pass)).setText(confirm);
        // performClick runs the Save button's listener directly on the test thread.
        dialog.findViewById(R.id.button_password).performClick();
    }

    @Test
    public void nurseLogsOutFromTheAppointmentListMenu() {
        AppointmentList list = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        shadowOf(list).clickMenuItem(R.id.logout);
        // Logout passes through Poster before LoginScreen, so the two next calls wait for each
        // start in turn.
        next(next(list, Poster.class), LoginScreen.class);
        assertEquals("0", backend.server.store().user("nurse1").get("loggedIn"));
        // The nurse session is held in the "userSession" preferences, while the doctor's is
        // checked in "MyPrefs".
        assertEquals(null, AppRun.app().getSharedPreferences("userSession", 0).getString("userName", null));
        assertLoggedOut();
    }

    @Test
    public void doctorLogsOutFromTheHomeScreenMenu() {
        HomeScreen home = login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        shadowOf(home).clickMenuItem(R.id.logout);
        next(home, LoginScreen.class);
        assertEquals("0", backend.server.store().user("doctor1").get("loggedIn"));
        assertEquals(null, AppRun.app().getSharedPreferences("MyPrefs", 0).getString("userName", null));
        assertLoggedOut();
    }

    /**
     * This checks that the local database's login flag reads the string "false" after logout.
     */
    private static void assertLoggedOut() {
        MyDatabase db = new MyDatabase(AppRun.app());
        db.open();
        assertEquals("false", db.checkIfsm1_isLoggedin());
    }

    @Test
    public void userDisabledInTheBackendIsLoggedOutWhenTheDeviceComesOnline() {
        login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        // The user is disabled only in the backend store; the app finds out when it checks again.
        backend.server.store().user("doctor1").put("active", "0");
        // MyApplication hears the change through ConnectivityReciever and asks checkactiveuser.
        AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("User is disabled by Admin", toast());
        // The LoginScreen start is looked up on the application, not on the home screen.
        assertEquals(LoginScreen.class.getName(),
                shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());
        assertLoggedOut();
    }

    @Test
    public void aboutUsOpensFromTheNurseMenus() {
        AppointmentList list = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        shadowOf(list).clickMenuItem(R.id.about_us);
        String about = AppRun.app().getString(R.string.myremedi_about);
        assertTrue(AppRun.texts(next(list, AboutUs.class).getWindow().getDecorView()).contains(about));

        shadowOf(list).clickMenuItem(R.id.nurse_home);
        NurseScreen nurse = next(list, NurseScreen.class);
        shadowOf(nurse).clickMenuItem(R.id.about_us);
        assertTrue(AppRun.texts(next(nurse, AboutUs.class).getWindow().getDecorView()).contains(about));
    }

    @Test
    public void theNurseMenusShowOnlyTheEntriesTheirScreensHandle() {
        // Camera permission is granted before the menus are tapped; the expected NurseScreen
        // string has Scan QR code opening CameraActivity.
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA);
        AppointmentList list = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        // The expected string lists the visible items in menu order, each as "title: result", with
        // Logout left as a bare name.
        assertEquals("[My profile: dialog OK, Past records: SearchPatient, About us: AboutUs, Logout, "
                + "Household survey: SurveyHome, Home: NurseScreen]", tapMenu(list));
        shadowOf(list).clickMenuItem(R.id.nurse_home);
        assertEquals("[About us: AboutUs, Logout, Household survey: SurveyHome, Change password: dialog Save, "
                + "Scan QR code: CameraActivity, Upload offline data: All Recoards are synced already.]",
                tapMenu(next(list, NurseScreen.class)));
    }

    @Test
    public void theDoctorMenuShowsOnlyTheEntriesHomeScreenHandles() {
        HomeScreen home = login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        assertEquals("[Profile: dialog OK, Register patient: RegisterPatient, Logout, Change password: dialog Save, "
                + "Upload offline data: handled]", tapMenu(home));
    }

    /** Taps each visible entry of the screen's menu but Logout (tested above) and tells what each opened. */
    private static String tapMenu(Activity screen) {
        // The main looper is idled first so that pending work has run before the options menu is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(screen).getOptionsMenu();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                // Logout is never tapped here, so the screen stays logged in for the items after
                // it.
                opened.add(item.getItemId() == R.id.logout ? "Logout" : item.getTitle() + ": " + tap(screen, item));
            }
        }
        return opened.toString();
    }

    /** The screen the entry started, else the dialog it showed (by its last button), else its toast. */
    private static String tap(Activity screen, MenuItem item) {
        // The previous dialog is kept so that a newly shown dialog can be told apart by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        // The toast record is cleared so that an earlier toast is not reported as this item's
        // result.
        ShadowToast.reset();
        boolean handled = screen.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the queue, so the next tap does not see it
        // again.
        Intent started = shadowOf(screen).getNextStartedActivity();
        if (started != null) {
            // The package is stripped from the class name; for example "a.b.AboutUs" becomes
            // "AboutUs".
            return started.getComponent().getClassName().replaceAll(".*\\.", "");
        }
        if (ShadowDialog.getLatestDialog() != before) {
            List<String> texts = AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // This uses the last text in the dialog, for example its closing button, such as "OK"
            // or "Save".
            return "dialog " + texts.get(texts.size() - 1);
        }
        // If no screen or dialog appeared, the result is the latest toast's text, else "handled"
        // when onOptionsItemSelected returned true, else "nothing".
        return ShadowToast.getLatestToast() != null ? ShadowToast.getTextOfLatestToast() : handled ? "handled" : "nothing";
    }
}
