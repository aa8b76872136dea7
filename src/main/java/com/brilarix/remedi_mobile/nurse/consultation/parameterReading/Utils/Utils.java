/*
 * Static helpers for writing and reading text files, building a timestamped file name, and
 * converting dp and sp sizes to pixels with the display metrics. The file methods print I/O errors
 * and return null or do nothing; they never throw to the caller.
 */
package com.brilarix.remedi_mobile.nurse.consultation.parameterReading.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.brilarix.util.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static final String ECG_FILENAME= "saved_ecg.txt";
    /**
     * Opens the file in app-private storage with MODE_PRIVATE, so each call replaces earlier
     * content instead of appending. The string is encoded with the platform default charset.
     */
    public static void saveData(Context context, String Content, String filename){
        try (FileOutputStream fout = context.openFileOutput(filename,Context.MODE_PRIVATE)) {
            fout.write(Content.getBytes());
            fout.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes an absolute path, not an app-private file name. Lines are joined with no separator, so
     * a file holding "a" and "b" on two lines gives "ab". A missing or unreadable file returns
     * null.
     */
    public static String readFileContent(String filePath){
        Log.d("Read File", filePath+"");
        StringBuilder text = new StringBuilder();

        try (FileInputStream fis = new FileInputStream(filePath);
             BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {

            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            return text.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Reads an app-private file by name in a single read, using a buffer sized from available().
     * An empty file gives "", and a missing file gives null.
     */
    public static String readFile(Context mContext,String filename){
        try {
            FileInputStream fin = mContext.openFileInput(filename);
            Logger.d("UTILS","fin.available() "+fin.available());
            byte[] b = new byte[fin.available()];
            if (fin != null && fin.available() > 0) {
                fin.read(b);
            }
            fin.close();
            return new String(b);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The name has second resolution with hyphen-separated date and time parts joined by an
     * underscore. Two calls within the same second return the same name.
     */
    public static String createFileNameByTimeStamp(){
        SimpleDateFormat timestampformat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return timestampformat.format(new Date())+".txt";
    }

    /**
     * The 0.5 offset makes a later int cast round to the nearest pixel: at density 1.5, 3dp gives
     * 4.5 + 0.5 = 5.0, which casts to 5.
     */
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * scaledDensity includes the user's font-size setting. No rounding offset is added here,
     * unlike dp2px.
     */
    public static float sp2px(Resources resources, float sp){
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }
}
