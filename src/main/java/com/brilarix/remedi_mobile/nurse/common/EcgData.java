/*
 * Holds a file name and a pulse rate as two unvalidated strings, read and written through plain
 * getters and setters.
 */
package com.brilarix.remedi_mobile.nurse.common;

public class EcgData {
    String filename;
    String pulserate;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPulserate() {
        return pulserate;
    }

    public void setPulserate(String pulserate) {
        this.pulserate = pulserate;
    }
}
