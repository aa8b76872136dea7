/*
 * Stand-in for the chart library's XAxis (MPAndroidChart; not served by any registry).
 * Here: accepts the settings the app makes; the stand-in chart draws no axis, labels or grid.
 */
package com.github.mikephil.charting.components;

public class XAxis {

    public void setTextColor(int color) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisMaximum(float max) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
