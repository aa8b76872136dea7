package com.brilarix.remedi_mobile.doctor;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.texts;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.databackup.MyJobService;
import com.brilarix.remedi_mobile.databackup.MyStartServiceReceiver;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.doctor.mycalendar.MyCalendar;
import com.brilarix.remedi_mobile.doctor.showAppointments.PatientAppointments;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.dev.nscpl_sachin.scanit.CameraActivity;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

/** The doctor's side from Poster: home, patient queue, calendar, master data, sync and backup. */
@RunWith(RobolectricTestRunner.class)
public class DoctorSideTest {

    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static HomeScreen home(String doctor) {
        return login(configure(), doctor, "Doctor@123", HomeScreen.class);
    }

    /** The first tap on a home tile asks for storage; once granted (the backup is scheduled) a tap opens the tile. */
    private static void grantStorage(HomeScreen home, int tile) {
        click(home, tile);
        assertEquals(STORAGE[0], shadowOf(home).getNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        shadowOf(app()).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(HomeScreen.PERMISION_CODE, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    private static <T extends Activity> T open(HomeScreen home, int tile, Class<T> screen) {
        grantStorage(home, tile);
        click(home, tile);
        return next(home, screen);
    }

    /** Lays the list out and returns the row showing the text. */
    private static View row(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private static ListView queue(PatientAppointments screen) {
        ListView list = screen.findViewById(R.id.patient_appointments_list);
        idleUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        return list;
    }

    private static android.app.AlertDialog choose(View row) {
        row.findViewById(R.id.entire_row).performClick();
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static MyDatabase db() {
        MyDatabase db = new MyDatabase(app());
        db.open();
        return db;
    }

    @Test
    public void doctorStartsTheConsultationOfABookedAppointment() {
        PatientAppointments screen = open(home("doctor1"), R.id.lay_pat_que, PatientAppointments.class);
        View booked = row(queue(screen), "Ramesh Patil");
        assertTrue(texts(booked).contains("Status : Patient is waiting"));

        choose(booked).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Diagnostic hub = next(screen, Diagnostic.class);
        Intent started = hub.getIntent();
        assertEquals("5002", started.getStringExtra("consultationid"));
        assertEquals("remote", started.getStringExtra("consultType"));
        assertEquals(db().getLocalId("1002"), started.getStringExtra("pid"));
    }

    @Test
    public void doctorCancelsABookedSlotInTheCalendar() {
        MyCalendar calendar = open(home("doctor1"), R.id.lay_cal, MyCalendar.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        click(calendar, R.id.my_calendar_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = calendar.findViewById(R.id.my_calendar_list);
        idleUntil(() -> list.getCount() == 1);

        row(list, "12:00:00").findViewById(R.id.cancel_row).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getCount() == 0);
        assertNull(backend.server.store().slot("12"));
        assertEquals("Cancelled", backend.server.store().consultation("5002").get("status"));
    }
}
