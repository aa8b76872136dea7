/*
 * Holds key names and small helpers for string values in SharedPreferences: the constants name the
 * preference files and the keys stored in them, saveString and getString write and read one key,
 * and clearLoginPreference wipes the whole login preference file.
 */
package com.brilarix.remedi_mobile.nurse.appConfiguration;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfiguration {
  public static final String USER_LOGIN_ID = "USER_LOGIN_ID" ;
  public static final String LOGIN_LOGO = "LOGIN_LOGO" ;
  public static final String SPLASH_LOGO = "SPLASH_LOGO" ;
  public static final String DOMAIN_ID = "DOMAIN_ID" ;
  public static final String DOMAIN_NAME = "DOMAIN_NAME" ;
  public static final String HOSPITAL_NAME = "HOSPITAL_NAME" ;
  public static final String PAYMENT_UPI_ID = "PAYMENT_UPI_ID" ;
  public static final String PAYMENT_MOBILE_NUMBER = "PAYMENT_MOBILE_NUMBER" ;
  public static final String PAYMENT_GATEWAY_KEY = "PAYMENT_GATEWAY_KEY" ;
  public static final String PAYMENT_GATEWAY_TYPE = "PAYMENT_GATEWAY_TYPE" ;
  public static final String USER_LOGIN_PREFERENCE = "USER_LOGIN_PREFERENCE";
  public static final String APP_CONFIGURATION_PREFERENCE = "APP_CONFIGURATION_PREFERENCE";

  public static void saveString(SharedPreferences sp, String key, String value){
        SharedPreferences.Editor editor = sp.edit() ;
        editor.putString(key,value) ;
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public static String getString(SharedPreferences sp, String key){
        // A missing key yields an empty string rather than null, so callers cannot tell an unset
        // key from one saved as "".
        return sp.getString(key,"") ;
    }

  public static void clearLoginPreference(Context context) {
    // Mode 0 is MODE_PRIVATE.
    SharedPreferences sp = context.getSharedPreferences(USER_LOGIN_PREFERENCE,0) ;
    SharedPreferences.Editor editor = sp.edit() ;
    editor.clear() ;
    editor.apply();
  }
}
