// Stand-in for MPAndroidChart (a renderer, not served): the data of a CombinedChart: its line data, its
// bar data, and data sets added to it directly.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class CombinedData {

    var lineData: LineData? = null
        private set

    var barData: BarData? = null
        private set

    /** Data sets added with [addDataSet]; they are not part of [lineData]. */
    val dataSets = ArrayList<ILineDataSet>()

    fun setData(data: LineData) {
        lineData = data
    }

    fun setData(data: BarData) {
        barData = data
    }

    fun addDataSet(dataSet: ILineDataSet) {
        dataSets.add(dataSet)
    }
}
