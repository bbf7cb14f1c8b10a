/*
 * Holder for the closing row; it needs no binding.
 */
package com.welbenia.dynacare.dashboard.insight

import androidx.recyclerview.widget.RecyclerView
import android.view.View

class BottomVH : RecyclerView.ViewHolder {
    constructor(itemView: View) : super(itemView)
}
