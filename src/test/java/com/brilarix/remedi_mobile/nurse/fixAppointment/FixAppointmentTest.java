/*
 * Drives the nurse's booking flow end to end under Robolectric, against an in-process backend
 * whose store the tests seed beforehand and inspect afterwards. Most tests log in, open the
 * booking screen and pick tomorrow, which lists doctors. They then pick a doctor, whose slots open
 * in a dialog, book a slot and choose the patient on the search screen, whose result is fed back
 * by hand. Afterwards they check the store, the dialogs and toasts shown, the pending job and the
 * posted notification. All helpers share one field, the dialog mark, so mark must run before the
 * action whose dialog dialogWith then waits for.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.runService;
import static com.brilarix.remedi_mobile.AppRun.texts;
import static com.brilarix.remedi_mobile.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.fixAppointment.notificationServices.JobSchedulerService;
import com.brilarix.remedi_mobile.nurse.fixAppointment.notificationServices.NotificationWorker;
import com.brilarix.remedi_mobile.nurse.searchPatient.SearchPatient;
import com.brilarix.remedi_mobile.utils.Constants;
import com.neurosynaptic.myremedi_d2h.R;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.Store;

/**
 * Fixing an appointment from the nurse's home (AppointmentList -> MainActivity): doctors and
 * slots for tomorrow, the patient from SearchPatient, the booking on the backend replacement,
 * payment through the billing stand-ins (always unpaid), and the reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class FixAppointmentTest {

    /**
     * JUnit builds a new test class instance for each test, so each test gets its own Backend
     * instance; store() reaches its server's store.
     */
    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    /**
     * Count of dialogs already shown when mark last ran. dialogWith scans only from this index on,
     * so an earlier dialog with the same text, such as the first "Confirm appointment", is not
     * returned again. Before any mark it is 0 and every shown dialog is scanned.
     */
    private int shown;

    @Test
    public void nurseBooksAFreeSlotSeesItListedAndTheReminderIsPosted() {
        AppointmentList home = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        MainActivity fix = openBooking(home);
        pickTomorrow(fix);
        // doctorsShown cuts each row title before " (", so these are bare names in the order the
        // list lays them out.
        assertEquals(Arrays.asList("Dr. Ravi Kumar", "Dr. Meera Shah", "Dr. Anil Verma"), doctorsShown(fix));
        Dialog slots = pickDoctor(fix, "Dr. Ravi Kumar");
        // Only the first three rows are compared, so any later slots of tomorrow do not affect the
        // check; the times step by 15 minutes.
        assertEquals(Arrays.asList("10:00:00", "10:15:00", "10:30:00"), slotTimes(slots).subList(0, 3));
        slots.findViewById(R.id.nextdate_button).performClick();
        // Slots load asynchronously after the date button, so the check waits rather than reading
        // at once; the next day lists exactly these two times.
        idleUntil(() -> slotTimes(slots).equals(Arrays.asList("10:00:00", "10:15:00")));
        slots.findViewById(R.id.previousdate_button).performClick();
        // More than two rows tells the reloaded list for tomorrow apart from the two-row list of
        // the next day.
        idleUntil(() -> slotTimes(slots).size() > 2);
        bookSlot(fix, slots, "10:00:00", "DEMO0001");

        Dialog booked = dialogWith(R.id.acd_info_title, "Appointment Booked");
        String details = ((TextView) booked.findViewById(R.id.acd_info_tv)).getText().toString();
        // The range shown runs from the slot's start to 15 minutes later, matching the spacing of
        // the slot list.
        assertTrue(details, details.contains("Dr. Ravi Kumar") && details.contains("10:00:00 - 10:15:00"));
        // The consultation made for slot 1, the 10:00 slot, is checked field by field, and the
        // slot holds the same consultation id, so the two records point at each other.
        Map<String, String> c = store().find("consultation", "slotId", "1");
        assertEquals("1001", c.get("patientId"));
        assertEquals("201", c.get("nurseId"));
        assertEquals("In Queue", c.get("status"));
        assertEquals(c.get("consultationId"), store().slot("1").get("consultationId"));

        // The dialog's button leads to the appointment list, whose rows arrive from the backend
        // after the screen is up, hence the wait.
        booked.findViewById(R.id.acd_book_btn).performClick();
        AppointmentList list = next(fix, AppointmentList.class);
        idleUntil(() -> texts(list.getWindow().getDecorView()).contains("SITA DEVI"));

        // The reminder: a job five minutes before the slot, which posts the notification.
        int id = Integer.parseInt(c.get("consultationId"));
        // The reminder state lives in the app's local database, keyed by the consultation id.
        MyDatabase db = new MyDatabase(app());
        db.open();
        assertEquals(Constants.NOTIFICATION_STATUS_ACTIVE, db.getNotificationStatus(id));
        db.close();
        // The job is scheduled under the consultation id as its job id.
        JobInfo job = jobScheduler().getPendingJob(id);
        Calendar slot = tomorrowAt(10, 0);
        // Expected delay = slot time minus five minutes minus now. For example, now at 15:00 and
        // the slot at 10:00 tomorrow gives 19 h - 5 min = 68,100,000 ms. The 120,000 ms tolerance
        // absorbs test run time and the milliseconds tomorrowAt leaves unset.
        long due = slot.getTimeInMillis() - 5 * 60 * 1000 - System.currentTimeMillis();
        assertTrue(Math.abs(job.getMinLatencyMillis() - due) < 120000);
        runJob(job);
        // The job's run posts a notification whose id is the consultation id, which reminderText
        // reads.
        assertEquals("You have an appointment with Dr. Ravi Kumar at 10:00:00", reminderText(id));
        // After it has run, the job is no longer pending.
        assertNull(jobScheduler().getPendingJob(id));
    }

    /**
     * A hospital whose dates read mm/dd/yyyy: the reminder is due on the day booked, and a
     * reschedule from the appointment list sends the day chosen there.
     */
    @Test
    public void withMonthFirstDatesTheReminderAndTheRescheduleKeepTheChosenDay() {
        // Set on the store's user record before login, so the format is in place when the login
        // answer is built.
        store().user("nurse1").put("defaultIsDomainDateFormat", "mm/dd/yyyy");
        AppointmentList home = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        MainActivity fix = openBooking(home);
        pickTomorrow(fix);
        bookSlot(fix, pickDoctor(fix, "Dr. Ravi Kumar"), "10:30:00", "DEMO0001");
        Dialog booked = dialogWith(R.id.acd_info_title, "Appointment Booked");
        // Slot 3 holds the 10:30 booking made above.
        String id = store().slot("3").get("consultationId");
        booked.findViewById(R.id.acd_book_btn).performClick();
        long due = tomorrowAt(10, 30).getTimeInMillis() - 5 * 60 * 1000 - System.currentTimeMillis();
        // The same delay check as in the first test. A day and month read the wrong way round
        // would move the due time by days, far outside two minutes.
        assertTrue(Math.abs(jobScheduler().getPendingJob(Integer.parseInt(id)).getMinLatencyMillis() - due) < 120000);

        AppointmentList list = next(fix, AppointmentList.class);
        RecyclerView rows = list.findViewById(R.id.appointment_recyclerview);
        idleUntil(() -> texts(rows).contains("SITA DEVI"));
        int row = 0;
        while (!texts(rows.getChildAt(row)).contains("SITA DEVI")) {
            row++;
        }
        // Marked before the edit icon, so the reschedule alert and the slot dialog it opens are
        // looked for among newer dialogs only.
        mark();
        rows.getChildAt(row).findViewById(R.id.ivEditAppointment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog slots = dialogWith(R.id.textview_1, "Dr. Ravi Kumar");
        RecyclerView times = slots.findViewById(R.id.recycleview2);
        // The dialog first opens on the current day, so its empty list is awaited before moving
        // on.
        idleUntil(() -> times.getAdapter().getItemCount() == 0); // then today's slots: none free
        slots.findViewById(R.id.nextdate_button).performClick();
        idleUntil(() -> times.getAdapter().getItemCount() == 3 && slotTimes(slots).contains("10:00:00"));
        // Marked again so the "Confirm appointment" dialog from the first booking is not the one
        // found.
        mark();
        slotRow(slots, "10:00:00").findViewById(R.id.book_button).performClick();
        dialogWith(R.id.acd_info_title, "Confirm appointment").findViewById(R.id.acd_book_btn).performClick();
        // The reschedule moves the existing consultation onto slot 1 rather than making a new one;
        // the store changes asynchronously.
        idleUntil(() -> id.equals(store().slot("1").get("consultationId")));
        // The consultation's date must equal the slot's own date, the day chosen in the dialog.
        assertEquals(store().slot("1").get("date"), store().consultation(id).get("apptdate"));
    }

    @Test
    public void paidDoctorWithRazorpayUnpaidBookingIsGivenUp() {
        AppointmentList home = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        MainActivity fix = openBooking(home);
        pickTomorrow(fix);
        Dialog slots = pickDoctor(fix, "Dr. Meera Shah");
        bookSlot(fix, slots, "11:00:00", "DEMO0002");

        // Payment never succeeds here, so booking is abandoned and this toast appears.
        idleUntil(() -> ShadowToast.showedToast("Unable to book appointment. Payment is not successful"));
        Map<String, String> c = store().find("consultation", "slotId", "7");
        assertEquals("Cancelled", c.get("status"));
        assertEquals("failed", c.get("paymentStatus"));
        assertEquals("failed", store().find("paymentOrder", "consultationId", c.get("consultationId")).get("status"));
        // "1" is the status a released slot reads, as the refusal test also checks.
        assertEquals("1", store().slot("7").get("status"));
        // getOrDefault makes an absent key and an empty value both pass: the slot no longer points
        // at the cancelled consultation.
        assertEquals("", store().slot("7").getOrDefault("consultationId", ""));
        // A given-up booking leaves no reminder job under its consultation id.
        assertNull(jobScheduler().getPendingJob(Integer.parseInt(c.get("consultationId"))));
    }

    @Test
    public void paidDoctorWithSslCommerzUnpaidBookingIsGivenUp() {
        // The domain's gateway type is switched before login, so this test takes the other payment
        // path.
        store().domain("demo").put("paymentGWType", "sslcommerz");
        AppointmentList home = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        MainActivity fix = openBooking(home);
        pickTomorrow(fix);
        Dialog slots = pickDoctor(fix, "Dr. Anil Verma");
        assertTrue(texts(slots.getWindow().getDecorView()).contains("09:00:00"));
        // Marked before tapping Book, so the confirm dialog found is the one this tap opens.
        mark();
        slotRow(slots, "09:00:00").findViewById(R.id.book_button).performClick();
        Dialog confirm = dialogWith(R.id.acd_info_title, "Confirm appointment");
        String details = ((TextView) confirm.findViewById(R.id.acd_info_tv)).getText().toString();
        // For a paid doctor the confirm text carries the fee with this gateway's currency.
        assertTrue(details, details.contains("Amount : BDT 100"));
        confirm.findViewById(R.id.acd_book_btn).performClick();
        // The patient is chosen only after the confirm, as in bookSlot.
        choosePatient(fix, "DEMO0001");

        idleUntil(() -> ShadowToast.showedToast("Payment failed"));
        Map<String, String> c = store().find("consultation", "slotId", "10");
        assertEquals("Cancelled", c.get("status"));
        // This gateway keeps its own transaction record, looked up by consultation id, and it too
        // ends failed.
        assertEquals("failed", store().find("sslTransaction", "consultationId", c.get("consultationId")).get("status"));
        assertEquals("1", store().slot("10").get("status"));
    }

    /**
     * A slot booked from another screen meanwhile is refused; a second slot with the same doctor
     * on the same day is refused and the slot taken for it given back.
     */
    @Test
    public void takenSlotAndSecondSameDayBookingAreRefused() {
        AppointmentList home = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        // This screen loads its slots before the other screen books, so its list still offers
        // 10:00 afterwards.
        MainActivity stale = openBooking(home);
        pickTomorrow(stale);
        Dialog staleSlots = pickDoctor(stale, "Dr. Ravi Kumar");

        // A second booking screen started from the same home; the first stays open with its old
        // slot list.
        MainActivity other = openBooking(home);
        pickTomorrow(other);
        bookSlot(other, pickDoctor(other, "Dr. Ravi Kumar"), "10:00:00", "DEMO0001");
        dialogWith(R.id.acd_info_title, "Appointment Booked");
        String first = store().slot("1").get("consultationId");

        bookSlot(stale, staleSlots, "10:00:00", "DEMO0002");
        // The stale screen's attempt on 10:00 is refused by the backend with this alert.
        Dialog sorry = dialogWith(android.R.id.message, "This slot is already booked, please try another");
        // button3 is the neutral button of the platform alert layout.
        sorry.findViewById(android.R.id.button3).performClick();
        assertEquals(first, store().slot("1").get("consultationId"));
        // The refusal leaves the first booking in place and adds no second consultation for the
        // slot.
        assertEquals(1, store().findAll("consultation", "slotId", "1").size());

        // The doctor is picked again for a fresh slot list; 10:15 is a second slot the same day
        // for the patient already booked at 10:00.
        bookSlot(stale, pickDoctor(stale, "Dr. Ravi Kumar"), "10:15:00", "DEMO0001");
        String sameDay = "Cannot book the appointment.\nPlease try for different date or time";
        dialogWith(android.R.id.message, sameDay);
        // Slot 2 taken for the refused booking goes back to status "1".
        idleUntil(() -> "1".equals(store().slot("2").get("status")));
        // the slot given back is not booked again: no second refusal follows
        long settled = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > settled);
        // All dialogs ever shown are counted, not just those since the mark, so a repeat anywhere
        // would fail this.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(android.R.id.message) != null
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().equals(sameDay)).count());
        // The patient keeps exactly one queued consultation, the first booking.
        assertEquals(1, store().findAll("consultation", "patientId", "1001").stream()
                .filter(c -> "In Queue".equals(c.get("status"))).count());
    }

    /** The speciality spinner and the fee and hour range bars narrow the doctors found. */
    @Test
    public void doctorsAreFilteredBySpecialityFeeAndHours() {
        AppointmentList home = login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        MainActivity fix = openBooking(home);
        // The fee bar's maximum label reaching 200 shows the fee range has loaded before the date
        // is picked.
        idleUntil(() -> "200".equals(((TextView) fix.findViewById(R.id.max)).getText().toString()));
        pickTomorrow(fix);
        assertEquals(3, doctorsShown(fix).size());

        ((Spinner) fix.findViewById(R.id.speciality_spinner)).setSelection(2);
        idleUntil(() -> doctorsShown(fix).equals(Collections.singletonList("Dr. Meera Shah")));

        ((Spinner) fix.findViewById(R.id.speciality_spinner)).setSelection(0);
        // The max thumb is dragged down to 150; the label follows the drag, but the list is
        // refreshed through findDoctors.
        drag(fix.findViewById(R.id.rangeSeekbar), true, 150);
        assertEquals("150", ((TextView) fix.findViewById(R.id.max)).getText().toString());
        findDoctors(fix, Arrays.asList("Dr. Ravi Kumar", "Dr. Anil Verma"));

        // The min thumb of the hours bar goes to 12, so doctors whose hours end earlier drop out.
        drag(fix.findViewById(R.id.rangeSeekbar2), false, 12);
        assertEquals("12:00 hrs", ((TextView) fix.findViewById(R.id.mintime)).getText().toString());
        findDoctors(fix, Collections.singletonList("Dr. Ravi Kumar"));
    }

    /**
     * The other reminder paths, as an alarm (MyReceiver -> NotificationService, the path below
     * Android 8) and as WorkManager work (NotificationWorker) would run them: only a consultation
     * whose reminder is active gets a notification.
     */
    @Test
    public void onlyActiveRemindersArePostedByReceiverServiceAndWorker() throws Exception {
        // A local reminder row for consultation 5002 marked active; 5001 has no row at all.
        MyDatabase db = new MyDatabase(app());
        db.open();
        db.insertIntoNotificationTable(5002, 5002, Constants.NOTIFICATION_STATUS_ACTIVE);

        new MyReceiver().onReceive(app(), alarm("5002"));
        // The receiver only hands over to the service, which is run here so that it posts.
        runService(NotificationService.class);
        assertEquals("You have an appointment with Dr. Ravi Kumar at 12:00:00", reminderText(5002));
        // Cleared so the next check sees the worker's own post, not the service's.
        notifications().cancelAll();
        assertEquals(ListenableWorker.Result.success(), work(5002));
        assertEquals("You have an appointment with Dr. Ravi Kumar at 12:00:00", reminderText(5002));

        // Cancelled (as AppointmentList marks it) or never set: nothing is posted.
        notifications().cancelAll();
        db.updateNotificationStatus(Constants.NOTIFICATION_STATUS_INACTIVE, 5002);
        new MyReceiver().onReceive(app(), alarm("5002"));
        runService(NotificationService.class);
        // With the reminder inactive, the worker reports failure and, like the receiver and
        // service, posts nothing.
        assertEquals(ListenableWorker.Result.failure(), work(5002));
        // With no reminder row at all, the worker also reports failure.
        assertEquals(ListenableWorker.Result.failure(), work(5001));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        db.close();
    }

    // ------------------------------------------------------------------ the user's steps

    private Store store() {
        return backend.server.store();
    }

    /**
     * Schedule appointment on the nurse's home. The backend answers only once the screen is up,
     * as a network slower than the first layout would.
     */
    private MainActivity openBooking(AppointmentList home) {
        // Holding the store's monitor while the tap starts the screen; it is released once next
        // has returned the started screen.
        synchronized (store()) {
            click(home, R.id.btnScheduleAppointment);
            return next(home, MainActivity.class);
        }
    }

    private static Calendar tomorrowAt(int hour, int minute) {
        // add rolls over month and year ends, so 31 January gives 1 February; milliseconds stay as
        // now.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    /** The date field opens a date picker; tomorrow is picked, which searches the doctors. */
    private static void pickTomorrow(MainActivity fix) {
        click(fix, R.id.date_edittext);
        // The picker is taken to be the newest dialog, as the date field's click opens it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = tomorrowAt(0, 0);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date starts a doctor search, and the method returns once rows appear.
        idleUntil(() -> !doctorsShown(fix).isEmpty());
    }

    private static void findDoctors(MainActivity fix, List<String> expected) {
        click(fix, R.id.find_doc_button);
        idleUntil(() -> doctorsShown(fix).equals(expected));
    }

    private static List<String> doctorsShown(MainActivity fix) {
        RecyclerView list = fix.findViewById(R.id.recycleview);
        List<String> names = new ArrayList<>();
        // Only rows the RecyclerView has laid out are children, so doctors beyond the visible area
        // are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.textview_1)).getText().toString();
            // A title such as "Name (Hospital)" yields "Name"; a title without " (" would make
            // substring throw.
            names.add(name.substring(0, name.indexOf(" (")));
        }
        return names;
    }

    /** Taps the doctor's row; the doctor's free slots open in a dialog. */
    private Dialog pickDoctor(MainActivity fix, String doctor) {
        RecyclerView list = fix.findViewById(R.id.recycleview);
        // Marked before the tap, so the slot dialog found is the one this doctor's row opens; its
        // title adds the hospital in parentheses.
        mark();
        list.getChildAt(doctorsShown(fix).indexOf(doctor)).performClick();
        Dialog slots = dialogWith(R.id.textview_1, doctor + " (Demo Hospital)");
        RecyclerView rows = slots.findViewById(R.id.recycleview2);
        // Slots arrive after the dialog shows, so this waits for a first row.
        idleUntil(() -> rows.getChildCount() > 0);
        return slots;
    }

    private static List<String> slotTimes(Dialog slots) {
        RecyclerView rows = slots.findViewById(R.id.recycleview2);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            times.add(((TextView) rows.getChildAt(i).findViewById(R.id.fromtime_text)).getText().toString());
        }
        return times;
    }

    private static View slotRow(Dialog slots, String from) {
        RecyclerView rows = slots.findViewById(R.id.recycleview2);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.fromtime_text)).getText().toString().equals(from)) {
                return rows.getChildAt(i);
            }
        }
        // A missing time fails the test with the time named instead of a NullPointerException.
        throw new AssertionError("no slot at " + from);
    }

    /** Book on the slot, confirm, then the patient from the search screen. */
    private void bookSlot(MainActivity fix, Dialog slots, String from, String patientId) {
        // Marked before Book, so an earlier "Confirm appointment" dialog cannot match.
        mark();
        slotRow(slots, from).findViewById(R.id.book_button).performClick();
        dialogWith(R.id.acd_info_title, "Confirm appointment").findViewById(R.id.acd_book_btn).performClick();
        choosePatient(fix, patientId);
    }

    /** SearchPatient by ID; the patient picked goes back to the booking screen. */
    private void choosePatient(MainActivity fix, String patientId) {
        SearchPatient search = next(fix, SearchPatient.class);
        ((Spinner) search.findViewById(R.id.search_patient_by)).setSelection(2);
        type(search, R.id.search_patient_text, patientId);
        click(search, R.id.search_patient_button);
        RecyclerView found = search.findViewById(R.id.search_patient_list);
        idleUntil(() -> found.getChildCount() > 0);
        found.getChildAt(0).performClick();
        // Tapping a result finishes the search screen with the patient as its result.
        assertTrue(search.isFinishing());
        // Marked before the result reaches the booking screen, since the dialogs the booking leads
        // to (booked, refused) must be found among newer ones.
        mark();
        // Robolectric does not route results between activities on its own, so the search screen's
        // result code and intent are handed to the booking screen directly.
        shadowOf(fix).receiveResult(search.getIntent(), shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
    }

    /** Dialogs shown before this are not looked at by dialogWith. */
    private void mark() {
        // Taken before the action whose dialog the next dialogWith must find.
        shown = ShadowDialog.getShownDialogs().size();
    }

    /** Waits for a dialog shown since the last mark whose view with this id reads this text. */
    private Dialog dialogWith(int id, String text) {
        // One-element array so the lambda can hand back the dialog it matched.
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (Dialog d : dialogs.subList(shown, dialogs.size())) {
                // Dismissed dialogs are skipped, so a closed dialog with the same text is not
                // returned.
                View v = d.isShowing() ? d.findViewById(id) : null;
                if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Drags a thumb of a range bar to a value, as a finger would. */
    private static void drag(RangeSeekBar<Integer> bar, boolean maxThumb, int to) {
        // The touch starts where the chosen thumb now sits, so the bar treats it as grabbing that
        // thumb.
        float from = screenX(bar, maxThumb ? bar.getSelectedMaxValue() : bar.getSelectedMinValue());
        float target = screenX(bar, to);
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up 50 ms apart at mid height make one drag gesture ending at the target.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, target, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, target, y, 0));
    }

    private static float screenX(RangeSeekBar<Integer> bar, int value) {
        // The bar's own private conversions map a value to 0..1 and then to an x pixel, so thumb
        // and target positions match the bar's layout.
        double normalized = ReflectionHelpers.callInstanceMethod(bar, "valueToNormalized",
                ClassParameter.from(Number.class, value));
        return ReflectionHelpers.callInstanceMethod(bar, "normalizedToScreen",
                ClassParameter.from(double.class, normalized));
    }

    // ------------------------------------------------------------------ the reminder's host

    private static JobScheduler jobScheduler() {
        return (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String reminderText(int consultationId) {
        // The notification is looked up by the consultation id it was posted under.
        return shadowOf(shadowOf(notifications()).getNotification(consultationId)).getContentText().toString();
    }

    /** Runs a pending job as the system would when it is due. */
    public static void runJob(JobInfo job) {
        // The service is built and created as the system would before a job runs.
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        // JobParameters has no public constructor, so its hidden one is called by reflection; only
        // the job id and its two extras bundles carry real values.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        // onStartJob is called directly on the test thread.
        service.onStartJob(params);
    }

    /** The intent an alarm set by MainActivity.setAlarm delivers to MyReceiver (on Android 7 and below). */
    public static Intent alarm(String consultationId) {
        // The extras carry the doctor name, start time and consultation id, which the reminder
        // text and status lookup use.
        return new Intent(app(), MyReceiver.class).putExtra("doctorName", "Dr. Ravi Kumar")
                .putExtra("fromTime", "12:00:00").putExtra("consultationId", consultationId);
    }

    /** Runs NotificationWorker with the input a reminder request carries. */
    public static ListenableWorker.Result work(int consultationId) {
        Data input = new Data.Builder().putString("doctorName", "Dr. Ravi Kumar").putString("fromTime", "12:00:00")
                .putInt("consultationId", consultationId).build();
        // Runnable::run executes work synchronously on the calling thread; the random id only
        // names the run.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        // doWork is called directly, so its Result is returned without WorkManager scheduling.
        return new NotificationWorker(app(), params).doWork();
    }
}
