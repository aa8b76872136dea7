/*
 * Holds one hemoglobin reading for a consultation as plain strings, filled either through the
 * two-argument constructor or through setters.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class Hemoglobin_parameterDetail {
    String consultationid;
    String reading_number, hemoglobin;

    public Hemoglobin_parameterDetail() {
    }

    /**
     * reading_number is not among the arguments and stays null until setReading_number is called;
     * both arguments are String, so swapping them still compiles.
     */
    public Hemoglobin_parameterDetail(String consultationid, String hemoglobin) {
        this.consultationid = consultationid;
        this.hemoglobin = hemoglobin;
    }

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

    public String getHemoglobin() {
        return hemoglobin;
    }

    public void setHemoglobin(String hemoglobin) {
        this.hemoglobin = hemoglobin;
    }
}
