/*
 * Wraps the private "survey_flags" preferences file to keep two strings across app runs: a
 * household id and a new-family patient id. Setters write with commit, so each value is on disk
 * when the call returns. Getters return "" when nothing is stored.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "survey_flags";
    public static final String houseHoldHHid = "hhid";
    public static final String newFamily = "newFamily";
    public SharedPreference(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setNewFamily(String patId){
        editor.putString(newFamily,patId);
        editor.commit();
    }
    public String getNewFamily(){
        return pref.getString(newFamily,"");
    }

    public void setHouseHoldHHid(String houseHoldId){
        editor.putString(houseHoldHHid,houseHoldId);
        editor.commit();
    }
    public String getHouseHoldHHid(){
        return pref.getString(houseHoldHHid,"");
    }

    /**
     * Removes both keys and anything else in this file; afterwards both getters return "".
     */
    public void clear(){
        editor.clear().commit();
    }
}
