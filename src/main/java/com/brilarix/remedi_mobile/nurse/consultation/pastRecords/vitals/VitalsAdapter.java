/*
 * Lists consultation entries as radio buttons using the consultation report row layout, labelled
 * from each ConsultationDetails value rather than its creation time. When ConnectivityReciever
 * reports a connection, the raw value is shown. Offline, the value is treated as a "year-month-day
 * time" timestamp: its date part is rebuilt into a Calendar and formatted with the "dateformat"
 * preference. That preference's file is chosen from the static MyApplication.usertype. Taps reach
 * the VitalClick registered through SetOnItemClickListener, via onVitalItemClick with the adapter
 * position.
 */
package com.brilarix.remedi_mobile.nurse.consultation.pastRecords.vitals;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.Utilss;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports.ConsultationDetails;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VitalsAdapter extends RecyclerView.Adapter<VitalsAdapter.VitalHolder>{

    Context context;
    List<ConsultationDetails> list;
    VitalClick OnClickListener;
    SharedPreferences sharedpreferences;



    public RadioButton lastchecked;


    public VitalsAdapter(Context context, List<ConsultationDetails>list)
    {

        this.context = context;
        this.list = list;
    }


    @Override
    public VitalHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.consultation_report_recycleviewrow, parent, false);
        return new VitalHolder(v);
    }

    @Override
    public void onBindViewHolder(VitalHolder holder, int position)
    {
        if (ConnectivityReciever.isConnected())
        {
       holder.rb.setText(list.get(position).getValue());
        }
        else
        {


                    // The user type comes from application-wide state, not from the constructor,
                    // so it must be set before an offline bind. "nurse" (any case) reads
                    // "userSession"; anything else reads "MyPrefs".
                    if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                        sharedpreferences = context.getSharedPreferences("userSession", Context.MODE_PRIVATE);
                        Log.d("nurse sp ==",""+sharedpreferences);

                    }
                    else
                    {

                        Log.d("doctor sp ==",""+sharedpreferences);
                        sharedpreferences = context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
                    }




                    String dateformat = sharedpreferences.getString("dateformat", null);


            try {
                String date = list.get(position).getValue();
                date = date.split(" ")[0];

                date = date.replace("-", "/");
                Log.d("new value", "" + date);

                Calendar cal = Calendar.getInstance();
                // Example: the value "2022-11-30 08:15:00" becomes "2022/11/30", giving year 2022,
                // month index 10 (November, counted from 0) and day 30. The time fields keep the
                // current time. A value without a space-separated time, or not in year-month-day
                // order, throws, is only printed, and leaves the label unset.
                cal.set(Integer.parseInt(date.split("/")[0]), (Integer.parseInt(date.split("/")[1])-1),Integer.parseInt(date.split("/")[2]));


                Calendar calendar = cal;
                Date dateObj = calendar.getTime();


                String date_real = Utilss.getDateinDateformat(dateObj, dateformat);


                // The label is the formatted date, two spaces, then the original time text, here
                // "08:15:00".
                holder.rb.setText(date_real + "  " + list.get(position).getValue().split(" ")[1]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }



    public void SetOnItemClickListener(final VitalClick VitalClick)

    {
        OnClickListener = VitalClick;
    }

    public interface VitalClick
    {
        public void onVitalItemClick(View view, int position);
    }
    class VitalHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        RadioButton rb;

        public VitalHolder(View itemView)
        {
            super(itemView);
            rb = (RadioButton) itemView.findViewById(R.id.conultation_reports_radio);
            rb.setOnClickListener(this);
        }


        @Override
        public void onClick(View v)
        {

            // With no VitalClick registered the tap does nothing. Otherwise the listener may
            // receive RecyclerView.NO_POSITION (-1) if the holder has no position at tap time.
            if (OnClickListener != null)
            {


                OnClickListener.onVitalItemClick(v, getAdapterPosition());
            }

        }
    }

}
