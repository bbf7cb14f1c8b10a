/*
 * Declares what the security-question screen and its presenter expect of each other: the presenter
 * checks an answer, and the view shows a question or an error, moves on, or shows a locked
 * account.
 */
package com.welbenia.dynacare.securityquestion

import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView

interface SecurityQuestionContract {

    interface Presenter : BasePresenter{

        fun validate(answer: String)

    }

    interface View : BaseView<Presenter> {

        fun navigateNext()

        fun updateQuestion(securityQuestion: String)

        fun displayError(errorMsg: String)

        fun onLocked()

    }


    /**
     * The expired variants extend the base pair and add choices of destination.
     */
    interface ExpiredPresenter : Presenter {

        fun checkNextDestination()

        fun callLabOnGoing()

    }

    interface ExpiredView : View{

        fun navigateOnboard()

        fun navigateDashboard()

    }

}
