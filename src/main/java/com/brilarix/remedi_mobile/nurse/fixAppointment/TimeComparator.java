/*
 * Sorts time slots in ascending order of their from-time values, via compareTo.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment;

import java.util.Comparator;

public class TimeComparator implements Comparator<TimeSlots> {

    @Override
    public int compare(TimeSlots t1, TimeSlots t2) {
        return t1.getFromtime().compareTo(t2.getFromtime());
    }

}
