/*
 * Sends a suspend request for a consultation when the app's task is removed from the recent-apps
 * list. The service is started with "consultationId" and "urlRemote" extras, which onStartCommand
 * stores in fields. onTaskRemoved then posts action "Suspendeconsultaion" with that id to that URL
 * as a form request and stops the service. Nothing binds to it.
 */
package com.brilarix.remedi_mobile.nurse.appConfiguration;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import static com.brilarix.remedi_mobile.utils.Constants.printLogs;

public class OnClearFromRecentService extends Service {

    public static final String TAG = OnClearFromRecentService.class.getSimpleName();

    /**
     * Both stay empty strings until onStartCommand copies the extras in; an absent extra leaves
     * the field null.
     */
    private String consultationId = "";
    private String urlRemote = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        printLogs(TAG, "ClearFromRecentService, (onStartCommand) Service Started");

        consultationId = intent.getStringExtra("consultationId");
        urlRemote = intent.getStringExtra("urlRemote");
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed, so no restart arrives without the extras.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        printLogs(TAG, "ClearFromRecentService, (onDestroy) Service Destroyed");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        printLogs(TAG, "ClearFromRecentService, (onTaskRemoved) END");
        suspendConsultation();
        stopSelf();
    }

    /**
     * Each call builds a fresh queue, and each listener stops it after the one response or error,
     * which ends its threads. Volley does the network work on its own threads, so this thread only
     * sets up the queue and adds the request.
     */
    private void suspendConsultation() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                final RequestQueue requestQueue = Volley.newRequestQueue(OnClearFromRecentService.this);
                StringRequest suspendConsultationRequest = new StringRequest(Request.Method.POST,
                        urlRemote, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        printLogs(TAG, "ClearFromRecentService, (onResponse) response: " + response);
                        requestQueue.stop();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        printLogs(TAG, "ClearFromRecentService, (onErrorResponse) error: " + error.toString());
                        requestQueue.stop();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> requestParameters = new HashMap<String, String>();
                        requestParameters.put("action", "Suspendeconsultaion");
                        requestParameters.put("consultationId", consultationId);

                        printLogs(TAG, "ClearFromRecentService, (getParams) requestParameters: " + requestParameters);

                        return requestParameters;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        return params;
                    }
                };
                requestQueue.add(suspendConsultationRequest);
            }
        });
        th.start();
    }
}
