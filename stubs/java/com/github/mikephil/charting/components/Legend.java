/*
 * Stand-in for the chart library's Legend (MPAndroidChart; not served by any registry).
 * Here: accepts the settings the app makes; the stand-in chart draws no legend.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        LINE
    }

    public void setForm(LegendForm form) {
    }

    public void setTextColor(int color) {
    }
}
