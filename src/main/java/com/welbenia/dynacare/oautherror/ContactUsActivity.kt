/*
 * Shows a contact-support form whose phone field switches between raw and formatted text as focus
 * changes, and whose topic field opens a picker filled from topic keys the presenter returns. On
 * submit, email, phone and topic are all validated; only if every check passes is a SupportModel
 * sent through the presenter with a progress bar shown. The presenter reports back through the
 * three onRequest callbacks, which show an error dialog, a closing success dialog, or fill the
 * topic list. User-facing strings are looked up through FlashClient first, falling back to the
 * resource string when that returns null.
 */
package com.welbenia.dynacare.oautherror

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import com.welbenia.analytic.AnalyticManager
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.contactus.ContactUsContract
import com.welbenia.dynacare.account.contactus.ContactUsPresenter
import com.welbenia.dynacare.account.contactus.TopicsBean
import com.welbenia.dynacare.dashboard.model.SupportModel
import com.welbenia.flash.FlashClient
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseActivity
import com.welbenia.utils.SetEditText
import com.welbenia.utils.Utils
import kotlinx.android.synthetic.main.fragment_contactus.*
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class ContactUsActivity : BaseActivity(), KoinComponent, ContactUsContract.View {

    private val analyticManager: AnalyticManager by inject()
    /**
     * Filled only by onRequestSuccess(result) and handed to the picker in onSelectTopic; it stays
     * empty until that callback arrives.
     */
    private var topics = ArrayList<String>()
    private var presenter: ContactUsPresenter

    /**
     * The presenter is built during construction, before onCreate, and receives this activity as
     * its View.
     */
    init {
        presenter = ContactUsPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_contactus)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so listeners are set again each time the activity becomes
        // visible.
        initView()
    }

    override fun showDialog() {
    }

    private fun resetFocusDescription() {
        hideKeyboard()
        contact_description_text.requestFocus()
    }

    private fun initView() {
        contact_body_visible.visibility = View.VISIBLE
        // Raw digits while editing, formatted number once focus leaves the field
        contact_phone_text.setOnFocusChangeListener { _, hasFocus ->
            val phoneText = contact_phone_text.text.toString()
            if (hasFocus) {
                // The filter is switched before setText because TextView applies input filters to
                // setText too; setting the formatted text under the 10-character limit would cut
                // it short, so the limit is raised to 12 first.
                contact_phone_text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                contact_phone_text.setText(Utils.formatPhoneNumberCleanState(phoneText))
            } else {
                contact_phone_text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12))
                contact_phone_text.setText(Utils.formatPhoneNumberForUiPurpose(phoneText))
            }
        }
        contact_submit.setOnClickListener {
            handleSubmit()
        }
        contact_select_topic_text.setOnClickListener {
            onSelectTopic()
        }
        // Focus also opens the picker, so reaching the field by focus rather than a tap still
        // shows the topic list.
        contact_select_topic_text.setOnFocusChangeListener { _: View, hasFocus: Boolean ->
            if (hasFocus) {
                onSelectTopic()
            }
        }
    }

    private fun onSelectTopic() {
        val dialogView: View = layoutInflater.inflate(R.layout.view_contact_dialog, null)
        Utils.showContactUsTopicList(this, dialogView, object : SetEditText {
            override fun onSetEditText(value: String) {
                contact_select_topic_text.setText(value)
                // The hint is set again after each choice, using the same
                // FlashClient-then-resource fallback as the other strings.
                contact_select_topic_layout.hint = FlashClient.getString(getString(R.string.contact_select_topic_hint)) ?: getString(R.string.contact_select_topic_hint)
                // Moving focus to the description takes it off the topic field, so focusing that
                // field again fires the focus listener and reopens the picker.
                resetFocusDescription()
            }
        }, topics)
    }

    override fun onRequestFailed(e: Exception) {
        // Hides the progress bar shown by handleSubmit, then shows the exception's text in a
        // dismiss-only dialog.
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
        AlertDialog.Builder(this)
                .setMessage(e.toString())
                .setPositiveButton(FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok), null)
                .create()
                .show()
    }

    /**
     * The success dialog cannot be cancelled, so its button, which calls finish, is the only way
     * out of it.
     */
    override fun onRequestSuccess() {
        analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, " My Account", "account_contactus_submit")
        val title = R.string.success
        val message = R.string.thankyou_msg

        AlertDialog.Builder(this)
                .setTitle(FlashClient.getString(getString(title)) ?: getString(title))
                .setMessage(FlashClient.getString(getString(message)) ?: getString(message))
                .setPositiveButton(FlashClient.getString(getString(R.string.yes)) ?: getString(R.string.yes), DialogInterface.OnClickListener { dialog, which -> finish() })
                .setCancelable(false)
                .create()
                .show()

    }

    override fun onRequestSuccess(result: ArrayList<TopicsBean>) {
        hideProgressBar()
        // Keys are added to whatever the list already holds; it is not cleared first.
        for (it in result)
            topics.add(it.key)
    }

    private fun handleSubmit() {
        // Every check runs, not just up to the first failure, so each invalid field shows its
        // error at once and flagOK records whether any failed.
        var flagOK = true

        val email = contact_email_text.text.toString().trim()
        if (!Utils.isValidEmail(email)) {
            analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", FlashClient.getString(getString(R.string.contact_email_error))
                    ?: getString(R.string.contact_email_error))
            contact_email_layout.error = FlashClient.getString(getString(R.string.contact_email_error)) ?: getString(R.string.contact_email_error)
            flagOK = false
        } else contact_email_layout.error = null

        // Validation uses the cleaned form, so a phone shown formatted after focus leaves still
        // passes when its cleaned form has exactly 10 characters.
        val phone = Utils.formatPhoneNumberCleanState(contact_phone_text.text.toString().trim())
        if (phone.length != 10) {
            contact_phone_layout.error = FlashClient.getString(getString(R.string.contact_phone_error))
                    ?: getString(R.string.contact_phone_error)
            analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", FlashClient.getString(getString(R.string.contact_phone_error))
                    ?: getString(R.string.contact_phone_error))
            flagOK = false
        } else contact_phone_layout.error = null

        // The topic is only checked for being non-empty; any text the picker puts there passes.
        if (contact_select_topic_text.text.toString().isEmpty()) {
            contact_select_topic_layout.error = FlashClient.getString(getString(R.string.contact_topic_error))
                    ?: getString(R.string.contact_topic_error)
            analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", FlashClient.getString(getString(R.string.contact_topic_error))
                    ?: getString(R.string.contact_topic_error))
            flagOK = false
        } else contact_select_topic_layout.error = null

        if (flagOK) {
            // The description is not validated and may be empty.
            val description = contact_description_text.text.toString().trim()
            // The API form is derived from the cleaned 10-character number, not from the text
            // shown on screen.
            val formatedPhone = Utils.formatPhoneNumberForAPIPurpose(phone)
            val topic = contact_select_topic_text.text.toString()
            val model = SupportModel(description, email, formatedPhone, topic)
            showProgressBar()
            presenter.submitMsg(model)
        }
    }
}
