/*
 * Changes the account email by running the repository call on the IO context and resuming in the
 * UI scope. On success it saves the new address, encrypted, under two preference keys, then tells
 * the view; otherwise it reports the returned status code as a failure.
 */
package com.welbenia.dynacare.account.settings.newemail

import android.content.SharedPreferences
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.EncryptionHelper
import com.welbenia.utils.EncriptionKey
import com.welbenia.utils.HttpCodeException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import java.net.HttpURLConnection

class NewEmailPresenter(val view: NewEmailContract.View) : NewEmailContract.Presenter, KoinComponent {

    private val coroutineManager: CoroutineManager by inject()
    private val repo = NewEmailRepo()
    private val pref: SharedPreferences by inject()
    private val encryptionHelper: EncryptionHelper by inject()

    override fun changeEmail(email: String, newEmail: String) {

        // Exceptions, such as the HttpException the repository throws for codes of 500 and up, go
        // to the handler built from these two view callbacks.
        coroutineManager.uiScope.launch(
            CoroutineUtil.getExceptionHandler(
                view::showInternalError,
                { view.onRequestFailed(Exception()) })) {
            val code = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.changeEmail(email, newEmail)
            }
            // The repo maps any successful response to HTTP_OK, so for example 404 reaches the
            // else branch.
            if (HttpURLConnection.HTTP_OK == code) {
                // Both keys get the same address, each encrypted with its own key, and are written
                // in one apply before the view is told.
                pref.edit().apply {
                    putString(
                        "last_succeed_user_id",
                        encryptionHelper.encryptText(EncriptionKey.USERNAME, newEmail)
                    )
                    putString(
                        "user_email",
                        encryptionHelper.encryptText(EncriptionKey.USER_EMAIL, newEmail)
                    )
                }.apply()

                view.onRequestSuccess()
            } else {
                view.onRequestFailed(
                    HttpCodeException(
                        code
                    )
                )
            }
        }
    }
}
