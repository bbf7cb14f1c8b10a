/*
 * Requests a password reset for an email address and sends the view to the next screen, a locked
 * screen or an error, depending on the reply. The repository call runs on the IO scope's context,
 * and its result is handled back in the UI coroutine. Exceptions go to the view through
 * updateError.
 */
package com.welbenia.dynacare.forgotpassword

import com.welbenia.analytic.AnalyticManager
import com.welbenia.oauth.UserCarrier
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.Utils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.inject
import java.net.HttpURLConnection

class ForgotPasswordPresenter(val view: ForgotPasswordContract.View) : ForgotPasswordContract.Presenter {
    private val coroutineManager: CoroutineManager by inject()
    private val repo = ForgotPasswordRepository()
    private val analyticManager: AnalyticManager by inject()

    override fun onSubmit(emailAddress: String) {
        val model = ForgotPasswordRequestModel(emailAddress)

        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view, view::updateError)) {
            // The UI coroutine suspends here until the repository returns.
            val response = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.requestReset(Utils.getRequestBody(model))
            }

            when {
                // Branches are checked in order: 200 with data goes forward, 205 or 403 locks,
                // codes of 500 and above show an internal error, and anything else, such as 404 or
                // a null response, shows the generic error.
                response != null && response.code == HttpURLConnection.HTTP_OK && response.data != null -> {
                    // The reply is filled with the submitted email and an empty user before it is
                    // handed to the next screen.
                    response.data!!.userEmail = emailAddress
                    response.data!!.user = UserCarrier("", "", 0)
                    analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, "Reset Password", "reset_password")
                    view.navigateNext(response.data!!)
                }
                (response != null && (response.code == 205) || (response != null && response.code == 403)) -> {
                    view.navLocked()
                }
                (response?.code ?: 0) >= 500 -> view.showInternalError()
                else -> view.updateError()
            }
        }
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
    }
}
