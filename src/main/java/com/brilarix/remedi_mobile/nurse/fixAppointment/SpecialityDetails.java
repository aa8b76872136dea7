/*
 * Holds one speciality name, read and written through getSpec and setSpec.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment;

public class SpecialityDetails {
    String spec;

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }
}
