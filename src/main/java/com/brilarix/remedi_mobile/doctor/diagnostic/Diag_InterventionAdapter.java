/*
 * Shows the diagnostic interventions of a consultation as list rows, each with its lab name, test
 * and mandatory flag, plus edit and delete buttons. Lab names come from the local database, looked
 * up by each item's lab id. Edit opens a dialog with the test text and a checkbox that flips the
 * item's flag, and delete asks for confirmation first. On save or delete, the change goes to the
 * server through MyTask when DiagnosticIntervention.consultType is "remote" and the device is
 * connected. When consultType is null, the change goes to the local MyDatabase and the list
 * instead.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;

import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * <h1> Class called for the list display of diagnostic interventions </h1>
 * This diag_intervention_adapter will display the list of previously added diagnostic interventions in an orderly form
 */


public class Diag_InterventionAdapter extends BaseAdapter {

    /**
     * Prefix for the FirebaseCrash breadcrumbs logged by the click handlers.
     */
    private static final String TAG = Diag_InterventionAdapter.class.getSimpleName();
    /**
     * Replaced in the constructor by the caller's own list, so removals made by the delete handler
     * also change the caller's list.
     */
    ArrayList<DiagnosticIntDetail> listData = new ArrayList<DiagnosticIntDetail>();
    /**
     * Scratch reference that getView overwrites on every bind, so listeners must not read it
     * later.
     */
    DiagnosticIntDetail detail = new DiagnosticIntDetail();
    Context context;
    LayoutInflater inflater;
    /**
     * Holds the holder of whichever row was bound most recently, not one per row.
     */
    ViewHolder holder;
    /**
     * Dialog widgets reassigned on every edit click and read by that dialog's listeners.
     */
    Dialog dialog;
    TextView test;
    CheckBox mandatory;
    Button save, cancel;
    MyDatabase database;
    /**
     * Set by the save handler just before updateData runs, which reads them to build the server
     * request.
     */
    String test1, mndt;
    String labName;
    String mandatorInt;
    public Diag_InterventionAdapter(Context context, ArrayList<DiagnosticIntDetail> listData) {
        this.context = context;
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);
        // Created once per adapter; each use calls open() first.
        database = new MyDatabase(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in its tag, which skips inflating and the findViewById
        // calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.diag_interervention_row, null);
            holder.lab = (TextView) convertView.findViewById(R.id.lab);
            holder.test = (TextView) convertView.findViewById(R.id.test);
            holder.mandatory = (TextView) convertView.findViewById(R.id.mandatory);
            holder.edit = (ImageView) convertView.findViewById(R.id.edit);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        detail = listData.get(position);
        // The database is opened on every bind, because the lab name is looked up again each time
        // a row is drawn.
        database.open();
        labName = database.getLabnameFromlabId(detail.getLabId());
        Log.d("labnameId=","==="+detail.getLabId());
        holder.lab.setText(labName);
        holder.test.setText(detail.getTest());
        holder.mandatory.setText(detail.getYesOrno());
        // A per-row final copy, so the listeners act on this position's item even after the detail
        // field moves on to other rows.
        final DiagnosticIntDetail finalDetail = detail;
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":came in holder.edit.setOnClickListener");
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.edit_dialog_intervention);
                dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                test = (TextView) dialog.findViewById(R.id.edit_editTest);
                mandatory = (CheckBox) dialog.findViewById(R.id.edit_chkbx);
                save = (Button) dialog.findViewById(R.id.edit_save);
                cancel = (Button) dialog.findViewById(R.id.edit_cancel);

                test.setText(finalDetail.getTest());
                // Snapshot of the flag taken before any checkbox clicks change the item, used by
                // cancel to restore it.
                final String savedFlag = finalDetail.getYesOrno();
                // Only a "Yes" flag checks the box and sets its label; for "No" the checkbox keeps
                // its layout text until it is clicked.
                if (finalDetail.getYesOrno().equalsIgnoreCase("Yes")) {
                    mandatory.setChecked(true);
                    mandatory.setText(finalDetail.getYesOrno());
                }
                mandatory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseCrash.log(TAG + ":mandatory.setOnClickListener");
                        // The item's flag is flipped on each click, before save, so the list's
                        // item already holds the new value when save is pressed; cancel puts the
                        // saved flag back.
                        if (finalDetail.getYesOrno().equalsIgnoreCase("No")) {
                            finalDetail.setYesOrno("Yes");
                            mandatory.setText(finalDetail.getYesOrno());
                            mandatory.setChecked(true);
                        } else {
                            finalDetail.setYesOrno("No");
                            mandatory.setText(finalDetail.getYesOrno());
                            mandatory.setChecked(false);
                        }
                    }
                });


                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseCrash.log(TAG + ":mandatory.setOnClickListener");
                        test1 = test.getText().toString();
                        // The mandatory value is read from the checkbox label, which the click
                        // handler sets to exactly "Yes" or "No".
                        mndt = mandatory.getText().toString();
                        Log.d("mandatory result", mndt);
                        // Any other combination does nothing and leaves the dialog open: a
                        // non-null type other than "remote", or "remote" while offline.
                        if (DiagnosticIntervention.consultType != null && DiagnosticIntervention.consultType.equals("remote") && ConnectivityReciever.isConnected()) {
                            updateData(listData.get(position).getRowId());
                            dialog.dismiss();
                        } else if (DiagnosticIntervention.consultType==null){
                            // When the test name is unchanged, the duplicate check is skipped and
                            // only the flag is written.
                            if (finalDetail.getTest().equals(test1))

                            {
                                dialog.dismiss();
                                database.open();
                                database.updateIntervention(test1, mndt, finalDetail.getRowId());
                                holder.mandatory.setText(finalDetail.getYesOrno());

                                notifyDataSetChanged();
                            } else {
                                database.open();
                                // Looks for the new test name among this patient's and
                                // consultation's interventions. If it already exists, the update
                                // is refused with a toast and the dialog stays open.
                                Boolean bl = database.searchForTest(test1, finalDetail.getPat_id(), finalDetail.getConsul_id());
                                if (bl == false) {
                                    // The item is updated in memory as well as in the database, so
                                    // the list shows the new values after notifyDataSetChanged.
                                    finalDetail.setTest(test1);
                                    finalDetail.setYesOrno(mndt);
                                    dialog.dismiss();
                                    Log.d("after dismiss", mndt);
                                    Log.d("gettersetter", finalDetail.getYesOrno());
                                    database.open();
                                    database.updateIntervention(test1, mndt, finalDetail.getRowId());
                                    holder.test.setText(finalDetail.getTest());
                                    holder.mandatory.setText(finalDetail.getYesOrno());
                                    notifyDataSetChanged();
                                } else {
                                    Toast.makeText(context, R.string.Toast_Record_exists, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });

                dialog.show();
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The checkbox handler already wrote the toggled flag into the list item,
                        // so cancel has to put the snapshot back.
                        finalDetail.setYesOrno(savedFlag);
                        dialog.dismiss();
                    }
                });
            }
        });


        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":holder.delete.setOnClickListener");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_delete);
                builder.setPositiveButton(R.string.Posotivebtn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The same three-way branch as save. A remote delete leaves listData
                        // unchanged here, and other cases close nothing.
                        if (DiagnosticIntervention.consultType != null && DiagnosticIntervention.consultType.equals("remote") && ConnectivityReciever.isConnected()) {
                            deleteData(listData.get(position).getRowId());
                            dialog.dismiss();
                        } else if (DiagnosticIntervention.consultType == null) {
                            // The item is removed by position, but the database row is deleted by
                            // the captured item's row id.
                            listData.remove(position);
                            database.open();
                            database.deleteIntervention(finalDetail.getRowId());
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });
                builder.setNegativeButton(R.string.Negetivebtn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        return convertView;
    }

    /**
     * Builds a URL-encoded form body with action deletetoserver, the session fields held in
     * DiagnosticIntervention's static fields, table prms_investigation and the row id. It then
     * passes the remote URL, the body and the tag "patientInterventionDelete" to MyTask.
     */
    private void deleteData(String rowId) {
        String params = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            params = URLEncoder.encode("action", "UTF-8") + "=" +
                    URLEncoder.encode("deletetoserver", "UTF-8") + "&" +
                    URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(DiagnosticIntervention.u_name, "UTF-8")+ "&" +
                    URLEncoder.encode("consultationId", "UTF-8") + "=" +URLEncoder.encode(DiagnosticIntervention.consultationId,"UTF-8")+"&"+
                    URLEncoder.encode("patientId", "UTF-8") + "=" +URLEncoder.encode(DiagnosticIntervention.patientId,"UTF-8") +"&"+
                    URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(DiagnosticIntervention.domain,"UTF-8")+ "&" +
                    URLEncoder.encode("tblname", "UTF-8") + "=" + URLEncoder.encode("prms_investigation", "UTF-8")+ "&" +
                    URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(rowId, "UTF-8");


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet","hiii  "+params);
       // The context must be a DiagnosticIntervention activity, otherwise this cast throws
       // ClassCastException.
       MyTask task = new MyTask((DiagnosticIntervention) context);
        task.execute(new String[]{DiagnosticIntervention.urlRemote, params, "patientInterventionDelete"});
    }

    // Server Operation on Update
    public void updateData(String  rowId) {
        // Sends the same form fields as deleteData, with action updatetoserver, plus isMandatory
        // and the edited test text taken from test1. It must run after save has set mndt and
        // test1.
        String params = null;
        String mandatoryFlag;

        // The comparison ignores case, so "Yes" gives isMandatory=1 and "No" or any other text
        // gives 0.
        if( mndt.equalsIgnoreCase("yes")){
            mandatoryFlag = "1";

        }else {
            mandatoryFlag = "0";
        }

        try {
            params = URLEncoder.encode("action", "UTF-8") + "=" +
                    URLEncoder.encode("updatetoserver", "UTF-8") + "&" +
                    URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(DiagnosticIntervention.u_name, "UTF-8")+ "&" +
                    URLEncoder.encode("consultationId", "UTF-8") + "=" +URLEncoder.encode(DiagnosticIntervention.consultationId,"UTF-8")+"&"+
                    URLEncoder.encode("patientId", "UTF-8") + "=" +URLEncoder.encode(DiagnosticIntervention.patientId,"UTF-8") +"&"+
                    URLEncoder.encode("domain", "UTF-8") + "=" + URLEncoder.encode(DiagnosticIntervention.domain,"UTF-8")+ "&" +
                    URLEncoder.encode("tblname", "UTF-8") + "=" + URLEncoder.encode("prms_investigation", "UTF-8")+ "&" +
                    URLEncoder.encode("isMandatory", "UTF-8") + "=" + URLEncoder.encode(mandatoryFlag, "UTF-8")+ "&" +
                    URLEncoder.encode("test", "UTF-8") + "=" + URLEncoder.encode(test1, "UTF-8") + "&" +
                    URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(rowId, "UTF-8");


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet","hiii  "+params);
        MyTask task = new MyTask((DiagnosticIntervention) context);
        task.execute(new String[]{DiagnosticIntervention.urlRemote, params, "patientInterventionUpdate"});
    }



    /**
     * Caches a row's three text views and two buttons so a recycled row is bound without searching
     * its layout again.
     */
    public class ViewHolder {
        TextView lab, mandatory, test;
        ImageView edit, delete;
    }


}
