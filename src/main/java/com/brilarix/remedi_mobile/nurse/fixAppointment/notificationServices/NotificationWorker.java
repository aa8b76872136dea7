/*
 * Does the same reminder work as the job service, but as a WorkManager worker that runs on a
 * background thread. The input data carries the doctor name, start time and an int consultation
 * id. It checks that consultation's notification status in the local database and posts a
 * notification whose id is the consultation id. It returns success after an active reminder and
 * failure when the status is anything else.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment.notificationServices;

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

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.neurosynaptic.myremedi_d2h.R;
import com.brilarix.remedi_mobile.nurse.appointmentList.AppointmentList;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.utils.Constants;

public class NotificationWorker extends Worker {
    public static final String TAG = NotificationWorker.class.getSimpleName();
    /**
     * The constructor's context is used for the database, the notification builder and the tap
     * intent.
     */
    private Context context;
    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Data sendData = getInputData();

        String doctor_name = sendData.getString("doctorName");
        String time = sendData.getString("fromTime");
        // A missing id reads as 0, which the check below treats as no consultation, so the status
        // stays inactive.
        int consultationId = sendData.getInt("consultationId", 0);

        Constants.printLogs(TAG, "workManager: "+ "doctorName: " + doctor_name  + ", fromTime: " + time + ", consultationId: " + consultationId);
        MyDatabase myDatabase = new MyDatabase(context);
        if (!myDatabase.isOpen()) {
            myDatabase.open();
        }
        // Any exception from the lookup is printed and leaves the status inactive, so the worker
        // ends in failure instead of crashing.
        int notificationStatus = Constants.NOTIFICATION_STATUS_INACTIVE;
        if (consultationId > 0) {
            try {
                notificationStatus = myDatabase.getNotificationStatus(consultationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The database is closed before any notification is built, so it is never held open while
        // the notification is posted.
        myDatabase.close();
        Constants.printLogs(TAG, "workManager, notificationStatus: "+notificationStatus);
        if (notificationStatus == Constants.NOTIFICATION_STATUS_ACTIVE) {
            Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26 the reminder needs channel "1234"; creating it again on later runs
            // leaves the existing channel's settings unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("1234", "Appointment Notification", NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.GRAY);
                channel.enableLights(true);
                channel.setDescription("Appointment Notification");
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(defaultSoundUri, attributes);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "1234")
                    .setSmallIcon(R.drawable.my_remedi_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.my_remedi_logo))
                    .setTicker("title").setContentTitle("Appointment remainder")
                    .setContentText("You have an appointment with " + doctor_name + " at " + time)
                    .setAutoCancel(true)
                    .setLights(Color.BLUE, 300, 1000)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // Below API 26 there is no channel, so the default sound is attached to the
            // notification itself.
            if (Build.VERSION.SDK_INT < 26) {
                mBuilder.setSound(defaultSoundUri);
            }
            Intent notificationIntent = new Intent(context, AppointmentList.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("message", "This is a notification message");
            notificationIntent.putExtra("source", "nursescreen");

            // All reminders share request code 0; FLAG_UPDATE_CURRENT replaces the shared intent's
            // extras, which are the same every time.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            int id = consultationId;
            if (notificationManager!=null){
                notificationManager.notify(id, mBuilder.build());
            }
            // Success is returned even when the notification manager was null and nothing was
            // posted.
            return Result.success();
        }else{
            Constants.printLogs(TAG, "jobServiceDebug, notificationStatus: Inactive == "+notificationStatus);
            // Result.failure() marks this work as failed without a retry, and any work chained
            // after it does not run.
            return Result.failure();
        }

    }

}
