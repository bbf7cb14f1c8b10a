// Stand-in for MPAndroidChart (a renderer, not served): a stacked bar; its y is the sum of its stack values.
package com.github.mikephil.charting.data

class BarEntry(x: Float, val yVals: FloatArray?, data: Any?) : Entry(x, yVals?.sum() ?: 0f, data)
