/*
 * Stores one spirometer reading for a consultation: a reading number, a file path and the measured
 * values, all as strings. Only Java's default constructor exists, so a reading is built by calling
 * setters, and any field left unset stays null.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class SpirometerDetail {
    /**
     * Values are kept as the given text, with no parsing, unit or range check, so callers that
     * convert them to numbers must handle null, empty or non-numeric strings.
     */
    String consultationid, reading_number, spiro_filepath, fvc, fev1, fev1percent, fef25, fef50, fef75, pef, tv, tlc;

    public String getConsultationid() {
        return consultationid;
    }

    public void setConsultationid(String consultationid) {
        this.consultationid = consultationid;
    }

    public String getReading_number() {
        return reading_number;
    }

    public void setReading_number(String reading_number) {
        this.reading_number = reading_number;
    }

    public String getSpiro_filepath() {
        return spiro_filepath;
    }

    /**
     * Only the path text is stored; no file is opened or checked here.
     */
    public void setSpiro_filepath(String spiro_filepath) {
        this.spiro_filepath = spiro_filepath;
    }

    public String getFvc() {
        return fvc;
    }

    public void setFvc(String fvc) {
        this.fvc = fvc;
    }

    public String getFev1() {
        return fev1;
    }

    public void setFev1(String fev1) {
        this.fev1 = fev1;
    }

    public String getFev1percent() {
        return fev1percent;
    }

    public void setFev1percent(String fev1percent) {
        this.fev1percent = fev1percent;
    }

    public String getFef25() {
        return fef25;
    }

    public void setFef25(String fef25) {
        this.fef25 = fef25;
    }

    public String getFef50() {
        return fef50;
    }

    public void setFef50(String fef50) {
        this.fef50 = fef50;
    }

    public String getFef75() {
        return fef75;
    }

    public void setFef75(String fef75) {
        this.fef75 = fef75;
    }

    public String getPef() {
        return pef;
    }

    public void setPef(String pef) {
        this.pef = pef;
    }

    public String getTv() {
        return tv;
    }

    public void setTv(String tv) {
        this.tv = tv;
    }

    public String getTlc() {
        return tlc;
    }

    public void setTlc(String tlc) {
        this.tlc = tlc;
    }
}
