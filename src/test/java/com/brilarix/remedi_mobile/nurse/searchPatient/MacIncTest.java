/*
 * Checks that MacInc.md5 returns the 32-character lowercase hex digest of a fixed string.
 */
package com.brilarix.remedi_mobile.nurse.searchPatient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MacIncTest {

    @Test
    public void md5IsTheHexDigest() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", MacInc.md5("hello"));
    }
}
