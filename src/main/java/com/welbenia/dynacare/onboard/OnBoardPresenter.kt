/*
 * On the done click, stores the seen-onboarding flag in injected SharedPreferences, then tells the
 * view to navigate on; subscribe and unsubscribe do nothing.
 */
package com.welbenia.dynacare.onboard

import android.content.SharedPreferences

import org.koin.standalone.inject

/**
 * The onboard process Presenter
 */
class OnBoardPresenter (val view: OnBoardContract.View) : OnBoardContract.Presenter{
    private val pref : SharedPreferences by inject()
    override fun subscribe() {

    }
    override fun onDoneClick() {
        pref.edit().putBoolean("user_seen_onboard",true).apply()
        view.navigateNext()
    }

    override fun unsubscribe() {

    }
}
