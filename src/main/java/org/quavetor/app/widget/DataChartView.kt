/*
 * A LinearLayout that holds one full-size bar chart. Every constructor calls initView, which
 * creates the chart and adds it as the only child. No data or styling is set here.
 */
package org.quavetor.app.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.github.mikephil.charting.charts.BarChart

class DataChartView : LinearLayout {

    /**
     * Assigned in initView, which every constructor calls, so it is set before any other use.
     */
    private lateinit var barChart: BarChart

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        this.barChart = BarChart(context)
        // Both dimensions are MATCH_PARENT, so the chart takes the whole layout area.
        barChart.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(barChart)

    }



}
