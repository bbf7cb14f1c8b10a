/*
 * Holds a body image row of an article; bind asks Picasso to load the bean's url into the cover
 * view asynchronously.
 */
package com.welbenia.dynacare.dashboard.insight

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.dashboard.model.BodyImageBean
import com.squareup.picasso.Picasso

class BodyImageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mIvCover: ImageView

    init {
        // The view is looked up once, here, so bind does not repeat the search on each recycle.
        mIvCover = itemView.findViewById(R.id.iv_cover)
    }

    fun bind(bean: BodyImageBean) {
        Picasso.with(itemView.context).load(bean.url).into(mIvCover)
    }
}
