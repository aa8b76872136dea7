/*
 * Background HTTP POST of a form-encoded body. The task appends the device username and device id
 * and returns the response text to a listener on the main thread. Arguments are read by position:
 * urls[0] is the endpoint, urls[1] is the already-encoded form body, and urls[2] is a source tag
 * passed back to the listener. When MyApplication has no device id, the device identity is loaded
 * from SharedPreferences into MyApplication's static fields first. Any failure gives a null
 * result, and the listener is not called for it.
 */
package com.brilarix.remedi_mobile.nurse.consultation.pastRecords;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.firebase.crash.FirebaseCrash;
import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MyTask extends AsyncTask<String,Void,String> {
    public static final String TAG = MyTask.class.getSimpleName();
    Context c;
        HttpURLConnection connection;
        URL url;
        String source;
        private MyTaskCompleteListener callback;

        public interface MyTaskCompleteListener {
            void onTaskComplete(String result,String source);
        }

        /**
         * First tries to use the listener as a Context. If that cast fails, it uses the Fragment's
         * activity. If the listener is neither, c stays null. The finally block stores the
         * callback in every case.
         */
        public MyTask(MyTaskCompleteListener e) {
            try {
                c = (Context) e;
            }catch(Exception ex) {
                try {
                    c = ((Fragment)e).getActivity();
                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            }
            finally {
                callback = e;
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                url = new URL(urls[0]);
                Log.d("url to be sent"," "+url);
                FirebaseCrash.log(TAG+":came in dobackgroud, url="+url);
                // This sets a process-wide system property, so it switches off connection reuse
                // for HttpURLConnection use anywhere in the process, not just this request.
                System.setProperty("http.keepAlive", "false");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // 20-second limits for both connecting and reading; a timeout throws and ends in a
                // null result.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Language", "en-US");

                // Fewer than three arguments throws ArrayIndexOutOfBoundsException here. The outer
                // catch turns that into a null result.
                source= urls[2];

                DataOutputStream wr = new DataOutputStream(connection
                        .getOutputStream());
                if(MyApplication.thisDeviceId ==null) {

                    SharedPreferences prefs;
                    // The "userSession" preferences are used only if they hold a "dateformat"
                    // entry; otherwise "MyPrefs" is used. The device id, username and user type
                    // are then all taken from the chosen file.
                    if (c.getSharedPreferences("userSession", 0).getString("dateformat", null) != null)
                        prefs = c.getSharedPreferences("userSession", 0);
                    else
                        prefs = c.getSharedPreferences("MyPrefs", 0);

                    MyApplication.thisDeviceId = prefs.getString("deviceid", null);
                    MyApplication.thisDeviceUsername = prefs.getString("deviceuser",null);
                    MyApplication.usertype = prefs.getString("usertype",null);
                }
                // urls[1] is written as given, so it must already be URL-encoded. If the username
                // or device id is still null, URLEncoder.encode throws NullPointerException and
                // the task returns null.
                wr.writeBytes(urls[1] + "&deviceusername=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8")
                        + "&deviceid=" + URLEncoder.encode(MyApplication.thisDeviceId, "UTF-8"));
                String is = urls[0]+urls[1];
                Log.d("devtrace","my task final url check :"+is);
                Log.d("string to be sent==>",
                        urls[1] + "&deviceusername=" + URLEncoder.encode(MyApplication.thisDeviceUsername, "UTF-8")
                                + "&deviceid=" + URLEncoder.encode(MyApplication.getDeviceID(), "UTF-8"));
                wr.flush();

                // HttpURLConnection throws IOException here for error status codes, so a 4xx or
                // 5xx response also ends in null.
                InputStream in = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line;
                // Response lines are joined with no separators.
                while ((line = br.readLine())!=null){
                    sb.append(line);
                }
                wr.close();
                br.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on success and on failure, so the connection is always released.
                if (connection != null) {
                    connection.disconnect();
                }
            }


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.d("res= http result of =="+source," "+result);
                Log.d("res= http sourse of =="+source," "+source);
                // Only non-null results reach the listener. Callers get no callback at all when
                // the request fails.
                if(result!=null) {
                    FirebaseCrash.log(TAG + ":came in onpostexecute, result=" + result);
                    callback.onTaskComplete(result, source);
                }else {
                    FirebaseCrash.log(TAG + ":came in onpostexecute, result=null");
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }
