/*
 * Loads the user's profile and membership when the presenter is built, saves the email encrypted
 * in shared preferences, and passes a combined profile model to the view. Dependencies are fetched
 * lazily from Koin; the work runs in the coroutine manager's scopes, which unsubscribe cancels.
 */
package com.welbenia.dynacare.account

import android.content.SharedPreferences
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.EncryptionHelper
import com.welbenia.utils.EncriptionKey
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.getKoin

class AccountPresenter(val view: AccountContract.View) : AccountContract.Presenter {

    val repo: AccountRepo by lazy { getKoin().get<AccountRepo>() }
    val coroutineManager: CoroutineManager by lazy { getKoin().get<CoroutineManager>() }
    val pref: SharedPreferences by lazy { getKoin().get<SharedPreferences>() }
    val encryptionHelper: EncryptionHelper by lazy { getKoin().get<EncryptionHelper>() }

    init {
        getUserData()
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        coroutineManager.cancel()
    }

    private fun getUserData() {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view)) {
            val model = repo.userData
            // The membership lookup switches to the IO scope's context, while the user data is
            // read directly on the UI coroutine.
            val membership = withContext(coroutineManager.ioScope.coroutineContext)
            {
                repo.getUserMemberShip()
            }

            // With no user data, nothing is stored and the view gets no update; a missing email
            // only skips the preference write.
            model?.let {
                it.email?.let { email ->
                    pref.edit().putString("user_email", encryptionHelper.encryptText(EncriptionKey.USER_EMAIL ,email)).apply()
                }
                view.setUserData(ProfileModel(it, membership))
            }
        }
    }

}
