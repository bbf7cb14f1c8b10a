/*
 * Runs the screen where a user enters an email to recover a password. onViewCreated creates the
 * presenter, pre-fills the field from the "userName" argument, and then wires the button and the
 * root touch handler. A valid email shows the progress bar and goes to the presenter, which
 * answers through navigateNext, updateError or navLocked. An invalid email only shows a format
 * error and logs it. The response moves on as a parcelable stored under FORGOT_PW_RESPONSE_KEY.
 */
package com.welbenia.dynacare.forgotpassword

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.R
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.SingleClickListener

/**
 * ForgotPassword Fragment
 */
class ForgotPasswordFragment : BaseFragment(), ForgotPasswordContract.View {

    /**
     * Set in onViewCreated before initUI wires the button, so a click always finds it initialised.
     */
    private lateinit var presenter: ForgotPasswordContract.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forgotpassword, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Initialize presenter
        presenter = ForgotPasswordPresenter(this)
        // Falls back to an empty field when there are no arguments or the key is missing.
        val username = arguments?.getString("userName") ?: ""
        view.findViewById<FlashEditText>(R.id.forgot_pwd_edit).setText(username)
        initUI()
    }

    /**
     * Initialize UI
     */
    private fun initUI() {
        view?.findViewById<FlashButton>(R.id.forgow_pw_btn)?.setOnClickListener {
            val email =
                view?.findViewById<FlashEditText>(R.id.forgot_pwd_edit)?.text.toString().trim()
            if (email.isValidEmail()) {
                showProgressBar()
                presenter.onSubmit(email)
            } else {
                notEmailFormatError(true)
            }
        }

        view?.findViewById<ConstraintLayout>(R.id.root)?.setOnTouchListener { _, _ ->
            clearFocusHideKeyboard()
            // Returning false leaves the touch unconsumed, so other handling still runs.
            false
        }
    }

    override fun navigateNext(data: ForgotPasswordResponseModel) {
        // Hides the progress bar and navigates only when checkTimestamp returns true; otherwise
        // the bar stays visible.
        if (SingleClickListener.checkTimestamp()) {
            hideProgressBar()
            val bundle = Bundle()
            bundle.putParcelable(FORGOT_PW_RESPONSE_KEY, data)
            findNavController().navigate(R.id.action_forgotPasswordFragment_to_securtiyQuestionFragment, bundle)
        }
    }

    override fun updateError() {
        hideProgressBar()
        view?.findViewById<TextView>(R.id.forgot_pwd_error)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.forgot_pwd_error)?.text = FlashClient.getString(getString(R.string.forgot_pw_email_not_found)) ?: getString(R.string.forgot_pw_email_not_found)
        // Logs the same text the user sees, in the same FlashClient-or-resource form.
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", FlashClient.getString(getString(R.string.forgot_pw_email_not_found)) ?: getString(R.string.forgot_pw_email_not_found))
    }

    /**
     * Clear focus and request focus for root layout to hide keyboard
     */
    private fun clearFocusHideKeyboard() {
        // Moves focus off the edit text to the root before the keyboard is hidden.
        view?.findViewById<ConstraintLayout>(R.id.root)?.requestFocus()
        hideKeyBoard()
    }

    override fun getPageStringKey(): String {
        return "forgot_pw"
    }

    /**
     * Extension function used to validate user inputted email.
     * @return Email validity as Boolean
     */
    fun String.isValidEmail(): Boolean {
        return this.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }

    /**
     * Toggle for error message belowForgot PW field
     * @param visible Boolean Toggle error message
     */
    private fun notEmailFormatError(visible: Boolean) {
        view?.findViewById<TextView>(R.id.forgot_pwd_error)?.text = FlashClient.getString(getString(R.string.wrong_email)) ?: getString(R.string.wrong_email)
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", FlashClient.getString(getString(R.string.wrong_email)) ?: getString(R.string.wrong_email))
        // The error text and the analytics event are set even when visible is false; only
        // visibility follows the flag.
        view?.findViewById<TextView>(R.id.forgot_pwd_error)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun navLocked() {
        hideProgressBar()
        navErrorPageWithCode(ErrorActivity.ACCOUNT_LOCKED)
    }

    /**
     * Does nothing on this screen.
     */
    override fun showDialog() { }

    companion object {
        /**
         * The destination screen must read the response back under this same key.
         */
        const val FORGOT_PW_RESPONSE_KEY = "forgot_pw_response"
    }

}
