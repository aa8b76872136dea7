/*
 * Receives a broadcast, logs each extra's key and value, and launches AppConfigurationActivity
 * with the "referrer" extra passed on as "domainId".
 */
package com.brilarix.remedi_mobile.nurse.appConfiguration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("ReferrerReceiver", "ReferrerReceiver IT WORKS!!");

        handleIntent(context, intent);

    }

    /**
     * An intent without extras launches nothing. A missing "referrer" passes null, which the
     * activity then sends as an empty domainId. FLAG_ACTIVITY_NEW_TASK is needed because a
     * receiver's context is not an Activity.
     */
    public void handleIntent(Context context, Intent intent) {

        if (intent != null){

            Bundle data = intent.getExtras();
            Log.d("ReferrerReceiver", "ReferrerReceiver extras is : " + intent.getData());
            if (data != null) {
                Set<String> keys = data.keySet();
                for (String key : keys) {
                    Log.d("ReferrerReceiver", "key  is : " + data.get(key));
                    Log.d("ReferrerReceiver", "key  is : " + key);
                }

                String mReferrerString = data.getString("referrer");
                Log.d("ReferrerReceiver", "ReferrerReceiver referrerString : " + mReferrerString);

                Intent startMainActivity = new Intent(context, AppConfigurationActivity.class);
                startMainActivity.putExtra("domainId", mReferrerString);
                startMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startMainActivity);
            }

        }

    }
}
