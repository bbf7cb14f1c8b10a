package com.welbenia.dynacare.dashboard.watchlist

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.LabFunctions
import com.welbenia.dynacare.lab.Test
import com.welbenia.utils.TrendChartView
import com.welbenia.utils.Utils

/**
 * One watchlist row: the most recent result of a watched test (name, value and unit, date, status
 * icon) with its trend once a history has been loaded for the chosen period. Every action is
 * handed to the listener with the row's test and position.
 */
class WatchlistViewHolder(view: View, private val listener: WatchlistAdapter.WatchlistClickListener) :
    RecyclerView.ViewHolder(view) {

    private val name: TextView = view.findViewById(R.id.vh_watchlist_name)
    private val value: TextView = view.findViewById(R.id.vh_watchlist_value)
    private val unit: TextView = view.findViewById(R.id.vh_watchlist_unit)
    private val date: TextView = view.findViewById(R.id.vh_watchlist_date)
    private val status: ImageView = view.findViewById(R.id.vh_watchlist_status)
    private val trendChart: TrendChartView = view.findViewById(R.id.vh_watchlist_trendchart)

    /**
     * Period buttons keyed by their [LabFunctions.TrendChartPeriod] mode.
     */
    private val periodButtons: Map<Int, View> = mapOf(
        LabFunctions.TrendChartPeriod.MONTH_1.mode to view.findViewById(R.id.vh_watchlist_period_1m),
        LabFunctions.TrendChartPeriod.MONTH_3.mode to view.findViewById(R.id.vh_watchlist_period_3m),
        LabFunctions.TrendChartPeriod.MONTH_6.mode to view.findViewById(R.id.vh_watchlist_period_6m),
        LabFunctions.TrendChartPeriod.YEAR_1.mode to view.findViewById(R.id.vh_watchlist_period_1y),
        LabFunctions.TrendChartPeriod.ALL.mode to view.findViewById(R.id.vh_watchlist_period_all)
    )

    /**
     * Stays null until the first bind, so a click on a row that was never bound does nothing.
     */
    private var test: Test? = null

    init {
        periodButtons.forEach { (mode, button) ->
            button.setOnClickListener {
                test?.let {
                    // The chosen period is kept on the test so the row shows it again when it is
                    // rebound with the history.
                    it.labDetailsButtonState = mode
                    // adapterPosition is read when the click happens, so it is the row's place at
                    // that moment, not at bind time.
                    listener.getLabHistoryData(mode, it.loincCode ?: "", adapterPosition)
                }
            }
        }
        view.findViewById<View>(R.id.vh_watchlist_view_lab).setOnClickListener {
            // A missing requisition number or code goes to the listener as "" and a missing obrId
            // as 0.
            test?.let { listener.onLabClicked(it.requisitionNumber ?: "", it.loincCode ?: "", it.obrId ?: 0) }
        }
        view.findViewById<View>(R.id.vh_watchlist_remove).setOnClickListener {
            test?.let { listener.removeWatchlist(it.requisitionNumber ?: "", it.loincCode ?: "", adapterPosition) }
        }
        // These two links don't depend on the bound test, so they work even before bind.
        view.findViewById<View>(R.id.vh_watchlist_graph_link).setOnClickListener { listener.onGraphClicked() }
        view.findViewById<View>(R.id.vh_watchlist_details_link).setOnClickListener { listener.onDetailsClicked() }
    }

    fun bind(test: Test) {
        this.test = test
        name.text = test.name
        value.text = test.observationString
        unit.text = test.observationUnit
        date.text = Utils.formatDateToUiUse(test.observationDate)
        status.setImageDrawable(Utils.getStatusImgByStatus(itemView.context, test))

        val history = test.labHistory
        // A period button shows as selected only while a history is loaded, so a row without
        // history shows no period chosen.
        periodButtons.forEach { (mode, button) ->
            button.isSelected = history != null && mode == test.labDetailsButtonState
        }
        // The trend is shown only once a history has been loaded for this row.
        if (history != null) {
            trendChart.visibility = View.VISIBLE
            trendChart.setMode(test.resultType ?: "")
            trendChart.setData(history.tests)
            // Scrolls after setData so the latest result is in view.
            trendChart.scrollToLast()
        } else {
            // GONE rather than INVISIBLE, so a row without history takes no space for the chart.
            trendChart.visibility = View.GONE
        }
    }
}
