/*
 * Holds one row's text view and shows the paragraph text of an ArticleBodyBean in it; a null text
 * clears the view.
 */
package com.welbenia.dynacare.dashboard.insight

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.dashboard.model.ArticleBodyBean

class ParagraphVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mTextParagraph: TextView = itemView.findViewById(R.id.tv_paragraph)

    fun bind(bean: ArticleBodyBean) {
        mTextParagraph.text = bean.text
    }
}
