/*
 * Builds the hub's entries and decides what a row tap does. fetchData creates one entry, for the
 * net check-in app, using FlashClient text and a bundled drawable and recording whether the
 * package is installed. It stores that list and passes the same list to the view. onButtonClick
 * reads the stored list by position, logs an event, and either opens the app or shows its store
 * page.
 */
package com.welbenia.dynacare.hub

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.welbenia.analytic.AnalyticManager
import com.welbenia.dynacare.R
import com.welbenia.flash.FlashClient
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.Utils
import org.koin.standalone.inject
import java.util.ArrayList

class HubPresenter(
    private val view: HubContract.View,
    private val context: Context
) : HubContract.Presenter {

    private val sugarSensePackageName = "org.medhelp.sugarsense"
    private val dietDiaryPackageName = "org.medhelp.mydiet"
    private val netCheckInPackageName = "com.icsnetcheckin.gamma"

    private val analyticManager: AnalyticManager by inject()

    private var list: ArrayList<HubModel> = arrayListOf()

    override fun subscribe() {
    }

    override fun unsubscribe() {
    }

    override fun fetchData() {
        val hubNetCheck = context.getString(R.string.hub_net_check)
        // The resource string is used both as the lookup key and as the fallback when FlashClient
        // returns null.
        val hubNetCheckText = FlashClient.getString(hubNetCheck)
            ?: context.getString(R.string.hub_net_check)

        val hubNetCheckDesc = context.getString(R.string.hub_net_check_desc)
        val hubNetCheckDescText = FlashClient.getString(hubNetCheckDesc)
            ?: context.getString(R.string.hub_net_check_desc)

        val drawable = ContextCompat.getDrawable(context, R.drawable.net_check_in)!!
        list =
            arrayListOf(
                createHub(hubNetCheckText, hubNetCheckDescText, netCheckInPackageName, "", drawable)
            )

        view.updateData(list)
    }

    private fun createHub(
        appName: String?,
        appDesc: String?,
        appPackage: String?,
        appImgUrl: String?,
        appImgDrawable: Drawable
    ): HubModel {

        // A null package is checked as an empty name.
        val hasInstalled = Utils.isAppInstalled(context, appPackage ?: "")
        return HubModel(appName, appDesc, appPackage, appImgUrl, appImgDrawable, hasInstalled)
    }

    override fun onButtonClick(adapterPos: Int) {
        // This works only after fetchData, because the list starts empty, and positions match
        // because the view holds this same list.
        val app = list[adapterPos]
        val params = hashMapOf(
            Pair("app_id", app.appPackage ?: "")
        )


        // The installed state is the one captured in fetchData; it is not checked again when the
        // row is tapped.
        if (app.hasInstalled) {
            analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, "HUB", "hub_open_netcheckin")
            view.openApp(app.appPackage ?: "")
        } else {

            analyticManager.trackAnalyticsEvent(AnalyticEventType.SELECT_EVENT, "HUB", "hub_install_netcheckin")
            view.navStore(app.appPackage ?: "")
        }
    }
}
