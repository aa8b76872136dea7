/*
 * Binds a list of Appointment rows into a RecyclerView, with one of two display modes chosen by
 * the constructor's online flag and one of two date layouts chosen by the static
 * AppointmentList.isRemote. onCreateViewHolder inflates a row, and its holder finds the views and
 * wires the click listeners once. onBindViewHolder then fills those views for each position from
 * the Appointment's status, dates, names, gender and doctor image. Clicks on the row, the cancel
 * icon and the edit icon go to the single OnItemClickListener with the row position, and are
 * dropped while no listener is set.
 */
package com.brilarix.remedi_mobile.nurse.appointmentList;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.nurse.common.CircularNetworkImageView;
import com.brilarix.remedi_mobile.nurse.common.ImageVolleyRequest;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.utils.Constants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppiontmentRecycleAdapter extends RecyclerView.Adapter<AppiontmentRecycleAdapter.MyAppointViewHolder> {

    public static final String TAG = AppiontmentRecycleAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private List<Appointment> list = Collections.emptyList();
    private Context c;
    private ImageLoader imageLoader;
    private boolean online;
    private OnItemClickListener mItemClickListener;

    /**
     * The given list is kept as is, so later edits to it appear only after a notify call on this
     * adapter. The flag b becomes online, and the Volley ImageLoader is fetched once here and
     * shared by every row.
     */
    AppiontmentRecycleAdapter(Context c, List<Appointment> productList, boolean b) {

        inflater = LayoutInflater.from(c);
        this.list = productList;
        this.c = c;
        this.online = b;
        imageLoader = ImageVolleyRequest.getInstance(c).getImageLoader();
    }

    @Override
    public MyAppointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_appointment_recycle, parent, false);
        MyAppointViewHolder myHolder = new MyAppointViewHolder(view);
        return myHolder;

    }

    @Override
    public void onBindViewHolder(MyAppointViewHolder holder, int position) {

        // getPname, getStatus, getDname and getPgender are dereferenced below without a null
        // check, so each appointment must supply all four.
        Appointment current_product = list.get(position);



        Log.d("Date nurse", "" + current_product.getStarttime());
        holder.pname.setText(current_product.getPname().toUpperCase());

        // Online mode shows the status text as is. "In Queue" turns green and bold and "Suspended"
        // turns yellow and bold, ignoring case. Any other status resets to normal white, because
        // recycled holders would otherwise keep the previous row's colour.
        if (online) {
            holder.status.setText(current_product.getStatus());
            if (current_product.getStatus().equalsIgnoreCase("In Queue")) {
                holder.status.setTextColor(Color.parseColor("#00FF00"));
                holder.status.setTypeface(holder.status.getTypeface(), Typeface.BOLD);
            } else if (current_product.getStatus().equalsIgnoreCase("Suspended")) {
                holder.status.setTextColor(Color.parseColor("#FFFF00"));
                holder.status.setTypeface(holder.status.getTypeface(), Typeface.BOLD);
            } else {
                holder.status.setTypeface(Typeface.create(holder.status.getTypeface(), Typeface.NORMAL));
                holder.status.setTextColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            // Offline mode holds a code that must match exactly: "1" shows Active, "5" shows
            // Completed and "3" shows Cancelled. Any other value, including one with spaces, shows
            // empty text.
            String status = "";
            if (current_product.getStatus().equals("1")) {
                status = "Active";
            } else if (current_product.getStatus().equals("5")) {
                status = "Completed";
            } else if (current_product.getStatus().equals("3")) {
                status = "Cancelled";
            }
            holder.status.setText(status);
        }

        Log.d("pname", "==" + current_product.getPname());
        Log.d("date ", "==" + current_product.getStarttime());
        // Only the non-remote branch uses this parser, and there it is replaced after the first
        // parse.
        DateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // The remote layout builds one timestamp from the separate date and start time fields.
            if (AppointmentList.isRemote) {
                // If either part is missing, the date view is cleared, so a recycled row never
                // shows stale text.
                if (current_product.getAppdate()==null || current_product.getStarttime()==null) {
                    holder.date.setText("");
                } else {
                    String appointmentDate = current_product.getAppdate()+" "+current_product.getStarttime();

                    Constants.printLogs(TAG, "dateFormatDebug, (adapter) appointmentDate: "+appointmentDate);

                    try {
                        // The input is parsed with an English locale, while the output uses the
                        // device locale for the AM/PM marker. For example, a start time of
                        // 14:05:00 gives a second line of "02:05 PM". Any failure here clears the
                        // date.
                        SimpleDateFormat in_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat out_format = new SimpleDateFormat("dd/MM/yyyy\nhh:mm a");
                        String strAppointmentDate = out_format.format(in_format.parse(appointmentDate));

                        Constants.printLogs(TAG, "dateFormatDebug, (adapter) reformattedStr: "+strAppointmentDate);

                        holder.date.setText(strAppointmentDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.date.setText("");
                    }
                }
            } else {
                // Here the start time must hold a full "yyyy-MM-dd HH:mm:ss" value. On a
                // ParseException the outer catch only prints it, so the date view keeps its
                // earlier text while binding goes on to the names and image.
                Date date = sdf1.parse(current_product.getStarttime());

                // The same Date is reused for a 12-hour time line with an AM/PM marker.
                sdf1 = new SimpleDateFormat("hh:mm a");

                // df is the date pattern stored under "dateformat" in the "userSession"
                // preferences, or null if none was saved. It is passed unchanged to
                // Utilss.getDateinDateformat.
                SharedPreferences preferences = c.getSharedPreferences("userSession", Context.MODE_PRIVATE);
                String df = preferences.getString("dateformat", null);


                String formattedDate = Utilss.getDateinDateformat(date, df);
                String strAppointmentDate = formattedDate + "\n" + sdf1.format(date);


                holder.date.setText(strAppointmentDate);

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }





        // When the doctor name is "NA" in any case, the review text fills that slot instead.
        if (current_product.getDname().equalsIgnoreCase("NA")) {
            holder.dname.setText(current_product.getReview());
        } else {
            holder.dname.setText(current_product.getDname());
        }
        holder.gender.setText(current_product.getPgender().toUpperCase());

        // Only online mode tries the network. A null or empty URL, or an exception from
        // setImageUrl, falls back to the bundled user_profile bitmap, which
        // CircularNetworkImageView crops into a circle. Offline mode always shows that
        // placeholder.
        String image_url = current_product.getDoctorImage();

        //Loading image from url
        if (online) {
            if (image_url != null && !image_url.isEmpty()) {
                try {
                    holder.pimage.setImageUrl(image_url, imageLoader);
                } catch (Exception e) {
                    Bitmap icon = BitmapFactory.decodeResource(c.getResources(), R.drawable.user_profile);
                    holder.pimage.setImageBitmap(icon);
                }
            } else {
                Bitmap icon = BitmapFactory.decodeResource(c.getResources(), R.drawable.user_profile);
                holder.pimage.setImageBitmap(icon);
            }

        } else {
            Bitmap icon = BitmapFactory.decodeResource(c.getResources(), R.drawable.user_profile);
            holder.pimage.setImageBitmap(icon);
            Log.d("status=", " " + current_product.getStatus());
        }
    }

    @Override
    public int getItemCount() {
        Log.d("list size====", "" + list.size());
        return list.size();
    }

    /**
     * Only one listener is kept, and each call replaces the one before.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onCancelAppointment(int position);
        void onRescheduleAppointment(int position);
    }

    /**
     * The views are looked up once per holder. The click handlers read mItemClickListener when a
     * click happens, so a listener set after holders exist still gets the clicks.
     */
    class MyAppointViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView dname, pname, date, start, end, gender, status;
        CircularNetworkImageView pimage;
        ImageView ivCancelAppointment, ivEditAppointment;


        MyAppointViewHolder(View itemView) {
            //************************itemView Parameter is the View of single row which we create in our RecyclerViewAdapter Class OnCreateViewHolder*************************

            super(itemView);

            start = (TextView) itemView.findViewById(R.id.start_time);
            pname = (TextView) itemView.findViewById(R.id.appointment_pname);
            dname = (TextView) itemView.findViewById(R.id.appointment_dname);
            pimage = (CircularNetworkImageView) itemView.findViewById(R.id.appointment_image);
            date = (TextView) itemView.findViewById(R.id.appointment_date);
            status = (TextView) itemView.findViewById(R.id.status1);
            gender = (TextView) itemView.findViewById(R.id.appointment_gender);

            ivCancelAppointment = (ImageView) itemView.findViewById(R.id.ivCancelAppointment);
            ivEditAppointment = (ImageView) itemView.findViewById(R.id.ivEditAppointment);

            // The cancel and edit icons have their own listeners, so their taps go to
            // onCancelAppointment or onRescheduleAppointment and not to onItemClick.
            // getAdapterPosition can return RecyclerView.NO_POSITION while an item is being
            // removed.
            ivCancelAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.printLogs(TAG, "cancelAppointmentDebug, delete appointment ");
                    if (mItemClickListener != null) {
                        mItemClickListener.onCancelAppointment(getAdapterPosition());
                    }
                }
            });

            ivEditAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onRescheduleAppointment(getAdapterPosition());
                    }
                }
            });

            // A tap anywhere else on the row goes to this holder's onClick.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivCancelAppointment) {
                Constants.printLogs(TAG, "cancelAppointmentDebug, delete appointment ..1");
            } else {
                Constants.printLogs(TAG, "cancelAppointmentDebug, start appointment");
            }
            if (mItemClickListener != null) {
                // Row clicks report getPosition, while the icon handlers use getAdapterPosition.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }
}
