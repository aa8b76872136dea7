/*
 * Receives a broadcast carrying a doctor name, start time and consultation id, logs them, and
 * starts NotificationService with the same three extras copied over; any missing extra is passed
 * on as null.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilarix.remedi_mobile.utils.Constants;

public class MyReceiver extends BroadcastReceiver {

    public static final String TAG = MyReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        String doctorName = intent.getStringExtra("doctorName");
        String fromTime = intent.getStringExtra("fromTime");
        String consultationId = intent.getStringExtra("consultationId");

        Constants.printLogs(TAG, "notificationDebug, (onReceive) doctorName: "+doctorName + ", fromTime: "+fromTime+", consultationId: "+consultationId);

        Intent intent1 = new Intent(context, NotificationService.class);
        intent1.putExtra("doctorName", doctorName);
        intent1.putExtra("fromTime", fromTime);
        intent1.putExtra("consultationId", consultationId);
        // The service does the work, so onReceive returns quickly.
        context.startService(intent1);
    }
}
