// Stand-in for MPAndroidChart (a renderer, not served): what both axes keep: range, grid settings, label
// count, value formatter and limit lines. Drawing switches have no effect.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

abstract class AxisBase : ComponentBase() {
    var gridColor = Color.GRAY
    var gridLineWidth = 1f
    var granularity = 1f
    var mAxisMinimum = 0f
    var mAxisMaximum = 0f

    var axisMinimum: Float
        get() = mAxisMinimum
        set(value) {
            mAxisMinimum = value
        }

    var axisMaximum: Float
        get() = mAxisMaximum
        set(value) {
            mAxisMaximum = value
        }

    var labelCount = 6
        private set

    /** Set as a property or with [setValueFormatter]. */
    var valueFormatter: ValueFormatter? = null
        @JvmName("assignValueFormatter") set

    private val limitLines = ArrayList<LimitLine>()

    /**
     * Null stays null here; MPAndroidChart puts in a default formatter.
     */
    fun setValueFormatter(formatter: ValueFormatter?) {
        valueFormatter = formatter
    }

    /** [force] only matters to drawing. */
    fun setLabelCount(count: Int, force: Boolean = false) {
        // Unclamped here; MPAndroidChart clamps count to 2..25.
        labelCount = count
    }

    fun addLimitLine(limitLine: LimitLine) {
        limitLines.add(limitLine)
    }

    fun removeAllLimitLines() {
        limitLines.clear()
    }

    fun getLimitLines(): List<LimitLine> = limitLines

    fun setDrawGridLines(enabled: Boolean) {}

    fun setDrawGridLinesBehindData(enabled: Boolean) {}

    fun enableGridDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {}

    fun setDrawLabels(enabled: Boolean) {}

    fun disableAxisLineDashedLine() {}
}
