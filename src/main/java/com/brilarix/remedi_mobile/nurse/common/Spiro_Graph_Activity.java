/*
 * Shows a spirometry result passed in as a JSON string, as a flow-volume chart plus nine rounded
 * metric values. onCreate binds the views and parses the intent extra "spiroData" as an array:
 * element 0 holds the X (volume) samples, element 1 the Y (flow) samples and element 2 the
 * metrics. It calls prepareChart with the sample bounds, then splits the samples into two line
 * data sets and hands them to the chart. prepareChart replaces whatever chart the layout held, so
 * it has to run before chart.setData. The other helpers compute value bounds from JSON, plain or
 * two-dimensional arrays.
 */
package com.brilarix.remedi_mobile.nurse.common;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.neurosynaptic.myremedi_d2h.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class Spiro_Graph_Activity extends AppCompatActivity {

    /**
     * Recreated by every prepareChart call; onCreate's later setData goes to whichever instance
     * prepareChart made last.
     */
    LineChart chart;
    /**
     * Container that prepareChart and prepareChartFirst empty before adding a fresh chart.
     */
    LinearLayout chartLayout;
    TextView fvc,fev1,fev1per,fef25,fef50,fef75,pef,tv,tlc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spiro__graph_);

        fvc = findViewById(R.id.spiro_fvc);
        fev1 = findViewById(R.id.spiro_fev1);
        fev1per = findViewById(R.id.spiro_fe1per);
        fef25 = findViewById(R.id.spiro_fef25);
        fef50 = findViewById(R.id.spiro_fef50);
        fef75 = findViewById(R.id.spiro_fef75);
        pef = findViewById(R.id.spiro_pef);
        tv = findViewById(R.id.spiro_TV);
        tlc = findViewById(R.id.spiro_TLC);

        chartLayout = findViewById(R.id.chart_layout);

        // Expected to be a JSON array of at least three arrays; a parse failure lands in the
        // JSONException handler below, which shows the no-data toast.
        String jsondataspir = getIntent().getStringExtra("spiroData");
        System.out.println("jsondataspir: " +jsondataspir);
        try {
            JSONArray array = new JSONArray(jsondataspir);
            // Both loops below index X and Y by the Y length, so the X array must be at least as
            // long, or an index exception escapes the handler, which catches only JSONException.
            JSONArray jsonArrayFe = array.getJSONArray(1);
            JSONArray jsonArrayVe = array.getJSONArray(0);
            JSONArray jsonArrayMar = array.getJSONArray(2);

            double[] Yvalues = convertJsonToDouble(jsonArrayFe);
            double[] Xvalues = convertJsonToDouble(jsonArrayVe);

                // getMaxVal never returns below 1 and getMinVal never above 0, so each range
                // always spans the origin; e.g. flows 0.3 to 6.2 give max 6.2 and min 0, and flows
                // 0.2 to 0.8 give max 1.
                float maxYValue = getMaxVal(Yvalues);
                float minYValue = getMinVal(Yvalues);
                float maxXValue = getMaxVal(Xvalues);
                float minXValue = getMinVal(Xvalues);


            // Builds the new chart first, because the chart field is assigned there and
            // chart.setData further down needs it.
            prepareChart(maxXValue,maxYValue,minYValue);

            ArrayList<Entry> inhaleEntries = new ArrayList<>();
            ArrayList<Entry> exhaleEntries = new ArrayList<>();

            float volume;
            float flow;
            int i = 0;
            // exhalation runs until the flow turns negative (after the first few samples)
            for (i = 0; i < Yvalues.length; i++ ) {

                    volume = (float) Xvalues[i];
                    flow = (float) Yvalues[i];

                // The first negative flow after index 5 ends exhalation; negatives at indexes 0 to
                // 5 stay in the exhale list. E.g. flows 0, 1, 2, 1, 0.5, 0.2, 0.1, -0.3, -1 break
                // at i = 7, giving 7 exhale points and 2 inhale points. With no break, i ends at
                // the array length and the inhale list stays empty.
                if (i>5 && flow<0) {

                    break;
                }
                    exhaleEntries.add(new Entry(volume, flow));
            }

            // Starts at the sample that ended exhalation, so that sample opens the inhale curve
            // instead of being dropped.
            for (int j = i;j<Yvalues.length;j++) {
                volume = (float) Xvalues[j];
                flow = (float) Yvalues[j];
                inhaleEntries.add(new Entry(volume, flow));
            }

            // MPAndroidChart expects a line data set's entries in ascending x order, so each half
            // is re-sorted by volume rather than kept in sample order.
            Collections.sort(exhaleEntries, new EntryXComparator());
            Collections.sort(inhaleEntries, new EntryXComparator());

            LineDataSet set1 = new LineDataSet(exhaleEntries, "DataSet 1");
            LineDataSet set2 = new LineDataSet(inhaleEntries, "DataSet 2");

            set1.setDrawValues(false);
            set1.setLineWidth(2f);
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setDrawCircles(false);

            set2.setDrawValues(false);
            set2.setLineWidth(2f);
            set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set2.setDrawCircles(false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            // An empty half shows a toast and is left out, so the chart gets one set, or none if
            // both halves are empty.
            if (exhaleEntries.size()==0){
                Toast.makeText(this,R.string.plotting_exhale_noinhale, Toast.LENGTH_SHORT).show();
            }else {
                dataSets.add(set1);
            }
            if (inhaleEntries.size()==0){
                Toast.makeText(this,R.string.plotting_inhale_noexhale, Toast.LENGTH_SHORT).show();
            }else {
                dataSets.add(set2);
            }
            // create a data object with the data sets
            LineData data = new LineData(dataSets);
            chart.setData(data);

            Math.round(jsonArrayMar.getDouble(0)*100);
            Log.d("fvc======", ""+ jsonArrayMar.getDouble(1)*100/100.0);
            // Each metric is rounded to two decimals by scaling by 100, rounding to a long and
            // dividing by 100.0; e.g. 3.456 becomes 345.6, then 346, then 3.46. Elements 0 to 8
            // fill the nine views in order, and a missing element throws part way, leaving the
            // earlier views filled.
            fvc.setText(Math.round(jsonArrayMar.getDouble(0)*100)/100.0 + " L");
            fev1.setText(Math.round(jsonArrayMar.getDouble(1)*100)/100.0 + " L");
            fev1per.setText(Math.round(jsonArrayMar.getDouble(2)*100)/100.0 + " %");
            fef25.setText(Math.round(jsonArrayMar.getDouble(3)*100)/100.0 +" L/S");
            fef50.setText(Math.round(jsonArrayMar.getDouble(4)*100)/100.0 +" L/S");
            fef75.setText(Math.round(jsonArrayMar.getDouble(5)*100)/100.0 +" L/S");
            pef.setText(Math.round(jsonArrayMar.getDouble(6)*100)/100.0 +" L/S");
            tv.setText(Math.round(jsonArrayMar.getDouble(7)*100)/100.0 + " L");
            tlc.setText(Math.round(jsonArrayMar.getDouble(8)*100)/100.0 + " L");

        } catch (JSONException e) {
            // Reached on a malformed extra or a short metrics array; in the latter case the chart
            // data already set above stays on screen.
            e.printStackTrace();
            Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Copies a JSON array into a double array of the same length; an element that cannot be read
     * as a number is logged and left as 0.0 at its index.
     */
    public double[] convertJsonToDouble(JSONArray jsonArray){

        double[] doubleArray = new double[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                doubleArray[i] = jsonArray.getDouble(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return doubleArray;
    }


    /**
     * Largest element, but never below the starting 1; unreadable elements are logged and skipped.
     * E.g. [0.2, 0.7] returns 1 and [0.2, 2.5] returns 2.5.
     */
    public double getMaxValue(JSONArray jsonArray){
        double maxValue = 1;

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.getDouble(i)>maxValue){
                    maxValue = jsonArray.getDouble(i);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return maxValue;
    }

    /**
     * Smallest element, but never above the starting 0, so an all-positive array returns 0;
     * unreadable elements are logged and skipped.
     */
    public double getInhaleMinYValue(JSONArray jsonArray){
        double minValue = 0;

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.getDouble(i)<minValue){
                    minValue = jsonArray.getDouble(i);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return minValue;
    }


    /**
     * Same floor of 1 as getMaxValue, on a plain array; each double becomes a float by way of its
     * string form. An empty array returns 1.
     */
    public float getMaxVal(double[] values){
        float maxVal = 1;
        for (int i = 0; i < values.length; i++) {

                if (values[i]>maxVal){
                    maxVal = Float.parseFloat(""+values[i]);
                }
        }
        return maxVal;
    }

    /**
     * Ceiling of 0, like getInhaleMinYValue: [1.5, 2] returns 0 and [-2.5, 3] returns -2.5; an
     * empty array returns 0.
     */
    public float getMinVal(double[] values){
        float minVal = 0;
        for (int i = 0; i < values.length; i++) {

            if (values[i]<minVal){
                minVal = Float.parseFloat(""+values[i]);
            }
        }
        return minVal;
    }


    /**
     * Scans every row from index 1 on, skipping row 0, with a floor of 1; for a two-row array only
     * row 1 is read.
     */
    public float getMaxYVal(double[][] filterData){
        float maxVal = 1;
        for (int i = 1; i < filterData.length; i++) {
            for (int j = 0; j < filterData[i].length; j++) {
                if (filterData[i][j]>maxVal){
                    maxVal = Float.parseFloat(""+filterData[i][j]);
                }
            }
        }
        return maxVal;
    }



    /**
     * Scans every row except the last, with a floor of 1; for a two-row array only row 0 is read.
     */
    public float getMaxXVal(double[][] filterData){
        float maxVal = 1;
        for (int i = 0; i < filterData.length-1; i++) {
            for (int j = 0; j < filterData[i].length; j++) {
                if (filterData[i][j]>maxVal){
                    maxVal = Float.parseFloat(""+filterData[i][j]);
                }
            }
        }
        return maxVal;
    }



    /**
     * Scans rows from index 1 on, like getMaxYVal, but keeps the smallest value, with a ceiling of
     * 0.
     */
    public float getMinYVal(double[][] filterData){
        float minVal = 0;
        for (int i = 1; i < filterData.length; i++) {
            for (int j = 0; j < filterData[i].length; j++) {
                if (filterData[i][j]<minVal){
                    minVal = Float.parseFloat(""+filterData[i][j]);
                }
            }
        }
        return minVal;
    }





    private void prepareChart(float maxXValue,float maxYValue,float minYValue){
        // Removing every child first means repeated calls never stack charts in the layout; the
        // axis bounds come from the sample extremes passed in.
        chartLayout.removeAllViews();
        if (chart!=null){
            chart = null;
        }
        chart = new LineChart(this);
        chart.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        chart.setVisibility(View.VISIBLE);
        chartLayout.addView(chart);
        Log.d("now", " plotting chart 1");
        chart.setNoDataText(getString(R.string.no_data));

        // enable touch gestures
        chart.setHighlightPerTapEnabled(true);

        // enable scaling and dragging
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setDrawGridBackground(false);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(true);

        // The X range gets 0.2 of headroom past the largest volume; e.g. a maximum of 4.1 gives a
        // visible range and axis ending at 4.3.
        chart.setVisibleXRangeMaximum(maxXValue + (float) 0.2);
        chart.setBackgroundColor(Color.BLACK);
        chart.getDescription().setEnabled(false);

        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);

        Legend l = this.chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);

        XAxis xl = this.chart.getXAxis();
        xl.setTextColor(Color.WHITE);
        xl.setDrawGridLines(false);
        xl.setAxisMaximum(maxXValue + (float) 0.2);
        xl.setDrawLabels(true);
        xl.setAvoidFirstLastClipping(true);

        YAxis leftAxis = this.chart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawLabels(false);
        // The Y axis gets 1 unit of margin on each side; e.g. max 6.2 and min -3.1 give an axis
        // from -4.1 to 7.2. Because getMinVal caps at 0, the lower bound is always -1 or below.
        leftAxis.setAxisMaximum((float) (maxYValue + 1));
        leftAxis.setAxisMinimum((float) (minYValue - 1));
        leftAxis.setDrawGridLines(true);
        // This later call overrides the setDrawLabels(false) above, so the left-axis labels are
        // shown.
        leftAxis.setDrawLabels(true);

        YAxis rightAxis = this.chart.getAxisRight();
        rightAxis.setEnabled(false);
        Log.d("now", " plotting chart 2");
    }
    /**
     * Sets up an empty chart with fixed bounds (X up to 4000, Y from 0 to 16383) and hidden axis
     * labels. Unlike prepareChart, it attaches a LineData with no sets and adds the chart to the
     * layout only after configuring it.
     */
    public void prepareChartFirst(){
        chartLayout.removeAllViews();
        if (chart!=null){
            chart = null;
        }
        chart = new LineChart(this);
        chart.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        chart.setVisibility(View.VISIBLE);
        chart.setNoDataText(getString(R.string.no_data));

        // enable touch gestures
        chart.setHighlightPerTapEnabled(true);

        // enable scaling and dragging
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setDrawGridBackground(false);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(true);
        chart.setVisibleXRangeMaximum((float) 4000);
        chart.setBackgroundColor(Color.BLACK);
        chart.getDescription().setEnabled(false);

        // add an empty data object
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);
        chart.setData(data);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);

        XAxis xl = chart.getXAxis();
        xl.setTextColor(Color.WHITE);
        xl.setDrawGridLines(false);
        xl.setAxisMaximum((float) 4000);
        xl.setDrawLabels(false);
        xl.setAvoidFirstLastClipping(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawLabels(false);
        leftAxis.setAxisMaximum((float) (16383));
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        chartLayout.addView(chart);
    }

}
