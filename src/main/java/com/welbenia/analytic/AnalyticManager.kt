/*
 * Sends Firebase Analytics events, after turning collection on when the manager is built. Both
 * tracking methods start from getBundle, which adds a timestamp and, when the account repository
 * returns a non-empty id, that id. trackButtonClick logs under the button's name, with any extra
 * string pairs added. trackAnalyticsEvent picks one parameter key from the event type and logs
 * under the lowercased type name.
 */
package com.welbenia.analytic

import android.content.Context
import android.os.Bundle

import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.Utils
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.HashMap

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class AnalyticManager(context: Context) : KoinComponent {

    private val KEY_TIME_STAMP = "timestamp"
    private val ANALYTIC_KEY = "artificial_id"

    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Resolved through Koin on first use, so the repository is first needed when getBundle builds
     * the first event.
     */
    private val userRepo: AccountRepo by inject()

    init {
        analytics.setAnalyticsCollectionEnabled(true)
    }

    /**
     * Generates a Java overload without params, so Java callers can log a bare click.
     */
    @JvmOverloads
    fun trackButtonClick(buttonName: String, params: HashMap<String, String>? = null) {
        val bundle: Bundle = getBundle()
        // The map's entries, when there are any, go into the bundle logged under the button's name.
        params?.let {
            if (it.isEmpty()) {
                // Leaves only the let block; the event below is still logged with the base bundle.
                return@let
            }

            for ((key, value) in params){
                bundle.putString(key, value)
            }
        }
        analytics.logEvent(buttonName, bundle)
    }

    fun trackAnalyticsEvent(eventType: AnalyticEventType,
                            pageName: String,
                            paramName: String) {
        val bundle: Bundle = getBundle()

        // As an expression this when must cover every AnalyticEventType, so adding a type needs a
        // key here before the code compiles.
        val eventParamType = when(eventType) {
            AnalyticEventType.TASK_EVENT -> "task_name"
            AnalyticEventType.SELECT_EVENT -> "select_name"
            AnalyticEventType.HOME_ARTICLE_SELECT -> "content_title"
            AnalyticEventType.LAB_ORDER_DETAIL -> "lab_name"
            AnalyticEventType.ERROR_EVENT -> "error_name"
        }

        bundle.putString("page_name", pageName)//page name from where then event was triggered
        bundle.putString(eventParamType, paramName)

        // The event name is the type's string form lowercased, so each event type logs under its
        // own name.
        val eventName = eventType.toString().toLowerCase()

        analytics.logEvent(eventName, bundle)
    }

    private fun getBundle() : Bundle {
        val bundle = Bundle()

        val userArtificalId: String = userRepo.getUserArtificalId()

        bundle.putString(KEY_TIME_STAMP, Utils.getCurrentTimeStamp())
        // A blank id is left out instead of logged as an empty value.
        if (userArtificalId.isNotEmpty()) {
            bundle.putString(ANALYTIC_KEY, userArtificalId)
        }

        return bundle
    }
}
