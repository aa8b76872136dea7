/*
 * Holds one temperature reading as strings keyed by consultation id, with a getter and setter for
 * each field.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class Temperature_parameterDetail {

    String consultationid;
    String Temperature;
    String ReadingNumber;

    /**
     * Only the consultation id and temperature are set here; the reading number stays null until
     * setReadingNumber is called.
     */
    public Temperature_parameterDetail(String consultationid, String temperature) {
        this.consultationid = consultationid;
        Temperature = temperature;

    }

    /**
     * Leaves all three fields null until their setters run.
     */
    public Temperature_parameterDetail() {

    }

    public String getConsultationid() {
        return consultationid;
    }

    public void setConsultationid(String consultationid) {
        this.consultationid = consultationid;
    }

    public String getReadingNumber() {
        return ReadingNumber;
    }

    public void setReadingNumber(String readingNumber) {
        ReadingNumber = readingNumber;
    }

    public String getTemperature() {
        return Temperature;
    }

    public void setTemperature(String temperature) {
        Temperature = temperature;
    }
}
