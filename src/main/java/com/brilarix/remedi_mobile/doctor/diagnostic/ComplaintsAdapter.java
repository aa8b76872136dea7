/*
 * Feeds a list view with one row per complaint, showing its name and its duration joined to a time
 * unit, and lets each row be edited in a dialog or deleted after a yes/no prompt. Where a change
 * goes depends on the static DiagnosisComplaints.consultType: "remote" with a connection sends a
 * form-encoded request through MyTask, null writes to the local MyDatabase and redraws the list,
 * and any other case saves nothing. Remote requests read user, consultation, patient and domain
 * from static fields of DiagnosisComplaints and cast the context to that activity, so the adapter
 * must be built with it. The save handler leaves its inputs in shared fields that updateData then
 * reads.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ComplaintsAdapter extends BaseAdapter implements MyTask.MyTaskCompleteListener
{

    /**
     * Prefix for the crash-log breadcrumbs written at each step.
     */
    public static final String TAG = ComplaintsAdapter.class.getSimpleName();
    Context context;
    LinearLayout compFreeText_layout;
    ImageView image_edit, image_delete;
    /**
     * Reassigned on every getView call, so it refers to the holder of whichever row was bound most
     * recently.
     */
    public ViewHolder holder;
    ArrayList<ComplaintsDetails> comp_list;
    MyDatabase databaseComp;
    Spinner spinner_time_edit;
    /**
     * These dialog views are found again each time an edit dialog opens, so they always refer to
     * the latest dialog.
     */
    EditText edit_complaint, edit_duration_record;
    AutoCompleteTextView auto_complete_bt ;
    Button save_dialog_edit, cancel_edit;
    /**
     * Set by the save handler just before updateData runs, which reads them instead of taking them
     * as parameters.
     */
    String utemp, dur, comp_name;
    private LayoutInflater layoutInflater;
    /**
     * Scratch reference that getView replaces with the item at the position being bound.
     */
    ComplaintsDetails complaints = new ComplaintsDetails();

    /**
     * Keeps the caller's list itself, so a local delete removes the item from that same list.
     */
    public ComplaintsAdapter(Context context, ArrayList<ComplaintsDetails> comp_list)
    {

        this.context = context;
        this.comp_list = comp_list;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public int getCount()
    {       //counts the size of comp_list
        return comp_list.size();
    }

    public Object getItem(int position) {
        return comp_list.get(position);
    }

    /**
     * Ids are positions, so they shift when an earlier item is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        complaints = comp_list.get(position);

        // A new database helper is made on each bind; every use below opens it before the query
        // and closes it after.
        databaseComp = new MyDatabase(context);
        FirebaseCrash.log(TAG + ":came in getview");
        // A recycled row reuses the views cached in its tag instead of searching the layout again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.complaints_row, null);

            holder.complaints_row = (TextView)convertView.findViewById(R.id.complaints_row);
            holder.duration_row = (TextView)convertView.findViewById(R.id.duration_row);
            holder.image_edit=(ImageView) convertView.findViewById(R.id.image_edit);
            holder.image_delete = (ImageView)convertView.findViewById(R.id.image_delete);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        holder.complaints_row.setText(complaints.getComplaint_name());
        // A duration of "3" with time "weeks" shows as "3 weeks".
        holder.duration_row.setText(complaints.getDuration() + " " + complaints.getTime());


        // Fixes the item for this row, because the complaints field is overwritten as other rows
        // are bound and the click handlers run later.
        final ComplaintsDetails comp = complaints;
        // Listeners are set on every bind, so a recycled row always acts on its current item.
        holder.image_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG +":came in holder.image_edit.setOnClickListener");
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_dialog_edit_record);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                spinner_time_edit= (Spinner) dialog.findViewById(R.id.spinner_time_edit);
                edit_duration_record = (EditText) dialog.findViewById(R.id.edit_duration_record);
                save_dialog_edit=(Button) dialog.findViewById(R.id.save_dialog_edit);
                cancel_edit=(Button) dialog.findViewById(R.id.cancel_edit);
                compFreeText_layout = (LinearLayout) dialog.findViewById(R.id.compFreeText_layout);
                edit_complaint = (EditText) dialog.findViewById(R.id.complaint_edittext);
                auto_complete_bt  = (AutoCompleteTextView) dialog.findViewById(R.id.auto_complete);


                edit_duration_record.setText(comp.getDuration());

                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                        R.array.time, R.layout.spinner_view_item);
                adapter.setDropDownViewResource(R.layout.spinner_row);
                spinner_time_edit.setAdapter(adapter);
                // Preselects the stored unit; if it is not in the array, getIndex gives -1 and the
                // spinner keeps its first entry.
                String data = comp.getTime();
                int index = getIndex(spinner_time_edit, data);
                if (index >= 0) spinner_time_edit.setSelection(index);

                //get complaints from database and set them to the autocomplete
                ArrayList<String> list1 = new ArrayList<>();
                databaseComp.open();
                list1 = databaseComp.getComplaints();
                ArrayAdapter adapter1 = new ArrayAdapter(context, R.layout.autocomplete_list, R.id.text_view_list_item, list1);
                auto_complete_bt.setAdapter(adapter1);
                String complaint_name = comp.getComplaint_name();
                // Prefills the stored name, while the adapter offers names from the database as
                // suggestions.
                auto_complete_bt.setText(complaint_name);
                Log.d(TAG,"list of complent "+list1);
                databaseComp.close();

                cancel_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseCrash.log(TAG +":came in cancel_edit.setOnClickListener");
                        dialog.dismiss();
                    }
                });
                save_dialog_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FirebaseCrash.log(TAG + ":came in save_dialog_edit.setOnClickListener");
                        utemp = spinner_time_edit.getSelectedItem().toString();
                        dur = edit_duration_record.getText().toString();
                        comp_name = auto_complete_bt.getText().toString();
                        Log.d(TAG,"auto complent list" +dur +"as "+utemp +"");
                        // Only an empty name is refused; an empty duration is saved as it is.
                        if (comp_name.isEmpty()) {
                            Toast.makeText(context, "Please select the complaint", Toast.LENGTH_LONG).show();

                        } else {
                            //to update complaint to listview
                            comp.setDuration(dur);
                            // The item is changed in memory before choosing where to save, so it
                            // holds the new values in every branch. A remote consult with no
                            // connection saves nothing and says so.
                            comp.setTime(utemp);
                            comp.setComplaint_name(comp_name);
                            dialog.dismiss();
                            // Remote saving needs a non-null type equal to "remote" and a live
                            // connection; a remote consult offline, or any other type, reaches the
                            // final else.
                            if(DiagnosisComplaints.consultType!=null && (DiagnosisComplaints.consultType.equals("remote")) && ConnectivityReciever.isConnected())
                            {
                                FirebaseCrash.log(TAG + ":Consult type remote");
                                // The row id comes from the item at this row's position; name,
                                // duration and unit come from the shared fields just set.
                                updateData(comp_list.get(position).getRowID());
                            }
                            else if(DiagnosisComplaints.consultType==null)
                            {
                                FirebaseCrash.log(TAG + ":Consult type local");
                                databaseComp.open();
                                databaseComp.updateComplaint(comp_name, dur, utemp, comp.getRowID());
                                databaseComp.close();

                                // Refreshes the texts through the holder field and then redraws
                                // the whole list from comp_list.
                                holder.duration_row.setText(comp.getDuration() + " " + comp.getTime());
                                holder.complaints_row.setText(comp.getComplaint_name());
                                notifyDataSetChanged();
                            }
                            else
                            {
                                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });
                dialog.show();
            }
        });
        holder.image_delete.setTag(position);
        holder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":came in holder.image_delete");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_delete);
                // Deleting follows the same three-way choice as saving, except that the final case
                // does nothing.
                builder.setPositiveButton(R.string.Posotivebtn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FirebaseCrash.log(TAG + ": delete consult");
                        if(DiagnosisComplaints.consultType!=null && (DiagnosisComplaints.consultType.equals("remote")) && ConnectivityReciever.isConnected())
                        {
                            FirebaseCrash.log(TAG + ":Consult type remote");
                            // Only the request is sent; this branch leaves comp_list unchanged.
                            deleteData(position);
                        }
                        else if(DiagnosisComplaints.consultType==null)
                        {
                            FirebaseCrash.log(TAG +":Consult type local");
                            //to delete complaint from listview
                            comp_list.remove(position);
                            //to delete complaint from database
                            databaseComp.open();
                            databaseComp.deleteComplaint(comp.getRowID());
                            databaseComp.close();
                            // Redraws the list so the remaining rows move up into the freed
                            // position.
                            notifyDataSetChanged();
                            dialogInterface.dismiss();
                        }
                    }
                });
                builder.setNegativeButton(R.string.Negetivebtn_no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert=builder.create();
                alert.show();

            }
        });

        return convertView;
    }


    /**
     * Builds a form body of key=value pairs joined by "&", each part encoded as UTF-8, so a name
     * "head ache" is sent as "head+ache". A null value in any field passed to URLEncoder throws
     * NullPointerException before the task starts. The body, the remote URL and a label string are
     * handed to MyTask.
     */
    private void updateData(String id)
    {
        FirebaseCrash.log(TAG + ":update data()");
        String data = null;
        try {
            data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("updatetoserver", "UTF-8");
            data += "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(DiagnosisComplaints.u_name, "UTF-8");
            data += "&" + URLEncoder.encode("consultationId", "UTF-8") + "=" + URLEncoder.encode(DiagnosisComplaints.consultationId, "UTF-8");
            data += "&" + URLEncoder.encode("patientId", "UTF-8") + "=" + URLEncoder.encode(DiagnosisComplaints.pid, "UTF-8");
            data += "&" + URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(DiagnosisComplaints.domain, "UTF-8");
            data += "&" + URLEncoder.encode("tblname", "UTF-8") + "=" + URLEncoder.encode("prms_complaint", "UTF-8");
            data += "&" + URLEncoder.encode("complaint", "UTF-8") + "=" + URLEncoder.encode(comp_name, "UTF-8");
            data += "&" + URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");
            data += "&" + URLEncoder.encode("duration", "UTF-8") + "=" + URLEncoder.encode(dur, "UTF-8");
            data += "&" + URLEncoder.encode("spec", "UTF-8") + "=" + URLEncoder.encode(utemp, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data = null;
        }
        // The cast throws ClassCastException unless the adapter was built with a
        // DiagnosisComplaints context.
        MyTask delete = new MyTask((DiagnosisComplaints) context);
        delete.execute(new String[]{DiagnosisComplaints.urlRemote, data, "patientComplaintUpdate"});

    }
    /**
     * Scans every entry and keeps the last one equal to the given string, or -1 if none matches;
     * with entries "days" and "weeks", "weeks" gives 1.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = -1;
        for(int i=0;i<spinner.getCount();i++)
        {
            if(spinner.getItemAtPosition(i).equals(myString))
            {
                index=i;
            }
        }
        return index;
    }
    /**
     * Sends the same identifying fields as updateData with a delete action; the row id is read
     * from comp_list at this position, so the item must still be in the list when this runs.
     */
    public void deleteData(int position)
    {
        FirebaseCrash.log(TAG + ":delete data()");
        String data = null;
        try {
            data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("deletetoserver", "UTF-8");
            data += "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(DiagnosisComplaints.u_name, "UTF-8");
            data += "&" + URLEncoder.encode("consultationId", "UTF-8") + "=" + URLEncoder.encode(DiagnosisComplaints.consultationId, "UTF-8");
            data += "&" + URLEncoder.encode("patientId", "UTF-8") + "=" + URLEncoder.encode(DiagnosisComplaints.pid, "UTF-8");
            data += "&" + URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(DiagnosisComplaints.domain, "UTF-8");
            data += "&" + URLEncoder.encode("tblname", "UTF-8") + "=" + URLEncoder.encode("prms_complaint", "UTF-8");
            data += "&" + URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(comp_list.get(position).getRowID(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data = null;
        }
        Log.d("paramet","hiii  "+data);
        MyTask deleteParameter = new MyTask((DiagnosisComplaints) context);
        deleteParameter.execute(new String[]{DiagnosisComplaints.urlRemote, data, "patientComplaintDelete"});

    }

    @Override
    public void onTaskComplete(String result, String method) {

    }

    /**
     * Caches a row's views, found once when the row is inflated, so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {

        TextView complaints_row, duration_row, time_row;

        ImageView image_edit, image_delete;

    }
}
