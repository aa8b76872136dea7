/*
 * Holds five profile values as plain strings, qua, gender, dob, spec and mob, set either all at
 * once through the constructor or one by one through setters.
 */
package com.brilarix.remedi_mobile.doctor.diagnostic;

public class ProfileDetials {
    String qua,gender,dob,spec,mob;

    public ProfileDetials() {
    }

    /**
     * All five arguments are String, so the order qua, gender, dob, spec, mob must be kept; a swap
     * compiles but stores values in the wrong fields.
     */
    public ProfileDetials(String qua, String gender, String dob, String spec, String mob) {
        this.qua = qua;
        this.gender = gender;
        this.dob = dob;
        this.spec = spec;
        this.mob = mob;
    }

    public String getQua() {
        return qua;
    }

    public void setQua(String qua) {
        this.qua = qua;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Returns the stored text as is; no date parsing or format check happens here.
     */
    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }
}
