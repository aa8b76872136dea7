/*
 * Turns a string into hex text from the MD5 digest of its bytes in the platform default charset.
 */
package com.brilarix.remedi_mobile.nurse.searchPatient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MacInc {
    public static String md5(String s){
        try
        {

            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case an empty string is returned.
        return "";
    }


}
