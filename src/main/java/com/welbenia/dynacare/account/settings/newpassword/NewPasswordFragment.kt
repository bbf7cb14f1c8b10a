/*
 * Collects the current password, the new password and its repeat, validates them on submit, and
 * asks NewPasswordPresenter to change the password. Validation runs inside the submit click
 * listener: both passwords must pass the rule check, the new one must differ from the current one,
 * and it must match the repeat. Only then are field errors disabled, a progress bar shown and the
 * presenter called. The presenter reports back through onRequestSuccess, which shows a
 * non-cancelable confirmation dialog whose OK button navigates back, or through onRequestFailed,
 * which shows a single error text. initUI must run after the view exists, because every lookup
 * goes through requireView().
 */
package com.welbenia.dynacare.account.settings.newpassword

import android.app.AlertDialog
import android.os.Bundle
import androidx.constraintlayout.widget.Group
import com.google.android.material.textfield.TextInputLayout
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.welbenia.dynacare.R
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.Utils
import de.hdodenhof.circleimageview.CircleImageView

class NewPasswordFragment : BaseFragment(), NewPasswordContract.View {

    private lateinit var presenter: NewPasswordPresenter
    /**
     * These hold the values read on the last submit, and each click overwrites all three before
     * validating.
     */
    private var newPassword = ""
    private var reNewPassword = ""
    private var currentPwd = ""

    override fun getPageStringKey(): String = "profile_new_password"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new presenter is created each time the view is created and is given this fragment as
        // its RequestView callback target.
        presenter = NewPasswordPresenter(this)
        initUI()
    }

    /**
     * Shows the mismatch message under the repeat field and logs it as an analytics error event;
     * showNewError does the same for the new-password field.
     */
    private fun showReError(error: String) {
        requireView().findViewById<TextInputLayout>(R.id.new_password_re_new_layout).isErrorEnabled = true
        requireView().findViewById<TextInputLayout>(R.id.new_password_re_new_layout).error = error
        this@NewPasswordFragment.analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", error)

    }

    private fun showNewError(error: String) {
        requireView().findViewById<TextInputLayout>(R.id.new_password_new_layout).isErrorEnabled = true
        requireView().findViewById<TextInputLayout>(R.id.new_password_new_layout).error = error
        this@NewPasswordFragment.analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", error)
    }

    // Set UI's visibility and click listener
    private fun initUI() {
        // Change HeaderView UI //
        requireView().findViewById<View>(R.id.new_password_header_layout).findViewById<CircleImageView>(R.id.account_header_photo).visibility = View.GONE
        // This group is looked up from the fragment root rather than inside the header layout like
        // the neighbouring views.
        requireView().findViewById<Group>(R.id.profile_header_edit_mode_group).visibility = View.GONE
        requireView().findViewById<View>(R.id.new_password_header_layout).findViewById<FlashTextView>(R.id.account_header_expiry).visibility = View.GONE
        requireView().findViewById<View>(R.id.new_password_header_layout).findViewById<TextView>(R.id.account_header_expiry_text).visibility = View.GONE
        requireView().findViewById<View>(R.id.new_password_header_layout).findViewById<FlashTextView>(R.id.change_password_title).visibility = View.VISIBLE

        requireView().findViewById<FlashButton>(R.id.contact_submit).setOnClickListener {
            // Clears any message left by a previous failed request before validating again.
            requireView().findViewById<FlashTextView>(R.id.new_password_apierror).text = ""
            currentPwd = requireView().findViewById<FlashEditText>(R.id.new_password_current_text).text.toString()
            newPassword = requireView().findViewById<FlashEditText>(R.id.new_password_new_text).text.toString()
            reNewPassword = requireView().findViewById<FlashEditText>(R.id.new_password_re_new_text).text.toString()
            val samePassword = newPassword == currentPwd
            val reNewPasswordCheck = newPassword == reNewPassword

            // Each localized string comes from FlashClient when it returns non-null, and otherwise
            // from the app's own string resource.
            val currentPasswordCheck = Utils.isPasswordValidated(currentPwd, requireView().findViewById(R.id.new_password_current_layout), FlashClient.getString(getString(R.string.password_rule)) ?: getString(R.string.password_rule))
            val newPasswordCheck = Utils.isPasswordValidated(newPassword, requireView().findViewById(R.id.new_password_new_layout), FlashClient.getString(getString(R.string.password_rule)) ?: getString(R.string.password_rule))

            // The else binds to the inner if, so the same-password error is shown or cleared only
            // when both passwords pass the rule check; an invalid current password leaves the
            // new-field error untouched here.
            if (currentPasswordCheck && newPasswordCheck)
                if (samePassword)
                    showNewError(FlashClient.getString(getString(R.string.can_not_use_same)) ?: getString(R.string.can_not_use_same))
                else
                    requireView().findViewById<TextInputLayout>(R.id.new_password_new_layout).error = null

            // The repeat is compared only once the new password is valid, so a valid new password
            // with a differing repeat shows the mismatch error, while an invalid one skips this
            // check.
            if (newPasswordCheck) {
                if (reNewPasswordCheck.not())
                    showReError(FlashClient.getString(getString(R.string.password_not_match)) ?: getString(R.string.password_not_match))
                else
                    requireView().findViewById<TextInputLayout>(R.id.new_password_re_new_layout).error = null
            }

            // Submits only when all four checks pass; turning off error display on all three
            // fields removes leftover messages before the request starts.
            if (currentPasswordCheck && newPasswordCheck && samePassword.not() && reNewPasswordCheck) {
                requireView().findViewById<TextInputLayout>(R.id.new_password_current_layout).isErrorEnabled = false
                requireView().findViewById<TextInputLayout>(R.id.new_password_re_new_layout).isErrorEnabled = false
                requireView().findViewById<TextInputLayout>(R.id.new_password_new_layout).isErrorEnabled = false

                showProgressBar()
                presenter.changePassword(newPassword, currentPwd)
            }
        }
    }

    //Api Callback
    override fun onRequestSuccess() {
        hideProgressBar()
        // Records the completed change before the confirmation is shown.
        this@NewPasswordFragment.analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, " My Account", "account_settings_passwordchanged")
        // The dialog is made non-cancelable after show(), so the only way out is OK, which pops
        // this fragment off the navigation back stack.
        AlertDialog.Builder(context!!)
                .setTitle("")
                .setMessage(FlashClient.getString(getString(R.string.changemypwd_success)) ?: getString(R.string.changemypwd_success))
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    findNavController().popBackStack()
                }
                .show()
                .apply {
                    // Colors the OK button after show(), since getButton returns the button only
                    // once the dialog has been shown.
                    getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this@NewPasswordFragment.context!!, R.color.turquoise_blue_two))
                }.setCancelable(false)
    }

    //Api Callback
    override fun onRequestFailed(e: Exception) {
        hideProgressBar()
        // Every failure, whatever the exception, shows the same current-password error text in the
        // API error view.
        requireView().findViewById<FlashTextView>(R.id.new_password_apierror).text = FlashClient.getString(getString(R.string.changemypwd_currentpwderror)) ?: getString(R.string.changemypwd_currentpwderror)
    }

}
