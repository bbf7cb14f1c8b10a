// Stand-in for MPAndroidChart (a renderer, not served): the x axis.
package com.github.mikephil.charting.components

class XAxis : AxisBase() {
    enum class XAxisPosition { BOTTOM }

    /**
     * MPAndroidChart defaults to TOP.
     */
    var position = XAxisPosition.BOTTOM
}
