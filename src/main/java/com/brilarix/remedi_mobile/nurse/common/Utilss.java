/*
 * Static helpers for converting bitmaps to and from JPEG bytes, Base64 text, MediaStore URIs and
 * network streams. They also format dates in a chosen zone, in UTC or in a day/month/year order
 * picked from a pattern, read a text file, apply a character XOR transform, produce SHA-512 hex
 * digests, check for a network and turn numeric error codes into messages. Volley requests share
 * one lazily built queue held in a static field and returned by requestQueue, which get3ImageUrl
 * uses to post form parameters.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.utils.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class Utilss {

    public static final String TAG = Utilss.class.getSimpleName();
    public static final String TESTING_SERVER_URL = "http://192.168.10.119:8086/RemediPRMS";
    File file_e = null;
    private PrintWriter out_e = null;
    private static RequestQueue sharedRequestQueue;


    /**
     * Encodes the bitmap as JPEG at quality 100, the highest setting; JPEG has no alpha channel,
     * so any transparency is lost.
     */
    public static byte[] getImageBytes(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG,100,stream );
        return stream.toByteArray();
    }

    // to convert Byte Array to Bitmap, falling back to the default profile image
    public static Bitmap getImage(byte[] image,Context context) {
        Bitmap bitmap = null;
        // A null array falls back to the bundled user_profile drawable; a non-null array that
        // BitmapFactory cannot decode yields null.
        if (image == null){
            Log.d("image in if", ":" + image);
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.user_profile);

        }else{
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            Log.d("image in else", ":" + image);


        }
        return bitmap;

    }
    /**
     * Reads the stream in 1024-byte chunks until read returns -1 and returns everything read; the
     * stream is left open for the caller to close.
     */
    public static byte[] getBytes(InputStream is) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int buffSize = 1024;
        byte[] buff = new byte[buffSize];

        int len = 0;
        while ((len = is.read(buff)) != -1) {
            byteBuffer.write(buff, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    public static String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into long output, so the returned text spans several
        // lines for any realistic image.
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        Log.d("image in Utilss"," data:image/png;base64,"+encodedImage);
        return encodedImage;

    }

    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage writes the bitmap into the device's MediaStore under the title "Title" and
        // returns a content URI string, which is parsed back into a Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            // The nested finally blocks close the input stream before disconnecting, whether
            // decoding succeeds or throws; any IOException, including a malformed URL, gives null.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    return myBitmap;
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static void qrDroidRequired(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.qrScanner_required);
        // The positive button opens a market listing through an ACTION_VIEW intent on the given
        // context; the negative button just cancels the dialog.
        builder.setPositiveButton(R.string.download_frommarket, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( "http://market.android.com/details?id=la.droid.qr"));
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.Posotivebtn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static String formatDateToString(Date date,String formatPattern,String timeZoneId) {
        String stringDate = null;

        // A null date returns null before any formatter is built.
        if (null == date) {
            return stringDate;
        }

        SimpleDateFormat df = new SimpleDateFormat(formatPattern);

        // A null or blank zone ID falls back to the device's current default zone; an unrecognised
        // ID makes TimeZone.getTimeZone return GMT.
        if (timeZoneId == null || "".equalsIgnoreCase(timeZoneId.trim())) {
            timeZoneId = Calendar.getInstance().getTimeZone().getID();
        }
        df.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        stringDate = df.format(date);

        return stringDate;
    }

    public static String readFileContent(String file_path){

        try {

            File fl = new File(file_path);
            Log.d("Reading..",""+fl);
            StringBuilder text = new StringBuilder();
            FileInputStream fis = new FileInputStream(fl);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            try {
                String line;
                // readLine strips line terminators and lines are appended with no separator, so a
                // file holding "a" and "b" on two lines returns "ab". Any exception, including a
                // missing file, is printed and yields null.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
            } finally {
                br.close();
            }

            return text.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getDateinUTC(Date date) {
        // Formats as yyyy-MM-dd HH:mm:ss in a zero-offset zone, so the same instant gives the same
        // text on every device.
        SimpleDateFormat outputFmt =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone utc = new SimpleTimeZone(0, "UTC");
        outputFmt.setTimeZone(utc);
        return outputFmt.format(date);
    }

    /**
     * XORs each character with 3, which flips its two lowest bits; e.g. 'a' (97) becomes 'b' (98)
     * and back again. encrypt does exactly the same, so either call undoes the other.
     */
    public static String decrypt(String msg)
    {
        StringBuilder buffer = new StringBuilder();
        for(int i=0;i<msg.length();i++)
        {
            buffer.append((char)(msg.charAt(i) ^ 3));
        }

        return buffer.toString();
    }

    /**
     * Identical to decrypt: applying the XOR with 3 twice restores the input.
     */
    public static String encrypt(String msg)
    {
        StringBuilder buffer = new StringBuilder();
        for(int i=0;i<msg.length();i++)
        {
            buffer.append((char)(msg.charAt(i) ^ 3));
        }

        return buffer.toString();
    }



    /**
     * Posts a form-encoded getURL action to the given URL through the shared queue, carrying the
     * path plus the device ID and user name from MyApplication. The two-slot array lets the
     * anonymous listeners write back: a response stores its text in slot 0 and sets slot 1 to "1",
     * while an error stores its text in slot 0 only.
     */
    public String get3ImageUrl(final String d2h_path, final String url, final Context context){
        final String image_url[]={null,"0"};
        Log.d("url to be sent===",""+url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("s3 image url response",""+response);
                        image_url[0] = response;
                        image_url[1] = "1";

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("s3 image url error",""+error);
                        image_url[0] = error.toString();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action","getURL");
                params.put("filepathToURL",d2h_path);
                params.put("deviceid", MyApplication.thisDeviceId);
                params.put("deviceusername", MyApplication.thisDeviceUsername);
                Log.d("s3 request path",""+d2h_path);
                return params;
            }
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        requestQueue(context).add(stringRequest);
        return image_url[0];

    }

    /** The app's one request queue, made on first use, so repeated requests start no new threads. */
    public static synchronized RequestQueue requestQueue(Context context) {
        // Because the method is synchronized, concurrent first calls still build only one queue;
        // using the application context keeps the static queue from holding on to an activity.
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }



	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True whenever the system reports an active network; getActiveNetworkInfo returns null
		// when there is none.
		return cm.getActiveNetworkInfo() != null;
	}

    public static String getDateinDateformat(Date date, String dateDisplayFormat){
        Constants.printLogs(TAG, "dateFormatDebug, (Utils, getDateinDateformat) date: "+date+", format: "+dateDisplayFormat);
        Log.d("date=====",""+date);
        if(date!=null){
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date);
            // The pattern needs at least two slash-separated parts, since ss[1] is read even in
            // the log line. Only the first two parts, matched case-insensitively against mm or dd,
            // choose the output order, and the year always prints as yyyy.
            String[] ss = dateDisplayFormat.split("/");
            Constants.printLogs(TAG, "dateFormatDebug, (Utils, getDateinDateformat) ss[0]: "+ss[0]+", ss[1]: "+ss[1]);
            SimpleDateFormat sdf;
            // E.g. "MM/DD/YYYY" matches mm then dd and yields MM/dd/yyyy, while "mm/yy/dd" falls
            // to MM/yyyy/dd because its second part is not dd.
            if(ss[0].equalsIgnoreCase("mm")){
                if (ss[1].equalsIgnoreCase("dd")){
                    sdf = new SimpleDateFormat("MM/dd/yyyy");
                }
                else{
                    sdf = new SimpleDateFormat("MM/yyyy/dd");
                }
            }
            else if(ss[0].equalsIgnoreCase("dd")){
                if (ss[1].equalsIgnoreCase("mm")){
                    sdf = new SimpleDateFormat("dd/MM/yyyy");
                }
                else{
                    sdf = new SimpleDateFormat("dd/yyyy/MM");
                }
            }
            else{
                // The first part is neither mm nor dd, so the year goes first: a second part of dd
                // gives yyyy/dd/MM and anything else gives yyyy/MM/dd, e.g. "yyyy/mm/dd" yields
                // yyyy/MM/dd.
                if (ss[1].equalsIgnoreCase("dd")){
                    sdf = new SimpleDateFormat("yyyy/dd/MM");
                }
                else{
                    sdf = new SimpleDateFormat("yyyy/MM/dd");
                }
            }
            String output = sdf.format(date);
            return output;
        }
        else {
            return null;
        }

    }


    public static String hashCal(String message){
        // getBytes uses the platform default charset, which is UTF-8 on Android, so the digest
        // depends on that encoding.
        byte[] buffer_in_bytes = message.getBytes();
        byte[] bytes;
        MessageDigest md;
        StringBuffer sb = new StringBuffer();

        try {
            md = MessageDigest.getInstance("SHA-512");
            md.reset();
            md.update(buffer_in_bytes);
            bytes = md.digest();

            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255, and single-digit hex gets
                // a leading zero. Each byte therefore adds exactly two characters, making a
                // 128-character result; e.g. byte 0x0A gives "0a".
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        } catch (NoSuchAlgorithmException nsae) {

        }

        // If SHA-512 is unavailable the exception is ignored, and the empty builder returns an
        // empty string.
        return sb.toString();
    }


    // maps fingerprint library error codes to readable descriptions
    public static String getErrorDesc(long err_code) {

        String errStr = "";
        // The long code is narrowed to int, keeping only its low 32 bits. Codes with no case, such
        // as 8, give "Undefined error condition!", and every result carries the "ERROR :" prefix.
        switch ((int) err_code) {
            case 0:
                errStr = "No error";
                break;
            case 1:
                errStr = "JSGFPLib object creation failed";
                break;
            case 2:
                errStr = "Function call failed";
                break;
            case 3:
                errStr = "Invalid parameter used";
                break;
            case 4:
                errStr = "Not used function";
                break;
            case 5:
                errStr = "DLL loading failed";
                break;
            case 6:
                errStr = "Device driver loading failed";
                break;
            case 7:
                errStr = "Algorithm DLL loading failed";
                break;
            case 51:
                errStr="Cannot find driver sys file";
                break;
            case 52:
                errStr="Chip initialization failed";
                break;
            case 53:
                errStr="Image data lost";
                break;
            case 54:
                errStr="timeout";
                break;
            case 55:
                errStr="Device not found";
                break;
            case 56:
                errStr="Driver file load failed";
                break;
            case 57:
                errStr="Wrong image";
                break;
            case 58:
                errStr="Lack of USB bandwidth";
                break;
            case 59:
                errStr="Device is already opened";
                break;
            case 60:
                errStr="Serial number does not exist";
                break;
            case 61:
                errStr="Unsupported device Extract & Matching Error Codes";
                break;
            case 101:
                errStr="Inadequate number of minutiae";
                break;
            case 102:
                errStr="Wrong template type";
                break;
            case 103:
                errStr="Error in decoding template 1";
                break;
            case 104:
                errStr="Error in decoding template 2";
                break;
            case 105:
                errStr="Extraction failed";
                break;
            case 106:
                errStr="Matching failed";
                break;
            default:
                errStr = "Undefined error condition!";
                break;
        }
        return "ERROR :" + errStr;
    }
}
