/*
 * Binds a list of recommendations, each a category and its text, to list rows that carry edit and
 * delete icons. getView fills a row through a cached ViewHolder and attaches click handlers. The
 * edit handler opens a dialog whose save writes the new text to the model and to the local
 * MyDatabase; the delete handler asks for confirmation and then removes the row from the list and
 * the database. When DiagnosticRecommendations.consultType is "remote" and ConnectivityReciever
 * reports a connection, updateData or deleteData also posts a URL-encoded request through MyTask,
 * reading user, consultation, patient, domain and URL from static fields of
 * DiagnosticRecommendations.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RecommendationAdapter extends BaseAdapter {
    public static final String TAG = RecommendationAdapter.class.getSimpleName();
    Context mcontext;
    /**
     * Holds the row bound most recently by getView and is overwritten on every call, which is why
     * the click handlers work on the final copy recomTemp instead.
     */
    RecommendationDetails recom = new RecommendationDetails();
    ArrayList<RecommendationDetails> recommendation_list;
    private LayoutInflater layoutInflater;

    /**
     * The dialog widgets are kept in fields and rebound each time an edit dialog opens.
     */
    EditText checkDataEdit;
    Button recom_save_edit,edit_record_cancel;
    TextView textDisplay;

    MyDatabase databaseRecom;
    /**
     * Set by the save handler before updateData runs, because updateData reads these fields, not
     * parameters, to build the instruction and instructionCategory values.
     */
    String recommendation;String recommendationCat;

    public RecommendationAdapter(Context c, ArrayList<RecommendationDetails> list) {
        mcontext = c;
        recommendation_list = list;
        layoutInflater = LayoutInflater.from(mcontext);
    }

    @Override
    public int getCount() {
        return recommendation_list.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendation_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift after a row is removed.
        return position;
    }
    /**
     * Reassigned on every getView call, so it refers to the holder of the row bound last rather
     * than to a fixed row.
     */
    public ViewHolder holder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call swaps in a copy of the current list, so after the first bind the delete
        // handler's removals change only the adapter's own list, not the list passed to the
        // constructor.
        recommendation_list = new ArrayList<>(recommendation_list);
        recom = recommendation_list.get(position);
        // A new MyDatabase is built on every bind; the handlers call open on it before each update
        // or delete.
        databaseRecom=new MyDatabase(mcontext);
        // Rows are recycled: a view is inflated and its children looked up only when none is
        // passed in; otherwise the lookups cached in the view's tag are reused.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.recommendation_row, null);
            holder.category_row = (TextView) convertView.findViewById(R.id.category_row);
            holder.recommendation_row = (TextView) convertView.findViewById(R.id.recommendation_row);
            holder.image_edit_recomm = (ImageView) convertView.findViewById(R.id.image_edit_recomm);
            holder.image_delete_recomm = (ImageView) convertView.findViewById(R.id.image_delete_recomm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.category_row.setText(recom.getSpinner());
        holder.recommendation_row.setText(recom.getTextOrSpinner());
        // Captured as final so that the handlers below act on this row even after recom has moved
        // on to other rows.
        final RecommendationDetails recomTemp = recom;
        holder.image_edit_recomm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":holder.image_edit_recomm clickd");

                final Dialog dialog = new Dialog(mcontext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.recommendation_edit_dialog);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                checkDataEdit = (EditText) dialog.findViewById(R.id.edit_recommendation_record);
                recom_save_edit = (Button) dialog.findViewById(R.id.recom_save_edit);
                edit_record_cancel = (Button) dialog.findViewById(R.id.edit_record_cancel);
                textDisplay = (TextView) dialog.findViewById(R.id.textDisplay);
                textDisplay.setText(recomTemp.getSpinner());
                checkDataEdit.setText(recomTemp.getTextOrSpinner());

                // Order on save: read the edited text and the row's category, send the remote
                // update if that applies, then change the model, close the dialog, write the local
                // row and redraw.
                recom_save_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FirebaseCrash.log(TAG + ":recom_save_edit clickd");
                        recommendation = checkDataEdit.getText().toString();
                        recommendationCat = recommendation_list.get(position).getSpinner();
                        // The null check comes first so that a missing consult type skips the
                        // remote call instead of throwing; any other type, or no connection, keeps
                        // the change local only.
                        if(DiagnosticRecommendations.consultType!=null && DiagnosticRecommendations.consultType.equals("remote")) {
                            if(ConnectivityReciever.isConnected()) {
                                updateData(recommendation_list.get(position).getRowId());
                            }
                        }
                        recomTemp.setTextOrSpinner(recommendation);
                        dialog.dismiss();
                        databaseRecom.open();
                        databaseRecom.updateRecommendation(recommendation,recomTemp.getRowId());
                        holder.recommendation_row.setText(recomTemp.getTextOrSpinner());
                        notifyDataSetChanged();
                    }
                });
                edit_record_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The tag is set here, but the handler below uses the position captured at bind time.
        holder.image_delete_recomm.setTag(position);
        holder.image_delete_recomm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseCrash.log(TAG + ":holder.image_delete_recomm clickd");
                AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                builder.setTitle(R.string.dialog_delete);
                builder.setPositiveButton(R.string.Posotivebtn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same remote rule as on save: only a "remote" consultation with a
                        // connection sends the delete to the server, and the local delete runs in
                        // every case.
                        if(DiagnosticRecommendations.consultType!=null && DiagnosticRecommendations.consultType.equals("remote")) {
                            if(ConnectivityReciever.isConnected()) {
                                deleteData(recommendation_list.get(position).getRowId());
                            }
                        }
                        // Removing by position shifts every later row down by one;
                        // notifyDataSetChanged then rebinds the visible rows, so their handlers
                        // capture the new positions.
                        recommendation_list.remove(position);
                        databaseRecom.open();
                        databaseRecom.deleteRecommendation(recomTemp.getRowId());
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.Negetivebtn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        return convertView;
    }

    /**
     * Posts a delete for one instruction row to DiagnosticRecommendations.urlRemote, with the tag
     * "patientInstructionDelete" passed to MyTask. The Context given to the constructor must be a
     * DiagnosticRecommendations, or the cast throws ClassCastException.
     */
    private void  deleteData(String id){

        String parameters = null;
        try {
            // Each value is form-encoded as UTF-8, so a space becomes "+" and "&" becomes "%26";
            // URLEncoder.encode throws NullPointerException if the id or any of the static values
            // is null.
            parameters = "action=" + URLEncoder.encode("deletetoserver", "UTF-8") +
                    "&username=" + URLEncoder.encode(DiagnosticRecommendations.u_name, "UTF-8") +
                    "&consultationId=" + URLEncoder.encode(DiagnosticRecommendations.consultationId, "UTF-8") +
                    "&patientId=" + URLEncoder.encode(DiagnosticRecommendations.pid, "UTF-8") +
                    "&domain=" + URLEncoder.encode(DiagnosticRecommendations.domain, "UTF-8") +
                    "&tblname=" + URLEncoder.encode("prms_instruction", "UTF-8") +
                    "&id=" + URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet","hiii  "+parameters);
        new MyTask((DiagnosticRecommendations)mcontext).execute(DiagnosticRecommendations.urlRemote, parameters, "patientInstructionDelete");
    }

    /**
     * Works like deleteData but uses action "updatetoserver", the task tag
     * "patientInstructionUpdate", and two more values, instruction and instructionCategory, taken
     * from the fields the save handler sets.
     */
    private void  updateData(String id){

        String parameters = null;
        try {
            // Example: an edited text "drink water" is sent as instruction=drink+water.
            parameters = "action=" + URLEncoder.encode("updatetoserver", "UTF-8") +
                    "&username=" + URLEncoder.encode(DiagnosticRecommendations.u_name, "UTF-8") +
                    "&consultationId=" + URLEncoder.encode(DiagnosticRecommendations.consultationId, "UTF-8") +
                    "&patientId=" + URLEncoder.encode(DiagnosticRecommendations.pid, "UTF-8") +
                    "&domain=" + URLEncoder.encode(DiagnosticRecommendations.domain, "UTF-8") +
                    "&tblname=" + URLEncoder.encode("prms_instruction", "UTF-8") +
                    "&instruction=" + URLEncoder.encode(recommendation, "UTF-8") +
                    "&instructionCategory=" + URLEncoder.encode(recommendationCat, "UTF-8") +
                    "&id=" + URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("paramet","hiii  "+parameters);
        new MyTask((DiagnosticRecommendations)mcontext).execute(DiagnosticRecommendations.urlRemote, parameters,"patientInstructionUpdate");
    }

    /**
     * Caches the four child views of a row so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView category_row, recommendation_row;
        ImageView image_edit_recomm,image_delete_recomm;
    }
}
