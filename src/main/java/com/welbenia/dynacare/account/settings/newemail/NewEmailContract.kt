/*
 * Pairs the email-change view, a RequestView, with a presenter taking both addresses.
 */
package com.welbenia.dynacare.account.settings.newemail

import com.welbenia.utils.RequestView

class NewEmailContract {

    interface View : RequestView

    interface Presenter {
        fun changeEmail(email: String, newEmail: String)
    }
}
