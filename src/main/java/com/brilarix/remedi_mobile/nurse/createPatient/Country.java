package com.brilarix.remedi_mobile.nurse.createPatient;

/**
 * One row of the country master list (tblcountry) that RegisterPatient offers in its spinner.
 */
public class Country {

    private String countryid;
    private String countryname;

    public String getCountryid() {
        return countryid;
    }

    public void setCountryid(String countryid) {
        this.countryid = countryid;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }
}
