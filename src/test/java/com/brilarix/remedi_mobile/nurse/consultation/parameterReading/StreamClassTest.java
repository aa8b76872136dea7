package com.brilarix.remedi_mobile.nurse.consultation.parameterReading;

import static com.brilarix.remedi_mobile.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilarix.remedi_mobile.bleParameters.ble.MyApplication;
import com.brilarix.remedi_mobile.doctor.diagnostic.Diagnostic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * StreamClass against a local WebSocket peer that plays the device stream: the handshake it sends
 * on open, the protocol answers, what reaches the screen's handler, and the end of the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamClassTest {

    /** A screen that takes the stream: an Activity and a StreamClientReciever, as StreamClass requires. */
    public static class StreamScreen extends Activity implements StreamClass.StreamClientReciever {
        final List<String> fromSocket = new CopyOnWriteArrayList<>();

        @Override
        public void onDataReceivedFromSocket(String message) {
            fromSocket.add(message);
        }
    }

    private final List<String> forwarded = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            forwarded.add(msg.getData().getString("data"));
        }
    };

    private StreamScreen open(WebSocketPeer peer) {
        StreamScreen screen = Robolectric.buildActivity(StreamScreen.class).setup().get();
        new OkHttpClient().newWebSocket(new Request.Builder().url(peer.url()).build(), new StreamClass(screen, handler));
        return screen;
    }

    @Test
    public void aNurseKitStartsTheStreamAndTheSensorMessagesReachTheScreen() throws Exception {
        MyApplication.usertype = "nurse";
        Diagnostic.PAGE_NO = 2;
        try (WebSocketPeer peer = new WebSocketPeer()) {
            StreamScreen screen = open(peer);
            assertEquals("kit_start", peer.next());
            assertTrue(StreamClass.isWebSocketConneted);

            peer.send("{\"message\":\"kit_start\"}");
            assertEquals("ble_msgFromBLEApplet_true_Dongle connected successfully_1", peer.next());
            peer.send("{\"message\":\"loggedin\"}");
            assertEquals("loggedinsuccess", peer.next());
            peer.send("{\"message\":\"ble_spo2_start\"}");
            assertEquals("ble_sensorconnected_SPO2Sensor_50", peer.next());
            peer.send("{\"message\":\"spo2_97_72\"}");
            idleUntil(() -> forwarded.size() == 2);
            assertEquals(List.of("start_spo2", "spo2_97_72"), forwarded);

            peer.sendClose(1000);
            assertEquals("close 1000", peer.next());
            idleUntil(() -> screen.fromSocket.contains("closed"));
            assertFalse(StreamClass.isWebSocketConneted);
        }
    }

    @Test
    public void aDoctorHomeLogsInAndALostStreamIsReportedClosed() throws Exception {
        MyApplication.usertype = "doctor";
        Diagnostic.PAGE_NO = 1;
        try (WebSocketPeer peer = new WebSocketPeer()) {
            StreamScreen screen = open(peer);
            assertEquals("loggedin", peer.next());
            peer.send("{\"message\":\"loggedinsuccess\"}");
            peer.send("{\"message\":\"ble_data_42\"}");
            peer.send("not json");
            peer.send("{\"message\":\"ble_start_ecg\"}");
            idleUntil(() -> forwarded.size() == 2);
            assertEquals(List.of("data_42", "ble_start_ecg"), forwarded);

            peer.close();
            idleUntil(() -> screen.fromSocket.contains("closed"));
            assertFalse(StreamClass.isWebSocketConneted);
        }
    }
}
