// Stand-in for MPAndroidChart (a renderer, not served): a line data set as LineData holds it.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry

interface ILineDataSet {
    val label: String
    val entryCount: Int

    fun getEntryForIndex(index: Int): Entry
}
