/*
 * Holds one fetal Doppler reading for a consultation: the consultation id, a pulse value and the
 * path of its recording file, all kept as strings. The reading number is filled only through its
 * setter, because neither constructor assigns it.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class FetalDopper_parameterDetail  {

    String reading_number,consultationid,fetaldopplerpulse,fetal_filepath;

    public FetalDopper_parameterDetail(){

    }

    /**
     * Takes the consultation id first, then the pulse and the file path; reading_number stays null
     * until it is set.
     */
    public FetalDopper_parameterDetail(String consultationid, String fetaldopplerpulse, String fetal_filepath ){
        this.fetaldopplerpulse=fetaldopplerpulse;
        this.consultationid=consultationid;

        this.fetal_filepath=fetal_filepath;
    }

    public String getFetal_filepath() {
        return fetal_filepath;
    }

    public void setFetal_filepath(String fetal_filepath) {
        this.fetal_filepath = fetal_filepath;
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

    public String getFetaldopplerpulse() {
        return fetaldopplerpulse;
    }

    public void setFetaldopplerpulse(String fetaldopplerpulse) {
        this.fetaldopplerpulse = fetaldopplerpulse;
    }
}
