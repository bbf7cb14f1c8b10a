/*
 * Declares the view and presenter interfaces for changing a password with current-password
 * confirmation.
 */
package com.welbenia.dynacare.account.settings.newpassword

import com.welbenia.utils.RequestView

class NewPasswordContract {

    interface View : RequestView

    interface Presenter {
        fun changePassword(newPassword: String, currentPwd: String)
    }
}
