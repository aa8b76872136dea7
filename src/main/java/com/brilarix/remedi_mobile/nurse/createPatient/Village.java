package com.brilarix.remedi_mobile.nurse.createPatient;

/**
 * One row of the village master list (tblvillage) that RegisterPatient offers in its spinner.
 */
public class Village {

    private String villageid;
    private String villagename;

    public void setVillageid(String villageid) {
        this.villageid = villageid;
    }

    public String getVillagename() {
        return villagename;
    }

    public void setVillagename(String villagename) {
        this.villagename = villagename;
    }
}
