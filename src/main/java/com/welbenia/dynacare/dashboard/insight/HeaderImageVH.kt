/*
 * Holds an article's header image row; bind has Picasso load the bean's url into the cover view
 * asynchronously.
 */
package com.welbenia.dynacare.dashboard.insight

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.dashboard.model.HeaderImageBean
import com.squareup.picasso.Picasso

class HeaderImageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mIvCover: ImageView

    init {
        // Looked up once at creation and reused on every bind.
        mIvCover = itemView.findViewById(R.id.iv_cover)
    }

    fun bind(bean: HeaderImageBean) {
        Picasso.with(itemView.context).load(bean.url).into(mIvCover)
    }
}
