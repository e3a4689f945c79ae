/*
 * Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting, not served), a chart
 * renderer: the app only creates it and adds it to a layout without data, so it is an empty view.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

/**
 * Draws nothing, unlike the library's chart.
 */
public class BarChart extends View {

    public BarChart(Context context) {
        super(context);
    }
}
