/*
 * Tests for the nurse's appointment list: listing by status, opening finished and queued
 * consultations, cancelling and its refusals, rescheduling and a slot taken meanwhile, a patient
 * known only to the server, and the offline list. A test logs in through nurseList and waits for
 * rows with rows(). It drives dialogs through press, which clears ShadowDialog, and reads launches
 * through started. Other actors are simulated by editing the server Store's maps in place. In
 * these tests a slot with status "1" is free and one with "0" is booked.
 */
package com.brilarix.remedi_mobile.nurse.appointmentList;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.texts;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.brilarix.remedi_mobile.nurse.consultation.viewConsultation.ViewConsultActivity;
import com.brilarix.remedi_mobile.nurse.fixAppointment.notificationServices.JobSchedulerService;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/**
 * The nurse's appointment list, reached from Poster and login, against the backend replacement
 * (seeded with consultation 5002 of patient 1002, queued with Dr. Ravi Kumar in slot 12).
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentListTest {

    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    private AppointmentList nurseList() {
        return login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
    }

    /**
     * A RecyclerView creates child views only after measure and layout, which nothing runs here;
     * without this, getChildAt returns null.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Waits until the list shows count rows and returns what they show. */
    private static List<String> rows(AppointmentList list, int count) {
        // Waits for the list to be visible with exactly count items before laying it out, so the
        // texts are read from a filled list.
        RecyclerView rv = list.findViewById(R.id.appointment_recyclerview);
        idleUntil(() -> rv.getVisibility() == View.VISIBLE && rv.getAdapter() != null
                && rv.getAdapter().getItemCount() == count);
        layOut(rv);
        return texts(rv);
    }

    private static View row(AppointmentList list, int i) {
        return ((RecyclerView) list.findViewById(R.id.appointment_recyclerview)).getChildAt(i);
    }

    /** Presses a button of the alert dialog on screen. */
    private static void press(int button) {
        // Clearing ShadowDialog after the click means the next wait sees only a dialog opened
        // later, not this one.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowDialog.reset();
    }

    private static Intent started(AppointmentList list) {
        // A one-slot array lets the lambda keep the intent it popped, since a lambda cannot assign
        // a local variable.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        return started[0];
    }

    private void cancelFirstRow(AppointmentList list) {
        // The positive button confirms the cancellation dialog the cancel icon opens.
        row(list, 0).findViewById(R.id.ivCancelAppointment).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Reschedule on the first row; the slot dialog opens on today (no free slot), and the nurse
     * steps to tomorrow, where Dr. Ravi Kumar has four. Returns that list of slots.
     */
    private RecyclerView tomorrowsSlots(AppointmentList list) {
        Store store = backend.server.store();
        // the slots offered first are those of the appointment's day: the doctor has one more free
        store.insert("slot", new LinkedHashMap<>(Map.of("id", "14", "doctorId", "301", "date",
                store.slot("12").get("date"), "fromTime", "12:15:00", "toTime", "12:30:00", "status", "1")));
        row(list, 0).findViewById(R.id.ivEditAppointment).performClick();
        // The positive button confirms the reschedule prompt before the slot dialog opens.
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog slots = ShadowDialog.getLatestDialog();
        slots.findViewById(R.id.nextdate_button).performClick();
        RecyclerView times = slots.findViewById(R.id.recycleview2);
        // The four slots belong to the day after the step, and the first starts at 10:00:00.
        idleUntil(() -> times.getAdapter().getItemCount() == 4);
        layOut(times);
        assertEquals("10:00:00", ((TextView) times.getChildAt(0).findViewById(R.id.fromtime_text)).getText().toString());
        return times;
    }

    /** Books the first slot and confirms it. */
    private static void bookFirst(RecyclerView times) {
        // Booking opens a confirm dialog whose text must name the doctor and the 10:00:00 -
        // 10:15:00 slot before it is confirmed.
        times.getChildAt(0).findViewById(R.id.book_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String info = ((TextView) confirm.findViewById(R.id.acd_info_tv)).getText().toString();
        assertTrue(info, info.contains("Dr. Ravi Kumar") && info.contains("10:00:00 - 10:15:00"));
        confirm.findViewById(R.id.acd_book_btn).performClick();
    }

    @Test
    public void nurseSeesHerAppointmentsByStatusAndOpensAFinishedOne() {
        AppointmentList list = nurseList();
        List<String> active = rows(list, 1);
        assertTrue(active.toString(), active.contains("RAMESH PATIL") && active.contains("In Queue")
                && active.contains("Dr. Ravi Kumar"));

        // the doctor finishes it; the nurse picks "Completed" and taps it
        backend.server.store().consultation("5002").put("status", "Completed");
        ((Spinner) list.findViewById(R.id.spinner_status)).setSelection(3);
        // rows is called afresh on every check, so the list is laid out again after each reload.
        idleUntil(() -> rows(list, 1).contains("Completed"));
        row(list, 0).performClick();
        Intent view = started(list);
        assertEquals(ViewConsultActivity.class.getName(), view.getComponent().getClassName());
        // A completed consultation opens the view screen with the server ids of the consultation
        // and the patient.
        assertEquals("5002", view.getStringExtra("consultid"));
        assertEquals("1002", view.getStringExtra("patientid"));
    }

    @Test
    public void nurseCancelsAQueuedAppointment() {
        AppointmentList list = nurseList();
        rows(list, 1);
        cancelFirstRow(list);
        assertEquals("Appointment cancelled successfully", toast());
        Store store = backend.server.store();
        assertEquals("Cancelled", store.consultation("5002").get("status"));
        // Cancelling frees slot 12, setting it back to "1", and empties the list.
        assertEquals("1", store.slot("12").get("status"));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.appointment_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void cancellingIsRefusedOnceConnectedOrWithinFifteenMinutes() {
        AppointmentList list = nurseList();
        rows(list, 1);
        Map<String, String> c = backend.server.store().consultation("5002");
        JobScheduler reminders = app().getSystemService(JobScheduler.class);
        // A reminder job under id 5002, one hour out, lets the end of the test check that refused
        // cancellations leave it scheduled.
        reminders.schedule(new JobInfo.Builder(5002, new ComponentName(app(), JobSchedulerService.class))
                .setMinimumLatency(3600000).build());
        // A Connected consultation cannot be cancelled.
        c.put("status", "Connected");
        cancelFirstRow(list);
        assertEquals("Cannot cancel", toast());

        // Ten minutes ahead is inside the 15-minute limit; date and time come from the same Date,
        // so near midnight both name the following day.
        Date soon = new Date(System.currentTimeMillis() + 10 * 60 * 1000L);
        c.put("status", "In Queue");
        c.put("apptdate", new SimpleDateFormat("yyyy-MM-dd").format(soon));
        c.put("startTime", new SimpleDateFormat("HH:mm:ss").format(soon));
        cancelFirstRow(list);
        assertEquals("Appointment can be cancelled prior 15 minutes to scheduled time.", toast());
        // Neither refusal changes the status, the row or the reminder.
        assertEquals("In Queue", c.get("status"));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.appointment_recyclerview)).getAdapter().getItemCount());
        // the appointment stands, and so does its reminder
        assertNotNull(reminders.getPendingJob(5002));
    }

    @Test
    public void nurseReschedulesAnAppointmentToTheNextDay() {
        AppointmentList list = nurseList();
        rows(list, 1);
        bookFirst(tomorrowsSlots(list));
        assertEquals("Appointment rescheduled successfully", toast());

        Store store = backend.server.store();
        Map<String, String> c = store.consultation("5002");
        // The booking moves consultation 5002 to slot 1 and that slot's date, and frees slot 12;
        // the row then shows 10:00 AM.
        assertEquals("1", c.get("slotId"));
        assertEquals(store.slot("1").get("date"), c.get("apptdate"));
        assertEquals("1", store.slot("12").get("status"));
        idleUntil(() -> rows(list, 1).toString().contains("10:00 AM"));
    }

    @Test
    public void reschedulingToASlotTakenMeanwhileIsRefused() {
        AppointmentList list = nurseList();
        rows(list, 1);
        RecyclerView times = tomorrowsSlots(list);
        Store store = backend.server.store();
        // Slot 1 is taken by another consultation after the slot list was shown but before
        // booking, as if booked from elsewhere at the same time.
        store.slot("1").put("status", "0");
        store.slot("1").put("consultationId", "5003");
        bookFirst(times);
        assertEquals("Slot already booked, please try another", toast());
        // After the refusal the old booking stands on both sides: the consultation keeps slot 12
        // and slot 12 keeps the consultation.
        assertEquals("12", store.consultation("5002").get("slotId"));
        assertEquals("5002", store.slot("12").get("consultationId"));
    }

    @Test
    public void nurseStartsAConsultationThatOpensDiagnostic() {
        AppointmentList list = nurseList();
        rows(list, 1);
        row(list, 0).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent start = started(list);
        assertEquals(Diagnostic.class.getName(), start.getComponent().getClassName());
        MyDatabase db = new MyDatabase(app());
        db.open();
        // A queued consultation opens Diagnostic as remote, with the local patient id, the server
        // consultation id, the doctor's name and id, and the slot's start time.
        assertEquals(db.querypatient_byrealid("1002"), start.getStringExtra("pid"));
        assertEquals("5002", start.getStringExtra("consultationid"));
        assertEquals("remote", start.getStringExtra("consultType"));
        assertEquals("appointment", start.getStringExtra("source"));
        assertEquals("Dr. Ravi Kumar", start.getStringExtra("docName"));
        assertEquals("301", start.getStringExtra("doctorId"));
        assertEquals("12:00:00", start.getStringExtra("startTime"));
    }

    @Test
    public void startingForAPatientNotOnTheDeviceFetchesThePatientFirst() {
        AppointmentList list = nurseList();
        rows(list, 1);
        // booked from another device after this one synced: neither is on this device
        Store store = backend.server.store();
        // Patient 1003 and consultation 5003 exist only on the server, and slot 2 is marked as
        // taken by 5003.
        store.insert("patient", new LinkedHashMap<>(Map.of("patientid", "1003", "domainwisepid", "DEMO0003",
                "first_name", "Kavya", "last_name", "Rao", "gender", "female", "domain", "101")));
        Map<String, String> slot = store.slot("2");
        slot.put("status", "0");
        slot.put("consultationId", "5003");
        store.insert("consultation", new LinkedHashMap<>(Map.of("consultationId", "5003", "patientId", "1003",
                "nurseId", "201", "doctorId", "301", "slotId", "2", "apptdate", slot.get("date"),
                "startTime", "10:15:00", "endTime", "10:30:00", "status", "In Queue", "domain", "101")));
        // the other appointment is done meanwhile; the nurse opens the app again
        store.consultation("5002").put("status", "Completed");
        // Going through Poster again reloads the list from the server.
        list = AppRun.next(Robolectric.buildActivity(Poster.class).setup().get(), AppointmentList.class);
        assertTrue(rows(list, 1).contains("KAVYA RAO"));
        row(list, 0).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent start = started(list);
        assertEquals(Diagnostic.class.getName(), start.getComponent().getClassName());
        assertEquals("5003", start.getStringExtra("consultationid"));
        MyDatabase db = new MyDatabase(app());
        db.open();
        // Starting the consultation stored patient 1003 on the device with its domain id and name,
        // and the intent carries the new local id.
        String lid = db.querypatient_byrealid("1003");
        assertEquals(lid, start.getStringExtra("pid"));
        assertEquals("DEMO0003", db.DomainId(lid));
        assertEquals("Kavya", db.querypatient(lid).get(0).getFname());
    }

    @Test
    public void offlineTheListShowsTheConsultationsKeptOnTheDevice() {
        nurseList();
        MyDatabase db = new MyDatabase(app());
        db.open();
        // A consultation saved only on the device, for local patient 1001.
        String cid = db.insert_consultationdetail(db.querypatient_byrealid("1001"), "NurseScreen", "");
        // the connection drops; the nurse opens the app again
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        backend.server.stop();
        AppointmentList list = AppRun.next(Robolectric.buildActivity(Poster.class).setup().get(), AppointmentList.class);
        List<String> shown = rows(list, 1);
        assertTrue(shown.toString(), shown.contains("SITA DEVI") && shown.contains("Active"));
        row(list, 0).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent start = started(list);
        assertEquals(Diagnostic.class.getName(), start.getComponent().getClassName());
        // A consultation kept on the device opens as local, with its device consultation id.
        assertEquals("local", start.getStringExtra("consultType"));
        assertEquals(cid, start.getStringExtra("consultationid"));
        // another status is looked up on the device too: none is cancelled
        ((Spinner) list.findViewById(R.id.spinner_status)).setSelection(1);
        idleUntil(() -> list.findViewById(R.id.appointment_recyclerview).getVisibility() == View.GONE);
    }
}
