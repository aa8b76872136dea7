package com.brilarix.remedi_mobile.doctor.diagnostic;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.next;
import static com.brilarix.remedi_mobile.AppRun.texts;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.remedi_mobile.doctor.HomeScreen;
import com.brilarix.remedi_mobile.doctor.showAppointments.PatientAppointments;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.MultiSelectSpinner;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Poster;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.dev.nscpl_sachin.scanit.CameraActivity;
import com.neurosynaptic.myremedi_d2h.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.Server;

/** Opens a consultation in Diagnostic as the app does, and works the consultation screens' lists and dialogs. */
final class ConsultRun {

    private ConsultRun() {
    }

    /** The nurse starts her booked appointment (5002, Ramesh Patil) from the appointment list: a remote consultation. */
    static Diagnostic nurseStartsBookedConsultation() {
        return startsFirstRow(login(configure(), "nurse1", "Nurse@123", AppointmentList.class));
    }

    /**
     * Sita Devi's (1001) local consultation, kept on the device with the complaint Fever (2 Hours);
     * offline, the nurse starts it from the appointment list.
     */
    static Diagnostic nurseStartsLocalConsultationOffline(Server server) {
        login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        String sita = db().querypatient_byrealid("1001");
        String cid = db().insert_consultationdetail(sita, "NurseScreen", "");
        db().insertComplaintDetails(new ComplaintsDetails(sita, cid, "Fever", "2", "Hours"), 0);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop();
        return startsFirstRow(next(Robolectric.buildActivity(Poster.class).setup().get(), AppointmentList.class));
    }

    private static Diagnostic startsFirstRow(AppointmentList list) {
        RecyclerView rows = list.findViewById(R.id.appointment_recyclerview);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        laidOut(rows).getChildAt(0).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        return next(list, Diagnostic.class);
    }

    /** The doctor's home, with storage granted on the first tile tap (the backup is scheduled, the tiles open). */
    static HomeScreen doctorHome() {
        HomeScreen home = login(configure(), "doctor1", "Doctor@123", HomeScreen.class);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        click(home, R.id.lay_pat_que);
        shadowOf(home).getNextStartedActivity();
        shadowOf(app()).grantPermissions(storage);
        home.onRequestPermissionsResult(HomeScreen.PERMISION_CODE, storage, new int[]{0, 0});
        toast(); // "Permission granted now you can read the storage"
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        return home;
    }

    /** The doctor scans Sita Devi's (1001) QR code: a local consultation. */
    static Diagnostic doctorScansPatient(HomeScreen home) {
        click(home, R.id.lay_bar_code);
        Intent camera = shadowOf(home).getNextStartedActivity();
        camera.putExtra(CameraActivity.EXTRA_TEXT,
                Utilss.encrypt("fname:Sita;lname:Devi;age:34;gender:female;pid:1001;did:DEMO0001;domain:demo"));
        Robolectric.buildActivity(CameraActivity.class, camera).setup();
        return next(home, Diagnostic.class);
    }

    /** Patient queue (once the online list is in, or the local consultations): "go to consultation" on the row. */
    static Diagnostic doctorResumesFromQueue(HomeScreen home, boolean local, String patient) {
        click(home, R.id.lay_pat_que);
        PatientAppointments queue = next(home, PatientAppointments.class);
        ListView list = queue.findViewById(R.id.patient_appointments_list);
        idleUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        if (local) {
            click(queue, R.id.patient_appointments_local);
        }
        row(list, patient).findViewById(R.id.entire_row).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        return next(queue, Diagnostic.class);
    }

    static <T extends Activity> T open(Diagnostic hub, int button, Class<T> screen) {
        click(hub, button);
        return next(hub, screen);
    }

    static void press(Dialog dialog, int which) {
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The texts the list shows, once laid out. */
    static List<String> shown(ListView list) {
        shadowOf(list).populateItems();
        return texts(list);
    }

    /** The laid-out row that shows the text. */
    static View row(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Waits until the list shows exactly these row texts. */
    static void waitShown(ListView list, List<String> rows) {
        idleUntil(() -> shown(list).equals(rows));
    }

    /** Ticks the items at these positions in the spinner's check-box dialog. */
    static void pick(MultiSelectSpinner spinner, int... positions) {
        spinner.performClick();
        android.app.AlertDialog choices = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choices.getListView();
        shadowOf(list).populateItems();
        for (int position : positions) {
            list.performItemClick(list.getChildAt(position), position, position);
        }
        press(choices, DialogInterface.BUTTON_POSITIVE);
    }

    /** Types into a suggestion field and taps the suggestion at this position. */
    static void suggest(AutoCompleteTextView field, String text, int position) {
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        shadowOf(suggestions).populateItems();
        suggestions.performItemClick(suggestions.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects a spinner item as a tap in its list would (the selection listener runs once laid out). */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The laid-out rows of a recycler view. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static MyDatabase db() {
        MyDatabase db = new MyDatabase(app());
        db.open();
        return db;
    }
}
