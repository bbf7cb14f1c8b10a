/*
 * Grid layout manager that sets its span count from a fixed column width, and recalculates it on
 * the next layout pass whenever that width changes.
 */
package com.welbenia.dynacare.phr.records.allergy

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AllergyGridLayoutManager(context: Context, column_width: Int) : GridLayoutManager(context,1) {

    private var columnWidth = 0
    private var columnWidthChanged = true

    init {
        setColumnWidth(column_width)
    }

    /**
     * Set the column width manually
     * @param new_column_width
     */
    fun setColumnWidth(new_column_width: Int) {
        // Zero, negative or unchanged widths are ignored, so the span count is recomputed only
        // when a new positive width is set.
        if (new_column_width > 0 && new_column_width != columnWidth) {
            columnWidth = new_column_width
            columnWidthChanged = true
        }
    }


    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {

        if (columnWidthChanged && columnWidth > 0) {
            val totalSpace: Int
            if (orientation == VERTICAL) {
                totalSpace = width - paddingRight - paddingLeft
            } else {
                totalSpace = height - paddingTop - paddingBottom
            }
            // For example, 1000px of usable space and 300px columns give 3 spans; a column wider
            // than the space still yields 1 span.
            val spanCount = Math.max(1, totalSpace / columnWidth)
            setSpanCount(spanCount)
            columnWidthChanged = false
        }
        super.onLayoutChildren(recycler, state)
    }

}
