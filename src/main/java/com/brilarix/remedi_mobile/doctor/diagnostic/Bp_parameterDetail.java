/*
 * Holds one blood-pressure reading for a consultation, with every value kept as a string and
 * stored without parsing or checks. It is filled through one of its two constructors or the
 * setters, and read back through the matching getters.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class Bp_parameterDetail
{
    String consultationId;
    /**
     * Neither constructor sets this field, so it stays null until setReading_number is called.
     */
    String reading_number;
    String bp_systolic;
    String bp_diastolic;
    String bp_pulse_rate;
    String bp_current_pressure;

    /**
     * Leaves every field null, so each value has to be filled in through its setter.
     */
    public Bp_parameterDetail()
    {

    }
    /**
     * Takes the consultation id and then the four pressure values in field order; reading_number
     * is not a parameter and stays null.
     */
    public Bp_parameterDetail( String consultationId , String bp_systolic , String bp_diastolic , String bp_pulse_rate , String bp_current_pressure)
    {
        this.consultationId=consultationId;
        this.bp_systolic=bp_systolic;
        this.bp_diastolic=bp_diastolic;
        this.bp_pulse_rate=bp_pulse_rate;
        this.bp_current_pressure=bp_current_pressure;
    }

    public String getConsultationId() {
        return consultationId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public String getReading_number() {
        return reading_number;
    }

    public void setReading_number(String reading_number) {
        this.reading_number = reading_number;
    }

    public String getBp_systolic() {
        return bp_systolic;
    }

    public void setBp_systolic(String bp_systolic) {
        this.bp_systolic = bp_systolic;
    }

    public String getBp_diastolic() {
        return bp_diastolic;
    }

    public void setBp_diastolic(String bp_diastolic) {
        this.bp_diastolic = bp_diastolic;
    }

    public String getBp_pulse_rate() {
        return bp_pulse_rate;
    }

    public void setBp_pulse_rate(String bp_pulse_rate) {
        this.bp_pulse_rate = bp_pulse_rate;
    }

    public String getBp_current_pressure() {
        return bp_current_pressure;
    }

    public void setBp_current_pressure(String bp_current_pressure) {
        this.bp_current_pressure = bp_current_pressure;
    }
}
