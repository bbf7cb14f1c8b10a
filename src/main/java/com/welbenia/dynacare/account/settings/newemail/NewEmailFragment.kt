/*
 * Lets a signed-in user replace the email on their account. onViewCreated reads the corporate flag
 * from the arguments and builds a NewEmailPresenter bound to this view. It then runs initView,
 * which shows the current email read-only and, for non-corporate accounts, wires the submit
 * button. A click validates the input locally and only then calls presenter.changeEmail. The
 * presenter reports back through onRequestSuccess or onRequestFailed, which hide the progress bar
 * and show the result; success clears the saved token and restarts the login flow in a fresh task.
 */
package com.welbenia.dynacare.account.settings.newemail

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.login.LoginFlowActivity
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.EncriptionKey
import com.welbenia.utils.EncryptionHelper
import com.welbenia.utils.HttpCodeException
import com.welbenia.utils.Utils
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.fragment_change_email.*
import org.koin.android.ext.android.inject

class NewEmailFragment : BaseFragment(), NewEmailContract.View {

    private var isCorporateAccount: Boolean = false
    private lateinit var presenter: NewEmailPresenter
    private var newEmail: String = ""
    private var reNewEmail: String = ""
    private var currentEmail: String = ""
    private val pref: SharedPreferences by inject()
    private val encryptionHelper: EncryptionHelper by inject()
    companion object {
        const val IS_CORPORATE_KEY = "isCorporate"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        return inflater.inflate(R.layout.fragment_change_email, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments!! throws if the fragment was created without a Bundle; a Bundle lacking the
        // key yields false, so the editable path is used.
        isCorporateAccount = arguments!!.getBoolean(IS_CORPORATE_KEY)
        // The presenter must exist before initView runs, because the submit listener calls it.
        presenter = NewEmailPresenter(this)
        initView()
    }

    private fun showReError(error: String) {
        new_email_re_new_layout.isErrorEnabled = true
        new_email_re_new_layout.error = error
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", error)
    }

    private fun showNewError(error: String) {
        new_email_new_layout.isErrorEnabled = true
        new_email_new_layout.error = error
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", error)
    }

    private fun initView() {
        new_password_header_layout.findViewById<CircleImageView>(R.id.account_header_photo).visibility = View.GONE
        profile_header_edit_mode_group.visibility = View.GONE
        new_password_header_layout.findViewById<FlashTextView>(R.id.change_email_title).visibility = View.VISIBLE
        new_password_header_layout.findViewById<FlashTextView>(R.id.account_header_expiry).visibility = View.GONE
        new_password_header_layout.findViewById<TextView>(R.id.account_header_expiry_text).visibility = View.GONE
        val storedEmail = pref.getString("user_email", "")
        // The email is kept encrypted in preferences; a missing or empty value skips decryption
        // and leaves currentEmail empty.
        currentEmail = if (!storedEmail.isNullOrEmpty()) {
            encryptionHelper.decryptData(EncriptionKey.USER_EMAIL, storedEmail)
        } else {
            ""
        }
        new_email_current_text.setText(currentEmail)
        new_email_current_text.isEnabled = false

        // Corporate accounts only see the note; the edit fields and submit button are hidden
        if (isCorporateAccount) {
            change_email_note.visibility = View.VISIBLE
            new_email_new_layout.visibility = View.GONE
            new_email_re_new_layout.visibility = View.GONE
            email_submit.visibility = View.GONE
            new_email_content.visibility = View.GONE
        } else {
            email_submit.setOnClickListener({
                new_email_apierror.text = ""
                // Both inputs are trimmed, so leading or trailing spaces never cause a mismatch
                // with the confirmation or with the current email.
                newEmail = new_email_new_text.text.toString().trim()
                reNewEmail = new_email_re_new_text.text.toString().trim()
                val isSameEmail = newEmail == currentEmail
                val isValidEmail = Utils.isValidEmail(newEmail)
                val isMatchEnter = newEmail == reNewEmail
                // All three checks run on every click, so each field shows its own error at once
                // rather than one at a time.
                if (!isValidEmail) {
                    val error = getString(R.string.new_email_error)
                    // The localized resource text is used as the lookup key for FlashClient; a
                    // null result falls back to that same resource text.
                    showNewError(FlashClient.getString(error) ?: getString(R.string.new_email_error))
                } else {
                    new_email_new_layout.isErrorEnabled = false
                }
                // This runs after the validity check, so a same-email message replaces any
                // invalid-format message on the new-email field.
                if (isSameEmail) {
                    val error = getString(R.string.can_not_use_same_email)
                    showNewError(FlashClient.getString(error) ?: getString(R.string.can_not_use_same_email))
                } else if (isValidEmail) {
                    new_email_new_layout.isErrorEnabled = false
                }
                if (!isMatchEnter) {
                    val error = getString(R.string.email_not_match)
                    showReError(FlashClient.getString(error) ?: getString(R.string.email_not_match))
                } else {
                    new_email_re_new_layout.isErrorEnabled = false
                }
                // The request goes out only when all three checks pass; the progress bar shown
                // here is hidden by either presenter callback.
                if (isValidEmail && isMatchEnter && !isSameEmail) {
                    showProgressBar()
                    presenter.changeEmail(currentEmail, newEmail)
                }
            })
        }
    }

    override fun onRequestFailed(e: Exception) {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
        // HTTP 400 is mapped to the same-email message, and any other failure shows the generic
        // retry text.
        val res = if (e is HttpCodeException && e.code == 400) R.string.can_not_use_same_email else R.string.tryAgain
        val message = getString(res)
        new_email_apierror.text = FlashClient.getString(message) ?: message
    }

    override fun onRequestSuccess() {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, " My Account", "account_settings_emailchanged")
        // context!! throws if the fragment is already detached when the presenter answers.
        val context = this.context!!
        val dialog = AlertDialog.Builder(context)
            .setTitle("")
            .setMessage(FlashClient.getString(getString(R.string.changemail_success)) ?: getString(R.string.changemail_success))
            .setPositiveButton(android.R.string.ok) { dialog, which ->
                val intent = Intent(this.context, LoginFlowActivity::class.java).apply {
                    // NEW_TASK with CLEAR_TASK empties the back stack, so the user cannot return
                    // to this settings screen.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
                }
                // apply() writes asynchronously, but the in-memory preferences drop the token
                // before the login activity starts.
                pref.edit().remove("token_pref_key").apply()
                startActivity(intent)
            }
            .show()
        // getButton returns the button only after show() has been called, so the colour is set
        // after the builder's show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context!!, R.color.turquoise_blue_two))
        // Without cancel, back press and outside taps cannot dismiss the dialog, leaving OK as the
        // only exit.
        dialog.setCancelable(false)
    }

    override fun getPageStringKey() = "profile_new_email"
}
