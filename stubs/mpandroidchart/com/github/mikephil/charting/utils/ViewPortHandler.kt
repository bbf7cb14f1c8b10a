// Stand-in for MPAndroidChart (a renderer, not served): the visible part of the chart, here only its
// horizontal zoom limits.
package com.github.mikephil.charting.utils

class ViewPortHandler {
    var minScaleX = 1f
        private set
    var maxScaleX = Float.MAX_VALUE
        private set

    fun setMinimumScaleX(scale: Float) {
        // MPAndroidChart raises scales below 1 to 1.
        minScaleX = scale
    }

    fun setMaximumScaleX(scale: Float) {
        maxScaleX = scale
    }
}
