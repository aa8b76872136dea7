/*
 * Starts up the app process: it initializes Firebase, forces portrait on every activity, listens
 * for connectivity changes and applies a stored domain name to Config. When the network comes
 * back, onNetworkConnectionChanged picks a preferences store. If a user name, domain and both
 * static device fields are present, it posts a checkactiveuser request through MyTask.
 * onTaskComplete then logs the user out on any non-success reply, using the same sp and uname
 * fields, so those fields must be set by the request before its reply arrives.
 */
package com.brilarix.remedi_mobile.bleParameters.ble;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crash.FirebaseCrash;
import com.brilarix.remedi_mobile.doctor.Act_GlobalPool;
import com.brilarix.remedi_mobile.doctor.LoginScreen;
import com.brilarix.remedi_mobile.nurse.common.Config;
import com.brilarix.remedi_mobile.nurse.common.ConnectivityReciever;
import com.brilarix.remedi_mobile.nurse.common.MyDatabase;
import com.brilarix.remedi_mobile.nurse.consultation.pastRecords.MyTask;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Act_GlobalPool   implements ConnectivityReciever.ConnectivityReceiverListener,
        MyTask.MyTaskCompleteListener {

    public static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Set at the end of onCreate; getInstance returns null before that.
     */
    private static MyApplication mInstance;
    /**
     * Must be non-null, along with thisDeviceUsername, for the connectivity check to send
     * anything.
     */
    public static String thisDeviceId;
    public static String thisDeviceUsername;
    public static boolean isFirstTime = true;
    public static String usertype;


    /**
     * uname, domain and sp are filled in by onNetworkConnectionChanged and read again by
     * onTaskComplete, so a reply is handled against the store chosen by the most recent
     * connectivity event.
     */
    String uname;
    String domain;
    SharedPreferences sp;

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }


    public static synchronized String getDeviceID() {
        return thisDeviceId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        setListener();
        setPotrait();
        // setListener has already stored this object in the static listener field of
        // ConnectivityReciever, so it is in place before any connectivity broadcast arrives.
        registerReceiver(new ConnectivityReciever(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (Build.VERSION.SDK_INT >= 24) {
            // The method is looked up by reflection because it is hidden from the public SDK on
            // API 24 and above; if the lookup or the call fails, the failure is only logged and
            // startup goes on.
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                FirebaseCrash.log(TAG + " : " + e.toString());
                e.printStackTrace();
            }
        }
        mInstance = this;

        // MyPrefs is applied if it holds either key, but the value passed is always its domainName
        // entry; the userSession block below runs afterwards, so its domainname wins when both
        // stores have one.
        if (getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("domain", null) != null || getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("domainName", null) != null) {
           FirebaseCrash.log(TAG + ": Domain=" + getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("domainName", null));
            Config.getInstance(this).setPropertyToAll(getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("domainName", null));
        }
        if (getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("domainname", null) != null) {
            FirebaseCrash.log(TAG + ": Domain=" + getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("domainName", null));
            Config.getInstance(this).setPropertyToAll(getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("domainname", null));
        }




    }

    public void setListener() {
        MyApplication.this.setConnectivityListener(this);
    }

    /**
     * The field is static, so only the last listener set receives connectivity callbacks.
     */
    public void setConnectivityListener(ConnectivityReciever.ConnectivityReceiverListener listener) {
        ConnectivityReciever.connectivityReceiverListener = listener;
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.d("device", " came Online");
        // once online, check whether the user is still active
        if (isConnected) {
            // A session in userSession takes priority; otherwise MyPrefs is read, and whichever
            // store is chosen here is the one cleared on logout.
            if (getSharedPreferences("userSession", Context.MODE_PRIVATE).getString("userName", null) != null) {
                sp = getSharedPreferences("userSession", Context.MODE_PRIVATE);
            } else {
                sp = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            }

            uname = sp.getString("userName", null);
            domain = sp.getString("domain", null);

            if (uname != null && domain != null && thisDeviceId != null && thisDeviceUsername != null) {
                String url = Config.getInstance(MyApplication.this).getProperty("COMMON_OPERATIONS_URL");
                String parameters = null;
                try {
                    // With user a b and domain x this gives
                    // action=checkactiveuser&userName=a+b&domain=x; if encoding fails, parameters
                    // stays null and the request is still sent.
                    parameters = "action=" + URLEncoder.encode("checkactiveuser", "UTF-8")
                            + "&userName=" + URLEncoder.encode(uname, "UTF-8")
                            + "&domain=" + URLEncoder.encode(domain, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d("paramet", "hiii  " + parameters);

                MyTask mt = new MyTask(MyApplication.this);
                // The third argument names the task; onTaskComplete acts only when that string
                // equals checkactiveuser.
                mt.execute(url, parameters, "checkactiveuser");
            }
        }

    }


    @Override
    public void onTaskComplete(String result, String task) {
        if (task.equals("checkactiveuser")) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // Any status other than success logs the user out, and the message only decides
                // the toast. Text containing User is disabled, with its trailing space, shows the
                // disabled notice. The device or user name mismatch message shows none, and
                // anything else shows the domain-expired notice.
                if (!jsonObject.getString("status").equals("success")) {
                    if (jsonObject.getString("msg").contains("User is disabled ")) {
                        Toast.makeText(getApplicationContext(), "User is disabled by Admin", Toast.LENGTH_SHORT).show();
                    } else if (!jsonObject.getString("msg").equalsIgnoreCase("device id or user name is mismatched")) {
                        Toast.makeText(getApplicationContext(), "This domain has expired", Toast.LENGTH_SHORT).show();
                    }
                    MyDatabase db = new MyDatabase(MyApplication.this);
                    db.open();
                    db.updatelogoutdetail(uname);
                    db.close();
                    Log.d("loggin out", " from options");
                    // Clears every key in whichever store sp points to, not only the user fields;
                    // commit writes synchronously so the login screen starts from an empty
                    // session.
                    SharedPreferences.Editor editors = sp.edit();
                    editors.clear();
                    editors.commit();
                    Intent i = new Intent(MyApplication.this, LoginScreen.class);
                    // NEW_TASK is needed to start an activity from a non-activity context, and
                    // CLEAR_TASK with it removes the existing back stack so the user cannot
                    // navigate back into logged-in screens.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }


            } catch (JSONException e) {
                // A reply that is not valid JSON, or that lacks status, or msg on failure, is
                // ignored and the user stays logged in.
                e.printStackTrace();
            }
        }

    }

    public void setPotrait() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Runs for each activity as it is created, locking it to portrait orientation.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


}
