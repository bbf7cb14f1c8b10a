/*
 * Connects the contact-us screen to ContactUsRepo. Each request is launched in the UI scope, the
 * repository call runs in the IO scope's context, and the result comes back to the view. Any
 * exception is turned into a generic failure callback.
 */
package com.welbenia.dynacare.account.contactus

import android.util.Log
import com.welbenia.dynacare.dashboard.model.SupportModel
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.standalone.inject

class ContactUsPresenter(val view: ContactUsContract.View) : ContactUsContract.Presenter {

    private val repo = ContactUsRepo()

    private val coroutineManager by inject<CoroutineManager>()

    /**
     * Runs in the constructor, so topics start loading before the view can call anything.
     */
    init {
        getTopics()
    }

    override fun unsubscribe() {
        Log.d(javaClass.name, "subsribed")
    }

    override fun subscribe() {
        Log.d(javaClass.name, "unsubsribed")
    }

    override fun submitMsg(data: SupportModel) {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view) {
            view.onRequestFailed(Exception())
        }) {
            val check = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.submitMsg(data)
            }
            check?.let {
                if (it) view.onRequestSuccess() else view.onRequestFailed(Exception())
            }
        }
    }

    override fun getTopics() {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(view) {
            view.onRequestFailed(Exception())
        }) {
            val check = withContext(coroutineManager.ioScope.coroutineContext) {
                repo.getTopics()
            }
            // A null list counts as failure, while an empty list is still passed on as success.
            check?.let {
                view.onRequestSuccess(it)
            } ?: view.onRequestFailed(Exception())
        }
    }
}
