/*
 * Holds one lipid panel for a consultation as plain strings: total_cholesterol, hdl_cholesterol,
 * triglycerides, two LDL values and a reading number. It is filled through the six-argument
 * constructor or through setters.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class Lipid_parameterDetail {
    /**
     * Both LDL fields are stored exactly as given; nothing in this class derives them from
     * total_cholesterol, hdl_cholesterol or triglycerides, and no value is parsed or
     * range-checked.
     */
    String consultationId, total_cholesterol, hdl_cholesterol, triglycerides, ldl_friedewald, ldl_iranian;
String reading_number;
    /**
     * Takes the six values in field order and leaves reading_number null until setReading_number
     * is called; every argument is String, so a swap compiles and silently stores values in the
     * wrong fields.
     */
    public Lipid_parameterDetail(String consultationId, String total_cholesterol, String hdl_cholesterol, String triglycerides, String ldl_friedewald, String ldl_iranian) {
        this.consultationId = consultationId;
        this.total_cholesterol = total_cholesterol;
        this.hdl_cholesterol = hdl_cholesterol;
        this.triglycerides = triglycerides;
        this.ldl_friedewald = ldl_friedewald;
        this.ldl_iranian = ldl_iranian;
    }

    public Lipid_parameterDetail() {
    }

    /**
     * The id field here is consultationId with a capital I, so its accessors are named differently
     * from getConsultationid in the glucose and hemoglobin classes.
     */
    public String getConsultationId() {
        return consultationId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public String getTotal_cholesterol() {
        return total_cholesterol;
    }

    public void setTotal_cholesterol(String total_cholesterol) {
        this.total_cholesterol = total_cholesterol;
    }

    public String getHdl_cholesterol() {
        return hdl_cholesterol;
    }

    public void setHdl_cholesterol(String hdl_cholesterol) {
        this.hdl_cholesterol = hdl_cholesterol;
    }

    public String getTriglycerides() {
        return triglycerides;
    }

    public void setTriglycerides(String triglycerides) {
        this.triglycerides = triglycerides;
    }

    public String getLdl_friedewald() {
        return ldl_friedewald;
    }

    public void setLdl_friedewald(String ldl_friedewald) {
        this.ldl_friedewald = ldl_friedewald;
    }

    public String getLdl_iranian() {
        return ldl_iranian;
    }

    public void setLdl_iranian(String ldl_iranian) {
        this.ldl_iranian = ldl_iranian;
    }

    public String getReading_number() {
        return reading_number;
    }

    public void setReading_number(String reading_number) {
        this.reading_number = reading_number;
    }
}
