/*
 * Shows an appointment reminder for one consultation when started with its doctor name, start time
 * and id, as MyReceiver does. It opens the local database, reads that consultation's notification
 * status, and posts a notification only if the status is active, closing the database afterwards
 * on every path. IntentService runs each request on a worker thread, one at a time.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.utils.Constants;

public class NotificationService extends IntentService {

    public static final String TAG = NotificationService.class.getSimpleName();
    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        MyDatabase notificationDatabase = new MyDatabase(NotificationService.this);
        // Opens only when needed; the finally block below closes it on every path, including a
        // failed parse.
        if (!notificationDatabase.isOpen()) {
            notificationDatabase.open();
        }
        try {

        String doctorName = intent.getStringExtra("doctorName");
        String fromTime = intent.getStringExtra("fromTime");
        String consultationId = intent.getStringExtra("consultationId");

        Constants.printLogs(TAG, "notificationDebug, (onHandleIntent) doctorName: "+doctorName + ", fromTime: "+fromTime);

        // consultationId must be a decimal integer string; null or other text throws
        // NumberFormatException, which ends the request with no notification once the database is
        // closed.
        int notificationStatus = notificationDatabase.getNotificationStatus(Integer.parseInt(consultationId));

        if(notificationStatus == Constants.NOTIFICATION_STATUS_ACTIVE) {

            Uri alarm = Settings.System.DEFAULT_NOTIFICATION_URI;
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist from API 26 on; creating a channel again with an existing id does not
            // change its sound or lights, so those settings apply only when it is first created.
            if (Build.VERSION.SDK_INT >= 26) {
                String channel_id = "1234";
                CharSequence channel_name = "Appointment Notification";
                String channel_description = "Appointment Notification";
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel mChannel = new NotificationChannel(channel_id, channel_name, importance);
                mChannel.setLightColor(Color.GRAY);
                mChannel.enableLights(true);
                mChannel.setDescription(channel_description);
                mChannel.setSound(alarm, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }
            // The channel id given here must match the one created above.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(NotificationService.this, "1234")
                            .setSmallIcon(R.drawable.my_remedi_logo)
                            .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.my_remedi_logo))
                            .setTicker("title")
                            .setContentTitle("Appointment remainder")
                            .setContentText("You have an appointment with " + doctorName + " at " + fromTime)
                            .setAutoCancel(true)
                            .setLights(Color.BLUE, 300, 1000)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_DEFAULT);

            // Before API 26 the sound is set per notification, since channels don't exist there.
            if (Build.VERSION.SDK_INT < 26) {
                mBuilder.setSound(alarm);
            }
            Intent i = new Intent(NotificationService.this, AppointmentList.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("message", "This is a notification message");
            i.putExtra("source", "nursescreen");
            // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder share one PendingIntent
            // whose extras are updated to the latest; with CLEAR_TOP, if AppointmentList is
            // already in the task, the activities above it are closed.
            PendingIntent pendingIntent = PendingIntent.getActivity(NotificationService.this, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            // The consultation id is the notification id, so a second reminder for consultation 42
            // replaces the first, while different consultations show side by side.
            int consultId = Integer.parseInt(consultationId);
            if (mNotificationManager != null) {
                mNotificationManager.notify(consultId, mBuilder.build());
            }
        }
        else
        {
            Constants.printLogs(TAG, "notificationDbDebug, (onHandleIntent) notificationStatus: Inactive == "+notificationStatus);


        }
        } finally {
            notificationDatabase.close();
        }

}

}
