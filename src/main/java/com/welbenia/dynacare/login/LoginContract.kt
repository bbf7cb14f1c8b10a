/*
 * Declares the two-way contract for the login screen: the View receives navigation, failure,
 * message and Touch ID display callbacks, while the Presenter receives user actions such as
 * credential login, Touch ID listening, token updates and the expired-password question lookup.
 * Presenter is also a KoinComponent, so its implementations can inject their own dependencies.
 */
package com.welbenia.dynacare.login

import com.welbenia.dynacare.forgotpassword.ForgotPasswordResponseModel
import com.welbenia.oauth.UserCarrier
import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView
import com.welbenia.utils.TouchIdMessageType
import org.koin.standalone.KoinComponent

interface LoginContract {
    interface View : BaseView<Presenter> {
        fun navigateDashboard()
        fun navigateOnboard()
        fun onLoginFailed(responseCode: Int, attemptRemain: Int)
        fun showMessage(type: TouchIdMessageType, message: String?)
        fun onLoginSuccess()
        fun showTouchIdDialog()
        fun hideMessageProgressbar()
        fun showTouchIdProgress()
        fun startListening()
        fun navExpiredPW(data: ForgotPasswordResponseModel)
        fun updateLoginWithTouchIdOption()
    }

    interface Presenter : BasePresenter, KoinComponent {
        fun onUserLogin(username: String, password: String)
        fun startListening()
        /**
         * selfCancelled lets the caller say whether listening stops on its own request rather than
         * for another reason.
         */
        fun stopListening(selfCancelled: Boolean)
        fun checkNextScreen()
        fun updateToken()
        fun makeApiCalls()
        fun setTouchOption(isEnabled: Boolean)
        fun getExpiredQuestions(userCarrier: UserCarrier)
    }

    /**
     * Because this extends View, an implementation must supply every View callback as well as
     * updateUsername.
     */
    interface UsernamePasswordView : View, KoinComponent {
        fun updateUsername(username: String)
    }
}
