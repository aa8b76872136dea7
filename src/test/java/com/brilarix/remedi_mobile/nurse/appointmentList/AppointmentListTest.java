package com.brilarix.remedi_mobile.nurse.appointmentList;

import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.texts;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.consultation.viewConsultation.ViewConsultActivity;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.Store;

/** The nurse's appointment list, from Poster and login, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentListTest {

    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    private AppointmentList nurseList() {
        return login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
    }

    /** Waits for the list to hold rows, lays it out and returns its texts. */
    static java.util.List<String> rows(AppointmentList list, int count) {
        RecyclerView rv = list.findViewById(R.id.appointment_recyclerview);
        idleUntil(() -> rv.getVisibility() == View.VISIBLE && rv.getAdapter() != null
                && rv.getAdapter().getItemCount() == count);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return texts(rv);
    }

    static View row(AppointmentList list, int i) {
        return ((RecyclerView) list.findViewById(R.id.appointment_recyclerview)).getChildAt(i);
    }

    static void press(int button) {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowDialog.reset();
    }

    @Test
    public void nurseSeesHerAppointmentsByStatusAndOpensAFinishedOne() {
        AppointmentList list = nurseList();
        java.util.List<String> active = rows(list, 1);
        assertTrue(active.toString(), active.contains("RAMESH PATIL") && active.contains("In Queue")
                && active.contains("Dr. Ravi Kumar"));

        // the doctor finishes it; the nurse picks "Completed"
        backend.server.store().consultation("5002").put("status", "Completed");
        ((Spinner) list.findViewById(R.id.spinner_status)).setSelection(3);
        idleUntil(() -> rows(list, 1).contains("Completed"));
        row(list, 0).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewConsultActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("5002", view.getStringExtra("consultid"));
        assertEquals("1002", view.getStringExtra("patientid"));
    }

    @Test
    public void nurseCancelsAQueuedAppointment() {
        AppointmentList list = nurseList();
        rows(list, 1);
        row(list, 0).findViewById(R.id.ivCancelAppointment).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Appointment cancelled successfully", toast());
        Store store = backend.server.store();
        assertEquals("Cancelled", store.consultation("5002").get("status"));
        assertEquals("1", store.slot("12").get("status"));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.appointment_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void nurseReschedulesAnAppointmentToTheNextDay() {
        Store store = backend.server.store();
        // the doctor has another free slot on the day of the appointment
        Map<String, String> slot12 = store.slot("12");
        store.insert("slot", new java.util.LinkedHashMap<>(Map.of("id", "14", "doctorId", "301",
                "date", slot12.get("date"), "fromTime", "12:15:00", "toTime", "12:30:00", "status", "1",
                "domain", "101")));
        AppointmentList list = nurseList();
        rows(list, 1);
        row(list, 0).findViewById(R.id.ivEditAppointment).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog slots = ShadowDialog.getLatestDialog();
        // the dialog opens on today, which has no free slot; the nurse steps to tomorrow
        slots.findViewById(R.id.nextdate_button).performClick();
        RecyclerView times = slots.findViewById(R.id.recycleview2);
        idleUntil(() -> times.getAdapter().getItemCount() == 4);
        times.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        times.layout(0, 0, 1080, 1920);
        assertEquals("10:00:00", ((TextView) times.getChildAt(0).findViewById(R.id.fromtime_text)).getText().toString());
        times.getChildAt(0).findViewById(R.id.book_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String info = ((TextView) confirm.findViewById(R.id.acd_info_tv)).getText().toString();
        assertTrue(info, info.contains("Dr. Ravi Kumar") && info.contains("10:00:00 - 10:15:00"));
        confirm.findViewById(R.id.acd_book_btn).performClick();
        assertEquals("Appointment rescheduled successfully", toast());

        Map<String, String> c = store.consultation("5002");
        assertEquals("1", c.get("slotId"));
        assertEquals(store.slot("1").get("date"), c.get("apptdate"));
        assertEquals("1", store.slot("12").get("status"));
        idleUntil(() -> rows(list, 1).contains("10:00 AM") || rows(list, 1).toString().contains("10:00 AM"));
    }

    @Test
    public void nurseStartsAConsultationThatOpensDiagnostic() {
        AppointmentList list = nurseList();
        rows(list, 1);
        row(list, 0).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(Diagnostic.class.getName(), started[0].getComponent().getClassName());
        System.out.println("EXTRAS " + started[0].getExtras());
        MyDatabase db = new MyDatabase(AppRun.app());
        db.open();
        assertEquals(started[0].getStringExtra("pid"), db.querypatient_byrealid("1002"));
    }
}
