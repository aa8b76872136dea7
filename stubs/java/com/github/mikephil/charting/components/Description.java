/*
 * Stand-in for the chart library's chart description (MPAndroidChart; not served by any
 * registry). Here: accepts the switch the app sets; the stand-in chart draws no description.
 */
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
