/*
 * Ties the contact-us screen to its presenter: the presenter submits a SupportModel message and
 * fetches topics, and the view receives the topic list or the request outcome.
 */
package com.welbenia.dynacare.account.contactus

import com.welbenia.dynacare.dashboard.model.SupportModel
import com.welbenia.utils.BasePresenter
import com.welbenia.utils.BaseView
import com.welbenia.utils.RequestView
import org.koin.standalone.KoinComponent

interface ContactUsContract {
    interface Presenter : BasePresenter, KoinComponent {
        fun submitMsg(data: SupportModel)
        fun getTopics()
    }

    interface View : BaseView<Presenter>, RequestView {
        fun onRequestSuccess(result: ArrayList<TopicsBean>)
    }
}
