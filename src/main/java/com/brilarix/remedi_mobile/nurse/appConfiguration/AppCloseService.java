/*
 * An IntentService that keeps the consultation id and remote URL from each intent it handles and
 * logs its lifecycle callbacks under a suspendAppointmentDebug prefix. callSuspendAppointment
 * posts a job that URL-encodes a suspend action carrying that consultation id and runs MyTask
 * against the stored URL with the source tag "suspendConsult". The service passes itself to MyTask
 * as the completion listener, and onTaskComplete logs the result only for that tag.
 */
package com.brilarix.remedi_mobile.nurse.appConfiguration;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;
import com.brilarix.remedi_mobile.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppCloseService extends IntentService implements
        MyTask.MyTaskCompleteListener {

    public static final String TAG = AppCloseService.class.getSimpleName() ;
    /**
     * Hold the values from the latest onHandleIntent; each becomes null when the intent lacks that
     * extra, because getStringExtra returns null then.
     */
    private String consultationId = "";
    private String urlRemote = "";

    public AppCloseService() {
        super("AppCloseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Constants.printLogs(TAG, "suspendAppointmentDebug, (onHandleIntent) called");
        consultationId = intent.getStringExtra("consultationId");
        urlRemote = intent.getStringExtra("urlRemote");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Constants.printLogs(TAG, "suspendAppointmentDebug, (onDestroy) called");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Constants.printLogs(TAG, "suspendAppointmentDebug, (onTaskRemoved) called");
    }

    private void callSuspendAppointment() {

        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                Constants.printLogs(TAG, "suspendAppointmentDebug, (callSuspendAppointment) callSuspendAppointment() called");
                String urlParameters = null;
                try {
                    // For an id of 42 this builds action=Suspendeconsultaion&consultationId=42;
                    // UTF-8 is always supported, so the catch is not expected to run.
                    urlParameters = "action="
                            + URLEncoder.encode(
                            "Suspendeconsultaion", "UTF-8") + "&consultationId="
                            + URLEncoder.encode(consultationId, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
                Constants.printLogs(TAG, "suspendAppointmentDebug, (callSuspendAppointment) urlParameters: " + urlParameters);
                // The third argument is the source tag that onTaskComplete checks to recognise
                // this request.
                new MyTask(AppCloseService.this).execute(urlRemote,
                        urlParameters, "suspendConsult");

            }
        });
    }

    @Override
    public void onTaskComplete(String result, String source) {
        Constants.printLogs(TAG, "suspendAppointmentDebug, (onTaskComplete) called...source: " + source);
        // Results with any other source tag are ignored.
        if (source.equals("suspendConsult")) {
            try {
                Constants.printLogs(TAG, "suspendAppointmentDebug, (onTaskComplete) result: " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
