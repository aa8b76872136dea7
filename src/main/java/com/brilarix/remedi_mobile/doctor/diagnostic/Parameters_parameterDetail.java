/*
 * Carries one consultation's readings as twenty-six String fields, the consultation id and
 * twenty-five readings, set through setters after the no-argument constructor. Callers fill only
 * what they have, and any reading never set reads back as null.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

/**
 * The summary of a consultation's readings (one value per vital and per urine test field). Every
 * value is kept as a String exactly as given, with no parsing or range check.
 */
public class Parameters_parameterDetail {
    /**
     * Ties these readings to one consultation; nothing here checks that it is set, so a summary
     * can exist with a null id.
     */
    String consultationid;
    String temperature;
    String pulse;
    /**
     * Systolic and diastolic pressure are separate strings, so a reading of 120 over 80 is stored
     * as "120" and "80" with no check that one exceeds the other.
     */
    String bpSystolic;
    String bpDiastolic;
    /**
     * The pulse oximeter gives two values, the saturation percentage and its own pulse rate, which
     * is kept apart from the pulse field above.
     */
    String spo2_OxygenSaturation_Percentage;
    String spo2_PulseRate;
    String glucose;
    /**
     * This field and total_cholesterol below are independent; setting one neither fills nor checks
     * the other.
     */
    String cholesterol;
    String hemoglobin;
    String fetaldopplerpulse;
    String total_cholesterol;
    String hdl_cholesterol;
    String triglycerides;
    /**
     * The two LDL values sit side by side as given; this class computes neither from total, HDL or
     * triglycerides.
     */
    String ldl_friedewald;
    String ldl_iranian;
    /**
     * The ten short fields from here to leu hold the urine test results, one string each, in
     * whatever form the caller supplies.
     */
    String glu;
    String bil;
    String ket;
    String sg;
    String blo;
    String ph;
    String pro;
    String uro;
    String nit;
    String leu;

    /**
     * Every field starts null.
     */
    public Parameters_parameterDetail() {
    }

    /**
     * Each getter returns the exact string last set, or null when its setter never ran.
     */
    public String getConsultationid() {
        return consultationid;
    }

    public void setConsultationid(String consultationid) {
        this.consultationid = consultationid;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getPulse() {
        return pulse;
    }

    public void setPulse(String pulse) {
        this.pulse = pulse;
    }

    public String getBpSystolic() {
        return bpSystolic;
    }

    public void setBpSystolic(String bpSystolic) {
        this.bpSystolic = bpSystolic;
    }

    public String getBpDiastolic() {
        return bpDiastolic;
    }

    public void setBpDiastolic(String bpDiastolic) {
        this.bpDiastolic = bpDiastolic;
    }

    public String getSpo2_OxygenSaturation_Percentage() {
        return spo2_OxygenSaturation_Percentage;
    }

    public void setSpo2_OxygenSaturation_Percentage(String spo2_OxygenSaturation_Percentage) {
        this.spo2_OxygenSaturation_Percentage = spo2_OxygenSaturation_Percentage;
    }

    public String getSpo2_PulseRate() {
        return spo2_PulseRate;
    }

    public void setSpo2_PulseRate(String spo2_PulseRate) {
        this.spo2_PulseRate = spo2_PulseRate;
    }

    public String getGlucose() {
        return glucose;
    }

    public void setGlucose(String glucose) {
        this.glucose = glucose;
    }

    public String getCholesterol() {
        return cholesterol;
    }

    public void setCholesterol(String cholesterol) {
        this.cholesterol = cholesterol;
    }

    public String getHemoglobin() {
        return hemoglobin;
    }

    public void setHemoglobin(String hemoglobin) {
        this.hemoglobin = hemoglobin;
    }

    public String getFetaldopplerpulse() {
        return fetaldopplerpulse;
    }

    public void setFetaldopplerpulse(String fetaldopplerpulse) {
        this.fetaldopplerpulse = fetaldopplerpulse;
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

    public String getGlu() {
        return glu;
    }

    public void setGlu(String glu) {
        this.glu = glu;
    }

    public String getBil() {
        return bil;
    }

    public void setBil(String bil) {
        this.bil = bil;
    }

    public String getKet() {
        return ket;
    }

    public void setKet(String ket) {
        this.ket = ket;
    }

    public String getSg() {
        return sg;
    }

    public void setSg(String sg) {
        this.sg = sg;
    }

    public String getBlo() {
        return blo;
    }

    public void setBlo(String blo) {
        this.blo = blo;
    }

    public String getPh() {
        return ph;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getUro() {
        return uro;
    }

    public void setUro(String uro) {
        this.uro = uro;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getLeu() {
        return leu;
    }

    public void setLeu(String leu) {
        this.leu = leu;
    }
}
