// Stand-in for MPAndroidChart (a renderer, not served): the line data sets of a chart.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineData(val dataSets: List<ILineDataSet>) {

    /**
     * The data set with [label], null when there is none (the library's Java method returns null
     * and the callers use the result both ways, as a Java platform type).
     */
    fun getDataSetByLabel(label: String, ignorecase: Boolean): ILineDataSet =
        javaNullable(dataSets.firstOrNull { it.label.equals(label, ignorecase) })

    @Suppress("UNCHECKED_CAST")
    private fun <T> javaNullable(value: Any?): T = value as T
}
