/*
 * Round-trips a short text file through CryptoUtils under Robolectric and checks that a wrong or
 * too-short key raises CryptoException.
 */
package com.brilarix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void encryptsAndDecryptsBackAndRefusesAWrongKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] plain = "ecg reading 1,2,3".getBytes("UTF8");
        File in = new File(context.getFilesDir(), "plain.txt");
        Files.write(in.toPath(), plain);

        // Outputs are given as bare names. getFileStreamPath resolves them inside the app's files
        // directory, where the test reads them back.
        CryptoUtils.encrypt("0123456789abcdef", in, "sealed.bin", context);
        File sealed = context.getFileStreamPath("sealed.bin");
        CryptoUtils.decrypt("0123456789abcdef", sealed, "opened.txt", context);
        assertArrayEquals(plain, Files.readAllBytes(context.getFileStreamPath("opened.txt").toPath()));

        // A different 16-character key must fail with an exception when decrypting the sealed
        // file.
        assertThrows(CryptoException.class,
                () -> CryptoUtils.decrypt("fedcba9876543210", sealed, "wrong.txt", context));
        // A five-character key is refused already at encryption.
        assertThrows(CryptoException.class,
                () -> CryptoUtils.encrypt("short", in, "bad.bin", context));
    }
}
