/*
 * Runs the login screen, which offers username/password login and, when allowed, fingerprint
 * login, and passes each action to a LoginPresenter that is built around this fragment. Button
 * taps, text changes and the FAQ/contact links are wired in initUi; the LoginContract callbacks
 * (onLoginSuccess, onLoginFailed, showMessage, navigation) update views or move to other screens.
 * Two fields carry state between calls: showEnableTouchIdDialog, which showTouchIdDialog sets and
 * onLoginSuccess reads, and dialogView, which the fingerprint-button click sets and the dialog
 * status methods read. onViewCreated must create the presenter before any listener fires, and
 * onResume/onPause pair presenter.subscribe with unsubscribe.
 */
package com.welbenia.dynacare.login

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.google.android.material.textfield.TextInputLayout
import androidx.core.content.ContextCompat
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.forgotpassword.ForgotPasswordResponseModel
import com.welbenia.dynacare.oautherror.expiredpassword.ExpiredPasswordFragment
import com.welbenia.dynacare.onboard.OnBoardActivity
import com.welbenia.fingerprint.FingerprintManager
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.flash.FlashTextView
import com.welbenia.oauth.OAuthManager
import com.welbenia.oauth.UserCarrier
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.SingleClickListener
import com.welbenia.utils.TouchIdDialogListener
import com.welbenia.utils.TouchIdMessageType
import com.welbenia.utils.Utils
import org.koin.standalone.inject

/**
 * Acts as the username/password view of LoginContract; error codes from the presenter arrive as
 * plain integers and are mapped to screens or messages in handleErrorWithStatusCode.
 */
class LoginFragment : BaseFragment(), LoginContract.UsernamePasswordView {

    /**
     * Injected lazily through Koin and used here only to ask whether a refresh token exists before
     * fingerprint login is offered.
     */
    private val oAuthManager : OAuthManager by inject()

    /**
     * Assigned in onViewCreated; every click handler and lifecycle callback below dereferences it,
     * so none of them may run before the view is created.
     */
    private lateinit var presenter: LoginContract.Presenter

