// Stand-in for MPAndroidChart (a renderer, not served): the entries of one line with its colours and
// line mode. Drawing switches have no effect.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineDataSet(private val entries: List<Entry>, override val label: String) : ILineDataSet {

    enum class Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    var mode = Mode.LINEAR
    var color = Color.BLUE
    var fillColor = Color.BLUE
    var fillAlpha = 85
    /**
     * MPAndroidChart defaults to 2.5, clamped 0..10, in pixels.
     */
    var lineWidth = 1f
    var isHighlightEnabled = true

    override val entryCount: Int
        get() = entries.size

    override fun getEntryForIndex(index: Int): Entry = entries[index]

    fun setDrawCircles(enabled: Boolean) {}

    fun setDrawValues(enabled: Boolean) {}

    fun setDrawFilled(enabled: Boolean) {}

    fun setDrawHorizontalHighlightIndicator(enabled: Boolean) {}

    fun setDrawVerticalHighlightIndicator(enabled: Boolean) {}
}
