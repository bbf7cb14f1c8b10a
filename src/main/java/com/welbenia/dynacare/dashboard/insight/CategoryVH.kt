/*
 * Shows an article's category and its reading time.
 */
package com.welbenia.dynacare.dashboard.insight

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.welbenia.dynacare.R
import com.welbenia.flash.FlashClient

class CategoryVH : RecyclerView.ViewHolder {
    private var mTvMins: TextView
    var mTvCategory: TextView

    constructor(itemView: View) : super(itemView) {
        mTvMins = itemView.findViewById(R.id.tv_mins)
        mTvCategory = itemView.findViewById(R.id.tv_category)
    }

    fun bind(bean: ArticleDataWrapper.CategoryText) {
        // Produces "<mins> <label>", so a mins value of 5 gives "5 " followed by the label. The
        // label is looked up through FlashClient using the local read_minimum text, and it falls
        // back to that same local text when the lookup returns null.
        mTvMins.text = "${bean.mins} ${FlashClient.getString(itemView.context.getString(R.string.read_minimum))
                ?: itemView.context.getString(R.string.read_minimum)}"
        mTvCategory.text = bean.text
    }
}
