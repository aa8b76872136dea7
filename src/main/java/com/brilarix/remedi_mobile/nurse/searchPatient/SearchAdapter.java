/*
 * Binds patient search results into list rows showing name, age, mobile, an id and a profile
 * picture, with alternating row colours. While a network is connected, the picture is loaded
 * through Glide from the patient's image string as a URL; offline, the same string is decoded as a
 * local file path. Each holder keeps its pending Glide target so a recycled row cancels the
 * previous patient's load before showing the new one. Row taps go to a single optional listener
 * with the adapter position.
 */
package com.brilarix.remedi_mobile.nurse.searchPatient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.neurosynaptic.myremedi_d2h.R;

import com.brilarix.remedi_mobile.nurse.common.CircularNetworkImageView;
import com.brilarix.remedi_mobile.nurse.common.Patient;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder>{
    Context context;
    ImageLoader imageLoader;
    /**
     * The constructor swaps this for the caller's list and keeps that reference.
     */
    List<Patient> list= Collections.emptyList();
    private LayoutInflater inflater;
    OnItemClickListener mitemclicklistener;

    public SearchAdapter(Context context,List<Patient> list){
        this.context=context;
        this.list=list;
        inflater= LayoutInflater.from(context);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= inflater.inflate(R.layout.recycleitem_searchpatient, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Patient current= list.get(position);
        holder.fname.setText(current.getFname()+" " +current.getLname());
        // Even rows get the blue colour and odd rows get back the background captured when the
        // holder was made. Both branches are needed because a recycled holder may still carry the
        // other row's background.
        if(position%2==0){

            holder.ll.setBackground(new ColorDrawable(context.getResources().getColor(R.color.blueee)));

        }else{
            holder.ll.setBackground(holder.defaultBackground);
        }
        holder.age.setText(current.getAge());
       // A mobile stored as the literal text "null" is treated like a missing one and shown blank.
       if(current.getMobile()!=null && !current.getMobile().equals("null"))
            holder.contact.setText(current.getMobile());
        else
            holder.contact.setText("");
         Log.d("yoooo","Did null"+ current.getDid());
         holder.id.setText(current.getDid());
        String image=  current.getPimage();
        // Clearing the holder's old target cancels a load started for the patient this row showed
        // before, so a late result cannot overwrite the new patient. The placeholder is then shown
        // until a real picture arrives.
        Glide.with(context).clear(holder.imageTarget);
        holder.imageTarget = null;
        holder.pimage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.user_profile));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connectivity is checked on each bind. getActiveNetworkInfo returns null when there is no
        // network, which counts as offline.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(isConnected) {
            // A null or blank URL keeps the placeholder.
            if (image != null && !image.trim().equals("")) {
                // SimpleTarget(100, 100) asks Glide for a 100x100 centre-cropped bitmap. The
                // target is stored on the holder so the clear call above can cancel it when the
                // row is reused.
                holder.imageTarget = Glide.with(context).asBitmap().load(image).centerCrop().into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        holder.pimage.setImageBitmap(resource);
                    }
                });
                Log.d("setting for patient=>", current.getPid() + ", img=>" + current.getPimage());
            } else {
                Log.d("setting for patient=>", current.getPid() + ", img=>" + current.getPimage());
            }
        }else {

            try {
                // Offline, a null image string makes the File constructor throw, which is caught
                // below and leaves the placeholder. A path that cannot be decoded gives a null
                // bitmap, which clears the placeholder instead.
                File file = new File(current.getPimage());
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding at half width and height uses a quarter of the full image's memory.
                options.inSampleSize = 2;
                Log.d("image path set ==" , " "+current.getPimage());
                Bitmap bitmap = BitmapFactory.decodeFile(file.toString(),options);
                holder.pimage.setImageBitmap(bitmap);
                if (holder.pimage.getDrawable() != null)
                    Log.d("yoooo", " not null");
                else
                    Log.d("yoooo", " is null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fname;
        LinearLayout ll;
        TextView age;
        TextView contact;
        TextView id;
        private CircularNetworkImageView pimage;
        /**
         * Captured from the inflated layout so that odd rows can restore the original background
         * after a recycled holder showed an even row.
         */
        Drawable defaultBackground;
        /**
         * The Glide target for this row's pending or finished load, or null when no load was
         * started.
         */
        SimpleTarget<Bitmap> imageTarget;

        public MyViewHolder(View v) {
            super(v);
            fname = (TextView) v.findViewById(R.id.patient_name);
            ll=(LinearLayout)v.findViewById(R.id.ll);
            defaultBackground = ll.getBackground();
            age= (TextView) v.findViewById(R.id.patient_dob);
            contact=(TextView)v.findViewById(R.id.patient_contact);
            pimage=(CircularNetworkImageView)v.findViewById(R.id.patient_image);
            id = v.findViewById(R.id.id_search_patient);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mitemclicklistener != null) {
                mitemclicklistener.OnItemClick(v, getAdapterPosition());
            }

        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops taps from being passed
     * on.
     */
    public void SetOnItemClickListener(final OnItemClickListener mitemclicklistener) {
        this.mitemclicklistener=mitemclicklistener;
    }
    public interface OnItemClickListener {
        void OnItemClick(View view,int position);
    }
}
