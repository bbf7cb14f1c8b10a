/*
 * Runs the expired-password screen, where the user answers a security question before the saved
 * credentials are used to log in. subscribe shows the current question. validate sends the answer
 * on the IO scope and then branches on the HTTP code back on the UI scope. A 401 swaps in a new
 * question taken from the error body, a 200 triggers the OAuth login, and any other code locks the
 * page. The other two methods, checkNextDestination and callLabOnGoing, work on their own and do
 * not depend on the question flow.
 */
package com.welbenia.dynacare.oautherror.expiredpassword

import android.content.SharedPreferences
import com.welbenia.analytic.AnalyticManager
import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.dynacare.forgotpassword.ForgotPasswordRepository
import com.welbenia.dynacare.forgotpassword.ForgotPasswordResponseModel
import com.welbenia.dynacare.forgotpassword.ResetPasswordChallengeRequestModel
import com.welbenia.dynacare.lab.LabRepository
import com.welbenia.dynacare.securityquestion.SecurityQuestionContract
import com.welbenia.oauth.OAuthManager
import com.welbenia.oauth.UserCarrier
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.EncriptionKey
import com.welbenia.utils.EncryptionHelper
import com.welbenia.utils.Utils
import com.google.gson.Gson
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.inject

class ExpiredPasswordPresenter(
        private val view: SecurityQuestionContract.ExpiredView,
        private val initialData: ForgotPasswordResponseModel)
    : SecurityQuestionContract.ExpiredPresenter {

    private val coroutineManager: CoroutineManager by inject()
    private val oAuthManager: OAuthManager by inject()
    /**
     * data is reassigned after each 401, so the next createModel sends the new question key;
     * userCarrier is read once from initialData and is never refreshed.
     */
    private var data = initialData
    private var userCarrier: UserCarrier = data.user
    private val repo: ForgotPasswordRepository = ForgotPasswordRepository()
    private val analyticManager: AnalyticManager by inject()
    private val pref: SharedPreferences by inject()
    private val labRepository: LabRepository by inject()
    private val accountRepo: AccountRepo by inject()
    private val encryptionHelper: EncryptionHelper by inject()

    override fun subscribe() {
        view.updateQuestion(data.questionValue)
    }

    override fun unsubscribe() {
    }

    override fun validate(answer: String) {
        // Exceptions thrown inside this coroutine go to the handler from CoroutineUtil, which is
        // given view::onLocked as its callback.
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view, view::onLocked)) {
            // Only the request runs on the IO context; the when block below resumes in uiScope, so
            // its view calls happen there.
            val response = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.validateExpiredAnswer(Utils.getRequestBody(createModel(answer)))
            }
            when (response.code) {
                200 -> {
                    doLogin()
                }

                401 -> {
                    try {
                        val raw = response.errorBody?: ""
                        // If the error body cannot be parsed, the catch locks the page instead of
                        // showing a new question.
                        data = Gson().fromJson(raw, ForgotPasswordResponseModel::class.java)
                        view.displayError("Answer you provide is not correct answer.")
                        view.updateQuestion(data.questionValue)
                    } catch (ex: Exception) { view.onLocked() }
                }

                else -> {
                    view.onLocked()
                }

            }
        }
    }

    private suspend fun doLogin() {
        val login = withContext(coroutineManager.ioScope.coroutineContext) { oAuthManager.getAccessToken(userCarrier.username, userCarrier.password) }
        // A null login result and an empty token both count as failure, and in that case the
        // locked page is shown.
        if (login?.authToken.isNullOrEmpty()) {
            val errorCode = login?.errorResponse?.responseMsg?.replace("[\\D]".toRegex(), "")
            // The numeric error code is parsed but not otherwise used
            if (!errorCode.isNullOrEmpty()) {
                errorCode.toInt()
            }
            analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, "Login", "login_password_incorrect")
            view.onLocked()
        } else {
            // The username is stored encrypted before navigating, and only after a non-empty token
            // is received.
            pref.edit().putString("last_succeed_user_id", encryptionHelper.encryptText(EncriptionKey.USERNAME,userCarrier.username)).apply()
            analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, "Login", "login_manual")
            view.navigateNext()
        }
    }

    private fun createModel(answer: String): ResetPasswordChallengeRequestModel {
        // A null questionKey is sent as an empty string rather than failing here.
        return ResetPasswordChallengeRequestModel(userCarrier.username, data.questionKey ?: "", answer)
    }

    override fun checkNextDestination() {
        // A missing flag reads as false, so a user with no record goes to onboarding.
        val seenOnboard = pref.getBoolean("user_seen_onboard", false)
        if (seenOnboard) view.navigateDashboard()
        else view.navigateOnboard()
    }

    override fun callLabOnGoing() {
        val coroutineScope = coroutineManager.ioScope
        // Both fetches run one after the other in a single IO coroutine; the second starts only
        // after the first returns, and no result is passed to the view.
        coroutineScope.launch(coroutineScope.coroutineContext) {
            labRepository.getLabOrderMatching()
            accountRepo.fetchUserData()
        }
    }

}
