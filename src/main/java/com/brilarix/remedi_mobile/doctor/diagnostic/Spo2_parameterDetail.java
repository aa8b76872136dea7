/*
 * Stores one SpO2 reading for a consultation as strings: oxygen saturation percentage, pulse rate,
 * a file path and a reading number, filled through the constructor or setters.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class Spo2_parameterDetail {
    /**
     * Several fields start with a capital letter, and the setters rely on their lower-case
     * parameter names differing from them to assign without this.
     */
    String consultationid, Reading_Number, Spo2_OxygenSaturation_Percentage, Spo2_PulseRate, spo2_filepath;

    public Spo2_parameterDetail() {
    }

    /**
     * Leaves Reading_Number null until setReading_Number is called; saturation comes before pulse
     * rate in the argument list, and both are String, so swapping them still compiles.
     */
    public Spo2_parameterDetail(String consultationid, String spo2_OxygenSaturation_Percentage, String spo2_PulseRate, String spo2_filepath) {
        this.consultationid = consultationid;
        Spo2_OxygenSaturation_Percentage = spo2_OxygenSaturation_Percentage;
        Spo2_PulseRate = spo2_PulseRate;
        this.spo2_filepath = spo2_filepath;
    }

    public String getConsultationid() {
        return consultationid;
    }

    public void setConsultationid(String consultationid) {
        this.consultationid = consultationid;
    }

    public String getReading_Number() {
        return Reading_Number;
    }

    public void setReading_Number(String reading_Number) {
        Reading_Number = reading_Number;
    }

    public String getSpo2_OxygenSaturation_Percentage() {
        return Spo2_OxygenSaturation_Percentage;
    }

    public void setSpo2_OxygenSaturation_Percentage(String spo2_OxygenSaturation_Percentage) {
        Spo2_OxygenSaturation_Percentage = spo2_OxygenSaturation_Percentage;
    }

    public String getSpo2_PulseRate() {
        return Spo2_PulseRate;
    }

    public void setSpo2_PulseRate(String spo2_PulseRate) {
        Spo2_PulseRate = spo2_PulseRate;
    }

    public String getSpo2_filepath() {
        return spo2_filepath;
    }

    public void setSpo2_filepath(String spo2_filepath) {
        this.spo2_filepath = spo2_filepath;
    }
}
