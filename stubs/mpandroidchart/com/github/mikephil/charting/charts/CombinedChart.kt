// Stand-in for MPAndroidChart (a renderer, not served): the combined line/bar chart view. It keeps the
// data, axes, formatters and listener set on it and draws nothing beyond a plain view; drawing,
// zoom and animation settings are accepted and have no effect.
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

class CombinedChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    enum class DrawOrder { BAR, LINE }

    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()
    var description: Description? = Description()
    var drawOrder: Array<DrawOrder> = arrayOf(DrawOrder.BAR, DrawOrder.LINE)
    val viewPortHandler = ViewPortHandler()
    val rendererLeftYAxis = YAxisRenderer()

    var data: CombinedData? = null
        set(value) {
            field = value
            invalidate()
        }

    /** The listener set with [setOnChartValueSelectedListener]. */
    var selectionListener: OnChartValueSelectedListener? = null
        private set

    /**
     * The line data of [data], null when there is none (the library's Java getter is nullable and
     * the callers use it both ways, as a Java platform type).
     */
    val lineData: LineData
        get() = javaNullable(data?.lineData)

    val barData: BarData?
        get() = data?.barData

    fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener?) {
        selectionListener = listener
    }

    /** Drops the data. */
    fun clear() {
        data = null
    }

    /**
     * Recomputes no axis range, unlike MPAndroidChart, which sets each axis minimum and maximum
     * from the data here.
     */
    fun notifyDataSetChanged() {
        invalidate()
    }

    fun setNoDataText(text: String?) {}

    fun animateX(durationMillis: Int) {}

    fun animateY(durationMillis: Int) {}

    fun setExtraBottomOffset(offset: Float) {}

    fun setDrawGridBackground(enabled: Boolean) {}

    fun setGridBackgroundColor(color: Int) {}

    fun setScaleXEnabled(enabled: Boolean) {}

    fun setScaleYEnabled(enabled: Boolean) {}

    fun setPinchZoom(enabled: Boolean) {}

    fun setAutoScaleMinMaxEnabled(enabled: Boolean) {}

    fun setDoubleTapToZoomEnabled(enabled: Boolean) {}

    fun setHardwareAccelerationEnabled(enabled: Boolean) {}

    /**
     * Leaves viewPortHandler unchanged; MPAndroidChart sets its minimum x scale from this.
     */
    fun setVisibleXRangeMaximum(maxXRange: Float) {}

    fun centerViewTo(xValue: Float, yValue: Float, axis: YAxis.AxisDependency) {}

    @Suppress("UNCHECKED_CAST")
    private fun <T> javaNullable(value: Any?): T = value as T
}
