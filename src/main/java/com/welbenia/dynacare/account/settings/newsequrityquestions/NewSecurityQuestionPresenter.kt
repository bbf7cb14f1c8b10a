/*
 * Fetches a set of security questions and a question list from the repository when the presenter
 * is built, and sends edited questions back through the same repository. Each call runs the
 * repository work in the IO context and hands the result to the view from the UI scope. Null
 * results from either fetch are dropped without notifying the view.
 */
package com.welbenia.dynacare.account.settings.newsequrityquestions

import com.welbenia.data.ApiService
import com.welbenia.dynacare.account.SecurityQuestionDialogueModel
import com.welbenia.dynacare.account.SecurityQuestionModel
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.inject
import java.util.ArrayList

class NewSecurityQuestionPresenter constructor(val view: NewSecurityQuestionContract.View ) :
    NewSecurityQuestionContract.Presenter {
    private val repo: NewSecurityQuestionRepo by inject()
    private val apiService: ApiService by inject()
    private val coroutineManager: CoroutineManager
            by inject()

    /**
     * Both fetches start on construction, before subscribe is called, so the view must already be
     * able to take data when the presenter is created.
     */
    init {
        getQuestionData()
        getQuestionListData()
    }

    override fun subscribe() {
    }

    override fun unsubscribe() {
        coroutineManager.cancel()
    }

    private fun getQuestionData(){
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view)) {
            val data:ArrayList<SecurityQuestionModel>? = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.fetchQuestionData()
            }
            data?.let {
                view.setQuestionData(it)
            }
        }
    }

    private fun getQuestionListData(){
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view)) {
            val data:ArrayList<SecurityQuestionDialogueModel>? = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.fetchQuestionListData()
            }
            data?.let {
                view.setQuestionListData(it)
            }
        }
    }

    override fun submitSecurityQuestion(data : ArrayList<SecurityQuestionModel>) {
        // Unlike the two fetches, this call passes the handler a block that reports a failure to
        // the view.
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view) {
            view.onRequestFailed(Exception())
        }) {
            val result = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.updateQuestionData(data)
            }
            // A false result is reported with an empty Exception, so the view gets no cause for
            // the failure.
            if (result)
                view.onRequestSuccess()
            else
            view.onRequestFailed(Exception())
        }
    }

    /**
     * This reloads only the question data, not the question list.
     */
    override fun getQuestionDataFromServer() {
        getQuestionData()
    }
}
