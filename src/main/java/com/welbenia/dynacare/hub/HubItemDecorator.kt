package com.welbenia.dynacare.hub

import android.content.Context
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.welbenia.dynacare.R

/**
 * Spacing for the hub app list: a margin on both sides and below every card, and above the first.
 */
class HubItemDecorator(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Resolved to pixels once, when the decorator is created.
     */
    private val spacing: Int = context.resources.getDimensionPixelSize(R.dimen.hub_item_spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the first card gets a top margin; every other gap comes from the bottom margin of
        // the card above, so gaps between cards stay one spacing wide.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing
        }
        outRect.left = spacing
        outRect.right = spacing
        outRect.bottom = spacing
    }
}
