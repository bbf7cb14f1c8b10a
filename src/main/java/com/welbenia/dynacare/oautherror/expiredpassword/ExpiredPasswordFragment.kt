/*
 * Runs the expired-password security-question screen. onViewCreated reads a
 * ForgotPasswordResponseModel from the arguments, builds an ExpiredPasswordPresenter around it and
 * wires the submit button. A trimmed, non-empty answer shows the progress bar and goes to
 * presenter.validate. Results come back through the ExpiredView callbacks, which swap the
 * question, show the incorrect-answer message, open the locked error page or move on. The
 * presenter is subscribed in onResume and unsubscribed in onPause, so it only listens while the
 * fragment is in front.
 */
package com.welbenia.dynacare.oautherror.expiredpassword

import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.forgotpassword.ForgotPasswordResponseModel
import com.welbenia.dynacare.onboard.OnBoardActivity
import com.welbenia.dynacare.securityquestion.SecurityQuestionContract
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.BaseFragment

class ExpiredPasswordFragment : BaseFragment(), SecurityQuestionContract.ExpiredView {

    private lateinit var presenter: ExpiredPasswordPresenter

    companion object {
        /**
         * Arguments key under which the caller must put the ForgotPasswordResponseModel; without
         * it no presenter is built.
         */
        val EXPIRED_MODEL_KEY = "expired_model"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_expired_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.also {
            // The return leaves onViewCreated entirely, so no listeners are attached when the
            // model is absent.
            val expiredModel = it.getParcelable<ForgotPasswordResponseModel>(EXPIRED_MODEL_KEY) ?: return
            presenter = ExpiredPasswordPresenter(this, expiredModel)
            // FlashClient may return null for a key, and then the bundled resource string is shown
            // instead; each FlashClient lookup in this fragment uses the same fallback.
            requireView().findViewById<FlashTextView>(R.id.sq_title).text = FlashClient.getString(resources.getString(R.string.expired_password_q_header))
                    ?: resources.getString(R.string.expired_password_q_header)
            requireView().findViewById<FlashButton>(R.id.sq_submit).setOnClickListener {
                // Whitespace-only input trims to empty, so "  " counts as no answer and never
                // reaches the presenter.
                val answer = requireView().findViewById<FlashEditText>(R.id.sq_answer_edit).text.toString().trim()
                if (answer.isNotEmpty()) {
                    showProgressBar()
                    presenter.validate(answer)
                } else {
                    displayFieldEmptyError()
                }
            }
            requireView().findViewById<ConstraintLayout>(R.id.root).setOnTouchListener { _, _ ->
                clearFocusHideKeyboard()
                // Returning false leaves the touch unconsumed, so tapping the background only
                // drops focus and the keyboard.
                false
            }
        }

    }

    private fun clearFocusHideKeyboard() {
        // Moving focus to the root first pulls it off the answer field before the keyboard is
        // hidden.
        requireView().findViewById<ConstraintLayout>(R.id.root).requestFocus()
        hideKeyBoard()
    }
    override fun onResume() {
        super.onResume()
        presenter.subscribe()
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    override fun navigateNext() {
        hideProgressBar()
        presenter.callLabOnGoing()
        presenter.checkNextDestination()
    }

    override fun navigateOnboard() {
        startActivity(Intent(activity, OnBoardActivity::class.java))
        activity?.finish()
    }

    override fun navigateDashboard() {
        startActivity(Intent(activity, MainActivity::class.java))
        activity?.finish()
    }

    override fun updateQuestion(securityQuestion: String) {
        // The previous answer is cleared so it is not submitted against the new question.
        requireView().findViewById<FlashEditText>(R.id.sq_answer_edit).text?.clear()
        requireView().findViewById<TextView>(R.id.sq_question).text = securityQuestion
    }

    private fun displayFieldEmptyError() {
        requireView().findViewById<FlashTextView>(R.id.sq_error).visibility = View.VISIBLE
        requireView().findViewById<FlashTextView>(R.id.sq_error).text = FlashClient.getString(getString(R.string.security_q_cannot_empty))
                ?: getString(R.string.security_q_cannot_empty)
    }

    override fun displayError(errorMsg: String) {
        hideProgressBar()
        requireView().findViewById<FlashTextView>(R.id.sq_error).visibility = View.VISIBLE
        // Shows the fixed incorrect-answer text from resources, whatever message is passed in.
        requireView().findViewById<FlashTextView>(R.id.sq_error).text = FlashClient.getString(getString(R.string.sq_incorrect_ans))
                ?: getString(R.string.sq_incorrect_ans)
    }

    override fun onLocked() {
        hideProgressBar()
        // The account-locked code goes to the shared error page instead of showing an inline
        // message.
        navErrorPageWithCode(ErrorActivity.ACCOUNT_LOCKED)
    }

    override fun showDialog() {
    }

    override fun getPageStringKey(): String {
        return "Expired Password"
    }

}
