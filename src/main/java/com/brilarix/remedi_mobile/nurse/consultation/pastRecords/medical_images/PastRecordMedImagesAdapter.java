/*
 * Fills NetworkImageView rows from Record paths and picks the image source on every bind. With an
 * active network, the path is treated as a URL and loaded through the shared Volley ImageLoader
 * from ImageVolleyRequest. Without a network, it is read as a local file and decoded directly.
 * Taps on an image are forwarded with the row position to the OnItemClickListener set through
 * SetOnItemClickListener, if one exists.
 */
package com.brilarix.remedi_mobile.nurse.consultation.pastRecords.medical_images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.nurse.common.ImageVolleyRequest;
import com.brilarix.remedi_mobile.nurse.patientsRecord.Record;

import java.util.List;

public class PastRecordMedImagesAdapter extends RecyclerView.Adapter<PastRecordMedImagesAdapter.MedImagesViewHolder> {


	List<Record> list;

	Context context;
	OnItemClickListener mItemClickListener;


	public PastRecordMedImagesAdapter(List<Record> list,Context context)
	{
		this.list = list;
		this.context=context;
	}

	@Override
	public MedImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.images_recycler,parent,false);
		final MedImagesViewHolder holder = new MedImagesViewHolder(view);





		return holder;

	}

	@Override
	public void onBindViewHolder(MedImagesViewHolder holder, final int position)
	{
		// Connectivity is checked on each bind, so rows bound after the network drops switch to
		// the local-file branch.
		ConnectivityManager connectivity =	(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {


			try {
				String path = list.get(position).getPath();
				Log.d("path in recycler"," "+path);


				ImageLoader imageLoader = ImageVolleyRequest.getInstance(context).getImageLoader();
				// The user_profile drawable shows while loading and the system alert icon shows on
				// error. setImageUrl then gives the same URL and loader to the NetworkImageView
				// itself. Any exception is only logged under "devlog".
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.drawable.user_profile, android.R.drawable.ic_dialog_alert);
				imageLoader.get(path,listener);
				holder.imageView.setImageUrl(path, imageLoader);
			} catch (Exception e) {
				Log.d("devlog", "in past record medImagesAdapter " + e.getMessage());
			}


		}
		else
		{
			// offline: the path points to a local file
			String path = list.get(position).getPath();

			BitmapFactory.Options options=new BitmapFactory.Options();
			// A sample size of 2 halves each dimension, so a 2000x1500 photo decodes as 1000x750,
			// a quarter of the pixels. decodeFile returns null for a missing or unreadable file,
			// which leaves the view without an image.
			options.inSampleSize = 2;

			Bitmap bitmap=BitmapFactory.decodeFile(path, options);


			holder.imageView.setImageBitmap(bitmap);

		}

	}


	@Override
	public int getItemCount() {
		return list.size();
	}

	public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;

	}

	public interface OnItemClickListener
	{
		public void onItemClick(View view, int position);
	}


	class MedImagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		NetworkImageView imageView;


		public MedImagesViewHolder(View arg0)
		{
			super(arg0);
			imageView = (NetworkImageView) arg0.findViewById(R.id.image_for_recycler);
			imageView.setOnClickListener(this);

		}

		@Override
		public void onClick(View v)
		{
			if(mItemClickListener != null)
			{
				// The listener may receive RecyclerView.NO_POSITION (-1) if the holder has no
				// adapter position when tapped.
				mItemClickListener.onItemClick(v, getAdapterPosition());
			}

		}
	}

}
