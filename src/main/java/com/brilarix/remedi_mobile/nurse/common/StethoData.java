/*
 * Mutable holder for a single file name, read and written through its getter and setter.
 */
package com.brilarix.remedi_mobile.nurse.common;

public class StethoData {

    String filename;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

}
