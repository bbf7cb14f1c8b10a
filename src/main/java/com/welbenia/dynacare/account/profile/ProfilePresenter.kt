/*
 * Loads the user's data and membership for a bound view, saves profile edits and uploads a profile
 * image. subscribe must run first, because the view is lateinit and each launched coroutine reads
 * it for its exception handler. The repository and coroutine manager come lazily from Koin on
 * first use. Each operation launches on the UI scope, runs its repository calls in the IO scope's
 * context, then reports back to the view.
 */
package com.welbenia.dynacare.account.profile

import android.graphics.Bitmap
import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.dynacare.account.ProfileModel
import com.welbenia.dynacare.account.UserModel
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.Utils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.getKoin
import java.net.HttpURLConnection

class ProfilePresenter : ProfileContract.Presenter {
    override fun updateUser(model: UserModel) {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view)) {
            val result = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.updateUserData(Utils.getRequestBody(model))
            }

            when (result) {
                // On 200, user data is fetched again, and the view reloads and is told the edit is
                // complete only if that fetch returns non-null.
                HttpURLConnection.HTTP_OK -> withContext(coroutineManager.ioScope.coroutineContext) {
                    repo.fetchUserData()
                }?.let {
                    getUserData()
                    view.profileEditComplete()
                }

                // Any status other than 200 or 405 is ignored silently.
                405 -> {
                    view.showProfile405Dialog()
                }
            }
        }
    }

    private lateinit var view: ProfileContract.View
    override fun subscribe(view: ProfileContract.View) {
        // The view is set before getUserData, which reads it for its exception handler.
        this.view = view
        getUserData()
    }

    private val repo by lazy {
        getKoin().get<AccountRepo>()
    }
    private val coroutineManager by lazy {
        getKoin().get<CoroutineManager>()
    }

    override fun unsubscribe() {
    }

    override fun getUserData() {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view)) {
            // This is read before the membership fetch, and if it is null the view gets nothing
            // even though membership was fetched.
            val userModel = repo.userData
            val membership = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.getUserMemberShip()
            }
            userModel?.let {
                val model = ProfileModel(userModel, membership)
                view.setUserData(model)
            }
        }
    }

    override fun getUserModel(): UserModel? {
        return repo.userData
    }

    override fun uploadImage(bitmap: Bitmap) {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view)) {
            val uploadImageResult = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.uploadImage(bitmap)
            }
            // A false result leaves the view untouched.
            if (uploadImageResult) {
                view.uploadImageComplete(bitmap)
            }
        }
    }
}
