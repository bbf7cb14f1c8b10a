/*
 * Shows one security question taken from a forgot-password response, sends the trimmed answer to a
 * SecurityQuestionPresenter and reacts to its callbacks. The presenter is built in onViewCreated
 * from the bundled response. It is subscribed in onResume, which shows the question, and
 * unsubscribed in onPause, which cancels pending work. An outcome goes to the link-sent screen, to
 * an inline error or to the locked-account error page.
 */
package com.welbenia.dynacare.securityquestion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.forgotpassword.ForgotPasswordFragment
import com.welbenia.dynacare.forgotpassword.ForgotPasswordResponseModel
import com.welbenia.flash.FlashClient
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.SingleClickListener
import kotlinx.android.synthetic.main.fragment_security_question.*

class SecurityQuestionFragment : BaseFragment(), SecurityQuestionContract.View {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_security_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter and listeners are set only when the arguments carry a response under
        // FORGOT_PW_RESPONSE_KEY, and onResume relies on that presenter being set.
        arguments?.let {
            val data = it.getParcelable<ForgotPasswordResponseModel>(ForgotPasswordFragment.FORGOT_PW_RESPONSE_KEY)
            data?.let {bundledData ->
                presenter = SecurityQuestionPresenter(this, bundledData)
                sq_submit.setOnClickListener {
                    val answer = sq_answer_edit.text.toString().trim()
                    // Input made only of whitespace trims to empty, so it shows the empty-field
                    // error and sends no request.
                    if (answer.isNotEmpty()) {
                        // displayError and onLocked hide this bar again, and navigateNext hides it
                        // when its timestamp check passes.
                        showProgressBar()
                        presenter.validate(answer)
                    } else {
                        displayFieldEmptyError()
                    }
                }
                root.setOnTouchListener { _, _ ->
                    clearFocusHideKeyboard()
                    // Returning false lets the touch still reach other handlers after the keyboard
                    // is hidden.
                    false
                }
            }
        }
    }

    private fun clearFocusHideKeyboard() {
        // Moving focus to root takes it off the answer field before the keyboard is hidden.
        root.requestFocus()
        hideKeyBoard()
    }

    private lateinit var presenter: SecurityQuestionPresenter

    override fun onResume() {
        super.onResume()
        presenter.subscribe()
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    override fun navigateNext() {
        // Navigation and hiding the progress bar happen only when
        // SingleClickListener.checkTimestamp returns true.
        if (SingleClickListener.checkTimestamp()) {
            hideProgressBar()
            findNavController().navigate(R.id.action_securtiyQuestionFragment_to_linkSentFragment)
        }
    }

    override fun showDialog() {
        // Only an analytics error event is recorded here; no dialog is shown.
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
    }

    override fun updateQuestion(securityQuestion: String) {
        // Clears the old answer, so a new question sent after a wrong answer starts blank.
        sq_answer_edit.text?.clear()
        sq_question.text = securityQuestion
    }

    private fun displayFieldEmptyError() {
        sq_error.visibility = View.VISIBLE
        // The FlashClient lookup uses the resource string as its key and falls back to that same
        // string when it returns null.
        sq_error.text =
            FlashClient.getString(getString(R.string.security_q_cannot_empty)) ?: getString(R.string.security_q_cannot_empty)
    }

    override fun displayError(errorMsg: String) {
        hideProgressBar()
        sq_error.visibility = View.VISIBLE
        // The text always comes from sq_incorrect_ans, and errorMsg is not shown.
        sq_error.text =
            FlashClient.getString(getString(R.string.sq_incorrect_ans)) ?: getString(R.string.sq_incorrect_ans)
    }

    override fun onLocked() {
        hideProgressBar()
        navErrorPageWithCode(ErrorActivity.ACCOUNT_LOCKED)
    }

    override fun getPageStringKey(): String {
        return "security_question"
    }
}
