package com.welbenia.dynacare.lab.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.LabFunctions
import com.welbenia.dynacare.lab.Test
import com.welbenia.utils.ChartEntry
import com.welbenia.utils.TrendChartView
import com.welbenia.utils.Utils

/**
 * One page of the lab details pager: the test's name, value, status, date and ordering doctor,
 * shown as the range graph of [LineGraphHelper], as a trend chart over a chosen period or as an
 * info panel. The view mode, the period and the abnormal panel are kept in the Test's client-side
 * fields, so a page built again for the same test shows it as it was left. Watching, closing, the
 * food-intolerance report and the history requests go through the [callback].
 */
class LabDetailsViewHolder(
    context: Context,
    private val callback: LabDetailsContract.AdapterCallback,
    private val drName: String
) : FrameLayout(context), TrendChartView.Callback {

    /**
     * Null until bind; every click handler returns early while it is.
     */
    private var test: Test? = null
    /**
     * Sent with each history request so the answer can find this page by its tag.
     */
    private var position = 0

    private val trendChart: TrendChartView

    private val modeButtons = mapOf(
        LabFunctions.LabResultViewMode.LINE_GRAPH to R.id.lab_details_mode_graph,
        LabFunctions.LabResultViewMode.TREND_CHART to R.id.lab_details_mode_trend,
        LabFunctions.LabResultViewMode.INFO_PANEL to R.id.lab_details_mode_info
    )

    private val periodButtons = mapOf(
        LabFunctions.TrendChartPeriod.MONTH_1 to R.id.lab_details_period_1m,
        LabFunctions.TrendChartPeriod.MONTH_3 to R.id.lab_details_period_3m,
        LabFunctions.TrendChartPeriod.MONTH_6 to R.id.lab_details_period_6m,
        LabFunctions.TrendChartPeriod.YEAR_1 to R.id.lab_details_period_1y,
        LabFunctions.TrendChartPeriod.ALL to R.id.lab_details_period_all
    )

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.vh_lab_details, this, true)

        trendChart = findViewById(R.id.lab_details_trend_chart)
        // The chart reports taps on its entries through onSelected and onUnselected.
        trendChart.callback = this
        trendChart.setLoadingMessage(LabFunctions.getFlashString(context, R.string.lab_details_trend_loading))
        trendChart.setNoDataMessage(LabFunctions.getFlashString(context, R.string.lab_details_trend_no_data))
        trendChart.setErrorMessage(LabFunctions.getFlashString(context, R.string.lab_details_trend_error))

        findViewById<View>(R.id.lab_details_close).setOnClickListener { callback.closeClick() }
        findViewById<View>(R.id.lab_details_watch).setOnClickListener { onWatchClicked() }
        findViewById<View>(R.id.lab_details_fir).setOnClickListener { test?.let { callback.downloadFir(it) } }
        findViewById<View>(R.id.lab_details_abnormal_toggle).setOnClickListener { onAbnormalToggleClicked() }
        modeButtons.forEach { (mode, id) -> findViewById<View>(id).setOnClickListener { onModeClicked(mode) } }
        periodButtons.forEach { (period, id) -> findViewById<View>(id).setOnClickListener { onPeriodClicked(period) } }
    }

    /**
     * Shows [test] on this page. The page is tagged "labDetailsAdapter#<position>", the tag
     * LabDetailsFragment looks it up by when the test's history arrives.
     */
    fun bind(test: Test, position: Int) {
        this.test = test
        this.position = position
        // Set on every bind, because a page may be rebound to another position and must then
        // answer to the new tag.
        tag = "labDetailsAdapter#$position"

        findViewById<TextView>(R.id.lab_details_name).text = test.name ?: ""
        // trim drops the trailing space left when the unit is null.
        findViewById<TextView>(R.id.lab_details_value).text = "${test.observationString} ${test.observationUnit ?: ""}".trim()
        findViewById<TextView>(R.id.lab_details_status).text = LabFunctions.getInterpretationStatusLabel(context, test)
        findViewById<ImageView>(R.id.lab_details_status_img).background = Utils.getStatusImgByStatus(context, test)
        findViewById<TextView>(R.id.lab_details_date).text = Utils.formatDateToUiUse(test.observationDate)
        findViewById<TextView>(R.id.lab_details_dr_name).text = "${LabFunctions.getFlashString(context, R.string.labs_pdf_orderby)} $drName"
        findViewById<TextView>(R.id.lab_details_order).text = "${LabFunctions.getFlashString(context, R.string.labs_pdf_order)} ${test.requisitionNumber ?: ""}"
        findViewById<View>(R.id.lab_details_fir).visibility = if (test.firLink.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<CheckBox>(R.id.lab_details_watch).isChecked = test.watched

        findViewById<FrameLayout>(R.id.lab_details_graph_container).apply {
            // Cleared first so a rebound page holds one range graph, not one per bind.
            removeAllViews()
            addView(LineGraphHelper(test).createView())
        }

        findViewById<TextView>(R.id.lab_details_range).text = test.range ?: ""
        // Null and blank comment fields are dropped and the rest are separated by a blank line.
        // With none left, the no-comments string is shown.
        val comments = listOfNotNull(test.comments, test.nteComponent, test.smartContent).filter { it.isNotBlank() }
        findViewById<TextView>(R.id.lab_details_comments).text =
            if (comments.isEmpty()) LabFunctions.getFlashString(context, R.string.lab_details_no_comments)
            else comments.joinToString("\n\n")

        // The abnormal panel is offered only for results outside their range.
        val isAbnormal = when (LabFunctions.decodeInterpretationStatus(test)) {
            LabFunctions.TestInterpretationStatus.LOW,
            LabFunctions.TestInterpretationStatus.HIGH,
            LabFunctions.TestInterpretationStatus.ABNORMAL -> true
            else -> false
        }
        findViewById<View>(R.id.lab_details_abnormal_panel).visibility = if (isAbnormal) View.VISIBLE else View.GONE
        // The abnormal body keeps the test's toggle state even while the panel itself is hidden.
        showAbnormalPanel(test)
        showPeriod(test)
        // Runs last: it may ask for history, so the period buttons must already match the period
        // being requested.
        showViewMode(test)
    }

    /**
     * Puts the test's history into the trend chart: an error when no history came back, the empty
     * chart when it holds no results, otherwise the results with the latest in view.
     */
    fun setTrendChartData(test: Test) {
        trendChart.setMode(test.resultType ?: "")
        // NM results get a three-band legend (low, normal, high); every other result type gets two
        // (normal, abnormal).
        if (LabFunctions.decodeResultType(test) == LabFunctions.TestResultType.NM) {
            trendChart.setLegend(
                LabFunctions.getFlashString(context, R.string.lab_trendchart_low),
                LabFunctions.getFlashString(context, R.string.lab_trendchart_normal),
                LabFunctions.getFlashString(context, R.string.lab_trendchart_high)
            )
        } else {
            trendChart.setLegend(
                LabFunctions.getFlashString(context, R.string.lab_trendchart_normal),
                LabFunctions.getFlashString(context, R.string.lab_trendchart_abnormal)
            )
        }
        // Cleared because any entry shown there came from the previous data.
        findViewById<TextView>(R.id.lab_details_trend_selected).text = ""
        val history = test.labHistory
        if (history == null) {
            trendChart.showError()
        } else {
            val tests = history.tests
            // Selects the last entry. For example, 5 results give index 4, while an empty or null
            // list gives 0.
            trendChart.setData(tests, Math.max(0, (tests?.size ?: 0) - 1))
        }
    }

    /**
     * trim drops the trailing space when the unit is empty.
     */
    override fun onSelected(selected: ChartEntry) {
        findViewById<TextView>(R.id.lab_details_trend_selected).text =
            "${selected.dateLabel}  ${selected.original.observationString} ${selected.unit}".trim()
    }

    override fun onUnselected(unselected: ChartEntry) {
        findViewById<TextView>(R.id.lab_details_trend_selected).text = ""
    }

    private fun onModeClicked(mode: LabFunctions.LabResultViewMode) {
        val test = test ?: return
        test.labDetailsViewState = mode.mode
        showViewMode(test)
    }

    /**
     * A new period always requests history again, even when one is already loaded.
     */
    private fun onPeriodClicked(period: LabFunctions.TrendChartPeriod) {
        val test = test ?: return
        test.labDetailsButtonState = period.mode
        showPeriod(test)
        requestHistory(test)
    }

    /**
     * The watched flag is changed here at once; LabDataProvider sets it on every cached test with
     * this code once the server call ends.
     */
    private fun onWatchClicked() {
        // The add or delete call uses the state before the flip, so the flag is toggled only after
        // the call is made.
        val test = test ?: return
        if (test.watched) {
            callback.deleteFromWatchList(test.loincCode ?: "")
        } else {
            callback.addOnWatchList(test.loincCode ?: "")
        }
        test.watched = !test.watched
        findViewById<CheckBox>(R.id.lab_details_watch).isChecked = test.watched
    }

    private fun onAbnormalToggleClicked() {
        val test = test ?: return
        test.labDetailsAbnormalPanel = !test.labDetailsAbnormalPanel
        showAbnormalPanel(test)
    }

    private fun showAbnormalPanel(test: Test) {
        findViewById<View>(R.id.lab_details_abnormal_body).visibility =
            if (test.labDetailsAbnormalPanel) View.VISIBLE else View.GONE
    }

    private fun showPeriod(test: Test) {
        // Periods are matched by their mode int, the form kept on the test.
        periodButtons.forEach { (period, id) -> findViewById<View>(id).isSelected = period.mode == test.labDetailsButtonState }
    }

    /**
     * The trend chart asks for the history of the chosen period the first time it is shown.
     */
    private fun showViewMode(test: Test) {
        // The view state is an int compared with each LabResultViewMode's mode; a value matching
        // none hides all three panels.
        val mode = test.labDetailsViewState
        modeButtons.forEach { (viewMode, id) -> findViewById<View>(id).isSelected = viewMode.mode == mode }
        findViewById<View>(R.id.lab_details_graph_container).visibility =
            if (mode == LabFunctions.LabResultViewMode.LINE_GRAPH.mode) View.VISIBLE else View.GONE
        findViewById<View>(R.id.lab_details_trend_panel).visibility =
            if (mode == LabFunctions.LabResultViewMode.TREND_CHART.mode) View.VISIBLE else View.GONE
        findViewById<View>(R.id.lab_details_info_panel).visibility =
            if (mode == LabFunctions.LabResultViewMode.INFO_PANEL.mode) View.VISIBLE else View.GONE
        if (mode == LabFunctions.LabResultViewMode.TREND_CHART.mode) {
            // A loaded history is reused; otherwise one is requested for the period kept on the
            // test.
            if (test.labHistory == null) requestHistory(test) else setTrendChartData(test)
        }
    }

    private fun requestHistory(test: Test) {
        // The chart shows loading until setTrendChartData puts in the answer.
        trendChart.showLoading()
        callback.getLabHistoryData(test.loincCode ?: "", test.labDetailsButtonState, position)
    }
}
