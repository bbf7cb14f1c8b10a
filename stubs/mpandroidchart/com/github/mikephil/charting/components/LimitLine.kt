// Stand-in for MPAndroidChart (a renderer, not served): a horizontal line at a value on an axis.
package com.github.mikephil.charting.components

import android.graphics.Color

class LimitLine(val limit: Float) {
    /**
     * MPAndroidChart clamps width to 0.2..12, in pixels.
     */
    var lineWidth = 2f
    var lineColor = Color.RED
}
