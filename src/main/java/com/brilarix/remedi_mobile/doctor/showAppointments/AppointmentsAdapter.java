/*
 * Binds a list of PatientDetail appointments to rows and handles a tap on a row, which either
 * cancels the appointment or opens the Diagnostic screen for it. The boolean check, fixed at
 * construction, picks one of two modes. In one, rows and actions use the local MyDatabase and
 * images kept on the device. In the other, they use server requests sent through MyTask and images
 * loaded by Volley. Each server request carries a task id joined by hyphens; onTaskComplete splits
 * that id to finish a cancel, or to store a searched patient, download its photo and open the
 * consultation through onSuccess. The request methods post to the url field, which getView fills,
 * and startConsultation reads the shared detail field, so binding and the row click must come
 * first.
 */
package com.brilarix.remedi_mobile.doctor.showAppointments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.LoginScreen;

import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.FileOperations;
import com.brilarix.remedi_mobile.nurse.common.ImageVolleyRequest;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.common.Patient;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter is also the MyTask completion listener, so every server reply for a request built
 * here comes back to onTaskComplete on this same instance.
 */
public class AppointmentsAdapter extends BaseAdapter implements MyTask.MyTaskCompleteListener {

    /**
     * Holds the caller's list object itself, not a copy, so the local cancel path, which removes
     * an entry, also changes the list the caller passed in.
     */
    ArrayList<PatientDetail> pat_list = new ArrayList<PatientDetail>();
    Context context;
    /**
     * When true, rows show the signed-in user name and images from device storage, and cancel and
     * open act on the local database; when false, rows show nurse names and Volley images, and
     * actions go through the server.
     */
    Boolean check;
    private LayoutInflater layoutInflater;

    /**
     * Shared by all rows and reassigned on every getView call; it is only valid while the current
     * row is being bound.
     */
    ViewHolder	holder;

    MyDatabase	database;

    /**
     * Server endpoint for every request this adapter sends; getView reloads it from Config on each
     * bind.
     */
    String	url;

    /**
     * Patient built from the latest search reply in onTaskComplete.
     */
    Patient	patient;

    PatientAppointments appoint;
    Dialog	dialog;
    /**
     * Row most recently bound or tapped; startConsultation and startConsultationReview take the
     * patient ids, pdid and domain id from here.
     */
    PatientDetail detail = new PatientDetail();

    /**
     * The database helper is created once here, but each method that uses it opens and closes it
     * around its own calls.
     */
    public AppointmentsAdapter(Context context, ArrayList<PatientDetail> pat_list, boolean check) {
        this.context = context;
        this.pat_list = pat_list;

        this.check = check;
        layoutInflater = LayoutInflater.from(context);

        database = new MyDatabase(context);
        appoint = new PatientAppointments();
    }

    @Override
    public int getCount() {
        return pat_list.size();
    }

