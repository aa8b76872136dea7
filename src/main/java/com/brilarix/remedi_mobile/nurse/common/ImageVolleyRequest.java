package com.brilarix.remedi_mobile.nurse.common;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and ImageLoader for the whole app, built on the application context.
 * The loader's cache is MyCache, which keeps nothing in memory.
 */
public class ImageVolleyRequest {

    private static ImageVolleyRequest mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private ImageVolleyRequest(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new MyCache());
    }

    public static synchronized ImageVolleyRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ImageVolleyRequest(context);
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
