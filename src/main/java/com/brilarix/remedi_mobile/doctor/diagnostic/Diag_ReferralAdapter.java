/*
 * Adapter that shows one row per referral, each with edit and delete icons. Edit opens a dialog
 * with a single-choice specialty spinner and updates the local database row. For a remote,
 * connected consultation it also sends an update to the server. Delete asks for confirmation,
 * removes the row locally, and also sends a delete request for a remote consultation. Server
 * requests use Diag_Referral's static fields and cast context to Diag_Referral, so replies go to
 * its onTaskComplete. The adapter must therefore be created with that activity as its context.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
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

public class Diag_ReferralAdapter extends BaseAdapter {
    private static final String TAG = Diag_InterventionAdapter.class.getSimpleName();
    LayoutInflater layoutInflater;
    /**
     * The constructor replaces this with the caller's list, so removals here also change the
     * activity's listData.
     */
    ArrayList<DiagReferralDetail> listData = new ArrayList<>();
    Context context;
    MyDatabase database;
    ViewHolder holder;
    Spinner spinner;
    String data;
    Button save, cancel;
    ArrayAdapter adapter;
    Dialog dialog;
    /**
     * Reassigned to the item being bound on each getView call.
     */
    DiagReferralDetail detail = new DiagReferralDetail();

    public Diag_ReferralAdapter(Context context, ArrayList<DiagReferralDetail> listData) {
        this.context = context;
        this.listData = listData;
        this.layoutInflater = LayoutInflater.from(context);
        database = new MyDatabase(context);


    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just its position.
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new row is inflated only when no recycled view is offered; its holder is stored as the
        // view tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.diag_referral_row, null);
            holder.spclity = (TextView) convertView.findViewById(R.id.speciality);
            holder.edit = (ImageView) convertView.findViewById(R.id.edit);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        detail = listData.get(position);
        holder.spclity.setText(detail.getSpeciality());

        // Captures this position's item for the click listeners, because the detail field changes
        // on every getView call.
        final DiagReferralDetail finalDetail = detail;
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log(TAG+": holder.edit click");
                dialog = new Dialog(context);
                dialog.setContentView(R.layout.diag_referral_editrecord);
                spinner = (Spinner) dialog.findViewById(R.id.specialization_Spinner);
                save = (Button) dialog.findViewById(R.id.save);
                cancel = (Button) dialog.findViewById(R.id.cancel);

                ArrayList<String> listItem = new ArrayList<>();
                database.open();
                ArrayList<String> arrayList = database.getSpecialityDetail();
                adapter = new ArrayAdapter(context, R.layout.spinner_view_item, arrayList);
                adapter.setDropDownViewResource(R.layout.spinner_row);
                spinner.setAdapter(adapter);
                // Preselects the row's current specialty in the spinner.
                spinner.setSelection(adapter.getPosition(finalDetail.getSpeciality()));
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FirebaseCrash.log(TAG+":save click");
                        data = spinner.getSelectedItem().toString();
                        Log.d("database data", finalDetail.getSpeciality());
                        Log.d("current Data", data);
                        // The server update is sent before the unchanged and duplicate checks
                        // below. It reads the data field set just above.
                        if(Diag_Referral.consultType!=null && Diag_Referral.consultType.equals("remote") && ConnectivityReciever.isConnected() ) {
                            updateData(listData.get(position).getId());
                        }
                        // An unchanged selection just closes the dialog with no local write.
                        if (finalDetail.getSpeciality().equals(data)) {
                            dialog.dismiss();
                        } else {
                            database.open();
                            Boolean aBoolean = database.checkSpeciality(data, finalDetail.getPatId(), finalDetail.getConsulId());
                            if (!aBoolean) {
                                finalDetail.setSpeciality(data);
                                database.updateReferral(finalDetail.getId(), data);
                                dialog.dismiss();
                                holder.spclity.setText(finalDetail.getSpeciality());
                                // Rebinds the visible rows from listData, whose item now holds the
                                // new specialty.
                                notifyDataSetChanged();
                            }
                            else{
                                Toast.makeText(context,R.string.Toast_Record_exists,Toast.LENGTH_LONG).show();
                            }

                        }

                    }

                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });
                dialog.show();

            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log(TAG+":holder.delete click");
                AlertDialog.Builder altdialogBuilder = new AlertDialog.Builder(context);
                altdialogBuilder.setTitle(R.string.dialog_delete);

                altdialogBuilder.setPositiveButton(R.string.Posotivebtn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The server delete depends only on the consultation type, not on
                        // connectivity; the local delete below always runs.
                        if (Diag_Referral.consultType!=null && Diag_Referral.consultType.equals("remote")) {
                            deleteData(listData.get(position).getId());
                        }
                        database.open();
                        database.deleteReferral(finalDetail.getId());
                        // Removes by the position captured when the row was bound.
                        listData.remove(position);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                altdialogBuilder.setNegativeButton(R.string.Negetivebtn_no , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert11 = altdialogBuilder.create();
                alert11.show();

            }
        });

        notifyDataSetChanged();
        return convertView;
    }
    /**
     * Builds a deletetoserver request with the username and the row's server id. It is tagged
     * patientRefDelete, so the activity fetches the list again on an "ok" reply.
     */
    private void deleteData(String id) {
        String paramet = null;
        try {
            paramet = "action=" + URLEncoder.encode("deletetoserver", "UTF-8")
                    + "&username=" + URLEncoder.encode(Diag_Referral.u_name, "UTF-8")
                    + "&consultationId=" + URLEncoder.encode(Diag_Referral.consultationId, "UTF-8")
                    + "&patientId=" + URLEncoder.encode(Diag_Referral.patientId, "UTF-8")
                    + "&domain=" + URLEncoder.encode(Diag_Referral.domain, "UTF-8")
                    + "&tblname=" + URLEncoder.encode("prms_referrals", "UTF-8")
                    + "&id=" + URLEncoder.encode(id, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii  " + paramet);
        new MyTask((Diag_Referral) context).execute(Diag_Referral.urlRemote, paramet, "patientRefDelete");
    }

    /**
     * Builds an updatetoserver request that sends the specialty held in data, set by the save
     * click, for the given row id. It is tagged patientRefUpdate.
     */
    private void updateData(String id) {
        String paramet = null;
        try {
            paramet = "action=" + URLEncoder.encode("updatetoserver", "UTF-8")
                    + "&username=" + URLEncoder.encode(Diag_Referral.u_name, "UTF-8")
                    + "&consultationId=" + URLEncoder.encode(Diag_Referral.consultationId, "UTF-8")
                    + "&patientId=" + URLEncoder.encode(Diag_Referral.patientId, "UTF-8")
                    + "&domain=" + URLEncoder.encode(Diag_Referral.domain, "UTF-8")
                    + "&tblname=" + URLEncoder.encode("prms_referrals", "UTF-8")
                    + "&referralName=" + URLEncoder.encode(data, "UTF-8")
                    + "&id=" + URLEncoder.encode(id, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet", "hiii  " + paramet);
        new MyTask((Diag_Referral) context).execute(Diag_Referral.urlRemote, paramet, "patientRefUpdate");
    }

    /**
     * Holds the row's views so a recycled row skips repeated findViewById calls.
     */
    public class ViewHolder{
        TextView spclity;
        ImageView edit,delete;
    }
}
