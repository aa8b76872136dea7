/*
 * Schedules MyJobService as a periodic, persisted job whenever this receiver gets a broadcast. It
 * uses the fixed job id 1, so each new broadcast replaces the earlier schedule instead of adding
 * another job, and the result is only logged.
 */
package com.brilarix.remedi_mobile.databackup;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class MyStartServiceReceiver extends BroadcastReceiver {

    private static final String TAG = "MyStartServiceReceiver";

    JobScheduler mJobScheduler;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("DbBackup", "in broad cast receiver on receive ");
        mJobScheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(
                context.getPackageName(), MyJobService.class.getName()));

        /*Run the backup job every 15 minutes*/
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // 15 * 60 * 1000 is 900000 ms, a 15-minute period; on API 24 and above a 5000 ms flex
            // asks for each run to fall within the last five seconds of its period.
            builder.setPeriodic(15 * 60 * 1000 , 5*1000);


        }else{

            builder.setPeriodic(15 * 60 * 1000);

        }

        /*Retry delay for a failed job run*/
        builder.setBackoffCriteria(TimeUnit.MINUTES.toMillis(10),JobInfo.BACKOFF_POLICY_LINEAR);
        // Keeps the job across reboots, which requires the app to hold the boot-completed
        // permission.
        builder.setPersisted(true);
        // A connected network is still a condition, so the local backup waits while the device is
        // offline.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(false);
        if (mJobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Job scheduled!");
        } else {
            Log.d(TAG, "Job not scheduled");
        }
    }
}
