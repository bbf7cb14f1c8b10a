// Stand-in for MPAndroidChart (a renderer, not served): the y axis.
package com.github.mikephil.charting.components

import android.graphics.Paint

class YAxis : AxisBase() {
    enum class AxisDependency { LEFT }

    var spaceTop = 10f
    var spaceBottom = 10f

    /** Width of the widest label (the formatted axis minimum or maximum) drawn with [paint]. */
    fun getRequiredWidthSpace(paint: Paint): Float {
        paint.textSize = textSize
        // MPAndroidChart also adds twice the x offset.
        return maxOf(paint.measureText(label(axisMinimum)), paint.measureText(label(axisMaximum)))
    }

    private fun label(value: Float): String = valueFormatter?.getFormattedValue(value) ?: value.toString()
}
