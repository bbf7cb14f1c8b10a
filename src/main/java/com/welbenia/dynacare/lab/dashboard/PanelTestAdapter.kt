/*
 * Supplies panel Test results to a RecyclerView. Each row is inflated from the panel list layout
 * and wrapped in a LabTestListVH, which shares the dashboard callback. The row is then bound to
 * the Test at its position.
 */
package com.welbenia.dynacare.lab.dashboard

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.Test
import com.welbenia.dynacare.lab.vh.LabTestListVH

/**
 *
 * Adapter to inflate panel lab results
 */
class PanelTestAdapter(private val data: List<Test>?,
                       private val callback: LabDashBoardContract.LabDashboardAdapterCallback)
    : RecyclerView.Adapter<LabTestListVH>() {


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LabTestListVH {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.vh_lab_test_panel_list, viewGroup, false)
        return LabTestListVH(view, callback)
    }

    /**
     * A null list shows as zero rows instead of failing.
     */
    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(vh: LabTestListVH, position: Int) {

        val test = data?.get(position)

        // A null entry leaves the holder unbound.
        test?.let {
            vh.bindTo(it)
        }

    }


}
