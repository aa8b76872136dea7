/*
 * Holds string constants: the preferences file name and key for a scheduled flag, plus payment
 * gateway key and merchant identifiers.
 */
package com.brilarix.remedi_mobile.databackup;

public class SharedPrefConstant {

    public static final String SCHEDULED_PREF_TXT = "ScheduledPrefTxt";
    public static final String SCHEDULED_PREF_KEY = "ScheduledPrefKey";


    public static final String RAZOR_PAY_KEY_ID = "YOUR_RAZORPAY_KEY_ID";
    public static final String RAZOR_PAY_KEY_SECRET = "YOUR_RAZORPAY_KEY_SECRET";



    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    public static final String MERCHANT_KEY = "YOUR_MERCHANT_KEY";

}
