/*
 * Holds the server endpoint settings as a lazily created, process-wide Properties object, loaded
 * once from the assets file "config_old.properties". Callers read entries with getProperty.
 * setPropertyToAll rewrites the eight operation URLs in place by wrapping each with HTTP_URL and a
 * path, and resetProperty writes fixed values back into the same eight keys. Because the rewrite
 * builds on the current values, the two must be called in a matching order.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

public class Config {

    private ResourceBundle resourceBundle;
    private static Config instance;
    Properties properties = new Properties();
    AssetManager assetManager;
    Context context;


    /**
     * If the asset cannot be read, the IOException is only printed and properties stays empty, so
     * every getProperty call returns null.
     */
    private Config(Context appContext) {
        this.context = appContext;
        if (context == null)
            Log.d("is null ", "context");
        else {
            Log.d("not null ", "context");
            assetManager = this.context.getAssets();
        }

        try {

            InputStream inputStream = assetManager.open("config_old.properties");
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    /**
     * The first caller's context builds the instance, and later calls return it and ignore their
     * own context argument.
     */
    public static Config getInstance(Context context) {
        if (instance == null) {
            instance = new Config(context);
        }
        return instance;
    }

    /**
     * Returns null for an absent key.
     */
    public String getProperty(String key) {


        return properties.getProperty(key);
    }

    /**
     * Each key becomes HTTP_URL + path + its current value. For example, a key holding "/api" with
     * path "x" becomes HTTP_URL + "x/api". A second call without resetProperty in between wraps
     * the already prefixed value again. The method always returns true.
     */
    public boolean setPropertyToAll(String path) {

        Log.d("changing ", " uels " + path);

        // A missing HTTP_URL or key is joined as the text "null", because string concatenation
        // turns null into that word.
        properties.setProperty("PATIENTS_OPERATION_URL", properties.getProperty("HTTP_URL") + path + properties.getProperty("PATIENTS_OPERATION_URL"));
        properties.setProperty("NURSE_OPERATIONS_URL", properties.getProperty("HTTP_URL") + path + properties.getProperty("NURSE_OPERATIONS_URL"));
        properties.setProperty("COMMON_OPERATIONS_URL", properties.getProperty("HTTP_URL") + path + properties.getProperty("COMMON_OPERATIONS_URL"));
        properties.setProperty("MASTER_OPERATIONS_URL", properties.getProperty("HTTP_URL") + path + properties.getProperty("MASTER_OPERATIONS_URL"));
        properties.setProperty("DOCTOR_OPERATIONS_URL", properties.getProperty("HTTP_URL") + path + properties.getProperty("DOCTOR_OPERATIONS_URL"));
        properties.setProperty("CONSULTATION_OPERATIONS_URL", properties.getProperty("HTTP_URL") + path + properties.getProperty("CONSULTATION_OPERATIONS_URL"));
        properties.setProperty("REMOTE_CONSULTATION_URL", properties.getProperty("HTTP_URL") + path + properties.getProperty("REMOTE_CONSULTATION_URL"));
        properties.setProperty("TESTING_SERVER_URL", properties.getProperty("HTTP_URL") + path + properties.getProperty("TESTING_SERVER_URL"));

        return true;
    }

    /**
     * Writes fixed values back into the same eight keys that setPropertyToAll rewrites. HTTP_URL
     * is left untouched, and the method always returns true.
     */
    public boolean resetProperty() {

        properties.setProperty("PATIENTS_OPERATION_URL", ".telehealth.example/RemediPRMS/RemediNovaAPI.do");
        Log.d("patient url= ", " " + properties.getProperty("PATIENTS_OPERATION_URL"));

        properties.setProperty("NURSE_OPERATIONS_URL", ".telehealth.example/RemediPRMS/RemediNovaAPI.do");
        properties.setProperty("COMMON_OPERATIONS_URL", ".telehealth.example/RemediPRMS/RemediNovaAPI.do");
        properties.setProperty("MASTER_OPERATIONS_URL", ".telehealth.example/RemediPRMS/RemediNovaAPI.do");
        properties.setProperty("DOCTOR_OPERATIONS_URL", ".telehealth.example/RemediPRMS/RemediNovaAPI.do");
        properties.setProperty("CONSULTATION_OPERATIONS_URL", ".telehealth.example/RemediPRMS/AndroidConsultationServices.do");
        properties.setProperty("REMOTE_CONSULTATION_URL", ".telehealth.example/RemediPRMS/RemediNovaAPI.do");
        properties.setProperty("TESTING_SERVER_URL", ".telehealth.example/RemediPRMS/");

        return true;
    }


}
