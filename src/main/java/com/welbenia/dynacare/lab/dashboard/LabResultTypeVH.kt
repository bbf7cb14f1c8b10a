/*
 * Shows one lab status card by setting its counter, image and title from a LabStatusCardClass; the
 * three views are looked up once, when the holder is created, so each bind only sets text and
 * image.
 */
package com.welbenia.dynacare.lab.dashboard

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.vh.LabStatusCardClass

/**
 *
 * View holder to inflate lab result status Cards
 */
class LabResultTypeVH (val view: View) : RecyclerView.ViewHolder(view) {

    val title: TextView = view.findViewById(R.id.status_growth_txt)

    val count: TextView = view.findViewById(R.id.status_growth_counter)

    val icon: ImageView = view.findViewById(R.id.status_img)

    fun bindItem(statusCard: LabStatusCardClass) {

        count.text =statusCard.count.toString()

        // img must be a drawable resource id, since setImageResource loads by resource reference.
        icon.setImageResource(statusCard.img)

        title.text = statusCard.name

    }


}
