/*
 * Runs a password change off the UI thread and reports the outcome to the view. The repo call runs
 * in the IO scope's context, and its result string then picks the success or failure callback in
 * the UI scope.
 */
package com.welbenia.dynacare.account.settings.newpassword

import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class NewPasswordPresenter(val view: NewPasswordContract.View) : NewPasswordContract.Presenter,
    KoinComponent {

    private val coroutineManager: CoroutineManager by inject()
    private val repo = NewPasswordRepo()

    override fun changePassword(newPassword: String, currentPwd: String) {
        coroutineManager.uiScope.launch(
            CoroutineUtil.getExceptionHandler(
                view::showInternalError,
                {
                    view.onRequestFailed(Exception("try again later"))
                }
            )
        ) {
            val result = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.changePassword(newPassword, currentPwd)
            }
            // Only the exact string "success" counts as success; any other result, such as the 400
            // message, becomes the failure exception's message.
            if ("success" == result) {
                view.onRequestSuccess()
            } else {
                view.onRequestFailed(Exception(result))
            }
        }
    }

}
