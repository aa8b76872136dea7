package com.brilarix.remedi_mobile.nurse.createPatient;

/**
 * One row of the district master list (tbldistrict) that RegisterPatient offers in its spinner.
 */
public class District {

    private String districtid;
    private String districtname;

    public String getDistrictid() {
        return districtid;
    }

    public void setDistrictid(String districtid) {
        this.districtid = districtid;
    }

    public String getDistrictname() {
        return districtname;
    }

    public void setDistrictname(String districtname) {
        this.districtname = districtname;
    }
}
