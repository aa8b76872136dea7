/*
 * Volley image cache that serves only local files: getBitmap decodes a path from disk or returns
 * null, and putBitmap keeps nothing.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

public class MyCache implements ImageLoader.ImageCache {

    @Override
    public Bitmap getBitmap(String url){
        Bitmap bitmap = null;

        // Only local file paths are served from disk
        if(url.contains("storage") || url.contains("data")){
            // decodeFile yields null for a missing or undecodable file, which Volley treats as a
            // cache miss.
            bitmap = BitmapFactory.decodeFile(url);
        }
        else{
            bitmap=null;
        }

        return bitmap;
    }
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
    }
}
