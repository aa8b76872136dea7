/*
 * Shows consultation records as radio buttons, one per ConsultationDetails entry, each labelled
 * with the entry's creation timestamp. When ConnectivityReciever reports a connection, the raw
 * timestamp is shown. Otherwise the date part is rebuilt into a Calendar and rendered with the
 * "dateformat" stored in the nurse or doctor preferences, with the original time appended. Taps on
 * a radio button go through the holder to the ConsulReportClick set by SetOnItemClickListener,
 * along with the row's adapter position.
 */
package com.brilarix.remedi_mobile.nurse.consultation.pastRecords.consultation_reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.doctor.NukeSSLCerts;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.Utilss;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConsultaionReportAdapter extends RecyclerView.Adapter<ConsultaionReportAdapter.ConsultReportHolder>
{

	List<ConsultationDetails> list = new ArrayList<>();
	Context context;
	ConsulReportClick mitemclicklistener;
	SharedPreferences sharedpreferences;
	String userType;

    public RadioButton lastchecked;



	public ConsultaionReportAdapter(List<ConsultationDetails> list,Context context ,String user)
	{
		this.list = list;
		this.context=context;
		// Compared case-insensitively with "nurse" in onBindViewHolder to choose the preferences
		// file; any other value selects the doctor's "MyPrefs".
		this.userType=user;


	}

	@Override
	public ConsultReportHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.consultation_report_recycleviewrow,parent,false);
		final ConsultReportHolder holder = new ConsultReportHolder(view);
		NukeSSLCerts nk= new NukeSSLCerts();
		nk.nuke();



		return holder;

	}

	@Override
	public void onBindViewHolder(ConsultReportHolder holder, int position)
	{
		Log.d("list of consu size==",""+list.size());
		if (ConnectivityReciever.isConnected()) {
			holder.rb.setText(list.get(position).getCreatedAt());

		}

		else
		{
			if (userType.equalsIgnoreCase("nurse")) {
				sharedpreferences = context.getSharedPreferences("userSession", Context.MODE_PRIVATE);
				Log.d("nurse sp ==",""+sharedpreferences);
			}
			else
			{
				Log.d("doctor sp ==",""+sharedpreferences);
				sharedpreferences = context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
			}


			String dateformat = sharedpreferences.getString("dateformat", null);

			try
			{

				String date=list.get(position).getCreatedAt();


				// Example: "2021-03-05 10:30:00" becomes "2021-03-05" here and "2021/03/05" after
				// the replace. The Calendar then gets year 2021, month index 2 (March, because
				// Calendar months start at 0) and day 5, while its hour fields keep the current
				// time. Text not in year-month-day order with a space before the time throws, is
				// printed, and leaves the label unset.
				date=date.split(" ")[0];

				date=date.replace("-","/");
				Log.d("new value",""+date);

				Calendar cal = Calendar.getInstance();
				cal.set(Integer.parseInt(date.split("/")[0]), (Integer.parseInt(date.split("/")[1]) - 1), Integer.parseInt(date.split("/")[2]));


				Log.d("integer1", "" + Integer.parseInt(date.split("/")[1]));
				Log.d("integer2", "" + Integer.parseInt(date.split("/")[2]));
				Log.d("integer3 ", "" + date.split("/")[0]);


				Calendar calendar = cal;
				Date dateObj = calendar.getTime();

				Log.d("new date",""+dateObj);



				String date_real = Utilss.getDateinDateformat(dateObj, dateformat);

				Log.d("DateValue", date_real+" "+list.get(position).getCreatedAt());
				// The label is the formatted date, two spaces, then the original time text, here
				// "10:30:00".
				holder.rb.setText(date_real+"  "+list.get(position).getCreatedAt().split(" ")[1]);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public int getItemCount() {
		return list.size();
	}





	public void SetOnItemClickListener(final ConsulReportClick mItemClickListener)
	{
		this.mitemclicklistener = mItemClickListener;
	}

	public interface ConsulReportClick
	{
		public void onItemClick(View view, int position);
	}



	class ConsultReportHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        RadioButton rb;




        public ConsultReportHolder(View arg0)
		{
			super(arg0);
            rb = (RadioButton) arg0.findViewById(R.id.conultation_reports_radio);
            rb.setOnClickListener(this);

			}

		@Override
		public void onClick(View v)
		{
			// A tap with no listener registered is ignored. getAdapterPosition can be
			// RecyclerView.NO_POSITION (-1) if the row has no position at tap time.
			if(mitemclicklistener != null)
			{
				mitemclicklistener.onItemClick(v, getAdapterPosition());
			}


		}

	}

}
