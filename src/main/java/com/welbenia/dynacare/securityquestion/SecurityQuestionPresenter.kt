/*
 * Sends a security-question answer to the forgot-password repository and turns the HTTP code into
 * view calls. The response model holds the current question, its key and the user email. subscribe
 * shows the question, and validate runs the request on the IO context inside a UI-scope coroutine.
 * unsubscribe cancels the coroutine manager.
 */
package com.welbenia.dynacare.securityquestion

import com.welbenia.analytic.AnalyticManager
import com.welbenia.dynacare.forgotpassword.ForgotPasswordChallengeRequestModel
import com.welbenia.dynacare.forgotpassword.ForgotPasswordRepository
import com.welbenia.dynacare.forgotpassword.ForgotPasswordResponseModel
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.Utils
import com.google.gson.Gson
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.inject

class SecurityQuestionPresenter(val view: SecurityQuestionContract.View, var data: ForgotPasswordResponseModel)
    : SecurityQuestionContract.Presenter {

    private val analytics: AnalyticManager by inject()
    override fun subscribe() {
        view.updateQuestion(data.questionValue)
    }

    override fun unsubscribe() {
        coroutineManager.cancel()
    }

    private val coroutineManager: CoroutineManager by inject()
    override fun validate(answer: String) {
        // Exceptions in this coroutine go to CoroutineUtil's handler, which is given
        // view::onLocked.
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view, view::onLocked)) {
            val result = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.validateAnswer(Utils.getRequestBody(createModel(answer)))
            }
            // 200 moves on, 401 replaces the question, and any other code, for example 500, is
            // treated as a locked account.
            when(result.code){
                200 -> { view.navigateNext() }
                401 -> {
                    // A wrong answer comes back with a new question to ask
                    data = Gson().fromJson(result.errorBody, ForgotPasswordResponseModel::class.java)
                    view.displayError("Answer you provide is not correct answer.")
                    // data is replaced first, so the next createModel sends the new questionKey
                    // with the next answer.
                    view.updateQuestion(data.questionValue)
                }
                else -> {
                    view.onLocked()
                }
            }
        }
    }

    internal val repo = ForgotPasswordRepository()
    /**
     * The email is read once at construction and stays the same after a 401 replaces data, while
     * questionKey is read from the current data on each call.
     */
    private val userEmail = data.userEmail

    private fun createModel(answer: String) : ForgotPasswordChallengeRequestModel {
        return ForgotPasswordChallengeRequestModel(userEmail, data.questionKey, answer)
    }


}
