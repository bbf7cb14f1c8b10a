/*
 * Backs the account settings screen by exposing user and membership data from the account
 * repository, storing the biometric flag in shared preferences and connecting or disconnecting
 * Google Fit. Each toggle handler logs an analytics event and pushes the resulting state to the
 * view. The key "is_touch_id_enabled" is written by onBioControl and read back by
 * checkSwitchStatus, so both must use the same key. All three dependencies are Koin lazy
 * delegates, resolved on first use.
 */
package com.welbenia.dynacare.account.settings

import android.app.Activity
import android.content.SharedPreferences
import android.util.Log
import com.welbenia.analytic.AnalyticManager
import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.dynacare.account.Membership
import com.welbenia.dynacare.account.UserModel
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.Utils
import org.koin.standalone.inject

class SettingsPresenter (val view: SettingsContract.View) : SettingsContract.Presenter {

    override fun provideData(): UserModel? {
        return repo.userData
    }

    override fun getMembershipData(): Membership? {
        return repo.membershipData
    }

    override fun unsubscribe() {
        Log.d(javaClass.name, "subsribed")
    }

    override fun subscribe() {
        Log.d(javaClass.name, "unsubsribed")
    }

    /**
     * apply() writes asynchronously, and the view is updated straight away; checkSwitchStatus
     * later restores the switch from this stored value.
     */
    override fun onBioControl(enabled: Boolean) {
        prefs.edit()
            .putBoolean("is_touch_id_enabled", enabled).apply()
        if(enabled) {
            analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, " My Account", "account_settings_bio_on")
        } else {
            analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, " My Account", "account_settings_bio_off")
        }


        view.updateSwitch(enabled)
    }

    /**
     * Enabling with a grant already present keeps the connection and the toggle on.
     */
    override fun onGoogleFitToggle(activity: Activity, enabled: Boolean) {
        // Ask for permission only when enabling without an existing grant; disconnect when disabling
        if (enabled && !Utils.isGoogleFitGranted(activity.applicationContext)) {
            // The view is not updated on this path.
            Utils.askGoogleFitPermission(activity)
            analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, " My Account", "account_settings_googlefit_on")
        } else if (!enabled) {
            Utils.disconnectGoogleFit(activity.applicationContext)
            analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, " My Account", "account_settings_googlefit_off")
            // Only the disable path sets the toggle from here.
            view.updateGoogleFitToggle(false)
        }
    }

    override fun checkSwitchStatus() {
        // Defaults to false when the key was never written, so the switch starts off.
        val isTouchIdEnabled = prefs.getBoolean("is_touch_id_enabled",false)
        view.updateSwitch(isTouchIdEnabled)
    }

    /**
     * Source for provideData and getMembershipData, either of which can return null.
     */
    private val repo: AccountRepo by inject()

    private val prefs: SharedPreferences by inject()

    private val analyticManager: AnalyticManager by inject()


}
