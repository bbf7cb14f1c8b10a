package com.welbenia.dynacare.lab.vh

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.Panel
import com.welbenia.dynacare.lab.dashboard.LabDashBoardContract
import com.welbenia.dynacare.lab.dashboard.PanelTestAdapter
import com.welbenia.flash.FlashClient

/**
 *  struct look of panel rows for Panel Test objects
 * */
class LabTestPanelVH(val view: View, data: Panel,
                     private val callback: LabDashBoardContract.LabDashboardAdapterCallback) : RecyclerView.ViewHolder(view) {

    private val statusImg : ImageView = view.findViewById(R.id.vh_test_panel_status_img)
    private val testTitle : TextView = view.findViewById(R.id.vh_test_panel_title)
    private val panelCount : TextView = view.findViewById(R.id.vh_test_panel_amount)
    private val newIndicator : View = view.findViewById(R.id.vh_test_panel_new)
    var rv : RecyclerView = view.findViewById(R.id.vh_test_panel_rv)
    val background : ConstraintLayout = view.findViewById(R.id.vh_test_panel_header)

    /**
     * The nested list and its adapter are built from the panel given at construction; bindTo
     * replaces the adapter with one for the panel it binds.
     */
    init {
        rv.layoutManager = LinearLayoutManager(view.context)
        rv.adapter = PanelTestAdapter(data.tests, callback )
    }

    /**
     *  Shows or hides the panel's test list and header style depending on whether the panel is open,
     *  and sets the test count and title; a blank name falls back to a title built from the panel id
     * */
    fun bindTo(item: Panel) {
        rv.adapter = PanelTestAdapter(item.tests, callback)
        // Open panels show their tests with the unfolded header; closed ones hide the list and use
        // the folded header.
        if (item.isOpen){
            rv.visibility = View.VISIBLE
            val background = ContextCompat.getDrawable(itemView.context, R.drawable.panel_header_unfolded)
            this.background.background = background
        }
        else  {
            rv.visibility = View.GONE
            val background = ContextCompat.getDrawable(itemView.context, R.drawable.panel_header_folded)
            this.background.background = background
        }

        // A null test list shows a count of "0".
        panelCount.text = item.tests?.size?.toString() ?: "0"
        newIndicator.visibility = View.GONE

        // The id-based title is used only when the name is blank and the id is non-null; a
        // FlashClient lookup returning null falls back to the raw id.
        testTitle.text = if(item.name.isNullOrBlank() && item.id != null ) {
            val idTitle = itemView.resources.getString(R.string.lab_panel_name_format, item.id)
            FlashClient.getString(idTitle) ?: item.id
        } else item.name

    }

}
