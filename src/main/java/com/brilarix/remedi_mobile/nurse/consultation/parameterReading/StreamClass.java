/*
 * Runs a text handshake with a remote WebSocket peer and passes the payloads it receives to the
 * Handler given to the constructor. When the socket opens it sends a greeting chosen from
 * Diagnostic.PAGE_NO. Each text frame is parsed as JSON and its "message" field is read. Handshake
 * messages get an answer and stay here; any other message is reshaped and posted to the Handler
 * under the key "data". The static isWebSocketConneted flag is set when the socket opens and
 * cleared on closing or failure. Failure and close also report "closed" straight to the owning
 * context through StreamClientReciever.
 */
package com.brilarix.remedi_mobile.nurse.consultation.parameterReading;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamClass extends WebSocketListener {
    /**
     * Static, so it is shared by every instance and every screen that reads it; it is the last
     * state seen by whichever listener ran most recently.
     */
    public static boolean isWebSocketConneted = false;
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    private int pageNumberCame;
    Context context;
    Activity activity;
    private Handler handler ;
    StreamClientReciever clientReciever ;

    /**
     * The context must be an Activity and must also implement StreamClientReciever; if it does
     * not, one of the two casts throws ClassCastException here, before any socket callback can
     * run.
     */
    public StreamClass(Context context, Handler streamHandler) {
        this.context = context;
        activity = (Activity) context;
        handler = streamHandler;
        clientReciever = (StreamClientReciever) context;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        try {


            Log.d("RemoteOpenScocket", " open websocket");
            Log.d("devtrace", "in stream class onOPen " + response);
            isWebSocketConneted = true;
            // The page number is read when the socket opens, not when it is created. Page 1 sends
            // "loggedin", page 2 sends "kit_start", and any other value sends nothing.
            int pageNumber = Diagnostic.PAGE_NO;
            Log.d("devtrace", "in stream class page number came  before if" + Diagnostic.PAGE_NO);
            if (pageNumber == 1) {
                Log.d("devtrace", "in stream class page number came  =1");
                webSocket.send("loggedin");
            }else if (pageNumber ==2){
                Log.d("devtrace", "in stream class page number came  =2");
                webSocket.send("kit_start");
            }
            else
                Log.d("devtrace", "in stream class page number came  in last else block ");

        } catch (Exception e) {
            Log.d("devtrace ", "onOpenexception " + e.getMessage());
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are only logged and never reach the Handler.
        Log.d("devtrace", "in straem class onMessage(websocket,bytestring) = " + bytes);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // The Message and Bundle are prepared for every frame but are sent only on the data path
        // further down.
        Message msg  = Message.obtain();
        Log.d("devtrace", "in on message of stream class before try catch." );
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(text);
            // If the JSON has no "message" key, getString throws JSONException. The catch at the
            // end of the method handles it and nothing is forwarded.
            String message = object.getString("message");
            Log.d("devtrace", "in stream class onMessage msg " + message);
            // Handshake replies: "loggedin" is answered with "loggedinsuccess", "loggedinsuccess"
            // is ignored, and "kit_start" is answered with a fixed connection-confirmed string.
            // None of these reach the Handler.
            if ("loggedin".equalsIgnoreCase(message)) {
                webSocket.send("loggedinsuccess");
            }  else if("loggedinsuccess".equalsIgnoreCase(message))
            {

            }
            else
            {
                if("kit_start".equalsIgnoreCase(message))
                {
                    webSocket.send("ble_msgFromBLEApplet_true_Dongle connected successfully_1");
                }
                else {
                    // Example for a nurse: "ble_ecg_start" splits into [ble, ecg, start]. The
                    // Handler gets "start_ecg" and the peer gets
                    // "ble_sensorconnected_ECGSensor_10". For other user types, "ble_data_x" loses
                    // its first four characters ("ble_") and becomes "data_x". A message with too
                    // few parts, or a null usertype, throws inside this try; the message is then
                    // forwarded unchanged.
                    String[] messageSplitData = message.split("_");
                    try {
                        Log.d("devtrace", "in stream class onOnmenssage  MyApplication.usertype=" + MyApplication.usertype);
                        if (MyApplication.usertype.equalsIgnoreCase("nurse")) {
                            if ("ble".equalsIgnoreCase(messageSplitData[0]) && "start".equalsIgnoreCase(messageSplitData[2])) {

                                message = messageSplitData[2] + "_" + messageSplitData[1];
                                webSocket.send("ble_sensorconnected_" + getSensorCode(messageSplitData[1]));
                            }
                        }
                        else
                        {
                            if("ble".equalsIgnoreCase(messageSplitData[0]) && "data".equalsIgnoreCase(messageSplitData[1]))
                            {
                                message= message.substring(4);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // This runs whatever the inner try did, so every non-handshake message reaches
                    // the Handler, reshaped or not.
                    bundle.putString("data", message);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    Log.d("RemoteOnMessage", " msg recieved " + message);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Counts every text frame, including frames that failed JSON parsing.
        Log.d("come in", " msg recieved " + counter++);
        Log.d("devtrace", "in stream class on message " + text);
    }
    public static int counter = 0;

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the peer's close with status 1000 to finish the closing handshake. The receiver
        // is not told here; it hears about it later through onClosed.
        webSocket.close(NORMAL_CLOSURE_STATUS, null);
        Log.d("ReMoteWebClose", "closed");

        Log.d("devtrace", "in stream class on closing  " + reason);
        isWebSocketConneted = false;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // On failure onClosed is not called, so the receiver gets "closed" here instead. The call
        // is made directly on the listener's calling thread, not through the Handler.
        isWebSocketConneted = false;
        Log.d("devtrace", "in stream class on failure   " + response + " " + t.getMessage());
        clientReciever.onDataReceivedFromSocket("closed");
        Log.d("RemoteonFailure", "closed");
        Log.d("devtrace", "in stream class on failure   " + response + " " + t.getMessage());
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d("devtrace", "in stream class onClosed   " + reason);

        Log.d("Remotewebsocket ", " ===> closed");
        // Calls the receiver directly, as onFailure does, so on both paths it sees the same
        // "closed" string.
        clientReciever.onDataReceivedFromSocket("closed");
    }


    /**
     * Implemented by the Activity passed to the constructor; it only receives "closed"
     * notifications, never data.
     */
    public interface StreamClientReciever{
         void onDataReceivedFromSocket(String message);
    }

    /**
     * The name is matched case-insensitively, so "ECG" and "ecg" both give "ECGSensor_10". Unknown
     * names return "unknown_-1". A null name throws NullPointerException inside the try, and the
     * same default is returned.
     */
    public String getSensorCode(String sensorname){
        String s = "unknown_-1";
        try{
            switch (sensorname.toLowerCase()){
                case "ecg":{
                    s = "ECGSensor_10";
                    break;
                }
                case "stetho":{
                    s = "StethoSensor_20";
                    break;
                }
                case "bp":{
                    s = "BPSensor_30";
                    break;
                }
                case "temp":{
                    s= "THERMOSensor_40";
                    break;
                }
                case "spo2":{
                    s = "SPO2Sensor_50";
                    break;
                }
                case "spiro":{
                    s = "SMSensor_60";
                    break;
                }
                case "fetaldopler":{
                    s = "FETALDoppler_70";
                    break;
                }
            }
        }catch (Exception e){
            return s;
        }
        return s;

    }
}
