/*
 * Holds one ECG reading for a consultation: the consultation id, a pulse value and the path of its
 * ECG file, all kept as strings. The reading number is not set by either constructor and has to be
 * set through its setter.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class Ecg_parameterDetail {

    String reading_number,consultationid,pulse,ecg_filepath;

    public Ecg_parameterDetail(){

    }

    /**
     * Leaves reading_number null; callers that need it set it afterwards.
     */
    public Ecg_parameterDetail(String consultationid, String pulse, String ecg_filepath ){
        this.consultationid=consultationid;
        this.pulse=pulse;
        this.ecg_filepath=ecg_filepath;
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

    public String getPulse() {
        return pulse;
    }

    public void setPulse(String pulse) {
        this.pulse = pulse;
    }

    public String getEcg_filepath() {
        return ecg_filepath;
    }

    public void setEcg_filepath(String ecg_filepath) {
        this.ecg_filepath = ecg_filepath;
    }
}
