/*
 * Declares the contract between a profile view and its presenter. The view gets callbacks when an
 * image upload or a profile edit completes, and the presenter can be resolved through Koin and is
 * handed its view in subscribe.
 */
package com.welbenia.dynacare.account.profile

import android.graphics.Bitmap
import com.welbenia.dynacare.account.AccountContract
import com.welbenia.dynacare.account.UserModel
import com.welbenia.utils.SaveEditClickListener
import org.koin.standalone.KoinComponent

interface ProfileContract {
  interface View : AccountContract.View , SaveEditClickListener {
    fun uploadImageComplete(bitmap: Bitmap)
    fun profileEditComplete()
    fun showProfile405Dialog()
  }

  interface Presenter : KoinComponent {
    /**
     * The return type is nullable, so callers must handle a missing user model.
     */
    fun getUserModel() : UserModel?
    fun subscribe(view: ProfileContract.View)
    fun unsubscribe()
    fun uploadImage(bitmap: Bitmap)
    fun updateUser(userModel: UserModel)
    fun getUserData()
  }
}
