/*
 * Shows record images stored as file paths in a RecyclerView, one ImageView per row. Each file is
 * decoded from disk at reduced resolution every time a row is bound. Taps are passed, with the
 * row's adapter position, to a single optional listener.
 */
package com.brilarix.remedi_mobile.nurse.patientsRecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.neurosynaptic.myremedi_d2h.R;


import java.io.File;
import java.util.Collections;
import java.util.List;

public class PatientRecordAdapter extends RecyclerView.Adapter<PatientRecordAdapter.MyimageHolder> {

    OnImageclickListener imageclickListener;
    /**
     * The constructor replaces this with the caller's list, which is kept by reference. Later
     * changes to that list only appear after the caller notifies the adapter.
     */
    List<Record> list = Collections.emptyList();
    private final LayoutInflater inflater;

    public PatientRecordAdapter(Context context, List<Record> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyimageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.images_recycler, parent, false);
        MyimageHolder holder = new MyimageHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyimageHolder holder, int position) {
        Record record = list.get(position);
        record.setPath(list.get(position).getPath());
        File imageFile = new File(record.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 keeps every second pixel on each axis, so a 4000x3000 photo decodes to
        // 2000x1500, a quarter of the memory.
        options.inSampleSize = 2;
        // decodeFile returns null for a missing or unreadable file, and setting a null bitmap
        // leaves the row blank.
        Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath(),options);
        holder.imageView.setImageBitmap(image);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops taps from being passed
     * on.
     */
    public void SetOnItemClickListener(final OnImageclickListener imageclickListener) {
        this.imageclickListener = imageclickListener;
    }

    class MyimageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        public MyimageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_for_recycler);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (imageclickListener != null) {
                // getAdapterPosition() can be NO_POSITION (-1) while a removal is waiting for
                // layout, and the listener receives that value as is.
                imageclickListener.onImageClick(v, getAdapterPosition());
            }
        }
    }
    public interface OnImageclickListener {
        void onImageClick(View view, int position);
    }
}
