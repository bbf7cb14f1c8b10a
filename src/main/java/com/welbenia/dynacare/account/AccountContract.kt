/*
 * Pairs the account screen's view, which receives profile data, with a presenter that can pull
 * dependencies from Koin.
 */
package com.welbenia.dynacare.account

import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView
import org.koin.standalone.KoinComponent

interface AccountContract {
    interface View: BaseView<Presenter> {
        fun setUserData(data: ProfileModel)
    }
    interface Presenter: BasePresenter, KoinComponent {
    }
}