    @Override
    public Object getItem(int position) {
        return pat_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it shifts for later rows when an entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Reloaded on each bind. cancelAppointment, actualCancelAppointment and searchPatientByID
        // post to this value, so they depend on at least one row having been bound first.
        url = Config.getInstance(context).getProperty("COMMON_OPERATIONS_URL");
        // Inflating and finding child views happens only for a new row; a recycled row gets back
        // the holder stored in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.appointments_row, null);

            holder.appoint_pat_image = (NetworkImageView) view.findViewById(R.id.doc_pat_image);

            holder.appoint_pat_fname = (TextView) view.findViewById(R.id.appoint_pat_fname);
            holder.appoint_pat_lname = (TextView) view.findViewById(R.id.appoint_pat_lname);
            holder.start_time_appoint = (TextView) view.findViewById(R.id.start_time_appoint);

            holder.appoint_date = (TextView) view.findViewById(R.id.appoint_date);

            holder.nurse_name = (TextView) view.findViewById(R.id.status_txt);
            holder.status = (TextView) view.findViewById(R.id.status);
            holder.entireRow = (LinearLayout) view.findViewById(R.id.entire_row);

            view.setTag(holder);

        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        detail = pat_list.get(position);
        holder.appoint_pat_fname.setText(detail.getPatientFname());

        holder.appoint_pat_lname.setText(detail.getPatGender());
        holder.start_time_appoint.setText(detail.getStartTime());

        // The value is parsed first as a full timestamp with time of day. A value holding only the
        // date makes that parse throw, and it is retried with the date-only pattern. If both
        // parses throw, the date text is not set in this call.
        String getdatetime = detail.getApptDateTime();
        DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date getAppDate;
        SimpleDateFormat sdf;
        try {
            getAppDate = mDateFormat.parse(getdatetime);
            sdf = new SimpleDateFormat(PatientAppointments.datefrmt);
            Log.d("getAppDate", "" + sdf.format(getAppDate));
            holder.appoint_date.setText(Utilss.getDateinDateformat(getAppDate, PatientAppointments.datefrmt));
        } catch (ParseException e) {
            e.printStackTrace();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date convertedDate = dateFormat.parse(getdatetime);
                holder.appoint_date.setText(Utilss.getDateinDateformat(convertedDate, PatientAppointments.datefrmt));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        holder.nurse_name.setText("Status : " + detail.getStatus());

        // In check mode the status view shows the userName saved in MyPrefs, and the text doctor
        // when none is saved.
        if (check) {
            holder.status.setText(
                    context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("userName", "doctor"));
            // A non-empty path is read as a file on device storage and drawn as a circle. A null
            // or empty path uses the bundled profile drawable instead.
            if ((detail.getPatImagePath() != null) && !detail.getPatImagePath().equals("")) {
                Log.d("cming in ", detail.getPatImagePath());
                Bitmap roundedBitmap = FileOperations.loadImageFromStorage(detail.getPatImagePath());
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(
                        context.getResources(), roundedBitmap);
                roundedDrawable.setCircular(true);
                holder.appoint_pat_image.setImageDrawable(roundedDrawable);
            }
            else {
                Log.d("cming in", "gender== " + detail.getPatGender());
                if (detail.getPatGender().equalsIgnoreCase("female")) {
                    Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_profile);
                    holder.appoint_pat_image.setImageBitmap(bm);
                }
                else {
                    Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_profile);
                    holder.appoint_pat_image.setImageBitmap(bm);
                }
            }
        }
        else if (!check) {
            // A null nurse name or gender throws here and ends the rest of this block; the
            // exception is only logged.
            try {
                // The literal NA, in any case, counts as no nurse, so the row shows the
                // appointment's user name instead.
                if (detail.getNurseName().equalsIgnoreCase("NA")) {
                    holder.status.setText(detail.getUserNameND());
                }
                else {
                    holder.status.setText(detail.getNurseName());
                }

                // The literal text null, in any case, counts as no image, the same as a real null
                // or an empty path.
                if ((detail.getPatImagePath() == null) || detail.getPatImagePath().equalsIgnoreCase("null") ||
                        detail.getPatImagePath().equalsIgnoreCase("")) {

                    if (detail.getPatGender().equalsIgnoreCase("male")) {

                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_profile);
                        holder.appoint_pat_image.setImageBitmap(bm);
                    }
                    else {

                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_profile);
                        holder.appoint_pat_image.setImageBitmap(bm);
                    }
                }
                else {
                    ImageLoader imageLoader;
                    String urlpa = detail.getPatImagePath();
                    Log.d("urlpa", "" + urlpa);
                    // The image is requested through the shared Volley loader, with the profile
                    // drawable as both the default and the error image. The URL is also handed to
                    // the NetworkImageView, which loads it through that same loader.
                    imageLoader = ImageVolleyRequest.getInstance(context).getImageLoader();
                    imageLoader.get(urlpa, ImageLoader.getImageListener(holder.appoint_pat_image,
                            R.drawable.user_profile, R.drawable.user_profile));
                    holder.appoint_pat_image.setImageUrl(urlpa, imageLoader);

                }
            }
            catch (NullPointerException e) {
                Log.d("exception", e.toString());
            }
        }

        // Keeps this row's detail for the listeners below, because the detail field changes as
        // other rows are bound.
        final PatientDetail newDetail = detail;

        holder.entireRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startConsultation and startConsultationReview read the detail field, not
                // newDetail; binds while the dialog is open overwrite it, so "go to consultation"
                // sets it to this row again before it calls them.
                detail = pat_list.get(position);

                Log.d("StatusAtCons", "" + pat_list.get(position).getStatus());
                // A completed appointment, in any letter case, gets only a dialog with an OK
                // button and no actions.
                if (pat_list.get(position).getStatus().equalsIgnoreCase("completed")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(R.string.no_action_available);
                    dialog.setCancelable(true);

                    dialog.setNegativeButton(R.string.Posotivebtn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            arg0.cancel();
                        }
                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
                else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(R.string.Choose_option);
                    dialog.setCancelable(true);

                    Log.d("AppointmentCancel", "" + newDetail.getStatus());

                    dialog.setNegativeButton(R.string.cancel_appointement, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // In server mode a cancel needs a connection. A Pending appointment is
                            // refused. Any other status first goes to the server through
                            // cancelAppointment, and that reply decides whether the real cancel is
                            // sent.
                            if (!check) {
                                if (ConnectivityReciever.isConnected()) {
                                    if (newDetail.getStatus().equalsIgnoreCase("Pending")) {
                                        Toast.makeText(context, "Cannot cancel the pending consultation",
                                                Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        cancelAppointment(newDetail.getConsultationId());
                                    }
                                    arg0.cancel();
                                }
                                else {
                                    Toast.makeText(context, R.string.internet_problem, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {

                                // In local mode only a Suspended appointment can be cancelled. It
                                // gets status code 3, is removed from the list and the list is
                                // redrawn, and it receives the current time as its end time when
                                // none is stored yet.
                                if (newDetail.getStatus().equalsIgnoreCase("Suspended")) {
                                    database.open();
                                    database.updateStatus(newDetail.getConsultationId(), "3");
                                    // Removes the entry at the position captured when the row was
                                    // bound. newDetail was captured as well, so the database calls
                                    // below still use the removed appointment's id.
                                    pat_list.remove(position);
                                    notifyDataSetChanged();
                                    boolean checkEndTime = database.checkEndTime(newDetail.getConsultationId());
                                    Log.d("newhttpreq", "" + newDetail.getConsultationId());
                                    // An end time that is already recorded is kept; only a missing
                                    // one is filled with the current time of day in the form
                                    // HH:mm:ss.
                                    if (!checkEndTime) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                        Calendar c = Calendar.getInstance();
                                        String date = simpleDateFormat.format(c.getTime());
                                        database.updateEndTime(newDetail.getConsultationId(), date);
                                    }
                                    database.close();

                                    arg0.cancel();
                                }
                                else {
                                    Toast.makeText(context, R.string.cannot_start_cancel_appointement,
                                            Toast.LENGTH_LONG).show();
                                    arg0.cancel();
                                }
                            }
                        }
                    });

                    dialog.setPositiveButton(R.string.go_to_consultation, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Uses the system's active network to choose between the online and
                            // offline branches; no active network counts as offline.
                            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                                    Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                            if ((activeNetwork != null) && activeNetwork.isConnected()) {

                                //gotoconsult online
                                if (!check) {
                                    // The detail field is set again because startConsultation and
                                    // startConsultationReview read the patient ids from it, not
                                    // from their parameters.
                                    detail = newDetail;
                                    Log.d("status==", " " + newDetail.getStatus() + "n");
                                    // Suspended, matched with exact case, or Patient is waiting in
                                    // any case, opens a full consultation. Pending opens a review.
                                    // Cancelled by you and Done each get their own message, and
                                    // any other status gets a generic refusal.
                                    if (newDetail.getStatus().equals("Suspended") || (newDetail.getStatus().equalsIgnoreCase("Patient is waiting")
                                    )) {
                                        startConsultation(newDetail.getConsultationId(),
                                                newDetail.getPatImagePath());
                                    }
                                    else if (newDetail.getStatus().equalsIgnoreCase("Cancelled by you")) {
                                        Toast.makeText(context, R.string.cancelled_appointment_cannotStarted,
                                                Toast.LENGTH_SHORT).show();
                                        Log.d("1getstatus==", " " + newDetail.getStatus() + "n");
                                    }
                                    else if (newDetail.getStatus().equalsIgnoreCase("Done")) {
                                        Toast.makeText(context, "Cannot start Done consultation", Toast.LENGTH_SHORT)
                                        .show();
                                    }
                                    else if (newDetail.getStatus().equalsIgnoreCase("Pending")) {
                                        startConsultationReview(newDetail.getConsultationId(),
                                                newDetail.getPatImagePath(), "Pending");
                                    }
                                    else {
                                        Toast.makeText(context, R.string.cannot_start_consultation,
                                                Toast.LENGTH_SHORT).show();
                                        Log.d("2getstatus==", " " + newDetail.getStatus() + "n");
                                    }
                                    arg0.cancel();
                                }
                                else {

                                    // Online in local mode, only Suspended opens Diagnostic
                                    // directly with the local patient id, and it adds the source1
                                    // extra that the other paths leave out.
                                    if (newDetail.getStatus().equals("Suspended")) {
                                        Intent i = new Intent(context, Diagnostic.class);

                                        i.putExtra("consultationid", newDetail.getConsultationId());
                                        i.putExtra("source", "doctorscreen");
                                        i.putExtra("source1", "localappointment");
                                        i.putExtra("pid", newDetail.getPatientId());
                                        context.startActivity(i);
                                        arg0.cancel();
                                    }
                                    else {
                                        Toast.makeText(context, R.string.cannot_start_cancel_appointement,
                                                Toast.LENGTH_LONG).show();
                                        arg0.cancel();
                                    }
                                }
                            }
                            else {
                                //gotoconsult offline
                                if (newDetail.getStatus().equals("Suspended")) {
                                    Intent i = new Intent(context, Diagnostic.class);
                                    i.putExtra("consultationid", newDetail.getConsultationId());
                                    Log.d("ConsultationIdOnPQ", newDetail.getConsultationId());
                                    i.putExtra("pid", newDetail.getPatientId());
                                    i.putExtra("source", "doctorscreen");
                                    Log.d("IdOnPQ", newDetail.getPatientId());
                                    context.startActivity(i);
                                    arg0.cancel();
                                }
                                else {
                                    Toast.makeText(context, R.string.cannot_start_cancel_appointement,
                                            Toast.LENGTH_LONG).show();
                                    arg0.cancel();
                                }
                            }
                        }
                    });

                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            }
        });
        notifyDataSetChanged();

        return view;
    }

    /**
     * Caches the row's child views so a recycled row skips the lookups. nurse_name is bound to
     * status_txt and shows the appointment status, while status shows a user or nurse name.
     */
    public class ViewHolder {

        NetworkImageView appoint_pat_image;

        TextView appoint_pat_fname;
        TextView appoint_pat_lname;
        TextView start_time_appoint;
        TextView end_time_appoint;

        TextView appoint_date;
        TextView status;
        LinearLayout entireRow;

        TextView nurse_name;

    }

    /**
     * Sends the startlocalconsultation action as a form-encoded body and does not cancel by
     * itself. onTaskComplete reads the reply and calls actualCancelAppointment only when the reply
     * is none of cancel, connected, error or complete. Splitting the task id on hyphens leaves the
     * action with a trailing space at index 0 and the consultation id at index 1, as long as the
     * id holds no hyphen itself.
     */
    public void cancelAppointment(String consultationId) {
        String parameters = null;
        try {
            // Java requires every platform to support UTF-8, so the catch branch that leaves
            // parameters null is not reached in practice.
            parameters = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("startlocalconsultation", "UTF-8");
            parameters += "&" + URLEncoder.encode("consultationId", "UTF-8") + "=" + URLEncoder.encode(consultationId,
                    "UTF-8");

        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            parameters = null;
        }

        Log.d("paramet", "hiii  " + parameters);
        MyTask task = new MyTask(this);
        task.execute(new String[] { url, parameters, "startlocalconsultation -" + consultationId });
    }

    /**
     * Posts the cancel action with user type doctor. Its task id has no hyphen after the action
     * name and contains none of the prefixes onTaskComplete routes on, so the reply is only
     * checked for the session-mismatch message and then logged.
     */
    public void actualCancelAppointment(String consultationId) {
        String parameters = null;
        try {
            parameters = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("cancellocalconsultation",
                    "UTF-8");
            parameters += "&" + URLEncoder.encode("usertype", "UTF-8") + "=" + URLEncoder.encode("doctor", "UTF-8");
            parameters += "&" + URLEncoder.encode("consultationId", "UTF-8") + "=" + URLEncoder.encode(consultationId,
                    "UTF-8");

        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            parameters = null;
        }

        Log.d("paramet", "hiii  " + parameters);
        MyTask task = new MyTask(this);
        task.execute(new String[] { url, parameters, "cancellocalconsultation" + consultationId });
    }

    /**
     * Opens a remote consultation for the patient in the detail field. If no local patient has
     * that server id, the patient is searched on the server and onSuccess later opens the screen.
     * Otherwise the stored image path decides the next step: with one, Diagnostic opens at once;
     * without one, the photo is downloaded first.
     */
    public void startConsultation(final String consulId, final String patImagePath) {
        database.open();
        // The lookup returns the text false when no local row holds this server id.
        final String lid = database.querypatient_byrealid(detail.getPatientId());
        if (lid.equals("false")) {
            searchPatientByID(detail.getPatientId(), consulId, detail.getPdid(), detail.getDomainId());
        }
        else {
            ArrayList<Patient> patientlist = database.querypatient(lid);
            // Takes the first patient for the local id the lookup above just returned.
            String pimage = patientlist.get(0).getPimage();

            Log.d("Pimage is **", " " + pimage);

            // With a stored image, the consultation is first recorded against the local patient
            // and given status code 5, and then Diagnostic opens.
            if ((pimage != null) && !pimage.equals("")) {
                Intent it = new Intent(context, Diagnostic.class);
                it.putExtra("pid", lid);

                it.putExtra("consultationid", consulId);
                it.putExtra("source", "doctorscreen");
                it.putExtra("consultType", "remote");
                database.insert_consultationdetail(lid, "NurseScreen", consulId);
                database.updateStatus(consulId, "5");
                context.startActivity(it);
                database.close();
            }
            else {
                Log.d("Pimage is null", " chekcing online");
                // The photo is downloaded off the main thread and saved to internal storage. The
                // saved path, or an empty string when the URL is empty or the download throws, is
                // stored for the patient before Diagnostic opens. The database stays open until
                // onPostExecute closes it.
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... urls) {
                        String mIcon11 = "";
                        if ((urls[0] != null) && !urls[0].equals("")) {
                            // try-with-resources closes the download stream whether the decode and
                            // save succeed or throw.
                            try (InputStream in = (InputStream) new URL(urls[0]).getContent()) {
                        mIcon11 = FileOperations.saveToInternalStorage(
                                BitmapFactory.decodeStream(in), context);

                            }
                            catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            catch (MalformedURLException e) {
                                e.printStackTrace();
                     }

                            catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        Log.d("shuld cm secnd", " ??");
                        Log.d("pimage in IS is=", " " + mIcon11);
                        return mIcon11;
                    }

                    @Override
                    protected void onPostExecute(String bitmap) {
                        super.onPostExecute(bitmap);
                        database.insertPatientImage(lid, bitmap);
                        Intent it = new Intent(context, Diagnostic.class);
                        it.putExtra("pid", lid);

                        it.putExtra("consultationid", consulId);
                        it.putExtra("source", "doctorscreen");
                        it.putExtra("consultType", "remote");
                        context.startActivity(it);
                        database.close();
                    }
                }.execute(patImagePath);
                // Only logs a server photo path built from Config; the download above uses
                // patImagePath exactly as given.
                Log.d("pimage in server", " " + Config.getInstance(context).getProperty(
                "TESTING_SERVER_URL") + Config.getInstance(context).getProperty("PATIENT_PHOTO_PATH") + "/" +
                patImagePath + ".jpg");
            }
        }
    }

    /**
     * Follows the same steps as startConsultation and passes the review marker through. The marker
     * is added to each Diagnostic intent, and when the patient must be fetched it travels in the
     * findId task id so the four-argument onSuccess receives it.
     */
    public void startConsultationReview(final String consulId, final String patImagePath, final String consultReview) {
        database.open();
        final String lid = database.querypatient_byrealid(detail.getPatientId());

        if (lid.equals("false")) {
            searchPatientByID(detail.getPatientId(), consulId, detail.getPdid(), detail.getDomainId(), consultReview);
        }
        else {
            ArrayList<Patient> patientlist = database.querypatient(lid);
            String pimage = patientlist.get(0).getPimage();
            Log.d("Pimage is **", " " + pimage);

            if ((pimage != null) && !pimage.equals("")) {
                Intent it = new Intent(context, Diagnostic.class);
                it.putExtra("pid", lid);
                it.putExtra("consultationid", consulId);
                it.putExtra("source", "doctorscreen");
                it.putExtra("consultType", "remote");
                it.putExtra("consultReview", consultReview);
                Log.d("SourceApp", "consult  " + consultReview);
                database.insert_consultationdetail(lid, "NurseScreen", consulId);
                database.updateStatus(consulId, "5");
                context.startActivity(it);
                database.close();
            }
            else {
                Log.d("Pimage is null", " chekcing online");
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... urls) {
                        String mIcon11 = "";
                        if ((urls[0] != null) && !urls[0].equals("")) {
                            try {
                                mIcon11 = FileOperations.saveToInternalStorage(BitmapFactory
                                        .decodeStream((InputStream) new URL(urls[0]).getContent()), context);
                            }
                            catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        Log.d("shuld cm secnd", " ??");
                        Log.d("pimage in IS is=", " " + mIcon11);
                        return mIcon11;
                    }

                    @Override
                    protected void onPostExecute(String bitmap) {
                        super.onPostExecute(bitmap);
                        database.insertPatientImage(lid, bitmap);
                        Intent it = new Intent(context, Diagnostic.class);

                        it.putExtra("pid", lid);
                        it.putExtra("consultationid", consulId);
                        it.putExtra("source", "doctorscreen");
                        it.putExtra("consultType", "remote");
                        it.putExtra("consultReview", consultReview);
                        Log.d("SourceApp", "consult  " + consultReview);
                        context.startActivity(it);
                        database.close();
                    }
                }.execute(patImagePath);
                Log.d("pimage in server", " " +
                Config.getInstance(context).getProperty("TESTING_SERVER_URL") +
                Config.getInstance(context).getProperty("PATIENT_PHOTO_PATH") + "/" + patImagePath + ".jpg");
            }
        }
    }

    /**
     * Sends a search for one patient, identified by serveridPat and the domain, under the user
     * name held statically by PatientAppointments. patientid and consulId are not sent; they
     * travel in the task id search-patientid-consulId so onTaskComplete can pass them to
     * onSuccess.
     */
    public void searchPatientByID(String patientid, String consulId,
                                  String serveridPat, String domainId) {
        String parameters = null;

        try {

            parameters = URLEncoder.encode("action",
                    "UTF-8")
                    + "="
                    + URLEncoder
                    .encode("search", "UTF-8");

            parameters += "&"
                    + URLEncoder
                    .encode("domain", "UTF-8")
                    + "="
                    + URLEncoder
                    .encode(domainId,
                            "UTF-8");

            parameters += "&"
                    + URLEncoder
                    .encode("username", "UTF-8")
                    + "="
                    + URLEncoder
                    .encode(PatientAppointments.userName,
                            "UTF-8");

            parameters += "&"
                    + URLEncoder.encode(
                    "patientid", "UTF-8")
                    + "="
                    + URLEncoder
                    .encode(serveridPat,
                            "UTF-8");

        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            parameters = null;
        }

        Log.d("paramet", "hiii  " + parameters);
        MyTask task = new MyTask(this);
        // Both ids must be free of hyphens, because onTaskComplete splits this id on them and
        // reads indexes 1 and 2.
        task.execute(new String[]{ url, parameters, "search-" + patientid +
                "-" + consulId });
    }

    /**
     * Same request as the four-argument form. The task id uses the findId prefix and adds the
     * review marker as a fourth part, so the reply goes to the branch that calls the four-argument
     * onSuccess.
     */
    public void searchPatientByID(String patientid, String consulId,
                                  String serveridPat, String domainId,
                                  String consultReview) {
        String parameters = null;

        try {

            parameters = URLEncoder.encode("action",
                    "UTF-8")
                    + "="
                    + URLEncoder
                    .encode("search", "UTF-8");

            parameters += "&"
                    + URLEncoder
                    .encode("domain", "UTF-8")
                    + "="
                    + URLEncoder
                    .encode(domainId,
                            "UTF-8");

            parameters += "&"
                    + URLEncoder
                    .encode("username", "UTF-8")
                    + "="
                    + URLEncoder
                    .encode(PatientAppointments.userName,
                            "UTF-8");

            parameters += "&"
                    + URLEncoder.encode(
                    "patientid", "UTF-8")
                    + "="
                    + URLEncoder
                    .encode(serveridPat,
                            "UTF-8");

        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            parameters = null;
        }

        Log.d("paramet", "hiii  " + parameters);
        MyTask task = new MyTask(this);
        task.execute(new String[]{ url, parameters, "findId-" + patientid +
                "-" + consulId + "-" + consultReview });
    }

    /**
     * Stores the searched patient, then looks it up again by server id to get the local id the
     * insert created; in the other order the lookup would return the text false. It then links the
     * local id, the server id and the domain-wise id, records the consultation with status code 5,
     * closes the database and opens Diagnostic with the local id.
     */
    public void onSuccess(Patient p, String pid, String consulId) {
        final Patient newp = p;
        final String ccid = consulId;

        database.open();
        database.insertPatientwithrealid(newp);

        Intent it = new Intent(context, Diagnostic.class);

        String locid = database.querypatient_byrealid(pid);
        database.insert_PatientId_fromServer(locid, pid, newp.getDid());
        it.putExtra("pid", locid);
        it.putExtra("consultationid", ccid);
        it.putExtra("source", "doctorscreen");
        it.putExtra("consultType", "remote");
        database.insert_consultationdetail(locid, "NurseScreen", ccid);
        database.updateStatus(ccid, "5");
        database.close();
        context.startActivity(it);
    }

    /**
     * Same steps as the three-argument onSuccess, and also puts the review marker on the intent.
     */
    public void onSuccess(Patient p, String pid, String consulId,
                          String consultReview) {
        final Patient newp = p;
        final String ccid = consulId;

        database.open();
        database.insertPatientwithrealid(newp);

        Intent it = new Intent(context, Diagnostic.class);

        String locid = database.querypatient_byrealid(pid);
        database.insert_PatientId_fromServer(locid, pid, newp.getDid());
        it.putExtra("pid", locid);
        it.putExtra("consultationid", ccid);
        it.putExtra("source", "doctorscreen");
        it.putExtra("consultType", "remote");
        it.putExtra("consultReview", consultReview);
        database.insert_consultationdetail(locid, "NurseScreen", ccid);
        database.updateStatus(ccid, "5");
        database.close();
        context.startActivity(it);
    }

    /**
     * Runs for every MyTask reply sent from this adapter. It first checks for a session mismatch,
     * then routes on the task id prefix in this order: startlocalconsultation, then search, then
     * findId. Only the first match runs.
     */
    @Override
    public void onTaskComplete(String response, String taskId) {
        try {
            // A reply that is not JSON, or has no msg key, throws here. The catch swallows it, so
            // plain-text replies such as cancel still reach the routing below.
            JSONObject checkObj = new JSONObject(response);
            String message = checkObj.getString("msg");
            // On a session mismatch the user is logged out. The logout is marked in the database,
            // the preferences file chosen by MyApplication.usertype is cleared (userSession for
            // nurse, MyPrefs otherwise), and LoginScreen opens. The cast below requires context to
            // be an Activity. The routing below still runs afterwards.
            if (message.equals("device id or user name is mismatched")) {
                database.open();
                database.updatelogoutdetail(PatientAppointments.userName);
                database.close();
                Log.d("loggin out", " from options");
                SharedPreferences pref;

                if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                    pref = context.getSharedPreferences("userSession", Context.MODE_PRIVATE);
                }
                else {
                    pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                }

                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.commit();

                Intent intent = new Intent(context, LoginScreen.class);
                // CLEAR_TOP with SINGLE_TOP removes any activities above an existing LoginScreen
                // and reuses that instance instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("response", "" + response);
        if (taskId.contains("startlocalconsultation")) {
            // The text cancel means the appointment is already cancelled. connected, error or
            // complete mean it can no longer be cancelled. Any other reply lets the cancel go
            // ahead.
            if (response.equalsIgnoreCase("cancel")) {
                Toast.makeText(context, R.string.appointement_already_cancelled, Toast.LENGTH_LONG).show();
            }
            else {
                if (response.equals("connected") || response.equals("error") || response.equals("complete")) {
                    Toast.makeText(context, R.string.cannot_cancel_completed_appointement, Toast.LENGTH_LONG).show();
                }
                else {

                    // A task id of the form startlocalconsultation -X splits into the action with
                    // a trailing space and X. X is then sent as the real cancel and given status
                    // code 3 locally, the same code the local cancel path writes.
                    String[] arr = taskId.split("-");
                    actualCancelAppointment(arr[1]);
                    database.open();
                    database.updateStatus(arr[1], "3");
                    database.close();
                }
            }
        }
        else if (taskId.contains("search")) {
            try {
                // For a task id search-P-C, index 1 is the patient id taken from the row and index
                // 2 is the consultation id.
                String[] arr = taskId.split("-");
                final String pid = arr[1];

                final String cid = arr[2];

                JSONObject obj = new JSONObject(response);

                // Only the first entry of data is used. Any missing key makes getString throw, and
                // the catch at the end of this branch swallows it, so no consultation opens.
                if (obj.getString("status").equals("success")) {
                    JSONArray subobj = obj.getJSONArray("data");
                    JSONObject itemobject = subobj.getJSONObject(0);
                    patient = new Patient();
                    patient.setPid(itemobject.getString("patientid"));
                    patient.setMobile(itemobject.getString("mobile"));
                    patient.setFname(itemobject.getString("first_name"));
                    patient.setLname(itemobject.getString("last_name"));
                    patient.setAddress(itemobject.getString("address"));
                    patient.setDid(itemobject.getString("domainwisepid"));
                    Log.d("patient address==", itemobject.getString("address"));
                    Log.d("patient address==", patient.getAddress());
                    String getdob = itemobject.getString("date_of_birth");

                    // The date of birth is split on slashes, or on hyphens when slashes give fewer
                    // than three parts. Its first two parts are then swapped and joined with
                    // hyphens, so parts A/B/C become B-A-C. A value with fewer than three parts
                    // after both splits throws and ends this branch.
                    if (!getdob.equals("")) {
                        String[] dobsplit = getdob.split("/");
                        if (dobsplit.length < 3) {
                            dobsplit = getdob.split("-");
                        }

                        patient.setDob((dobsplit[1]) + "-" + (dobsplit[0]) + "-" + (dobsplit[2]));
                    }
                    else {
                        patient.setDob("");
                    }

                    patient.setAge(itemobject.getString("age"));
                    patient.setGender(itemobject.getString("gender"));
                    patient.setMarystat(itemobject.getString("maritalstatus"));
                    patient.setHeight(itemobject.getString("height"));
                    patient.setWeight(itemobject.getString("weight"));
                    patient.setEmail(itemobject.getString("email"));
                    patient.setCreatedAt(itemobject.getString("createdat"));
                    patient.setCreatedBy(itemobject.getString("createdby"));
                    patient.setDomain(itemobject.getString("domain"));
                    patient.setLocalid(itemobject.getString("localId"));
                    patient.setUid(itemobject.getString("uid"));
                    patient.setCountry(itemobject.getString("country"));
                    patient.setState(itemobject.getString("state"));
                    patient.setDistrict(itemobject.getString("district"));
                    patient.setBlock(itemobject.getString("block"));
                    patient.setVillage(itemobject.getString("village"));
                    patient.setPrimary_localid(itemobject.getString("localId"));

                    JSONObject profileobject = itemobject.getJSONObject("profile");
                    String imagepath = "";

                    // The profile photo URL is kept only when it is non-empty. Otherwise the image
                    // path stays empty and the download below returns an empty string without any
                    // network call.
                    if ((profileobject.getString("S3URL") != null) && !profileobject.getString("S3URL").equals(
                            "")) {
                        imagepath = profileobject.getString("S3URL");
                    }

                    Log.d("imagepath in server==", " n" + imagepath);

                    Log.d("patient dob is", patient.getDob());

                    patient.setPimage(imagepath);

                    // onPostExecute reads a local copy of the Patient built for this reply.
                    final Patient searched = patient;
                    // Downloads and saves the photo off the main thread. onPostExecute replaces
                    // the URL with the saved local path, or an empty string, and hands the patient
                    // to the three-argument onSuccess.
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... urls) {
                            String mIcon11 = "";
                            if ((urls[0] != null) && !urls[0].equals("")) {
                                try (InputStream in = (InputStream) new URL(urls[0]).getContent()) {
                                    mIcon11 = FileOperations.saveToInternalStorage(
                                    BitmapFactory.decodeStream(in), context);
                                }
                                catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }

                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("shuld cm secnd", " ??");

                            Log.d("pimage in IS is=", " " + mIcon11);
                            return mIcon11;
                        }

                        @Override
                        protected void onPostExecute(String bitmap) {
                            super.onPostExecute(bitmap);
                            searched.setPimage(bitmap);
                            onSuccess(searched, pid, cid);
                        }
                    }.execute(patient.getPimage());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (taskId.contains("findId")) {
            try {
                String[] arr = taskId.split("-");
                final String pid = arr[1];
                final String cid = arr[2];
                final String consultReviews = arr[3];

                JSONObject obj = new JSONObject(response);

                // As in the search branch, a missing key, or a date of birth with fewer than three
                // parts, throws into the catch below and no consultation opens.
                if (obj.getString("status").equals("success")) {
                    JSONArray subobj = obj.getJSONArray("data");
                    JSONObject itemobject = subobj.getJSONObject(0);
                    patient = new Patient();
                    patient.setPid(itemobject.getString("patientid"));
                    patient.setMobile(itemobject.getString("mobile"));
                    patient.setFname(itemobject.getString("first_name"));
                    patient.setLname(itemobject.getString("last_name"));
                    patient.setAddress(itemobject.getString("address"));
                    patient.setDid(itemobject.getString("domainwisepid"));
                    Log.d("patient address==", itemobject.getString("address"));
                    Log.d("patient address==", patient.getAddress());
                    String getdob = itemobject.getString("date_of_birth");

                    if (!getdob.equals("")) {
                        String[] dobsplit = getdob.split("/");
                        if (dobsplit.length < 3) {
                            dobsplit = getdob.split("-");
                        }

                        patient.setDob((dobsplit[1]) + "-" + (dobsplit[0]) + "-" + (dobsplit[2]));
                    }
                    else {
                        patient.setDob("");
                    }

                    patient.setAge(itemobject.getString("age"));
                    patient.setGender(itemobject.getString("gender"));
                    patient.setMarystat(itemobject.getString("maritalstatus"));
                    patient.setHeight(itemobject.getString("height"));
                    patient.setWeight(itemobject.getString("weight"));
                    patient.setEmail(itemobject.getString("email"));
                    patient.setCreatedAt(itemobject.getString("createdat"));
                    patient.setCreatedBy(itemobject.getString("createdby"));
                    patient.setDomain(itemobject.getString("domain"));
                    patient.setLocalid(itemobject.getString("localId"));
                    patient.setUid(itemobject.getString("uid"));
                    patient.setCountry(itemobject.getString("country"));
                    patient.setState(itemobject.getString("state"));
                    patient.setDistrict(itemobject.getString("district"));
                    patient.setBlock(itemobject.getString("block"));
                    patient.setVillage(itemobject.getString("village"));
                    patient.setPrimary_localid(itemobject.getString("localId"));

                    JSONObject profileobject = itemobject.getJSONObject("profile");
                    String imagepath = "";

                    if ((profileobject.getString("S3URL") != null) && !profileobject.getString("S3URL").equals(
                            "")) {
                        imagepath = profileobject.getString("S3URL");
                    }

                    Log.d("imagepath in server==", " n" + imagepath);

                    Log.d("patient dob is", patient.getDob());

                    patient.setPimage(imagepath);

                    // Same download as the search branch. Its result becomes the patient's image
                    // path before the four-argument onSuccess stores the patient and opens
                    // Diagnostic.
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... urls) {
                            String mIcon11 = "";
                            if ((urls[0] != null) && !urls[0].equals("")) {
                                try {
                                    mIcon11 = FileOperations.saveToInternalStorage(BitmapFactory
                                            .decodeStream((InputStream) new URL(urls[0]).getContent()), context);
                                }
                                catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }

                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("shuld cm secnd", " ??");

                            Log.d("pimage in IS is=", " " + mIcon11);
                            return mIcon11;
                        }

                        @Override
                        protected void onPostExecute(String bitmap) {
                            super.onPostExecute(bitmap);
                            patient.setPimage(bitmap);
                            onSuccess(patient, pid, cid, consultReviews);
                        }
                    }.execute(patient.getPimage());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
