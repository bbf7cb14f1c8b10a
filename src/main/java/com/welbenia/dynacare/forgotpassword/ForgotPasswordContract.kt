/*
 * Pairs the forgot-password view and presenter: the presenter takes a submitted email, and the
 * view shows an error, goes to a locked-account page or moves on with the response.
 */
package com.welbenia.dynacare.forgotpassword

import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView

/**
 * Contract between view and presenter
 */
interface ForgotPasswordContract {
    interface View: BaseView<Presenter> {
        fun updateError()
        fun navLocked()
        fun navigateNext(data: ForgotPasswordResponseModel)
    }

    interface Presenter : BasePresenter {
        fun onSubmit(emailAddress: String)
    }
}
