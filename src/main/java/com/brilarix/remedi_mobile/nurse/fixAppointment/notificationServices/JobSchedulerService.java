/*
 * Posts an appointment reminder notification when the system job scheduler runs this job, but only
 * if the local database marks that consultation's notification as active. The job extras carry the
 * doctor name, start time and consultation id as strings. The id is used for the status lookup, as
 * the notification id, and as the job id that is cancelled once the reminder is shown. Tapping the
 * reminder opens the appointment list screen.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment.notificationServices;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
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

public class JobSchedulerService extends JobService {

    public static final String TAG = JobSchedulerService.class.getSimpleName();
    private boolean isJobCompleted = false;

    @Override
    public boolean onStartJob(JobParameters params) {
        Constants.printLogs(TAG, "jobServiceDebug, onStartJob called....");
        // Every extra is read as a string, including the consultation id, which is parsed to an
        // int further down.
        String doctor_name = params.getExtras().getString("doctorName");
        String time = params.getExtras().getString("fromTime");
        String consultationId = params.getExtras().getString("consultationId");
        MyDatabase myDatabase = new MyDatabase(JobSchedulerService.this);

        // The database is opened only if needed and is closed straight after the status lookup,
        // before any notification work starts.
        if (!myDatabase.isOpen()) {
            myDatabase.open();
        }
        Constants.printLogs(TAG, "jobServiceDebug, doctorName: " + doctor_name + ", fromTime: " + time + ", consultationId: " + consultationId);
        // The status starts as inactive, so a missing id or a failed lookup, such as a non-numeric
        // id raising NumberFormatException, results in no notification.
        int notificationStatus = Constants.NOTIFICATION_STATUS_INACTIVE;
        if (consultationId != null) {
            try {
                notificationStatus = myDatabase.getNotificationStatus(Integer.parseInt(consultationId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        myDatabase.close();
        if (notificationStatus == Constants.NOTIFICATION_STATUS_ACTIVE) {
            Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26 a notification needs a channel. Creating a channel whose id "1234"
            // already exists does not reset its sound or importance.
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
            // The builder names the same channel id "1234" so the reminder lands in the channel
            // created above; below API 26 the id is ignored.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(JobSchedulerService.this, "1234")
                    .setSmallIcon(R.drawable.my_remedi_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.my_remedi_logo))
                    .setTicker("title").setContentTitle("Appointment remainder")
                    .setContentText("You have an appointment with " + doctor_name + " at " + time)
                    .setAutoCancel(true)
                    .setLights(Color.BLUE, 300, 1000)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // Channels do not exist below API 26, so the sound is set on each notification there;
            // from API 26 the channel's sound applies.
            if (Build.VERSION.SDK_INT < 26) {
                mBuilder.setSound(defaultSoundUri);
            }
            Intent notificationIntent = new Intent(JobSchedulerService.this, AppointmentList.class);
            // If AppointmentList is already in the back stack, the activities above it are closed
            // and it is brought to the front rather than stacked again.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("message", "This is a notification message");
            notificationIntent.putExtra("source", "nursescreen");

            // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder share one PendingIntent
            // whose extras are replaced each time. Because the extras here are constant, every tap
            // opens the same screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(JobSchedulerService.this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            // Using the consultation id as the notification id keeps reminders for different
            // consultations apart, while a repeat for the same consultation replaces its earlier
            // one.
            int id = Integer.parseInt(consultationId);
            if (notificationManager!=null){
                notificationManager.notify(id, mBuilder.build());
                // jobFinished with false asks for no reschedule. Cancelling the job whose id
                // equals the consultation id stops a still-pending job for this consultation from
                // firing again.
                jobFinished(params, false);
                JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                if (scheduler!=null) {
                    scheduler.cancel(Integer.parseInt(consultationId));
                }
            }

        }else{
            Constants.printLogs(TAG, "jobServiceDebug, notificationStatus: Inactive == "+notificationStatus);
        }

        // onStartJob runs on the main thread and all of the work above has already finished, so
        // false tells the scheduler nothing is still running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Constants.printLogs(TAG, "jobServiceDebug, onStopJob called....");
        isJobCompleted = true;
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }
}
