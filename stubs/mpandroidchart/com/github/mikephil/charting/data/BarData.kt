// Stand-in for MPAndroidChart (a renderer, not served): the bar data sets of a chart.
package com.github.mikephil.charting.data

class BarData(dataSet: BarDataSet) {

    val dataSets = arrayListOf(dataSet)

    var barWidth = 0.85f

    /** Removes every data set. */
    fun clearValues() {
        dataSets.clear()
    }
}
