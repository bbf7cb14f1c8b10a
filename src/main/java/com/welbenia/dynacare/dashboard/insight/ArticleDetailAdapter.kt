/*
 * Renders a flattened article as a RecyclerView list of mixed rows. setData takes an ordered list
 * of objects, getItemViewType maps each object's class to a type code, onCreateViewHolder inflates
 * the layout for that code, and onBindViewHolder casts the holder back to fill it. The class
 * checks in getItemViewType and onBindViewHolder must stay in step, or a cast will fail.
 */
package com.welbenia.dynacare.dashboard.insight

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.welbenia.dynacare.R
import com.welbenia.dynacare.dashboard.model.ArticleBodyBean
import com.welbenia.dynacare.dashboard.model.BodyImageBean
import com.welbenia.dynacare.dashboard.model.HeaderImageBean
import com.welbenia.dynacare.dashboard.model.ImageBean

class ArticleDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Type codes must stay distinct, because onCreateViewHolder picks the layout by code alone.
     */
    private val TYPE_CATEGORY = 1
    private val TYPE_TITLE = 2
    private val TYPE_PARAGRAPH = 3
    private val TYPE_BODY_IMAGE = 4
    private val TYPE_LOGO = 5
    private val TYPE_BOTTOM = 6
    private var TYPE_HEADER_IMAGE = 0
    /**
     * Holds beans of unrelated classes, and the class of each element decides its row.
     */
    private var mData = ArrayList<Any>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return when (viewType) {
            TYPE_HEADER_IMAGE -> HeaderImageVH(inflater.inflate(R.layout.vh_article_header_image, parent, false))
            TYPE_CATEGORY -> CategoryVH(inflater.inflate(R.layout.vh_article_category, parent, false))
            TYPE_TITLE -> TitleVH(inflater.inflate(R.layout.vh_article_title, parent, false))
            TYPE_PARAGRAPH -> ParagraphVH(inflater.inflate(R.layout.vh_article_paragraph, parent, false))
            TYPE_BODY_IMAGE -> BodyImageVH(inflater.inflate(R.layout.vh_article_body_image, parent, false))
            TYPE_LOGO -> LogoVH(inflater.inflate(R.layout.vh_article_logo_image, parent, false))
            TYPE_BOTTOM -> BottomVH(inflater.inflate(R.layout.vh_article_bottom, parent, false))
            else -> throw RuntimeException("No such View Holder")
        }
    }

    /**
     * Each cast relies on getItemViewType having produced the matching holder for this position.
     * Bottom rows and any other class match no branch, so they are never bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        when (data) {
            is HeaderImageBean -> (holder as HeaderImageVH).bind(data)
            is ArticleDataWrapper.CategoryText -> (holder as CategoryVH).bind(data)
            is ArticleDataWrapper.TitleText -> (holder as TitleVH).bind(data)
            is ArticleBodyBean -> (holder as ParagraphVH).bind(data)
            is BodyImageBean -> (holder as BodyImageVH).bind(data)
            is ImageBean -> (holder as LogoVH).bind(data)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        // The first matching branch wins. Anything unrecognised, including
        // ArticleDataWrapper.Bottom, falls through to TYPE_BOTTOM. For example, a list of
        // [CategoryText, TitleText, Bottom] yields the codes 1, 2, 6.
        return when (mData[position]) {
            is HeaderImageBean -> TYPE_HEADER_IMAGE
            is ArticleDataWrapper.CategoryText -> TYPE_CATEGORY
            is ArticleDataWrapper.TitleText -> TYPE_TITLE
            is ArticleBodyBean -> TYPE_PARAGRAPH
            is BodyImageBean -> TYPE_BODY_IMAGE
            is ImageBean -> TYPE_LOGO
            else -> TYPE_BOTTOM
        }
    }

    /**
     * After clearing the current list, the adapter keeps a reference to the caller's list rather
     * than a copy. Later edits to that list show up only after another notify call.
     */
    fun setData(models: ArrayList<Any>) {
        this.mData.clear()
        this.mData = models
        // Rebinds every row, since the whole list may have changed.
        notifyDataSetChanged()
    }
}
