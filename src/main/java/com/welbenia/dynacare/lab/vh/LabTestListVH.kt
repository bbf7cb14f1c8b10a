/*
 * Binds one lab Test to a list row: it shows the name and a status image, hides the new marker,
 * and sends row clicks to the dashboard callback.
 */
package com.welbenia.dynacare.lab.vh

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.Test
import com.welbenia.dynacare.lab.dashboard.LabDashBoardContract
import com.welbenia.utils.Utils

class LabTestListVH(val view: View, private val callback: LabDashBoardContract.LabDashboardAdapterCallback) : RecyclerView.ViewHolder(view) {

    val statusImg: ImageView = view.findViewById(R.id.vh_test_list_status_img)
    val testTitle : TextView = view.findViewById(R.id.vh_test_list_title)
    val newIndicator : View = view.findViewById(R.id.vh_test_list_new)

    /**
     *  Binds a Test object to the row
     *  Calls [LabDashBoardContract.LabDashboardAdapterCallback] testClick() to react on onclick event
     * */
    fun bindTo(data: Test) {

        // A null name falls back to an empty title.
        testTitle.text = data.name ?: ""

        statusImg.background = Utils.getStatusImgByStatus(itemView.context, data)

        newIndicator.visibility = View.GONE
        // Each bindTo replaces the earlier listener, so a recycled row reports only the test it
        // currently shows.
        itemView.setOnClickListener {
            // Null requisition numbers and LOINC codes are sent as empty strings, while obrId is
            // passed unchanged.
            val requisitionNumber = data.requisitionNumber ?: ""
            val loincCode = data.loincCode ?: ""
            callback.testClick(requisitionNumber, loincCode, data.obrId)
        }

    }

}
