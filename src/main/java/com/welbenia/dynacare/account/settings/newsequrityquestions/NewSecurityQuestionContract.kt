/*
 * Pairs a presenter, which loads security question data and submits an edited list, with a view
 * that receives both the user's questions and the list of choices, plus request success and
 * failure callbacks.
 */
package com.welbenia.dynacare.account.settings.newsequrityquestions

import com.welbenia.dynacare.account.SecurityQuestionDialogueModel
import com.welbenia.dynacare.account.SecurityQuestionModel
import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView
import com.welbenia.utils.RequestView
import org.koin.standalone.KoinComponent
import java.util.ArrayList

interface NewSecurityQuestionContract {
    interface Presenter: BasePresenter, KoinComponent {
        fun getQuestionDataFromServer()
        fun submitSecurityQuestion(data: ArrayList<SecurityQuestionModel>)
    }
    interface View: BaseView<Presenter>, RequestView {

        /**
         * Receives the nullable list, so implementations must handle null.
         */
        fun setQuestionData(data: ArrayList<SecurityQuestionModel>?)

        fun setQuestionListData(data: ArrayList<SecurityQuestionDialogueModel>?)

        override fun onRequestSuccess() {
            TODO("not implemented")
        }

        override fun onRequestFailed(exception: Exception) {
            TODO("not implemented")
        }
    }
}
