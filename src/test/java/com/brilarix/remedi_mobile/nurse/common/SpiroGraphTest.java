package com.brilarix.remedi_mobile.nurse.common;

import static com.brilarix.remedi_mobile.AppRun.app;
import static com.brilarix.remedi_mobile.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.neurosynaptic.myremedi_d2h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Spiro_Graph_Activity (no screen of the app opens it: it is started here as its caller would,
 * with "spiroData" = [[volume...],[flow...],[FVC, FEV1, FEV1%, FEF25, FEF50, FEF75, PEF, TV, TLC]]).
 */
@RunWith(RobolectricTestRunner.class)
public class SpiroGraphTest {

    private static final String RESULTS = "[3.214,2.621,81.546,5.1,3.82,1.44,6.907,0.5,4.25]";

    private Spiro_Graph_Activity open(String volume, String flow) {
        Intent intent = new Intent(app(), Spiro_Graph_Activity.class)
                .putExtra("spiroData", "[" + volume + "," + flow + "," + RESULTS + "]");
        return Robolectric.buildActivity(Spiro_Graph_Activity.class, intent).setup().get();
    }

    private static LineData chartData(Spiro_Graph_Activity graph) {
        return ((LineChart) ((LinearLayout) graph.findViewById(R.id.chart_layout)).getChildAt(0)).getData();
    }

    private static String text(Spiro_Graph_Activity graph, int id) {
        return ((TextView) graph.findViewById(id)).getText().toString();
    }

    @Test
    public void aBlowIsPlottedAsExhaleAndInhaleCurvesWithItsResults() {
        Spiro_Graph_Activity graph = open("[0,0.4,0.9,1.5,2.0,2.4,2.7,2.9,3.0,2.8,2.5,2.2,2.0]",
                "[0,3.1,5.6,6.9,5.2,4.0,2.9,1.5,-1.0,-2.4,-3.0,-1.9,-0.5]");
        ShadowToast.reset();
        LineData data = chartData(graph);
        assertEquals(2, data.getDataSetCount());
        ILineDataSet exhale = data.getDataSetByIndex(0);
        ILineDataSet inhale = data.getDataSetByIndex(1);
        // exhale runs until the flow turns negative
        assertEquals(8, exhale.getEntryCount());
        assertEquals(6.9f, exhale.getEntryForIndex(3).getY(), 0.001f);
        assertEquals(5, inhale.getEntryCount());
        // each curve is sorted by volume
        assertEquals(2.0f, inhale.getEntryForIndex(0).getX(), 0.001f);
        assertEquals(-0.5f, inhale.getEntryForIndex(0).getY(), 0.001f);

        assertEquals("3.21 L", text(graph, R.id.spiro_fvc));
        assertEquals("2.62 L", text(graph, R.id.spiro_fev1));
        assertEquals("81.55 %", text(graph, R.id.spiro_fe1per));
        assertEquals("6.91 L/S", text(graph, R.id.spiro_pef));
        assertEquals("4.25 L", text(graph, R.id.spiro_TLC));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aRecordingWithASideMissingSaysSo() {
        Spiro_Graph_Activity exhaleOnly = open("[0,0.5,1.0,1.6,2.1,2.5,2.8,3.0]", "[0,3.0,5.5,6.8,5.0,3.1,1.2,0.2]");
        assertEquals("No inhale data: plotting the exhale only", toast());
        assertEquals(1, chartData(exhaleOnly).getDataSetCount());
        assertEquals(8, chartData(exhaleOnly).getDataSetByIndex(0).getEntryCount());

        Spiro_Graph_Activity empty = open("[]", "[]");
        assertTrue(ShadowToast.showedToast("No exhale data: plotting the inhale only"));
        assertEquals(0, chartData(empty).getDataSetCount());
        assertEquals("3.21 L", text(empty, R.id.spiro_fvc));
    }
}
