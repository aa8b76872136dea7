/*
 * Holds one glucose reading for a consultation as plain strings, filled either through the
 * two-argument constructor or through setters.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class Glucose_parameterDetail {
    String consultationid;
    String reading_number,glucose;

    public Glucose_parameterDetail() {
    }

    /**
     * reading_number is not among the arguments, so it stays null until setReading_number is
     * called; the argument order is consultationid, then glucose.
     */
    public Glucose_parameterDetail(String consultationid, String glucose) {
        this.glucose = glucose;
        this.consultationid = consultationid;
    }

    public String getConsultationid() {
        return consultationid;
    }

    public void setConsultationid(String consultationid) {
        this.consultationid = consultationid;
    }

    public String getGlucose() {
        return glucose;
    }

    public void setGlucose(String glucose) {
        this.glucose = glucose;
    }

    public String getReading_number() {
        return reading_number;
    }

    public void setReading_number(String reading_number) {
        this.reading_number = reading_number;
    }
}
