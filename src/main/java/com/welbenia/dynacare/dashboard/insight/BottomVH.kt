package com.welbenia.dynacare.dashboard.insight

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Holder for the bottom layout; it has nothing to bind.
 */
class BottomVH : RecyclerView.ViewHolder {
    constructor(itemView: View) : super(itemView)
}
