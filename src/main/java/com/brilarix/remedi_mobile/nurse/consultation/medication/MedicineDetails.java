/*
 * Plain holder of seven text fields with a no-argument constructor and a getter and setter for
 * each; values are stored as given, with no parsing or checks, and stay null until set.
 */
package com.brilarix.remedi_mobile.nurse.consultation.medication;

/**
 * One prescribed medicine of a consultation.
 */
public class MedicineDetails {
    String pid;
    String cid;
    String medicine;
    String dose;
    String frequency;
    /**
     * days, like dose and frequency, is kept as text, so any count or arithmetic on it needs
     * parsing by the caller, and a non-numeric value passes through unchanged.
     */
    String days;
    String instruction;

    public MedicineDetails() {
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getMedicine() {
        return medicine;
    }

    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }
}
