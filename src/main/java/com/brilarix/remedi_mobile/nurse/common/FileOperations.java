package com.brilarix.remedi_mobile.nurse.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Saves downloaded pictures (profiles, patients, currency symbol) in the app-private imageDir and
 * reads them back by the absolute path that saveToInternalStorage returned.
 */
public class FileOperations {

    /**
     * Writes the bitmap as JPEG to imageDir as "IMG_<yyyyMMdd_HHmmss.SSS>_<n>.png" (n keeps two saves in
     * the same millisecond apart) and returns that absolute path. A bitmap that cannot be written
     * leaves an empty file behind.
     */
    public static String saveToInternalStorage(Bitmap bitmapImage, Context context) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS").format(new Date());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "IMG_" + timeStamp + ".png");
        FileOutputStream fos = null;
        try {
            mypath = File.createTempFile("IMG_" + timeStamp + "_", ".png", directory);
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mypath.getAbsolutePath();
    }

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap loadImageFromStorage(String path) {
        Bitmap b = null;
        try {
            File f = new File(path);
            Log.d("profile pic path", " " + path);
            FileInputStream fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
}
