package com.brilarix.remedi_mobile;

import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static com.brilarix.remedi_mobile.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.ForgotPassword;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** The account jobs: forgotten and changed passwords, logout, the active-user check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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
        String otp = store.otp("9876500001");
        click(forgot, R.id.validate_button);
        assertEquals("Please Enter OTP", toast());
        type(forgot, R.id.et_otp, otp.equals("111111") ? "222222" : "111111");
        click(forgot, R.id.validate_button);
        assertEquals("Invalid OTP", toast());
        type(forgot, R.id.et_otp, otp);
        click(forgot, R.id.validate_button);
        idleUntil(() -> forgot.findViewById(R.id.savelayout).getVisibility() == View.VISIBLE);

        click(forgot, R.id.button_password);
        assertEquals("Password field must not be empty", toast());
        type(forgot, R.id.new_pass, "Nurse@456");
        type(forgot, R.id.confirm_pass, "Nurse@456");
        click(forgot, R.id.button_password);
        assertEquals("Password changed successfully", toast());
        assertTrue(forgot.isFinishing());
        assertEquals(store.passwordHash("Nurse@456"), store.user("nurse1").get("password"));

        login(login, "nurse1", "Nurse@456", AppointmentList.class);
    }
}
