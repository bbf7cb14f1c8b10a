/*
 * Drives the splash view: its constructor immediately asks the view to navigate onward, while
 * subscribe and unsubscribe only write debug logs.
 */
package com.welbenia.dynacare.splash

import android.content.SharedPreferences
import android.util.Log

import com.welbenia.oauth.OAuthManager

import org.koin.standalone.inject

class SplashPresenter(private val view: SplashContract.View): SplashContract.Presenter {

    private val oAuthManager by inject<OAuthManager>()
    private val pref by inject<SharedPreferences>()

    /**
     * Runs during the activity's onCreate, so navigateNext is called before onResume starts the
     * wheel.
     */
    init {
        validateLoginOptions()
    }

    override fun subscribe() {
        Log.d(this.javaClass.name, "subsribed")
    }

    override fun unsubscribe() {
        Log.d(this.javaClass.name, "unsubsribed")
    }

    private fun validateLoginOptions() {
        view.navigateNext()
    }
}
