// Stand-in for MPAndroidChart (a renderer, not served): the y axis renderer, here only its label paint.
package com.github.mikephil.charting.renderer

import android.graphics.Paint

class YAxisRenderer {
    val paintAxisLabels = Paint(Paint.ANTI_ALIAS_FLAG)
}
