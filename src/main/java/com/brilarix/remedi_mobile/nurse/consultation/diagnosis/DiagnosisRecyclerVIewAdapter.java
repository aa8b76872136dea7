package com.brilarix.remedi_mobile.nurse.consultation.diagnosis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.neurosynaptic.myremedi_d2h.R;

import java.util.List;

/**
 * The diagnoses of a consultation, one row each: ICD code, name, provisional flag, and edit and
 * delete icons. A tap on either icon goes to the OnItemClickListener with the icon's view (so
 * the listener tells them apart by view id) and the row's position.
 *
 * Local rows keep the provisional flag in id, remote rows in pro (their id is the server's record
 * id), so the flag shown is pro when it is set and id otherwise.
 */
public class DiagnosisRecyclerVIewAdapter extends RecyclerView.Adapter<DiagnosisRecyclerVIewAdapter.DiagnosisViewHolder> {

    Context context;
    List<Chapter> list;
    OnItemClickListener mItemClickListener;

    public DiagnosisRecyclerVIewAdapter(Context context, List<Chapter> list) {
        this.context = context;
        this.list = list;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public DiagnosisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.diagnosis_recyclerview_row, parent, false);
        return new DiagnosisViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DiagnosisViewHolder holder, int position) {
        Chapter chapter = list.get(position);
        holder.icdCode.setText(chapter.getIcdCode());
        holder.name.setText(chapter.getName());
        String provisional = chapter.getPro() != null ? chapter.getPro() : chapter.getId();
        if ("1".equals(provisional)) {
            provisional = "Yes";
        } else if ("0".equals(provisional)) {
            provisional = "No";
        }
        holder.provisional.setText(provisional);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class DiagnosisViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView icdCode, name, provisional;
        ImageView editImage, deleteImage;

        public DiagnosisViewHolder(View itemView) {
            super(itemView);
            icdCode = (TextView) itemView.findViewById(R.id.diagnosis_icd_code);
            name = (TextView) itemView.findViewById(R.id.diagnosis_name);
            provisional = (TextView) itemView.findViewById(R.id.diagnosis_provisional);
            editImage = (ImageView) itemView.findViewById(R.id.edit_image);
            deleteImage = (ImageView) itemView.findViewById(R.id.delete_image);
            editImage.setOnClickListener(this);
            deleteImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
