/*
 * Reads and writes a single boolean flag in a named private preferences file, using the context
 * given at construction.
 */
package com.brilarix.remedi_mobile.databackup;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    Context cxt;
    public SharedPref(Context cxt) {
        this.cxt = cxt;
    }

    public void scheduledPref(String prefName , String key , boolean isScheduled){

        SharedPreferences sahredpref = cxt.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sahredpref.edit();
        edit.putBoolean(key, isScheduled);
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // getSchedulePref at once.
        edit.apply();

    }

    public boolean getSchedulePref(String prefName , String key){

        // Returns false when the key has never been written.
        SharedPreferences sp = cxt.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        //variable isScheduled used to store boolean value : true or false

        boolean isScheduled = sp.getBoolean(key, false);
        return isScheduled;

    }





}
