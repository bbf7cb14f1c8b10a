/*
 * Pages through Test results. Each page is a new LabDetailsViewHolder that also serves as the key
 * returned to the ViewPager, so isViewFromObject compares the view with that key and destroyItem
 * casts it back to a View. resetViewState returns every test to the line graph, the one-year
 * period and a closed abnormal panel. updateLabHistory stores fetched history on the matching test
 * and redraws that page's trend chart.
 */
package com.welbenia.dynacare.lab.details

import androidx.viewpager.widget.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.welbenia.dynacare.lab.LabFunctions
import com.welbenia.dynacare.lab.LabHistory
import com.welbenia.dynacare.lab.Test

import org.koin.standalone.KoinComponent

class LabDetailsAdapter(
    private var data: ArrayList<Test>,
    private val callback: LabDetailsContract.AdapterCallback,
    private val drName: String
) : PagerAdapter(), KoinComponent {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // All pages share the same callback and drName.
        val itemView = LabDetailsViewHolder(container.context, callback, drName)

        itemView.bind(data[position],position)

        container.addView(itemView)

        return itemView
    }

    override fun getCount(): Int {

        return data.size

    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {

        return view==obj

    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {

        container.removeView(obj as View)

    }

    fun resetViewState() {
        data.forEach {
            it.labDetailsViewState =  LabFunctions.LabResultViewMode.LINE_GRAPH.mode

            it.labDetailsButtonState = LabFunctions.TrendChartPeriod.YEAR_1.mode

            it.labDetailsAbnormalPanel = false
        }
    }

    fun updateLabHistory(loinCode: String, labHistory: LabHistory?, view: View?) {

        // Nothing happens for an empty code, an empty list or a missing page view.
        if (loinCode.isNotEmpty() && data.size!=0 && view!=null) {

            // Only the first test with this code is updated.
            val test  = data.firstOrNull { it.loincCode == loinCode }

            test?.let {
                it.labHistory = labHistory

                (view as LabDetailsViewHolder).setTrendChartData(it)
            }
        }
    }
}
