/*
 * Tests the patient records screen for a seeded patient after a nurse login. The first test drives
 * the new-record form end to end: it picks a type from the spinner, browses to a JPEG written to
 * external storage, and saves. It then checks the toast, the local records the screen itself
 * queries, the image uploaded to the backend store, and the images and reports views. The second
 * test checks the save refusals in turn and that a refused save stores nothing locally or on the
 * backend.
 */
package com.brilarix.remedi_mobile.nurse.patientsRecord;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.click;
import static com.brilarix.remedi_mobile.AppRun.configure;
import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static com.brilarix.remedi_mobile.AppRun.login;
import static com.brilarix.remedi_mobile.AppRun.texts;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.brilarix.remedi_mobile.AppRun;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A patient's records: a new image record from a chosen file, the images by type, today's reports. */
@RunWith(RobolectricTestRunner.class)
public class PatientsRecordsTest {

    @Rule
    public AppRun.Backend backend = new AppRun.Backend();

    @Test
    public void nurseAddsAnImageRecordFromAFileAndSeesItUnderItsTypeWithTodaysReport() throws Exception {
        PatientsRecords records = open();
        // The window's texts at open: patient details and the three section buttons, in layout
        // order.
        assertEquals("[Ramesh, male, 52 Years , 0 Months and 0 Days, Medical images, New record, Consultations]",
                texts(records.getWindow().getDecorView()).toString());
        click(records, R.id.newRecord_button);
        click(records, R.id.record_upload_btn);
        ((Spinner) records.findViewById(R.id.record__upload_spinner)).setSelection(1);
        File xray = photo("xray.jpg");
        choose(records, xray);
        click(records, R.id.save_button);
        assertEquals("Record saved", toast());
        // The screen's own database helper and local patient id are queried directly for what was
        // saved.
        List<Record> stored = records.m.queryRecord(records.id);
        assertEquals(1, stored.size());
        assertEquals("X-Ray", stored.get(0).getType());
        assertEquals(xray.getPath(), stored.get(0).getPath());
        // The upload reaches the backend asynchronously, hence the wait.
        idleUntil(() -> !backend.server.store().findAll("medicalImage", "patientId", "1002").isEmpty());
        Map<String, String> uploaded = backend.server.store().findAll("medicalImage", "patientId", "1002").get(0);
        assertEquals("1", uploaded.get("imagetype"));
        assertEquals("nurse1", uploaded.get("uploadedBy"));

        click(records, R.id.medicalImages_button);
        assertEquals("[X-Ray]", texts(records.findViewById(R.id.imageview_layout)).toString());
        // The type entry listed under medical images is reached by id 1 and tapped, opening its
        // image grid.
        records.findViewById(1).performClick();
        assertEquals(1, ((RecyclerView) records.findViewById(R.id.imagesin_grid_recycler)).getAdapter().getItemCount());

        // Consultation 5002 of the seed was booked today: it is today's report.
        click(records, R.id.consultReport_button);
        assertEquals(1, ((RecyclerView) records.findViewById(R.id.consultation_reports_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void aRecordNeedsATypeAndAnImage() throws Exception {
        PatientsRecords records = open();
        // Saving with the new-record form unopened gives the first refusal.
        click(records, R.id.save_button);
        assertEquals("Enter a record", toast());

        click(records, R.id.newRecord_button);
        click(records, R.id.record_upload_btn);
        ((Spinner) records.findViewById(R.id.record__upload_spinner)).setSelection(2);
        click(records, R.id.save_button);
        assertEquals("Supply an image", toast());

        // A .png name is written to the same folder so the chooser's listing can be checked for
        // leaving it out.
        photo("notes.png");
        ((Spinner) records.findViewById(R.id.record__upload_spinner)).setSelection(0);
        choose(records, photo("report.jpg"));
        assertFalse(offered().contains("notes.png"));
        click(records, R.id.save_button);
        assertEquals("Select an image type", toast());
        // Neither the local table nor the backend received a record from the refused saves.
        assertEquals(0, records.m.queryRecord(records.id).size());
        assertEquals(0, backend.server.store().table("medicalImage").size());
    }

    /** A nurse logs in from Poster; PatientsRecords opens on the seeded patient 1002 (Ramesh Patil). */
    private PatientsRecords open() {
        // The landing screen is not needed, only the logged-in state.
        login(configure(), "nurse1", "Nurse@123", AppointmentList.class);
        MyDatabase db = new MyDatabase(app());
        db.open();
        // Nothing in the app opens PatientsRecords: it is opened as its manifest entry allows, with the
        // extra it reads (pid, the local patient id).
        Intent intent = new Intent(app(), PatientsRecords.class).putExtra("pid", db.querypatient_byrealid("1002"));
        return Robolectric.buildActivity(PatientsRecords.class, intent).setup().get();
    }

    /** A JPEG file on the device's storage, where FileChooser looks. */
    private static File photo(String name) throws Exception {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        File file = new File(root, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 bitmap compressed as JPEG at quality 90 gives a real, decodable
            // image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Browse, then the file tapped in the chooser's list. */
    private static void choose(PatientsRecords records, File file) {
        click(records, R.id.record_browse_btn);
        ListView list = chooser();
        for (int i = 0; i < list.getCount(); i++) {
            // The chooser's list items are plain file names, so the name is compared, not the
            // path.
            if (file.getName().equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(file.getName() + " is not listed");
    }

    private static ListView chooser() {
        // The chooser is the newest dialog, and its content's first child is the file list.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (ListView) content.getChildAt(0);
    }

    /** The names the last file chooser listed. */
    private static List<Object> offered() {
        List<Object> names = new ArrayList<>();
        // The list is looked up again each time, always from the newest dialog.
        for (int i = 0; i < chooser().getCount(); i++) {
            names.add(chooser().getItemAtPosition(i));
        }
        return names;
    }
}
