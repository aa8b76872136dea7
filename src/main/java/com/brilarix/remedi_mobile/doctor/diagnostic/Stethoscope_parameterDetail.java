/*
 * Holds one stethoscope reading as plain strings: the consultation id, a reading number, the
 * stethoscope value and a file path. Each field has a getter and a setter. The fields are
 * package-private, so classes in this package can also read them directly.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class Stethoscope_parameterDetail
{
    String consultationid;
    String Reading_Number;
    String stetho_filepath;
    String Stethoscope;

    /**
     * Argument order is not field order: the stethoscope value comes third and the file path
     * fourth. All four are strings, so swapping them still compiles.
     */
    public Stethoscope_parameterDetail(String consultationid, String readingNumber, String stethoscope,String stetho_filepath) {
        this.consultationid = consultationid;
        Reading_Number = readingNumber;
        Stethoscope = stethoscope;
        this.stetho_filepath=stetho_filepath;
    }

    public Stethoscope_parameterDetail() {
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

    public void setReading_Number(String readingNumber) {
        Reading_Number = readingNumber;
    }

    public String getStethoscope() {
        return Stethoscope;
    }

    public void setStethoscope(String stethoscope) {
        Stethoscope = stethoscope;
    }

    public String getStetho_filepath() {
        return stetho_filepath;
    }

    public void setStetho_filepath(String stetho_filepath) {
        this.stetho_filepath = stetho_filepath;
    }

}
