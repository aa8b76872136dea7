/*
 * Stand-in for the chart library's YAxis (MPAndroidChart; not served by any registry).
 * Here: accepts the settings the app makes; the stand-in chart draws no axis, labels or grid.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setAxisMaximum(float max) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
