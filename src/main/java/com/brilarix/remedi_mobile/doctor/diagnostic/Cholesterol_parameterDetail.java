/*
 * Holds one cholesterol value for a consultation as plain strings, with no parsing or range
 * checks; fields are filled by the two-argument constructor or by the setters and read back
 * through the getters.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class Cholesterol_parameterDetail
{
    String consultationid;
    String cholesterol;

    /**
     * Only setReading_number fills this, so it is null after either constructor.
     */
    String reading_number;
    public Cholesterol_parameterDetail()
    {

    }

    /**
     * The consultation id comes first and the value second, though the body assigns them in the
     * other order.
     */
    public Cholesterol_parameterDetail(String consultationid, String cholesterol) {
        this.cholesterol=cholesterol;
        this.consultationid=consultationid;
    }

    public String getConsultationid() {
        return consultationid;
    }

    public void setConsultationid(String consultationid) {
        this.consultationid = consultationid;
    }

    public String getCholesterol() {

        return cholesterol;
    }

    public void setCholesterol(String cholesterol) {
        this.cholesterol = cholesterol;
    }

    public String getReading_number() {
        return reading_number;
    }

    public void setReading_number(String reading_number) {
        this.reading_number = reading_number;
    }
}
