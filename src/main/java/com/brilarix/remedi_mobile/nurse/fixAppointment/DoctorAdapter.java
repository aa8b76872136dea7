/*
 * Binds doctors to search-result rows showing name with organization, specialization,
 * qualification, fee, an online or offline badge and a photo. The value list is what rows display;
 * CustomFilter searches the list given to the constructor and, on each search, replaces value with
 * its result before refreshing. The fee prefix uses a currency symbol chosen once in the
 * constructor from the stored payment gateway setting. Row taps go to the listener set through
 * SetOnItemClickListener with the tapped position.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.nurse.common.CircularNetworkImageView;
import com.brilarix.remedi_mobile.nurse.common.ImageVolleyRequest;

import java.util.ArrayList;
import java.util.List;

public class DoctorAdapter extends RecyclerView.Adapter<DoctorAdapter.MyViewHolder> implements Filterable{
    private LayoutInflater inflater;
     /**
      * Rows shown now; starts as the constructor's list and is swapped for each filter result.
      */
     List<Doctor> value = new ArrayList<>();
    CustomFilter dfilter;
    private OnItemClickListener mItemClickListener;
    private String currencySymbol="";
    private Context ctx;



    /**
     * Removes from whatever list value currently is; before any filter result it is the same list
     * the filter searches, so the doctor also drops out of later searches, but after one it only
     * leaves the shown result.
     */
    void delete(int position){
        value.remove(position);
        notifyItemRemoved(position);
    }

    DoctorAdapter(Context context, List<Doctor> list){
        inflater = LayoutInflater.from(context);
        this.value = list;


        // The cast requires the caller's list to be an ArrayList, otherwise construction fails
        // with ClassCastException.
        dfilter =new CustomFilter(this, (ArrayList<Doctor>) value);

        this.ctx=context;
        Log.d("Value","is"+value);

        SharedPreferences sharedpreferences = ctx.getSharedPreferences("APP_CONFIGURATION_PREFERENCE",
            Context.MODE_PRIVATE);
        String  paymentGateway=sharedpreferences.getString("PAYMENT_GATEWAY_TYPE", "");
           // Compared without case to the sslcommerz string resource: a match gives the bdt
           // symbol, and any other value, including the empty default when nothing is stored,
           // gives rs.
           if ( paymentGateway.equalsIgnoreCase(ctx.getResources().getString(R.string.sslcommerz))) {
            currencySymbol = ctx.getResources().getString(R.string.bdt);
        } else {
            currencySymbol = ctx.getResources().getString(R.string.rs);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_patient_search, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Doctor doctor = value.get(position);
         Log.d("name====", "  " + doctor.getDoctorName());
        holder.text1.setText(doctor.getDoctorName() + " (" + doctor.getOrganization() + ")");
        holder.text2.setText(doctor.getSpecialization());
        holder.text3.setText(doctor.getQualification());
        // A fee of exactly "0" shows nothing; any other value, for example "500", shows as "Fees :
        // " followed by the symbol and "500".
        if(doctor.getFee().equalsIgnoreCase("0"))
        {
            holder.feeTV.setText("");
        }
        else {
            String ss = "Fees : " + currencySymbol + doctor.getFee();
            holder.feeTV.setText(ss);
        }
         Log.d("Status====", "  " + doctor.getLoginStatus());



        String Status=doctor.getLoginStatus();
        Bitmap drawable2 =null;
        // Only "loggedout", in any letter case, shows the offline badge; every other status shows
        // online.
        if(Status.equalsIgnoreCase("loggedout"))
        {
            drawable2 = BitmapFactory.decodeResource(ctx.getResources(),
                    R.drawable.offline);

        }
        else {
            drawable2 = BitmapFactory.decodeResource(ctx.getResources(),
                    R.drawable.online);
        }


        holder.status_doctor.setBorderWidth(2);
        holder.status_doctor.setBorderColor(Color.WHITE);
        holder.status_doctor.setImageBitmap(drawable2);
        // Rows are recycled, so a photo request still pending from an earlier doctor is cancelled
        // here; otherwise it could finish later and put the wrong photo on this row.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
            holder.imageRequest = null;
        }
        // No image URL means the local user_profile picture, which both gender branches use.
        if(doctor.getDoctorImage() == null || doctor.getDoctorImage().equals("")){

            Bitmap drawable = null;
            if(doctor.getGender().equalsIgnoreCase("male"))
            {
                drawable = BitmapFactory.decodeResource(ctx.getResources(),
                        R.drawable.user_profile);
                holder.image.setImageBitmap(drawable);
            }
            else
            {
                drawable = BitmapFactory.decodeResource(ctx.getResources(),
                       R.drawable.user_profile);
            }
            holder.image.setImageBitmap(drawable);

        }
        else {
            String imgUrl = doctor.getDoctorImage();

            try {
                // Get instance of Volley's ImageLoader
                ImageLoader mImageLoader = ImageVolleyRequest.getInstance(ctx).getImageLoader();

                // The listener shows user_profile while loading and on error; setImageUrl then
                // hands the same URL and loader to the network image view.
                holder.imageRequest = mImageLoader.get(imgUrl, ImageLoader.getImageListener(holder.image,
                        R.drawable.user_profile, R.drawable.user_profile));

                // Populate network image view
                holder.image.setImageUrl(imgUrl, mImageLoader);

            } catch (Exception e) {
                // Any exception while starting the request falls back to the local user_profile
                // picture.
                Bitmap drawable = BitmapFactory.decodeResource(ctx.getResources(),
                        R.drawable.user_profile);
                holder.image.setImageBitmap(drawable);
            }

        }
    }

    @Override
    public int getItemCount() {
        return value.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircularNetworkImageView image;
        TextView text1, text2, text3,feeTV;
        CircularImageView status_doctor;
        ImageLoader.ImageContainer imageRequest;


        MyViewHolder(View itemView) {
            super(itemView);



            image = (CircularNetworkImageView) itemView.findViewById(R.id.doctor_image);
            text1 = (TextView) itemView.findViewById(R.id.textview_1);
            text2 = (TextView) itemView.findViewById(R.id.textview_2);
            text3 = (TextView) itemView.findViewById(R.id.textview_3);
            feeTV = (TextView)itemView.findViewById(R.id.rps_fee_tv);
            status_doctor =(CircularImageView)itemView.findViewById(R.id.status_doctor);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    @Override
    public Filter getFilter() {

        // The constructor always sets dfilter, so this normally returns that same instance; a new
        // one is made only if the field was cleared.
        if(dfilter == null)
        {
            dfilter=new CustomFilter(this, (ArrayList<Doctor>) value);
            Log.d("AddedFilter",""+dfilter);
        }

        return dfilter;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


    public void animate(RecyclerView.ViewHolder viewHolder) {
        final Animation animAnticipateOvershoot = AnimationUtils.loadAnimation(ctx, R.anim.bounce);
        viewHolder.itemView.setAnimation(animAnticipateOvershoot);
    }

}
