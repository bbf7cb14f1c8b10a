/*
 * Lists self-reported test types, showing each name in French when the current locale is "fr-ca"
 * and in English otherwise. setData replaces the whole list and refreshes once, because automatic
 * notification is off. getFilter returns a filter that keeps the full list.
 */
package com.welbenia.dynacare.phr.records.medication

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.welbenia.dynacare.phr.SelfReportedTestType
import com.welbenia.utils.Utils
import java.util.ArrayList

class SelfReportedTestAdapter(context: Context) : ArrayAdapter<SelfReportedTestType>(context, android.R.layout.simple_list_item_1) {

    // Filter that never narrows the list, so every test type always stays visible
    val noFilter = object : Filter() {

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // The result only echoes the current count with no values, and publishResults does
            // nothing, so typed text never changes the items shown.
            return Filter.FilterResults().apply { count = this@SelfReportedTestAdapter.count }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {}
    }

    init {
        // With this off, clear and addAll in setData refresh nothing, leaving one
        // notifyDataSetChanged call.
        setNotifyOnChange(false)
    }

    override fun getFilter(): Filter {
        return noFilter
    }

    fun setData(data: ArrayList<SelfReportedTestType>) {
        this.clear()
        this.addAll(data)
        this.notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val testInfo = getItem(position) as SelfReportedTestType
        val name = when (Utils.getCurrentLocale(context!!)) {
            "fr-ca" -> {
                testInfo.testNameFrench
            }
            else -> {
                testInfo.testNameEnglish
            }
        }
        view.findViewById<TextView>(android.R.id.text1).text = name
        return view
    }
}