    /**
     * Set to true only by showTouchIdDialog and never reset in this class; onLoginSuccess reads it
     * to decide between the enable-fingerprint dialog and presenter.checkNextScreen.
     */
    private var showEnableTouchIdDialog: Boolean = false
    /**
     * Assigned only when the fingerprint button is tapped; showMessage, hideMessageProgressbar and
     * showTouchIdProgress read it without a check, so calling them before that tap throws.
     */
    private lateinit var dialogView : View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before initUi, because the listeners installed there call the presenter.
        presenter = LoginPresenter(this)
        initUi()
    }

    override fun updateLoginWithTouchIdOption() {
        // Both a stored refresh token and device permission for fingerprint login are needed; only
        // then is the password button swapped for the fingerprint button group.
        if(oAuthManager.isRefreshTokenAvailable()) {
            if (FingerprintManager.allowFingerPrintLogin(requireContext())) {
                requireView().findViewById<FlashButton>(R.id.login_btn).visibility = View.GONE
                requireView().findViewById<Group>(R.id.login_with_touch_btn).visibility = View.VISIBLE
            }
        }
    }

    override fun showTouchIdDialog() {
        this.showEnableTouchIdDialog = true
    }

    private fun initUi() {

        // login button
        requireView().findViewById<FlashButton?>(R.id.login_btn)?.let {
            it.setOnClickListener {
                showProgressBar()
                // The username is trimmed and lowercased, and the password only trimmed; a missing
                // field sends an empty string instead of null.
                val username = requireView().findViewById<FlashEditText?>(R.id.login_email_edit)?.text?.toString()?.trim()?.toLowerCase() ?: ""
                val pwd = requireView().findViewById<FlashEditText?>(R.id.login_pwd_edit)?.text?.toString()?.trim() ?: ""

                presenter.onUserLogin(username, pwd)
            }
        }

        // The tap lands on the background view of the fingerprint group, not on the group itself.
        requireView().findViewById<View>(R.id.login_with_touch_btn_bg).setOnClickListener {
            // Returns early if the fragment has been detached, since the inflater and context
            // calls below would fail.
            if (!isAdded) {
                return@setOnClickListener
            }
            // Each tap inflates a fresh dialog layout and replaces the earlier dialogView
            // reference, so status updates always go to the latest dialog.
            dialogView = layoutInflater.inflate(R.layout.dialog_provide_touch, null)
            Utils.showProvideTouchDialog(requireContext(), dialogView)

            // The translated string from FlashClient is used if present; otherwise the resource
            // text is followed by the current email, trimmed and lowercased.
            dialogView.findViewById<TextView>(R.id.dialog_provide_touch_desc_text).text = FlashClient.getString(getString(R.string.login_touch_id_desc)) ?: "${getString(R.string.login_touch_id_desc)}${requireView().findViewById<FlashEditText>(R.id.login_email_edit).text.toString().trim().toLowerCase()}"

            // Fingerprint listening starts only after the dialog is showing, so presenter messages
            // have a dialogView to write to.
            startListening()
        }

        // forget pwd link
        requireView().findViewById<FlashTextView>(R.id.forgot_pwd_link).setOnClickListener {
            analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, "Login", "login_forgot_password")
            navForgotPW()
        }

        // listen to the entered email and see if we need to revert back to email/username password form
        requireView().findViewById<FlashEditText>(R.id.login_email_edit).addTextChangedListener(object : TextWatcher {
            // Any edit to the email brings back the password login button and hides the
            // fingerprint group, so a changed username cannot be used with stored fingerprint
            // credentials.
            override fun afterTextChanged(s: Editable?) {
                if (requireView().findViewById<Group>(R.id.login_with_touch_btn).visibility == View.VISIBLE) {
                    requireView().findViewById<FlashButton>(R.id.login_btn).visibility = View.VISIBLE
                    requireView().findViewById<Group>(R.id.login_with_touch_btn).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // listen to the entered password and see if we need to revert back to email/username password form
        requireView().findViewById<FlashEditText>(R.id.login_pwd_edit).addTextChangedListener(object : TextWatcher {
            // Same swap as the email watcher: editing the password returns the screen to the
            // password form.
            override fun afterTextChanged(s: Editable?) {
                if (requireView().findViewById<Group>(R.id.login_with_touch_btn).visibility == View.VISIBLE) {
                    requireView().findViewById<FlashButton>(R.id.login_btn).visibility = View.VISIBLE
                    requireView().findViewById<Group>(R.id.login_with_touch_btn).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Returning false leaves the touch unconsumed, so it still reaches normal view handling
        // after focus and keyboard are cleared.
        requireView().findViewById<ConstraintLayout>(R.id.login_root).setOnTouchListener { _, _ ->
            clearFocusHideKeyboard()
            false
        }

        val faqSpan: ClickableSpan = object : ClickableSpan() {
            // Draws the FAQ link bold in slate grey and keeps the default link styling from the
            // superclass.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Spans can be redrawn after the fragment's view is destroyed; this guard keeps
                // requireView from throwing.
                if (view == null) return
                ds.color = ContextCompat.getColor(requireView().context, R.color.slate_grey)
                ds.typeface = Typeface.DEFAULT_BOLD

            }

            override fun onClick(widget: View) {
                // checkTimestamp throttles repeated taps, so a double tap does not push the same
                // destination twice.
                if(SingleClickListener.checkTimestamp()) {
                    val args = Bundle()
                    // The login_flow flag tells the FAQ destination it was opened from this
                    // screen.
                    args.putBoolean("login_flow", true)
                    findNavController().navigate(R.id.FAQFragment, args)
                }
            }
        }
        val contactSpan: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                if (view == null) return
                ds.color = ContextCompat.getColor(requireView().context, R.color.slate_grey)
                ds.typeface = Typeface.DEFAULT_BOLD
            }

            override fun onClick(widget: View) {
                if(SingleClickListener.checkTimestamp()) {
                    findNavController().navigate(R.id.contactUsFragment2)
                }
            }
        }

        // Only the "fr-ca" locale gets French text; every other locale falls through to English.
        if(Utils.getCurrentLocale(requireView().context) == "fr-ca"){
            val text = SpannableString("Besoin d’un compte?  Veuillez consulter notre FAQ ou nous joindre pour vous renseigner sur la façon de vous inscrire.")
            // Span offsets are hard-coded character indexes: indexes 46 to 48 cover "FAQ" and 53
            // to 64 cover "nous joindre", so any change to the sentence must update them.
            text.setSpan(faqSpan, 46, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(contactSpan, 53, 65, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            requireView().findViewById<TextView>(R.id.link_to_contact_faq).text = text
        }else{
            // english code
            val text = SpannableString("Need an account?  Please visit our FAQs or Contact us for information on how to register.")
            // In the English sentence indexes 35 to 38 cover "FAQs" and 43 to 52 cover "Contact
            // us"; the end index is exclusive, hence 39 and 53.
            text.setSpan(faqSpan, 35, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(contactSpan, 43, 53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            requireView().findViewById<TextView>(R.id.link_to_contact_faq).text = text
        }

        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpans.
        requireView().findViewById<TextView>(R.id.link_to_contact_faq).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun navForgotPW() {
        if( SingleClickListener.checkTimestamp()) {
            val args = Bundle()
            // The username is passed trimmed but not lowercased, unlike the value sent to the
            // login call.
            args.putString("userName", requireView().findViewById<FlashEditText>(R.id.login_email_edit).text.toString().trim())
            findNavController().navigate(R.id.action_loginFragment_to_forgotPasswordFragment, args)
        }
    }

    override fun navExpiredPW(data: ForgotPasswordResponseModel) {
        if (SingleClickListener.checkTimestamp()) {
            val args = Bundle()
            // The presenter's response model goes unchanged to the expired-password screen as a
            // Parcelable under that screen's key.
            args.putParcelable(ExpiredPasswordFragment.EXPIRED_MODEL_KEY, data)
            findNavController().navigate(R.id.action_loginFragment_to_expiredPasswordFragment, args)
        }
    }
    override fun onLoginFailed(responseCode: Int, remainAttempt: Int) {
        handleErrorWithStatusCode(responseCode, remainAttempt)
    }

    override fun getPageStringKey(): String = "login"

    /**
     * Maps the status code to a reaction. For example, 503 reaches the else branch and, being at
     * least 500, shows the internal error, while 403 shows the generic login error.
     */
    private fun handleErrorWithStatusCode(statusCode: Int, remainAttempt: Int) {

        // handle the case when the email/username field is not available
        if(!isAdded || (requireView().findViewById<FlashEditText?>(R.id.login_email_edit) == null)) {
            return
        }

        // hide the progress bar when there is an error
        hideProgressBar()

        // Bundles the trimmed email, trimmed password and status code; only the 405 and 409
        // branches use it.
        val userData = UserCarrier(requireView().findViewById<FlashEditText>(R.id.login_email_edit).text.toString().trim(),
            requireView().findViewById<FlashEditText>(R.id.login_pwd_edit).text.toString().trim(), statusCode)

        when (statusCode) {
            401 -> {
                val errorText = FlashClient.getString(resources.getString(R.string.login_error))
                showError(errorText ?: resources.getString(R.string.login_error))
            }
            402 -> {
                val errorText = FlashClient.getString(resources.getString(R.string.login_error_402))
                showError(errorText ?: resources.getString(R.string.login_error_402))
            }
            404 -> {
                navErrorPageWithCode(ErrorActivity.ACCOUNT_LOCKED)
            }
            405 -> {
                presenter.getExpiredQuestions(userData)
            }
            // With remainAttempt 2 the message reads as part one, "2", then part two, joined by
            // single spaces.
            407, 400 -> {
                val errorTextPartOne = FlashClient.getString(resources.getString(R.string.login_error_password_one))
                val errorTextPartTwo = FlashClient.getString(resources.getString(R.string.login_error_password_two))
                showErrorForAttempts(errorTextPartOne ?: resources.getString(R.string.login_error_password_one),
                    errorTextPartTwo ?: resources.getString(R.string.login_error_password_two), remainAttempt)
            }
            408 -> {
                // 408 sends the user straight to forgot password with the entered username,
                // through the same tap throttle.
                navForgotPW()
            }
            409 -> {
                navErrorPageWithCode(ErrorActivity.MEMBERSHIP_EXPIRED, userData)
            }
            500 -> {
                showInternalError()
            }
            else -> {
                if(statusCode >= 500) {
                    showInternalError()
                } else {
                    val errorText = FlashClient.getString(resources.getString(R.string.login_error))
                    showError(errorText ?: resources.getString(R.string.login_error))
                }

            }
        }
    }

    private fun showError(errorMsg: String) {
        // The progress bar is hidden here as well, so this method also works when called outside
        // the error handler.
        hideProgressBar()
        requireView().findViewById<FlashTextView>(R.id.login_error).text = errorMsg
        requireView().findViewById<FlashTextView>(R.id.login_error).visibility = View.VISIBLE

        //AE Error Event
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", errorMsg)
    }

    private fun showErrorForAttempts(errorMsg1: String, errorMsg2: String, attempts : Int) {
        hideProgressBar()
        // Example: parts "You have" and "attempts left" with 3 give "You have 3 attempts left".
        val errorMsg = "$errorMsg1 $attempts $errorMsg2"
        requireView().findViewById<FlashTextView>(R.id.login_error).text = errorMsg
        requireView().findViewById<FlashTextView>(R.id.login_error).visibility = View.VISIBLE

        //AE Error Event
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", errorMsg)
    }

    override fun updateUsername(username: String) {
        requireView().findViewById<FlashEditText>(R.id.login_email_edit).setText(username)
    }

    override fun navigateOnboard() {
        // Finishing the activity after starting the next one keeps the login screen out of the
        // back stack.
        activity?.apply {
            startActivity(Intent(this, OnBoardActivity::class.java))
            finish()
        }
    }

    override fun navigateDashboard() {
        activity?.apply {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onLoginSuccess() {
        hideProgressBar()

        // All three checks must pass to offer enabling fingerprint login; otherwise the presenter
        // picks the next screen right away.
        if(showEnableTouchIdDialog && oAuthManager.isRefreshTokenAvailable() &&
            FingerprintManager.allowFingerPrintLogin(requireContext())) {
            showEnableTouchDialog()
        } else {
            presenter.checkNextScreen()
        }
    }

    override fun showMessage(type: TouchIdMessageType, message: String?) {
        if (!isAdded) {
            return
        }
        // Each message type writes to the same status TextView; for the two failure types a
        // FlashClient translation is used if present, else the resource string.
        when (type) {
            TouchIdMessageType.GENERAL -> {
                dialogView.findViewById<TextView>(R.id.dialog_provide_touch_status).text = message
            }
            TouchIdMessageType.RECOGNIZE_FAILED -> {
                val text = FlashClient.getString(getString(R.string.failed_recognize_fingerprint))
                dialogView.findViewById<TextView>(R.id.dialog_provide_touch_status).text = text ?: getString(R.string.failed_recognize_fingerprint)
            }
            TouchIdMessageType.LOGIN_FAILED -> {
                val text = FlashClient.getString(getString(R.string.fingerprint_login_failed_try_password))
                dialogView.findViewById<TextView>(R.id.dialog_provide_touch_status).text = text ?: getString(R.string.fingerprint_login_failed_try_password)
            }
        }
        // Shows the status text in place of the spinner; the two states are kept mutually
        // exclusive here and in the two methods below.
        dialogView.findViewById<TextView>(R.id.dialog_provide_touch_status)?.visibility = View.VISIBLE
        dialogView.findViewById<ProgressBar>(R.id.dialog_provide_touch_progress)?.visibility = View.INVISIBLE
    }

    override fun startListening() {
        presenter.startListening()
    }

    override fun onResume() {
        super.onResume()
        // Paired with unsubscribe in onPause, so the presenter is subscribed only while the
        // fragment is resumed.
        presenter.subscribe()
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
        // Fingerprint listening is stopped only while the fingerprint option is shown, and is
        // marked self-cancelled with true.
        if (requireView().findViewById<Group>(R.id.login_with_touch_btn).visibility == View.VISIBLE) {
            stopListening(true)
        }
    }

    /**
     * Hides both the status text and the spinner in the fingerprint dialog.
     */
    override fun hideMessageProgressbar() {
        dialogView.findViewById<TextView>(R.id.dialog_provide_touch_status).visibility = View.INVISIBLE
        dialogView.findViewById<ProgressBar>(R.id.dialog_provide_touch_progress).visibility = View.INVISIBLE
    }

    /**
     * Shows the spinner and hides the status text in the fingerprint dialog.
     */
    override fun showTouchIdProgress() {
        dialogView.findViewById<TextView>(R.id.dialog_provide_touch_status).visibility = View.INVISIBLE
        dialogView.findViewById<ProgressBar>(R.id.dialog_provide_touch_progress).visibility = View.VISIBLE
    }

    override fun showDialog() {

    }

    /**
     * Clears focus from both input layouts and hands it to the root layout before hiding the
     * keyboard, so neither field keeps a cursor.
     */
    private fun clearFocusHideKeyboard() {
        requireView().findViewById<TextInputLayout>(R.id.login_email_input_layout).clearFocus()
        requireView().findViewById<TextInputLayout>(R.id.login_pwd_input_layout).clearFocus()
        requireView().findViewById<ConstraintLayout>(R.id.login_root).requestFocus()
        hideKeyBoard()
    }

    private fun showEnableTouchDialog() {
        // The user's yes or no is handed to presenter.setTouchOption; the next screen is not
        // chosen here on this path.
        Utils.showTouchIdDialog(requireContext(), layoutInflater.inflate(R.layout.dialog_enable_touch_id, null), object : TouchIdDialogListener{
            override fun onOkClicked() {
                presenter.setTouchOption(true)
            }

            override fun onNoClicked() {
                presenter.setTouchOption(false)
            }
        })
    }

    private fun showTermsDialog() {
        Utils.showTouchTermsDialog(requireContext(), layoutInflater.inflate(R.layout.dialog_touch_id_terms, null), object : TouchIdDialogListener{
            override fun onOkClicked() {
                presenter.setTouchOption(true)
            }

            override fun onNoClicked() {
                presenter.setTouchOption(false)
            }
        })
    }

    /**
     * Passes the self-cancel flag on to the presenter; onPause calls it with true.
     */
    private fun stopListening(selfCancelled: Boolean) {
        presenter.stopListening(selfCancelled)
    }
}
