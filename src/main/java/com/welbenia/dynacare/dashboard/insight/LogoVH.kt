/*
 * Holds one row's image view and loads the ImageBean's URL into it with Picasso, using the row's
 * own context.
 */
package com.welbenia.dynacare.dashboard.insight

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.dashboard.model.ImageBean
import com.squareup.picasso.Picasso

class LogoVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mIvCover: ImageView = itemView.findViewById(R.id.iv_cover)

    fun bind(bean: ImageBean) {
        Picasso.with(itemView.context).load(bean.url).into(mIvCover)
    }
}
