/*
 * Declares the contract between a settings view and its presenter, built on the shared BaseView
 * and BasePresenter types. The view gets two boolean updates, and the presenter can be resolved
 * through Koin.
 */
package com.welbenia.dynacare.account.settings

import android.app.Activity
import com.welbenia.dynacare.account.Membership
import com.welbenia.dynacare.account.UserModel
import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView
import org.koin.standalone.KoinComponent

interface SettingsContract {
  interface View : BaseView<Presenter> {
    fun updateGoogleFitToggle(isEnabled: Boolean)
    fun updateSwitch(isEnabled : Boolean)
  }

  interface Presenter : BasePresenter, KoinComponent {
    /**
     * Both data getters in this interface return nullable types, so callers must handle missing
     * user or membership data.
     */
    fun provideData() : UserModel?
    fun onGoogleFitToggle(activity: Activity, enable: Boolean)
    fun checkSwitchStatus()
    fun onBioControl(isChecked : Boolean  )
    fun getMembershipData() : Membership?
  }
}
