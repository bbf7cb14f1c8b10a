// Stand-in for MPAndroidChart (a renderer, not served): the entries of the bars with their colours.
// Drawing switches have no effect.
package com.github.mikephil.charting.data

class BarDataSet(val entries: List<BarEntry>, val label: String) {

    var isHighlightEnabled = true

    var colors: List<Int> = emptyList()
        private set

    fun setColors(vararg colors: Int) {
        this.colors = colors.toList()
    }

    fun setDrawIcons(enabled: Boolean) {}

    fun setDrawValues(enabled: Boolean) {}
}
