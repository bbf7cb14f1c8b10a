/*
 * Binds one hub app entry to a list row. The icon, title and description come from the model, and
 * the button label depends on whether the app is installed.
 */
package com.welbenia.dynacare.hub.vh

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.hub.HubModel
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient

class HubAppVh(view: View) : RecyclerView.ViewHolder(view) {

    private val appIcon  : ImageView  = view.findViewById(R.id.vh_hub_app_icon)
    private val appTitle : TextView   = view.findViewById(R.id.vh_hub_app_title)
    private val appDesc  : TextView   = view.findViewById(R.id.vh_hub_app_desc)
    /**
     * Public, unlike the other views, so code outside the holder can reach the button.
     */
    val btn              : FlashButton = view.findViewById(R.id.vh_hub_app_btn)

    fun bindTo(model: HubModel) {
        appIcon.background  = model.appImgDrawable
        appTitle.text       = model.appName
        appDesc.text        = model.appDesc
        // The local open or install string goes to FlashClient.getString, falling back to that
        // local string when the call returns null.
        btn.text            = if (model.hasInstalled)
            (FlashClient.getString(itemView.context.getString(R.string.open)) ?: itemView.context.getString(R.string.open))
        else
            (FlashClient.getString(itemView.context.getString(R.string.install)) ?: itemView.context.getString(R.string.install))
    }
}
