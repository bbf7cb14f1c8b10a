/*
 * Holds one row's title view and writes the text of an ArticleDataWrapper.TitleText into it.
 */
package com.welbenia.dynacare.dashboard.insight

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.welbenia.dynacare.R

class TitleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mTextTitle: TextView = itemView.findViewById(R.id.tv_title)

    fun bind(bean: ArticleDataWrapper.TitleText) {
        mTextTitle.text = bean.text
    }
}
