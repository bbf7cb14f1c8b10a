/*
 * Pairs the splash view, which can be told to navigate onward, with a Koin-aware presenter.
 */
package com.welbenia.dynacare.splash

import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView

import org.koin.standalone.KoinComponent

interface SplashContract {
    interface View : BaseView<SplashContract.Presenter> {
        fun navigateNext()
    }

    interface Presenter : BasePresenter, KoinComponent {}
}
