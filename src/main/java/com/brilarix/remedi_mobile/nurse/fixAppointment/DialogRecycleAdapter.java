/*
 * Shows a list of time slots, one row per slot with its start time, end time and a book button. A
 * tap on that button reaches the listener set with SetOnItemClickListener together with the row's
 * position; with no listener set, taps do nothing.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.neurosynaptic.myremedi_d2h.R;

import java.util.Collections;
import java.util.List;

public class DialogRecycleAdapter extends RecyclerView.Adapter<DialogRecycleAdapter.CustomViewHolder> {
    private List<TimeSlots> timeSlotsList = Collections.emptyList();
    private LayoutInflater inflater;
    private final Context c;
    private OnItemClickListener itemClickListener;

    public DialogRecycleAdapter(Context context, List<TimeSlots> values) {
        // Keeps the caller's list itself, so later changes to it show once the caller notifies the
        // adapter.
        timeSlotsList = values;
        inflater = LayoutInflater.from(context);
        c=context;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.dialogrecycle_row, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        TimeSlots values=timeSlotsList.get(i);
        customViewHolder.from.setText(values.fromtime);
        customViewHolder.to.setText(values.totime);

    }

    @Override
    public int getItemCount() {

        return timeSlotsList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView from,to;
        Button book;
        CustomViewHolder(View itemView) {
            super(itemView);
            from = (TextView)itemView.findViewById(R.id.fromtime_text);
            to = (TextView)itemView.findViewById(R.id.totime_text);
            book = (Button)itemView.findViewById(R.id.book_button);
            // Only the book button is clickable; taps elsewhere on the row are not reported.
            book.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (itemClickListener != null) {
                // The position is read at click time, so it reflects moves since the row was
                // bound.
                itemClickListener.onItemClick(v, getPosition());
            }

        }
    }
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Attaches the bounce animation, loaded with the adapter's context, to the given row's view.
     */
    public void animate(RecyclerView.ViewHolder viewHolder) {
        final Animation animAnticipateOvershoot = AnimationUtils.loadAnimation(c, R.anim.bounce);
        viewHolder.itemView.setAnimation(animAnticipateOvershoot);
    }
}
