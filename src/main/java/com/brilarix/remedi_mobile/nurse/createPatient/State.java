package com.brilarix.remedi_mobile.nurse.createPatient;

/**
 * One row of the state master list (tblstate) that RegisterPatient offers in its spinner.
 */
public class State {

    private String stateid;
    private String statename;

    public String getStateid() {
        return stateid;
    }

    public void setStateid(String stateid) {
        this.stateid = stateid;
    }

    public String getStatename() {
        return statename;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }
}
