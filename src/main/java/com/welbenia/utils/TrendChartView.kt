/*
 * Draws lab test results over time in a view inflated from XML: a row of marker icons over
 * coloured low, normal and high range bands, drawn by an MPAndroidChart CombinedChart, with
 * overlays for loading, error and no-data states. setMode has to be called first, because it picks
 * the result type that decides which tests convert and whether the y axis shows numbers; setData
 * shows the empty chart while no mode is set. setData then runs loadData, which converts each Test
 * through convert and the createEntry methods, computes the y range, builds padded point, band and
 * bar series and installs them. Selection comes back from the chart through onValueSelected and
 * onNothingSelected, which swap marker icons, keep the selected point in previousSelected and
 * report to callback. Tests sit at x positions 1 to n between padding points at 0 and n + 1, and
 * every scroll and select method allows for that offset.
 */
package com.welbenia.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.VectorDrawable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.welbenia.dynacare.lab.LabFunctions
import com.welbenia.dynacare.lab.Test
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlin.math.abs

import org.medhelp.dp.R

/**
 * The init block throws when attrs is null, so this view can only be created from a layout file.
 */
class TrendChartView @JvmOverloads constructor(

    context: Context, attrs: AttributeSet?, defStyle: Int = 0, defStyleRes: Int = 0

) : FrameLayout(context, attrs, defStyle, defStyleRes), OnChartValueSelectedListener {

    /**
     * loadData sets this to true once at least one test converts, and noData sets it to false, so
     * it tells whether real entries are shown rather than the placeholder.
     */
    private var hasData = false

    /**
     * onSelected fires only when markerSelection is on and a different point is picked.
     * onUnselected fires when another point replaces the previous one, or through
     * onNothingSelected when markerAllowUnselect is set.
     */
    interface Callback {
        fun onSelected(selected: ChartEntry)
        fun onUnselected(unselected: ChartEntry)
    }

    private companion object {
        /**
         * Fill alpha for the bands and the placeholder; 255 is the top of the 0 to 255 alpha
         * scale, so the fills are opaque.
         */
        private const val lineFill = 255
        /**
         * Values of the legendGravity attribute; any other value makes init throw.
         */
        private const val LEGEND_GRAVITY_TOP = 0
        private const val LEGEND_GRAVITY_BOTTOM = 1
        private const val defaultGridWidth = 1.0f

        /**
         * Labels of the chart's data sets; the scroll and select methods find the point series by
         * mpChartLabelData, ignoring case.
         */
        private const val mpChartLabelData = "data"
        private const val mpChartLabelNoData = "noDataRange"
        private const val mpChartLabelBar = "barRange"
        private const val mpChartLabelLow = "lowRange"
        private const val mpChartLabelHigh = "highRange"
    }

    /**
     * Fallback text for showError when it is called without a message; setErrorMessage keeps it
     * current.
     */
    private var showByDefaultErrorMessage = ""

    private val transparent = Color.parseColor("#00000000")

    var callback: Callback? = null

    /**
     * The point whose icon is currently the selected variant, kept so that the next selection or
     * unselection can restore its plain icon.
     */
    private var previousSelected: Entry? = null
    /**
     * Null until setMode gets a known type name, and set back to null by an unknown one. setData
     * shows no data while it is null, and convert keeps only tests whose resultType equals its
     * name.
     */
    private var plotMode: LabFunctions.TestResultType? = null
    /**
     * Y bounds of the last loaded data before the shift above zero. noData reuses them so the
     * empty chart keeps the last scale, and setMode does not clear them.
     */
    private var lastDataMaxY: Float? = null
    private var lastDataMinY: Float? = null

    /**
     * Each marker kind has a plain and a selected drawable; icon() of a ChartEntry picks the pair,
     * and selection swaps between the two.
     */
    private val markerNormal = context.getDrawable(R.drawable.ic_trendchart_marker_normal) as VectorDrawable
    private val markerNormalSelected =
        context.getDrawable(R.drawable.ic_trendchart_marker_normal_selected) as VectorDrawable

    private val markerAbnormal =
        context.getDrawable(R.drawable.ic_trendchart_marker_abnormal) as VectorDrawable
    private val markerAbnormalSelected =
        context.getDrawable(R.drawable.ic_trendchart_marker_abnormal_selected) as VectorDrawable

    private val markerInvalid =
        context.getDrawable(R.drawable.ic_trendchart_marker_invalid) as VectorDrawable
    private val markerInvalidSelected =
        context.getDrawable(R.drawable.ic_trendchart_marker_invalid_selected) as VectorDrawable

    private val markerCancelled =
        context.getDrawable(R.drawable.ic_trend_chart_cancelled) as VectorDrawable
    private val markerCancelledSelected =
        context.getDrawable(R.drawable.ic_trend_chart_cancelled_selected) as VectorDrawable


    /**
     * markerAllowUnselect lets onNothingSelected drop the selection; markerSelection lets a touch
     * show the selected icon and fire onSelected.
     */
    private val markerAllowUnselect: Boolean
    private val markerSelection: Boolean
    private val rangeColorHigh: Int
    private val rangeColorNormal: Int
    private val rangeColorLow: Int
    private val rangeColorInvalid: Int

    private val gridWidthVertical: Float
    private val gridWidthHorizontal: Float
    /**
     * Curve mode shared by the band series and the no-data placeholder.
     */
    private val lineMode: LineDataSet.Mode
    /**
     * dataDateFormat parses observationDate strings, and displayDateFormat turns the parsed date
     * into the x axis label.
     */
    private val dataDateFormat: SimpleDateFormat
    private val displayDateFormat: SimpleDateFormat

    private val invalidDateLabel: String

    private val displayValueFormat = DecimalFormat()
    /**
     * When set, tests with a missing or unparsable date are dropped instead of being labelled with
     * invalidDateLabel.
     */
    private val skipInvalidDate: Boolean

    /**
     * When set, NM tests with a missing or unparsable range are dropped instead of becoming
     * InvalidRangeChartEntry; a reversed two-sided range still becomes InvalidRangeChartEntry.
     */
    private val skipInvalidRange: Boolean
    /**
     * The sign decides how the label count is applied in init, and the absolute value also bounds
     * the whole-number label test in loadData.
     */
    private val yAxisLabelCount: Int


    /**
     * Y bounds for the empty chart before any data has been loaded. The maximum is a var because
     * init first derives it from the label count and then lets chartEmptyMaxY replace it.
     */
    private var defaultEmptyChartMaxY: Float
    private val noDataBackgroundColor: Int
    private var defaultEmptyChartMinY: Float
    /**
     * Chooses whether showLoading shows the ProgressBar or the loading text.
     */
    private val showProgressBar: Boolean


    init {
        // The attributes are read below through obtainStyledAttributes, so a view built from code
        // alone is rejected here.
        if (attrs == null) {
            throw RuntimeException("${this::class.java.name} must be used within XML layouts")
        }

        val defaultLowHighColor = context.getColor(R.color.defaultLowHighColor)
        val defaulNormalColor = context.getColor(R.color.defaulNormalColor)
        val defaultInvalidColor = context.getColor(R.color.defaultInvalidColor)
        val defaultGridVerticalColor = context.getColor(R.color.defaultGridVerticalColor)
        val defaultGridHorizontalColor = context.getColor(R.color.defaultGridHorizontalColor)
        val defaultEmptyChartBackground = context.getColor(R.color.defaultEmptyChartBackground)
        val defaultDateInputFormat = context.getString(R.string.defaultDateInputFormat)
        val defaultDateFormat = context.getString(R.string.defaultDateFormat)
        val defaultValueFormat = context.getString(R.string.defaultValueFormat)
        val defaultInvalidDateLabel = context.getString(R.string.defaultInvalidDateLabel)

        // Inflating comes first so the chart, legend and labels exist for the findViewById calls
        // that follow.
        LayoutInflater.from(context).inflate(R.layout.trendchart_view, this, true)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrendChartView, defStyle, defStyleRes)

        // Range colours fall back to resource colours. Low and high share one default, which makes
        // setLegend merge their legend entries unless one of them is overridden.
        markerAllowUnselect = typedArray.getBoolean(R.styleable.TrendChartView_markerAllowUnselect, false)
        markerSelection = typedArray.getBoolean(R.styleable.TrendChartView_markerSelection, false)
        rangeColorHigh = typedArray.getColor(R.styleable.TrendChartView_rangeColorHigh, defaultLowHighColor)
        rangeColorNormal = typedArray.getColor(R.styleable.TrendChartView_rangeColorNormal, defaulNormalColor)
        rangeColorLow = typedArray.getColor(R.styleable.TrendChartView_rangeColorLow, defaultLowHighColor)
        rangeColorInvalid = typedArray.getColor(R.styleable.TrendChartView_rangeColorInvalid, defaultInvalidColor)

        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .xAxis!!.gridColor =
            typedArray.getColor(R.styleable.TrendChartView_gridColorVertical, defaultGridVerticalColor)

        gridWidthVertical = typedArray.getFloat(
            R.styleable.TrendChartView_gridWidthVertical,
            defaultGridWidth
        )

        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .axisLeft!!.gridColor =
            typedArray.getColor(R.styleable.TrendChartView_gridColorHorizontal, defaultGridHorizontalColor)

        gridWidthHorizontal = typedArray.getFloat(
            R.styleable.TrendChartView_gridWidthHorizontal,
            defaultGridWidth
        )

        // Maps the lineMode attribute integers to MPAndroidChart line modes; any other value stops
        // construction.
        lineMode = when (typedArray.getInteger(R.styleable.TrendChartView_lineMode, 0)) {
            0 -> LineDataSet.Mode.LINEAR
            1 -> LineDataSet.Mode.STEPPED
            2 -> LineDataSet.Mode.HORIZONTAL_BEZIER
            3 -> LineDataSet.Mode.CUBIC_BEZIER
            else -> throw RuntimeException("Attribute \"lineMode\" must to either \"linear\", \"stepped\", \"hbezier\" or \"cbezier\"")
        }

        // Legend groups start invisible but keep their space; setMode shows them once a valid mode
        // is known.
        findViewById<Group>(R.id.trendchart_group_high).visibility = View.INVISIBLE
        findViewById<Group>(R.id.trendchart_group_normal).visibility = View.INVISIBLE
        findViewById<Group>(R.id.trendchart_group_low).visibility = View.INVISIBLE


        findViewById<View>(R.id.trendchart_legend_high_box).setBackgroundColor(rangeColorHigh)
        findViewById<View>(R.id.trendchart_legend_normal_box).setBackgroundColor(rangeColorNormal)
        findViewById<View>(R.id.trendchart_legend_low_box).setBackgroundColor(rangeColorLow)

        // getDimension returns pixels, already scaled by the font scale for SP sizes, so they are
        // set as pixels.
        val legendTextSizeUnit = typedArray.getDimension(R.styleable.TrendChartView_legendTextSize, 42f)
        findViewById<TextView>(R.id.trendchart_legend_high).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            legendTextSizeUnit
        )
        findViewById<TextView>(R.id.trendchart_legend_normal).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            legendTextSizeUnit
        )
        findViewById<TextView>(R.id.trendchart_legend_low).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            legendTextSizeUnit
        )

        if (typedArray.getBoolean(R.styleable.TrendChartView_legendVisible, true)) {
            // Top gravity keeps the constraints from the inflated layout. Bottom gravity rewires
            // them so the chart ends above the legend and the legend attaches to the parent
            // bottom.
            when (typedArray.getInteger(R.styleable.TrendChartView_legendGravity, 0)) {
                LEGEND_GRAVITY_TOP -> {
                }
                LEGEND_GRAVITY_BOTTOM -> {
                    (findViewById<CombinedChart>(R.id.trendchart_mpchart)
                        .layoutParams as ConstraintLayout.LayoutParams
                            ).apply {
                        // In ConstraintLayout 0 is the parent id and -1 unsets a constraint, so
                        // the chart is pinned to the parent top and its bottom to the top of the
                        // low legend box, with a 24 pixel gap.
                        topToTop = 0
                        bottomToBottom = -1
                        bottomToTop = findViewById<View>(R.id.trendchart_legend_low_box).id
                        bottomMargin = 24
                    }
                    (findViewById<View>(R.id.trendchart_legend_low_box)
                        .layoutParams as ConstraintLayout.LayoutParams
                            ).apply {
                        topToTop = -1
                        bottomToBottom = 0
                    }
                }
                else -> throw RuntimeException("Attribute \"legendGravity\" must to either \"top\" or \"bottom\"")
            }

        } else {
            // GONE lets the hidden legend take no space at all.
            findViewById<Group>(R.id.trendchart_group_high).visibility = View.GONE
            findViewById<Group>(R.id.trendchart_group_normal).visibility = View.GONE
            findViewById<Group>(R.id.trendchart_group_low).visibility = View.GONE
        }

        // Patterns come from the attributes, or from string resources when an attribute is absent.
        dataDateFormat =
            SimpleDateFormat(typedArray.getString(R.styleable.TrendChartView_dateInputFormat) ?: defaultDateInputFormat)
        displayDateFormat = SimpleDateFormat(typedArray.getString(R.styleable.TrendChartView_dateDisplayFormat) ?: defaultDateFormat)
        invalidDateLabel =
            typedArray.getString(R.styleable.TrendChartView_invalidDateLabel) ?: defaultInvalidDateLabel
        // Axis labels are rounded to the nearest shown digit, so a grid value of 0.7 held as
        // 0.69999 shows 0.7.
        displayValueFormat.roundingMode = RoundingMode.HALF_UP
        skipInvalidDate = typedArray.getBoolean(R.styleable.TrendChartView_skipInvalidDate, false)
        skipInvalidRange = typedArray.getBoolean(R.styleable.TrendChartView_skipInvalidRange, false)
        // Defaults to -6. A negative count sets that many labels without forcing them, a positive
        // count forces exactly that many, and zero keeps the axis's own count. The count also
        // becomes the empty chart's default top, so the default gives 6 labels on a span of 0 to
        // 6.
        yAxisLabelCount = typedArray.getInteger(R.styleable.TrendChartView_yAxisLabelCount, -6)
        defaultEmptyChartMaxY = when {
            yAxisLabelCount < 0 -> run {
                findViewById<CombinedChart>(R.id.trendchart_mpchart)
                    .axisLeft!!.setLabelCount(abs(yAxisLabelCount), false)
                abs(yAxisLabelCount)
            }
            yAxisLabelCount > 0 -> run {
                findViewById<CombinedChart>(R.id.trendchart_mpchart)
                    .axisLeft!!.setLabelCount(yAxisLabelCount, true)
                yAxisLabelCount
            }
            else -> run {
                findViewById<CombinedChart>(R.id.trendchart_mpchart)
                    .axisLeft!!.labelCount
            }
        }.toFloat()
        noDataBackgroundColor =
            typedArray.getColor(R.styleable.TrendChartView_chartEmptyBackground, defaultEmptyChartBackground)
        // An explicit chartEmptyMaxY replaces the top derived from the label count; the bottom
        // defaults to 0.
        defaultEmptyChartMaxY = typedArray.getFloat(R.styleable.TrendChartView_chartEmptyMaxY, defaultEmptyChartMaxY)
        defaultEmptyChartMinY = typedArray.getFloat(R.styleable.TrendChartView_chartEmptyMinY, 0f)

        // The no-data and error labels take the pixel size divided by the screen density and pass
        // it as an SP value, while the loading label below takes the pixel size as it is.
        val noDataTextSizeUnit = typedArray.getDimension(R.styleable.TrendChartView_labelNoDataTextSize, 48f)
        findViewById<TextView>(R.id.trendchart_label_nodata).setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            noDataTextSizeUnit / resources.displayMetrics.density
        )
        val errorTextSizeUnit = typedArray.getDimension(R.styleable.TrendChartView_labelErrorTextSize, 48f)
        findViewById<TextView>(R.id.trendchart_label_error).setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            errorTextSizeUnit / resources.displayMetrics.density
        )
        val loadingTextSizeUnit = typedArray.getDimension(R.styleable.TrendChartView_labelLoadingTextSize, 48f)
        findViewById<TextView>(R.id.trendchart_label_loading).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            loadingTextSizeUnit
        )

        showProgressBar = typedArray.getBoolean(R.styleable.TrendChartView_showProgressBar, true)

        // Axis text sizes are the getDimension results, with 12 as the fallback.
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .axisLeft!!.textSize = typedArray.getDimension(R.styleable.TrendChartView_yAxisTextSize, 12f)

        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .xAxis!!.textSize = typedArray.getDimension(R.styleable.TrendChartView_xAxisTextSize, 12f)

        // recycle hands the TypedArray back, so every attribute read has to happen before this
        // line.
        typedArray.recycle()


        /////////////////////////////////////////////////////////////////
        // Hide Legend
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .legend!!.isEnabled = false
        // Animate chart
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .animateY(500)
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .animateX(500)
        // Disable No Data text
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .setNoDataText(null)
        // Enable OnValueSelectedListener
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .setOnChartValueSelectedListener(this)
        // Disable Description
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .description = null
        // Draw lines first, then bars
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .drawOrder = Array(2) {
            // Array(2) builds the order from the index. LINE comes first and BAR second, so the
            // bars of invalid and cancelled entries are painted over the range bands.
            when (it) {
                0 -> CombinedChart.DrawOrder.LINE
                1 -> CombinedChart.DrawOrder.BAR
                else -> throw RuntimeException("Wrong index for enum DrawOrder")
            }
        }

        ////////////////////////////////////////////////////////////////
        // Right Y Axis
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .axisRight.isEnabled = false

        ////////////////////////////////////////////////////////////////
        // Left Y Axis
        // Set Y Axis Margins,
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .axisLeft!!.spaceTop = 0.0f
        // Zero space makes the axis end exactly at the minimum and maximum that loadData and
        // noData set.
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .axisLeft!!.spaceBottom = 0.0f
        ////////////////////////////////////////////////////////////////
        // Bottom X Axis
        // Set X Axis at bottom,
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .xAxis!!.position = XAxis.XAxisPosition.BOTTOM
        // With granularity 1 the x axis labels only whole positions, which are the indices
        // XAxisFormatter looks up.
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .xAxis!!.granularity = 1.0f
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .setExtraBottomOffset(10.0f)
        //  Set Grid Line Width
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .xAxis!!.gridLineWidth = gridWidthVertical
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .axisLeft!!.gridLineWidth = gridWidthHorizontal
        // Draw grid lines in front of data
        //  Enable Horizontal grid
        // Disable All Zoom
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .setDrawGridBackground(true)
        // The grid background is what shows above the normal band, so loadData and noData set its
        // colour to the high, invalid or empty colour.
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .xAxis!!.setDrawGridLinesBehindData(false)
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .axisLeft!!.setDrawGridLinesBehindData(false)
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .axisLeft!!.setDrawGridLines(true)
        // A 20 unit dash followed by a gap of Float.MAX_VALUE draws only the first 20 units of
        // each horizontal grid line, a short tick at the left.
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .axisLeft!!.enableGridDashedLine(20f, Float.MAX_VALUE, 0f)
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .axisLeft!!.setDrawLabels(true)
        // Zoom gestures are off; loadData fixes the x scale itself from the number of points.
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .setScaleXEnabled(false)
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .setScaleYEnabled(false)
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .setPinchZoom(false)
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .setAutoScaleMinMaxEnabled(false)
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .setDoubleTapToZoomEnabled(false)
        // Disable Hardware Acceleration
        findViewById<CombinedChart>(R.id.trendchart_mpchart)
            .setHardwareAccelerationEnabled(false)
    }

    fun hasData(): Boolean {
        return hasData
    }


    /**
     * The text is also kept as the fallback for showError when it is called without an argument.
     */
    fun setErrorMessage(text: String) {
        showByDefaultErrorMessage = text

        findViewById<TextView>(R.id.trendchart_label_error)
            .text = text
    }


    fun setLoadingMessage(text: String) {
        findViewById<TextView>(R.id.trendchart_label_loading)
            .text = text
    }

    fun setNoDataMessage(text: String) {
        findViewById<TextView>(R.id.trendchart_label_nodata)
            .text = text
    }

    /**
     * Two-entry legend, ignored in NM mode.
     *
     * @param normal the text for normal results.
     * @param abnormal the text for abnormal results.
     */
    fun setLegend(normal: String, abnormal: String) {
        // Outside NM this uses the three-box legend with the low and high texts both set to
        // normal. In those modes setMode puts the normal colour on the low box and the low colour
        // on the normal box, so each text sits beside its colour. Example, with the shared default
        // low/high colour: setLegend("Normal", "Abnormal") shows "Normal" in the low box and
        // "Abnormal" in the normal box.
        if (plotMode != LabFunctions.TestResultType.NM) {
            setLegend(normal, abnormal, normal)
        }
    }

    /**
     * @param low the text to display in the low legend box.
     * @param normal the text to display in the normal legend box.
     * @param high the text to display in the high legend box.
     */
    fun setLegend(low: String, normal: String, high: String) {
        // When high and low share a colour, the high box is hidden and the low box carries both
        // texts, joined with " / " unless they are equal. For example, "Low", "Normal", "High"
        // gives "Low / High".
        if (rangeColorHigh == rangeColorLow) {
            findViewById<Group>(R.id.trendchart_group_high).visibility = View.GONE

            if (low == high) {
                findViewById<TextView>(R.id.trendchart_legend_low).text = low
            } else {
                findViewById<TextView>(R.id.trendchart_legend_low).text = "$low / $high"
            }
        } else {
            findViewById<Group>(R.id.trendchart_group_high).visibility = View.VISIBLE
            findViewById<TextView>(R.id.trendchart_legend_high).text = high
            findViewById<TextView>(R.id.trendchart_legend_low).text = low
        }

        findViewById<TextView>(R.id.trendchart_legend_normal).text = normal
    }

    /**
     * valueOf throws IllegalArgumentException for a name outside the enum, and the catch turns
     * that into a null mode with both axes and all legend groups hidden.
     */
    fun setMode(resultType: String) {
        try {
            // Reset to new mode
            plotMode = LabFunctions.TestResultType.valueOf(resultType)
            // Enable Y Axis for Normal Mode
            if (plotMode == LabFunctions.TestResultType.NM) {
                // Only NM enables the left axis with its numbers; the other modes keep just the x
                // axis for dates.
                findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.isEnabled = true
                findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.isEnabled = true
            } else {
                findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.isEnabled = false
                findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.isEnabled = true
            }

            if (plotMode == LabFunctions.TestResultType.NM) {
                findViewById<Group>(R.id.trendchart_group_high).visibility = View.VISIBLE
                findViewById<View>(R.id.trendchart_legend_low_box).setBackgroundColor(rangeColorLow)
                findViewById<View>(R.id.trendchart_legend_normal_box).setBackgroundColor(rangeColorNormal)
            } else {
                findViewById<Group>(R.id.trendchart_group_high).visibility = View.INVISIBLE
                // These modes swap the box colours so the two-text legend from setLegend lines up
                // with them; the high box stays hidden here.
                findViewById<View>(R.id.trendchart_legend_low_box).setBackgroundColor(rangeColorNormal)
                findViewById<View>(R.id.trendchart_legend_normal_box).setBackgroundColor(rangeColorLow)
            }

            findViewById<Group>(R.id.trendchart_group_normal).visibility = View.VISIBLE
            findViewById<Group>(R.id.trendchart_group_low).visibility = View.VISIBLE

        } catch (e: IllegalArgumentException) {
            // Set unknown mode to null, and disables all axis
            plotMode = null

            findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.isEnabled = false
            findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.isEnabled = false

            findViewById<Group>(R.id.trendchart_group_high).visibility = View.INVISIBLE
            findViewById<Group>(R.id.trendchart_group_normal).visibility = View.INVISIBLE
            findViewById<Group>(R.id.trendchart_group_low).visibility = View.INVISIBLE
        }

        // Clear any old data whether or not the mode was valid
        findViewById<CombinedChart>(R.id.trendchart_mpchart).clear()

    }

    /**
     * The mode has to be set first: a null mode, a null list and an empty list all show the
     * placeholder. scrollToIndex counts converted tests from zero, and with select set to true the
     * test is also selected and reported.
     */
    fun setData(data: List<Test>?, scrollToIndex: Int = 0, select: Boolean = false) {
        if (plotMode == null || data == null || data.isEmpty()) {
            showNoData()
        } else {
            loadData(data)

            if (select) {
                selectEntry(scrollToIndex)
            } else {
                scrollTo(scrollToIndex)
            }
        }
    }

    /**
     * entryCount includes the two padding points, so more than 2 means at least one test is
     * plotted.
     */
    fun scrollToFirst() {
        val dataSize: Int? =
            findViewById<CombinedChart>(R.id.trendchart_mpchart).lineData?.getDataSetByLabel(mpChartLabelData, true)?.entryCount

        if (dataSize != null) {
            if (dataSize > 2) {
                scrollTo(0)
            }
        }
    }

    /**
     * The last test is point dataSize - 2, which is test index dataSize - 3. For example, 4 tests
     * give 6 points and scroll to index 3.
     */
    fun scrollToLast() {
        val dataSize: Int? =
            findViewById<CombinedChart>(R.id.trendchart_mpchart).lineData?.getDataSetByLabel(mpChartLabelData, true)?.entryCount

        if (dataSize != null) {
            if (dataSize > 2) {
                scrollTo(dataSize - 3)
            }
        }
    }

    /**
     * Same bounds as scrollToFirst, but the first test is also selected.
     */
    fun selectFirstEntry() {
        val dataSize: Int? =
            findViewById<CombinedChart>(R.id.trendchart_mpchart).lineData?.getDataSetByLabel(mpChartLabelData, true)?.entryCount

        if (dataSize != null) {
            if (dataSize > 2) {
                selectEntry(0)
            }
        }
    }

    /**
     * Selects test index dataSize - 3, the last test, for the same reason as scrollToLast.
     */
    fun selectLastEntry() {
        val dataSize: Int? =
            findViewById<CombinedChart>(R.id.trendchart_mpchart).lineData?.getDataSetByLabel(mpChartLabelData, true)?.entryCount

        if (dataSize != null) {
            if (dataSize > 2) {
                selectEntry(dataSize - 3)
            }
        }
    }

    /**
     * Test index i sits at x = i + 1, after the leading padding point, so centring on i + 1 brings
     * that test to the middle of the view.
     */
    fun scrollTo(scrollTo: Int) {
        findViewById<CombinedChart>(R.id.trendchart_mpchart).centerViewTo(
            scrollTo.toFloat() + 1.0f,
            0.0f,
            YAxis.AxisDependency.LEFT
        )
    }

    /**
     * Only indices 0 to dataSize - 3 are accepted, and any other index is ignored. The chart's own
     * highlight is not touched; the point goes straight to onValueSelected.
     */
    fun selectEntry(index: Int) {
        val dataSize: Int? =
            findViewById<CombinedChart>(R.id.trendchart_mpchart).lineData?.getDataSetByLabel(mpChartLabelData, true)?.entryCount

        if (dataSize != null) {
            // The data set holds a padding point before and after the tests.
            if (index < dataSize - 2) {
                scrollTo(index)

                val entry =
                    findViewById<CombinedChart>(R.id.trendchart_mpchart).lineData.getDataSetByLabel(mpChartLabelData, false).getEntryForIndex(index + 1)

                onValueSelected(entry, null)
                // If selected marker icon color changes disallowed, update now to reflect the new state
                if (markerSelection.not()) {
                    // With markerSelection off, onValueSelected neither swaps the icon nor records
                    // the point, so this branch does both here, without firing onSelected.
                    val chartEntry = entry.data as ChartEntry
                    previousSelected = entry

                    entry.setIcon(
                        when (chartEntry.icon()) {
                            ChartEntryIcon.NORMAL -> markerNormalSelected
                            ChartEntryIcon.ABNORMAL -> markerAbnormalSelected
                            ChartEntryIcon.INVALID -> markerInvalidSelected
                            ChartEntryIcon.CANCELLED -> markerCancelledSelected
                        }
                    )
                }
            }
        }
    }

    /**
     * Each show method first rebuilds the placeholder chart through noData and then picks which
     * overlay is visible.
     */
    fun showLoading() {
        noData()

        findViewById<TextView>(R.id.trendchart_label_nodata).visibility = View.GONE

        findViewById<TextView>(R.id.trendchart_label_error).visibility = View.GONE

        // The overlay gets a left padding of 70% of the y axis label width, so its content is
        // shifted right toward the plot area.
        val yAxisLabelWidth = findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft
            .getRequiredWidthSpace(findViewById<CombinedChart>(R.id.trendchart_mpchart).rendererLeftYAxis.paintAxisLabels)

        if (showProgressBar) {
            findViewById<TextView>(R.id.trendchart_label_loading).visibility = View.GONE

            findViewById<ProgressBar>(R.id.trendchart_loading).setPadding((yAxisLabelWidth * 0.7f).toInt(), 0, 0, 0)
            findViewById<ProgressBar>(R.id.trendchart_loading).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.trendchart_loading).visibility = View.GONE

            findViewById<TextView>(R.id.trendchart_label_loading).setPadding((yAxisLabelWidth * 0.7f).toInt(), 0, 0, 0)
            findViewById<TextView>(R.id.trendchart_label_loading).visibility = View.VISIBLE
        }
    }

    /**
     * A null error falls back to the text from setErrorMessage.
     */
    fun showError(error: String? = null) {
        noData()
        val yAxisLabelWidth = findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft
            .getRequiredWidthSpace(findViewById<CombinedChart>(R.id.trendchart_mpchart).rendererLeftYAxis.paintAxisLabels)

        findViewById<TextView>(R.id.trendchart_label_nodata).visibility = View.GONE

        findViewById<TextView>(R.id.trendchart_label_loading).visibility = View.GONE

        findViewById<ProgressBar>(R.id.trendchart_loading).visibility = View.GONE

        findViewById<TextView>(R.id.trendchart_label_error).text = error ?: showByDefaultErrorMessage

        findViewById<TextView>(R.id.trendchart_label_error).setPadding((yAxisLabelWidth * 0.7f).toInt(), 0, 0, 0)
        findViewById<TextView>(R.id.trendchart_label_error).visibility = View.VISIBLE
    }

    /**
     * Shows the placeholder chart with only the no-data label; setData also lands here when it has
     * nothing to plot.
     */
    fun showNoData() {
        noData()

        val yAxisLabelWidth = findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft
            .getRequiredWidthSpace(findViewById<CombinedChart>(R.id.trendchart_mpchart).rendererLeftYAxis.paintAxisLabels)

        findViewById<TextView>(R.id.trendchart_label_loading).visibility = View.GONE

        findViewById<ProgressBar>(R.id.trendchart_loading).visibility = View.GONE

        findViewById<TextView>(R.id.trendchart_label_error).visibility = View.GONE

        findViewById<TextView>(R.id.trendchart_label_nodata).setPadding((yAxisLabelWidth * 0.7f).toInt(), 0, 0, 0)
        findViewById<TextView>(R.id.trendchart_label_nodata).visibility = View.VISIBLE
    }


    /**
     * Builds the placeholder: a single filled point at x 0 in the low range colour, on the empty
     * background, with limit lines removed and hasData cleared. Its y is half the span, so the
     * defaults of 0 to 6 put it at 3, and after a load of 0 to 14 it sits at 7.
     */
    private fun noData() {
        findViewById<CombinedChart>(R.id.trendchart_mpchart).barData?.clearValues()
        findViewById<CombinedChart>(R.id.trendchart_mpchart).clear()


        val defaultData = ArrayList<Entry>(1).apply {
            add(
                Entry(
                    0f,
                    ((lastDataMaxY ?: defaultEmptyChartMaxY) - (lastDataMinY ?: defaultEmptyChartMinY)) / 2.0f
                )
            )
        }

        val defaultLine = LineDataSet(defaultData, mpChartLabelNoData).apply {
            fillAlpha = lineFill
            fillColor = rangeColorLow
            color = rangeColorLow
            setDrawCircles(false)
            setDrawValues(true)
            setDrawFilled(true)
            isHighlightEnabled = false
            mode = lineMode
        }

        val noDataChartData = CombinedData()

        noDataChartData.addDataSet(defaultLine)

        // Setting null before the new data drops the previous data object from the chart first.
        findViewById<CombinedChart>(R.id.trendchart_mpchart).data = null
        findViewById<CombinedChart>(R.id.trendchart_mpchart).data = noDataChartData

        // Y bounds and the label format are set only in NM, the one mode with visible y labels.
        if (plotMode == LabFunctions.TestResultType.NM) {
            findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.axisMinimum = lastDataMinY
                ?: defaultEmptyChartMinY

            findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.axisMaximum = lastDataMaxY
                ?: defaultEmptyChartMaxY

            Log.d("MTT", "format: ${displayValueFormat.toPattern()}")

            // Before any load, a chartEmptyMaxY of 5 with 6 labels gives 5 % 6 = 5 and so one
            // decimal. After a load, the pattern chosen by loadData stays in place.
            if (lastDataMaxY == null) {
                // The axis's label count decides: with the default of 6 labels and a span of 6, the
                // remainder is 0, so integer labels are chosen.
                if (((defaultEmptyChartMaxY - defaultEmptyChartMinY).toInt() % findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.labelCount) == 0) {
                    displayValueFormat.applyPattern("#,##0")
                } else {
                    displayValueFormat.applyPattern("#,##0.0")
                }
                // The translation is zero because the placeholder is never shifted.
                findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.valueFormatter =
                    YAxisFormatter(displayValueFormat, 0f)
            } else {
                findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.valueFormatter =
                    YAxisFormatter(displayValueFormat, 0f)
            }

            findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.setDrawGridLines(true)
        }
        findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.setDrawGridLines(false)
        findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.setLabelCount(2)
        // The axis fields are written directly to fix the x range at 0 to 2, and with a visible
        // range of 3 the single point stays at the left edge.
        findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.mAxisMinimum =
            0f
        findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.mAxisMaximum =
            2f
        findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.setValueFormatter(
            XAxisFormatter(defaultData)
        )

        findViewById<CombinedChart>(R.id.trendchart_mpchart).setGridBackgroundColor(noDataBackgroundColor)
        // A minimum and maximum scale of 1 undo any x scale that loadData set for a long series.
        findViewById<CombinedChart>(R.id.trendchart_mpchart).viewPortHandler.setMaximumScaleX(1.0f)
        findViewById<CombinedChart>(R.id.trendchart_mpchart).viewPortHandler.setMinimumScaleX(1.0f)
        findViewById<CombinedChart>(R.id.trendchart_mpchart).setVisibleXRangeMaximum(3.0f)
        findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.removeAllLimitLines()
        findViewById<CombinedChart>(R.id.trendchart_mpchart).notifyDataSetChanged()
        findViewById<CombinedChart>(R.id.trendchart_mpchart).invalidate()

        hasData = false
    }


    /**
     * Works in four steps: convert each test while tracking the y extremes and whether any range
     * exists; pad the y range (NM only) and shift it above zero; build the padded point, band and
     * bar series; then configure the axes, label format, scale and middle line and install the
     * data. It expects plotMode to be set, which setData checks.
     */
    private fun loadData(data: List<Test>) {
        findViewById<TextView>(R.id.trendchart_label_nodata).visibility = View.GONE


        // Tests that convert to null are dropped, so x positions follow the converted list, not
        // the input list.
        val plotEntries = ArrayList<ChartEntry>(data.size)
        var maxY = -Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        // allPoints turns false for invalid, cancelled, lower, upper and normal/abnormal entries,
        // and only then is a bar series built. hasRange turns true for any entry with a range
        // bound and for NormalAbnormalChartEntry.
        var allPoints = true
        var hasRange = false

        // Largest number of fraction digits among ranges and values, used for the NM y label
        // pattern.
        var maxFractionalDigits = 0

        data.asSequence()
            .forEach {
                val entry = convert(it)
                maxFractionalDigits = maxOf(
                    maxFractionalDigits,
                    LabFunctions.countFractionalDigitsFromRange(it.range),
                    LabFunctions.countFractionalDigitsFromObservationValue(it.observationValue)
                )

                if (entry != null) {
                    plotEntries.add(entry)

                    // Each bound widens the y extremes so the bands stay in view. For example, a
                    // value of 5 with range "3.5 - 7.0" gives extremes 3.5 and 7.
                    when (entry) {
                        is InvalidRangeChartEntry -> allPoints = false
                        is CancelledChartEntry -> allPoints = false
                        is RangedChartEntry -> {
                            hasRange = true
                            minY = minOf(minY, entry.min, entry.max)
                            maxY = maxOf(maxY, entry.min, entry.max)
                        }
                        is LowerChartEntry -> {
                            hasRange = true
                            allPoints = false
                            minY = minOf(minY, entry.min)
                            maxY = maxOf(maxY, entry.min)
                        }
                        is UpperChartEntry -> {
                            hasRange = true
                            allPoints = false
                            minY = minOf(minY, entry.max)
                            maxY = maxOf(maxY, entry.max)
                        }
                        is NormalAbnormalChartEntry -> {
                            hasRange = true
                            allPoints = false
                        }
                        else -> {}
                    }

                    // The entry value always counts, including the 0 or 0.5 given in the other
                    // modes.
                    minY = minOf(minY, entry.value)
                    maxY = maxOf(maxY, entry.value)
                }
            }

        // Try to count maxExponent by observation value it may be greater than fraction part of
        // recommended value, it is non standard case, yes!
        if (maxFractionalDigits == 0) {
            data.asSequence()
                .forEach {
                    maxFractionalDigits = maxOf(
                        maxFractionalDigits,
                        LabFunctions.countFractionalDigitsFromObservationValue(it.observationValue)
                    )
                }
        }

        // validate always after
        // No conversions was successful,
        // No data to be show
        if (plotEntries.size == 0) {
            showNoData()
            return
        } else {
            // data was successful parsed and converted
            // this data will be showed at the end of this function, for now mark this instance plot as hold data
            hasData = true
        }

        // compute yAxis subrange ranges depends on plot mode, and parsed data min, max
        var dataMinY = -1f
        // Outside NM these defaults stay, so the range is -1 to 1 before the shift and becomes 0
        // to 2, with values 0 and 0.5 drawn at 1 and 1.5.
        var dataMaxY = 1f
        // Pads the span by 20%. For values 2 to 12 the margin is 2, which reaches but does not
        // cross zero, so the range is 0 to 14. For values -5 to 5 the range is -7 to 7.
        if (plotMode == LabFunctions.TestResultType.NM) {
            if (minY != maxY) {
                val deltaY = maxY - minY
                dataMinY = if (minY < 0f) { // minY is negative, extend below by 20% of the range
                    val bottomMargin: Float = 0.20f * deltaY
                    val bottomMinLimited: Float = minY - bottomMargin

                    bottomMinLimited
                } else if (minY > 0f) { // minY is positive, dont cross to the minus range of the axis
                    val bottomMargin: Float = 0.20f * deltaY

                    if (bottomMargin > minY) {

                        0f // prevent cross the axis origin
                    } else { // margin near y origin
                        minY - bottomMargin
                    }
                } else { // minY == 0, dont set minus in the yAxis min
                    0f
                }

                dataMaxY = maxY + (0.20f * deltaY)
            } else { // minY == maxY
                if (minY != 0f) { // compute subrange near value, delta in range of min/max is zero
                    dataMinY =
                        if (minY < 0f) { // minY is negative, show no more minus that 120% of min
                            1.2f * minY
                        } else if (minY > 0f) { // minY is positive, dont cross to the minus range of the axis
                            val bottomMargin: Float = 0.20f * minY

                            if (bottomMargin > minY) {

                                0f // prevent cross the axis origin
                            } else { // margin near y origin
                                minY - bottomMargin
                            }
                        } else { // minY == 0, dont set minus in the yAxis min
                            0f
                        }

                    dataMaxY = maxY + (0.20f * maxY)
                } else { // all values are zero
                    dataMinY = 0f
                }
            }
        }

        // Stored before the shift, so noData and the label format choice see the real values.
        lastDataMaxY = dataMaxY
        lastDataMinY = dataMinY

        // yoffset to move data above axis zero,
        //   value are always above zero, in case of negative values, yoffset is absolute minValue
        var yOffset = 0f

        // For example, -7 to 7 becomes 0 to 14 with yOffset 7. Every plotted y adds yOffset and
        // YAxisFormatter subtracts it, so the labels still read -7 to 7.
        if (dataMinY < 0) { // shift values to the positive part of the axis
            yOffset = abs(dataMinY)
            dataMaxY += yOffset
            dataMinY = 0f
        }

        val dataEntries = ArrayList<Entry>(data.size)
        val lowEntries = ArrayList<Entry>(data.size)
        val highEntries = ArrayList<Entry>(data.size)
        // Bars exist only when some entry is not a plain point. Every bar uses the same
        // seven-segment stack array, in which only segment 3 (height dataMaxY) and segment 6
        // (height dataMinY) are non-zero; the colours set for those two segments below are both
        // rangeColorInvalid.
        val barEntries = if (allPoints) null else ArrayList<BarEntry>(data.size)
        val barSegments = if (allPoints) null else FloatArray(7) {
            when (it) {
                0 -> 0f
                1 -> 0f
                2 -> 0f
                3 -> dataMaxY
                4 -> 0f
                5 -> 0f
                6 -> dataMinY
                else -> throw RuntimeException("prepare refactoring")
            }
        }

        // The x position starts at the first test. bandEntry is seeded with it so the left edge
        // of the range bands uses its range. plotEntries is non-empty here because the empty case
        // returned above.
        var xIndex = 0f
        var bandEntry = (plotEntries[xIndex.toInt()])

        // Position 0 takes the leading padding point at dataMinY, and tests start at 1.
        xIndex++
        dataEntries.add(Entry(0f, dataMinY))

        // Range bands are extended to the left edge using the first entry
        when (bandEntry) {
            is InvalidRangeChartEntry -> {
                // Without a usable range the bands take fixed sixths of the span: for 0 to 12, the
                // top of the normal band sits at 10 and the top of the low band at 2. lowEntries
                // carry each range's upper bound and feed the highRange set, while highEntries
                // carry the lower bound and feed lowRange.
                val lowHigh = (dataMaxY - dataMinY) / 6f
                highEntries.add(Entry(0.0f, dataMinY + lowHigh))
                lowEntries.add(Entry(0.0f, dataMaxY - lowHigh))
            }
            is RangedChartEntry -> {
                lowEntries.add(Entry(0.0f, bandEntry.max + yOffset))
                highEntries.add(Entry(0.0f, bandEntry.min + yOffset))
            }
            is LowerChartEntry -> {

                // A one-sided lower bound sends the upper edge to dataMaxY, so the normal band
                // fills everything above the bound. A cancelled first entry adds no left edge
                // point.
                lowEntries.add(Entry(0.0f, dataMaxY))
                highEntries.add(Entry(0.0f, bandEntry.min + yOffset))
            }
            is UpperChartEntry -> {
                // A one-sided upper bound puts the lower edge at dataMinY, so nothing is coloured
                // as low.
                lowEntries.add(Entry(0.0f, bandEntry.max + yOffset))
                highEntries.add(Entry(0.0f, dataMinY))
            }
            is NormalAbnormalChartEntry -> {
                // in this case, low and high are the same
                lowEntries.add(Entry(0.0f, bandEntry.max + yOffset))
                highEntries.add(Entry(0.0f, dataMinY))
            }
            else -> {}
        }

        // An entry with a range adds band points at its x and becomes bandEntry, so bandEntry ends
        // as the last such entry. Every entry adds a point carrying its marker icon and itself as
        // data, which selection and the x labels read. Invalid and cancelled entries add no band
        // point, so the bands run straight across them and bars cover them.
        for (entry in plotEntries) {
            when (entry) {
                is InvalidRangeChartEntry -> {
                    barEntries?.add(BarEntry(xIndex, barSegments, entry))
                }
                is CancelledChartEntry -> {
                    // A cancelled entry is moved to one sixth up the unshifted range, so its
                    // marker sits low over its bar; for 0 to 12 that is 2. This rewrites the
                    // entry's own value.
                    entry.value = (dataMaxY - dataMinY) / 6f + dataMinY

                    barEntries?.add(BarEntry(xIndex, barSegments, entry))
                }
                is NormalAbnormalChartEntry -> {
                    // in this case, low and high are the same
                    lowEntries.add(Entry(xIndex, entry.max + yOffset))
                    highEntries.add(Entry(xIndex, dataMinY))

                    bandEntry = entry
                }
                is RangedChartEntry -> {
                    lowEntries.add(Entry(xIndex, entry.max + yOffset))
                    highEntries.add(Entry(xIndex, entry.min + yOffset))

                    bandEntry = entry
                }
                is LowerChartEntry -> {
                    lowEntries.add(Entry(xIndex, dataMaxY + yOffset))
                    highEntries.add(Entry(xIndex, entry.min + yOffset))

                    bandEntry = entry
                }
                is UpperChartEntry -> {
                    lowEntries.add(Entry(xIndex, entry.max + yOffset))
                    highEntries.add(Entry(xIndex, dataMinY))

                    bandEntry = entry
                }
                else -> {}
            }

            // Only these points carry data; the padding points do not, which is how
            // onValueSelected and XAxisFormatter tell them apart.
            val labelEntry =
                Entry(xIndex,
                    entry.value + yOffset, entry)

            labelEntry.icon = when (entry.icon()) {
                ChartEntryIcon.NORMAL -> markerNormal
                ChartEntryIcon.ABNORMAL -> markerAbnormal
                ChartEntryIcon.INVALID -> markerInvalid
                ChartEntryIcon.CANCELLED -> markerCancelled
            }

            dataEntries.add(labelEntry)

            xIndex++
        }

        // Trailing padding point at x = n + 1, matching the leading one.
        dataEntries.add(Entry(xIndex, dataMinY))

        // Range bands are extended to the right edge using the last ranged entry
        when (bandEntry) {
            is InvalidRangeChartEntry -> {
                // Same fixed sixths as at the left edge, applied at the right edge when the last
                // entry has no usable range.
                val lowHigh = (dataMaxY - dataMinY) / 6f
                highEntries.add(Entry(xIndex, dataMinY + lowHigh))
                lowEntries.add(Entry(xIndex, dataMaxY - lowHigh))
            }
            is CancelledChartEntry -> {
                val lowHigh = (dataMaxY - dataMinY) / 6f
                highEntries.add(Entry(xIndex, dataMinY + lowHigh))
                lowEntries.add(Entry(xIndex, dataMaxY - lowHigh))
            }
            is RangedChartEntry -> {
                lowEntries.add(Entry(xIndex, bandEntry.max + yOffset))
                highEntries.add(Entry(xIndex, bandEntry.min + yOffset))
            }
            is LowerChartEntry -> {
                lowEntries.add(Entry(xIndex, dataMaxY))
                highEntries.add(Entry(xIndex, bandEntry.min + yOffset))
            }
            is UpperChartEntry -> {
                lowEntries.add(Entry(xIndex, bandEntry.max + yOffset))
                highEntries.add(Entry(xIndex, dataMinY))
            }
            is NormalAbnormalChartEntry -> {
                // in this case, low and high are the same
                lowEntries.add(Entry(xIndex, bandEntry.max + yOffset))
                highEntries.add(Entry(xIndex, dataMinY))
            }
            else -> {}
        }

        // The normal band is filled toward the bottom of the axis and drawn before the low band,
        // which covers it below the range minimum. The grid background shows above the range
        // maximum, so the view reads high, normal and low. Without any range, both bands use
        // rangeColorInvalid.
        val highRangeDataSet = LineDataSet(lowEntries, mpChartLabelHigh).apply {
            fillAlpha = lineFill
            fillColor = if (hasRange) rangeColorNormal else rangeColorInvalid
            color = if (hasRange) rangeColorNormal else rangeColorInvalid
            setDrawCircles(false)
            setDrawValues(false)
            setDrawFilled(true)
            isHighlightEnabled = false
            mode = lineMode
        }
        val lowRangeDataSet = LineDataSet(highEntries, mpChartLabelLow).apply {
            fillAlpha = lineFill
            fillColor = if (hasRange) rangeColorLow else rangeColorInvalid
            // The outline is transparent so only the fill shows; the line width therefore has no
            // visible effect.
            color = transparent
            lineWidth = 2.0f
            setDrawCircles(false)
            setDrawValues(false)
            setDrawFilled(true)
            isHighlightEnabled = false
            mode = lineMode
        }
        // Only the marker icons of this series are visible, and it is the one series whose points
        // can be highlighted, so every selection comes from here.
        val lineDataSet = LineDataSet(dataEntries, mpChartLabelData).apply {
            // color must be transparent, only the marker icons are shown
            color = transparent

            setDrawCircles(false)
            setDrawValues(false)
            fillColor = transparent
            setDrawFilled(false)
            isHighlightEnabled = true

            // disable internal highlight
            setDrawHorizontalHighlightIndicator(false)
            setDrawVerticalHighlightIndicator(false)
        }

        // Within the line data, the normal band is drawn before the low band that overlaps it.
        val lineDataSets = ArrayList<ILineDataSet>(3).apply {
            add(lineDataSet)
            add(highRangeDataSet)
            add(lowRangeDataSet)
        }

        // Build the line markerData series
        val chartData = CombinedData()

        chartData.setData(LineData(lineDataSets))

        if (barEntries != null) {
            val barDataSet = BarDataSet(barEntries, mpChartLabelBar).apply {
                setDrawIcons(false)
                setDrawValues(false)
                // Seven colours pair with the seven stack segments; only segments 3 and 6 have
                // height, and both use the invalid colour.
                setColors(
                    *IntArray(7) {
                        when (it) {
                            0 -> rangeColorLow
                            1 -> rangeColorNormal
                            2 -> rangeColorHigh
                            3 -> rangeColorInvalid
                            4 -> rangeColorLow
                            5 -> rangeColorNormal
                            6 -> rangeColorInvalid
                            else -> throw RuntimeException("prepare refactoring")
                        }
                    }
                )
                isHighlightEnabled = false
            }

            chartData.setData(
                BarData(barDataSet).apply {
                    // A width of 0.9 leaves a small gap between bars placed one unit apart.
                    barWidth = 0.9f
                }
            )
        }


        findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.axisMinimum = dataMinY
        findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.axisMaximum = dataMaxY
        findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.isEnabled = true

        if (plotMode == LabFunctions.TestResultType.NM) {
            when {
                // Fraction digits win: 2 digits give "#,###,###,###,##0.00". Otherwise, a span
                // larger than the label count gets whole numbers (0 to 14 against 6 labels), a
                // span whose integer part divides by the axis label count also gets whole numbers,
                // and anything else gets one decimal.
                maxFractionalDigits >0 -> {
                    val zero = StringBuilder()
                    for (i in 1..maxFractionalDigits) {
                        zero.append("0")
                    }
                    displayValueFormat.applyPattern("#,###,###,###,##0.${zero}")
                }
                ((lastDataMaxY ?: defaultEmptyChartMaxY) - (lastDataMinY ?: defaultEmptyChartMinY)) > abs(yAxisLabelCount) -> {
                    displayValueFormat.applyPattern("#,###,###,###,##0")
                }
                ((lastDataMaxY ?: defaultEmptyChartMaxY) - (lastDataMinY ?: defaultEmptyChartMinY)).toInt() % findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.labelCount == 0 -> {
                    displayValueFormat.applyPattern("#,###,###,###,##0")
                }
                else -> {
                    displayValueFormat.applyPattern("#,###,###,###,##0.0")
                }
            }


            // The formatter subtracts yOffset so the labels show the real values.
            findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.valueFormatter =
                YAxisFormatter(displayValueFormat, yOffset)

            findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.setDrawGridLines(true)

            findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.yOffset = 18f
        } else {
            // The other modes show no y labels and no horizontal grid lines.
            findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.valueFormatter =
                YAxisFormatterNoText()

            findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.disableAxisLineDashedLine()
            findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.setDrawGridLines(false)

            findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.yOffset = 5f
        }

        // Labels read the dates from the point list, and the padding points give a blank.
        findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.valueFormatter =
            XAxisFormatter(dataEntries)

        findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.setDrawGridLines(true)


        // The background shows above the normal band, so with a range it takes the high colour.
        if (hasRange) {
            findViewById<CombinedChart>(R.id.trendchart_mpchart).setGridBackgroundColor(rangeColorHigh)
        } else {
            findViewById<CombinedChart>(R.id.trendchart_mpchart).setGridBackgroundColor(rangeColorInvalid)
        }

        // One label slot per point, including the two padding points.
        findViewById<CombinedChart>(R.id.trendchart_mpchart).xAxis.setLabelCount(dataEntries.size)
        // Scale to 5 points / View
        if (dataEntries.size >= 5) {

            // Equal minimum and maximum scales of size / 5 fix the zoom at five units per view;
            // for example, 10 tests give 12 points and a scale of 2.4. Shorter series show all
            // points instead.
            findViewById<CombinedChart>(R.id.trendchart_mpchart).viewPortHandler
                .setMinimumScaleX(dataEntries.size / 5.0f)
            findViewById<CombinedChart>(R.id.trendchart_mpchart).viewPortHandler
                .setMaximumScaleX(dataEntries.size / 5.0f)
        } else {
            findViewById<CombinedChart>(R.id.trendchart_mpchart).setVisibleXRangeMaximum(
                dataEntries.size.toFloat()
            )
        }


        findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.removeAllLimitLines()

        // A single limit line across the middle of the plotted range, at 7 for 0 to 14, drawn in
        // the horizontal grid colour. Removing all limit lines first keeps repeated loads from
        // stacking them.
        val horizontalLine = LimitLine((dataMinY + dataMaxY) / 2.0f).apply {
            lineWidth = gridWidthHorizontal
            lineColor = findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.gridColor
        }

        findViewById<CombinedChart>(R.id.trendchart_mpchart).axisLeft.addLimitLine(horizontalLine)


        findViewById<CombinedChart>(R.id.trendchart_mpchart).data = null
        findViewById<CombinedChart>(R.id.trendchart_mpchart).data = chartData

        findViewById<CombinedChart>(R.id.trendchart_mpchart).notifyDataSetChanged()
        findViewById<CombinedChart>(R.id.trendchart_mpchart).invalidate()

        // Every overlay is hidden, since real data is now shown.
        findViewById<ProgressBar>(R.id.trendchart_loading).visibility = View.GONE

        findViewById<TextView>(R.id.trendchart_label_loading).visibility = View.GONE

        findViewById<TextView>(R.id.trendchart_label_nodata).visibility = View.GONE

        findViewById<TextView>(R.id.trendchart_label_error).visibility = View.GONE
    }


    /**
     * A null resultType or a name outside the enum makes valueOf throw, which returns null here.
     */
    private fun getPlotMode(test: Test): LabFunctions.TestResultType? {
        return try {
            LabFunctions.TestResultType.valueOf(test.resultType ?: "")
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Only tests whose resultType equals the current mode's name pass, so the dispatch below
     * follows plotMode. Anything that is not dispatched returns null, and loadData drops it.
     */
    private fun convert(test: Test): ChartEntry? {
        // reject all data with mode missmatch
        if (test.resultType != plotMode?.name) {
            return null
        }

        return when (getPlotMode(test)) {
            LabFunctions.TestResultType.NM -> createEntryNM(test)

            LabFunctions.TestResultType.NA -> createEntryNA(test)

            LabFunctions.TestResultType.PN -> createEntryPN(test)

            LabFunctions.TestResultType.PT -> createEntryPT(test)

            else -> null
        }
    }


    /**
     * PN, PT and NA share one builder and differ only in the type name handed to the entry.
     */
    private fun createEntryPN(test: Test): ChartEntry? {
        return createEntryNonNM(
            LabFunctions.TestResultType.PN.name,
            test
        )
    }

    private fun createEntryPT(test: Test): ChartEntry? {
        return createEntryNonNM(
            LabFunctions.TestResultType.PT.name,
            test
        )
    }

    private fun createEntryNA(test: Test): ChartEntry? {
        return createEntryNonNM(
            LabFunctions.TestResultType.NA.name,
            test
        )
    }

    /**
     * The interpretation status alone sets the value: NORMAL gives 0, and ABNORMAL, HIGH and LOW
     * give 0.5, so abnormal markers sit above normal ones. Tests without a status are dropped.
     */
    private fun createEntryNonNM(type: String, test: Test): ChartEntry? {
        if (test.interpretationStatus == null) {
            return null
        }

        val value = when (LabFunctions.decodeInterpretationStatus(test)) {
            LabFunctions.TestInterpretationStatus.NORMAL -> 0.0f
            LabFunctions.TestInterpretationStatus.ABNORMAL,
            LabFunctions.TestInterpretationStatus.HIGH,
            LabFunctions.TestInterpretationStatus.LOW -> 0.5f
            else -> null
        }

        // A missing or unparsable date gives invalidDateLabel and a null date, or drops the test
        // when skipInvalidDate is set.
        var date: Date?

        val label = if (test.observationDate == null) {
            if (skipInvalidDate) return null
            date = null
            invalidDateLabel
        } else {
            try {
                date = dataDateFormat.parse(test.observationDate)

                displayDateFormat.format(date)
            } catch (e: ParseException) {
                if (skipInvalidDate) return null
                date = null
                invalidDateLabel
            }
        }

        // The cancelled check, a case-insensitive search of the status text, comes before the
        // status value, so a cancelled test becomes CancelledChartEntry whatever else its status
        // says.
        return if (test.interpretationStatus!!.contains(LabTestStatus.CANCELLED.status, true)) {
            CancelledChartEntry(0f, label, date, "", test.interpretationStatus, test)
        } else if (value == null) {
            // Statuses outside the three known groups still plot at 0, with the last flag set to
            // true.
            NormalAbnormalChartEntry(
                type,
                0.0f,
                label,
                date,
                test.observationUnit ?: "",
                test.interpretationStatus,
                0f,
                test,
                true
            )
        } else {
            NormalAbnormalChartEntry(
                type,
                value,
                label,
                date,
                test.observationUnit ?: "",
                test.interpretationStatus,
                0f,
                test,
                false
            )
        }
    }

    /**
     * NM entries plot the parsed observation value and classify the range text. Tests whose value
     * is null or fails parseObservationValue are dropped.
     */
    private fun createEntryNM(test: Test): ChartEntry? {
        if (test.observationValue == null) {
            return null
        }

        val value =
            LabFunctions.parseObservationValue(
                test.observationValue
            ) ?: return null

        // Date handling is the same as in createEntryNonNM.
        var date: Date?

        val label = if (test.observationDate == null) {
            if (skipInvalidDate) return null
            date = null
            invalidDateLabel
        } else {
            try {
                date = dataDateFormat.parse(test.observationDate)

                displayDateFormat.format(date)
            } catch (e: ParseException) {
                if (skipInvalidDate) return null
                date = null
                invalidDateLabel
            }

        }

        val unit = test.observationUnit ?: ""
        // The status is lower-cased and trimmed here, while the other modes pass it on unchanged.
        val status = test.interpretationStatus?.toLowerCase()?.trim() ?: ""

        // A missing range becomes InvalidRangeChartEntry at the end, or drops the test when
        // skipInvalidRange is set.
        if (test.range == null) {

            if (skipInvalidRange) {
                return null
            }
        } else {
            val range = test.range!!.trim()

            // Cancellation is detected here only when a range is present; without a range a
            // cancelled test is handled like any test without a range.
            if (test.interpretationStatus?.contains(LabTestStatus.CANCELLED.status, true) == true) {

                return CancelledChartEntry(value, label, date, unit, status, test)

            } else

                when {
                    // Prefix order matters: ">=" and "<=" are tested before ">" and "<", which
                    // they also start with. For example, ">=5" reads 5 after the "=", whereas the
                    // ">" branch would read "=5" and fail the float parse.
                    range.indexOf(">=") == 0 -> {
                        return try {
                            LowerCloseChartEntry(
                                value,
                                label,
                                date,
                                unit,
                                status,
                                range.substring(range.indexOf("=") + 1).toFloat(),
                                test
                            )
                        } catch (e: Throwable) {
                            if (skipInvalidRange) {
                                null
                            } else {
                                InvalidRangeChartEntry(value, label, date, unit, status, test)
                            }
                        }
                    }
                    // Any parse failure in a one-sided branch gives InvalidRangeChartEntry, or
                    // null when skipInvalidRange is set.
                    range.indexOf(">") == 0 -> {
                        return try {
                            LowerOpenChartEntry(
                                value,
                                label,
                                date,
                                unit,
                                status,
                                range.substring(range.indexOf(">") + 1).toFloat(),
                                test
                            )
                        } catch (e: Throwable) {
                            if (skipInvalidRange) {
                                null
                            } else {
                                InvalidRangeChartEntry(value, label, date, unit, status, test)
                            }
                        }
                    }
                    range.indexOf("<=") == 0 -> {
                        return try {
                            UpperCloseChartEntry(
                                value,
                                label,
                                date,
                                unit,
                                status,
                                range.substring(range.indexOf("=") + 1).toFloat(),
                                test
                            )
                        } catch (e: Throwable) {
                            if (skipInvalidRange) {
                                null
                            } else {
                                InvalidRangeChartEntry(value, label, date, unit, status, test)
                            }
                        }
                    }
                    range.indexOf("<") == 0 -> {
                        return try {
                            UpperOpenChartEntry(
                                value,
                                label,
                                date,
                                unit,
                                status,
                                range.substring(range.indexOf("<") + 1).toFloat(),
                                test
                            )
                        } catch (e: Throwable) {
                            if (skipInvalidRange) {
                                null
                            } else {
                                InvalidRangeChartEntry(value, label, date, unit, status, test)
                            }
                        }
                    }
                    // A two-sided range needs " - " after at least one character: "3.5 - 7.0"
                    // gives 3.5 and 7.0, and "-2 - 5" still parses because the separator needs
                    // spaces around it. A minimum that is not below the maximum gives
                    // InvalidRangeChartEntry even when skipInvalidRange is set.
                    range.indexOf(" - ") > 0 -> {
                        return try {
                            val min = range.substring(0, range.indexOf(" - ")).toFloat()
                            val max = range.substring(range.indexOf(" - ") + 3).toFloat()

                            if (min < max) {
                                RangedChartEntry(value, label, date, unit, status, min, max, test)
                            } else {
                                InvalidRangeChartEntry(value, label, date, unit, status, test)
                            }
                        } catch (e: Throwable) {
                            if (skipInvalidRange) {
                                null
                            } else {
                                InvalidRangeChartEntry(value, label, date, unit, status, test)
                            }
                        }
                    }
                }
        }
        // Reached when the range is missing or matches none of the forms above.
        return if (skipInvalidRange) null else InvalidRangeChartEntry(value, label, date, unit, status, test)
    }

    /**
     * The chart calls this when a tap selects nothing. It acts only with markerAllowUnselect,
     * restoring the plain icon and reporting onUnselected.
     */
    override fun onNothingSelected() {
        if (markerAllowUnselect) {
            previousSelected?.let {
                val previousData = (it.data as ChartEntry)
                it.setIcon(
                    when (previousData.icon()) {
                        ChartEntryIcon.NORMAL -> markerNormal
                        ChartEntryIcon.ABNORMAL -> markerAbnormal
                        ChartEntryIcon.INVALID -> markerInvalid
                        ChartEntryIcon.CANCELLED -> markerCancelled
                    }
                )

                callback?.onUnselected(previousData)
                previousSelected = null
            }
        }
    }

    /**
     * Points without data, such as the padding points and the placeholder, are ignored. The
     * previous point's plain icon is always restored, and onUnselected fires when a different
     * point is chosen. Only with markerSelection does a touch set the selected icon, fire
     * onSelected for a new point and record it; otherwise selectEntry records it. selectEntry
     * passes a null Highlight, which is not read.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        if (e?.data == null) return

        previousSelected?.let {
            val previousData = (it.data as ChartEntry)
            it.setIcon(
                when (previousData.icon()) {
                    ChartEntryIcon.NORMAL -> markerNormal
                    ChartEntryIcon.ABNORMAL -> markerAbnormal
                    ChartEntryIcon.INVALID -> markerInvalid
                    ChartEntryIcon.CANCELLED -> markerCancelled
                }
            )

            if (e != it) {
                callback?.onUnselected(previousData)
            }
        }

        if (markerSelection) {

            if (e == null) return

            if (e.data == null) return

            val selected = e.data as ChartEntry

            e.setIcon(
                when (selected.icon()) {
                    ChartEntryIcon.NORMAL -> markerNormalSelected
                    ChartEntryIcon.ABNORMAL -> markerAbnormalSelected
                    ChartEntryIcon.INVALID -> markerInvalidSelected
                    ChartEntryIcon.CANCELLED -> markerCancelledSelected
                }
            )

            if (previousSelected != e) {
                callback?.onSelected(selected)
            }
            previousSelected = e
        }
    }

    /**
     * Maps a plotted y back to its real value by subtracting the shift applied in loadData: with
     * yOffset 7, a plotted 0 shows as -7.
     */
    class YAxisFormatter(
        private val formatter: DecimalFormat,
        private val translationY: Float
    ) : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            return formatter.format(value - translationY)
        }
    }

    /**
     * Used outside NM so that the y axis shows no label text.
     */
    class YAxisFormatterNoText : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {

            return ""
        }
    }

    /**
     * Looks up the point at the truncated x index and shows its date label. Values outside the
     * list give an empty label, and the padding points give a single space.
     */
    class XAxisFormatter(private val entries: ArrayList<Entry>) : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            if (value < 0 || value >= entries.size) return ""

            val entry = entries[value.toInt()]

            return if (entry.data != null) {
                (entry.data as ChartEntry).dateLabel
            } else {
                " "
            }
        }
    }
}
