/*
 * Shows a contact form that collects an email, a phone number, a topic and a message, prefills it
 * from a UserModel passed in the arguments, and sends it through the presenter. onViewCreated
 * creates the presenter, shows the progress bar and wires all listeners in initView. The bar is
 * hidden when a topic list arrives in onRequestSuccess(result) or when a request fails. Topic keys
 * gathered there fill the list that the picker dialog offers, and the picked key is written back
 * into the topic field. handleSubmit checks the email, phone and topic together and sends only
 * when all three pass, and a successful send shows a dialog whose button leaves the screen.
 */
package com.welbenia.dynacare.account.contactus

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.constraintlayout.widget.Group
import com.google.android.material.textfield.TextInputLayout
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.UserModel
import com.welbenia.dynacare.dashboard.model.SupportModel
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.SetEditText
import com.welbenia.utils.Utils
import com.welbenia.utils.Utils.Companion.formatPhoneNumberCleanState
import com.welbenia.utils.Utils.Companion.formatPhoneNumberForAPIPurpose
import com.welbenia.utils.Utils.Companion.formatPhoneNumberForUiPurpose
import com.welbenia.utils.Utils.Companion.showContactUsTopicList

class ContactUsFragment : BaseFragment(), ContactUsContract.View {

    /**
     * Assigned in onViewCreated before initView wires the listeners, so the submit handler can
     * rely on it.
     */
    private lateinit var presenter: ContactUsContract.Presenter
    /**
     * Keys from onRequestSuccess(result), passed to the picker dialog; each result is appended
     * without clearing the list first.
     */
    private val topics = ArrayList<String>()
    /**
     * Read once from the arguments; when it is null the contact fields start empty.
     */
    private var userModel: UserModel? = null // screen data

    // ---------------------------------------------------------------------------------------------
    // LifeCycle
    // ---------------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contactus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // get the data passed from calling component
        userModel = arguments?.getParcelable(DATA_KEY)

        // set the presenter
        presenter = ContactUsPresenter(this)
        // Stays visible until onRequestSuccess(result) or onRequestFailed hides it.
        showProgressBar()
        initView()          // init view
    }

    // ---------------------------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------------------------
    private fun resetFocusDescription() {
        // Called after a topic is picked, so focus leaves the topic field, whose focus listener
        // would otherwise open the picker again.
        hideKeyBoard() // close the keyboard
        // reset focus
        requireView().findViewById<FlashEditText>(R.id.contact_description_text).requestFocus()
    }

    /**
     * Prefills the contact fields, then attaches the phone formatting, submit, topic picker and
     * dial listeners.
     */
    private fun initView() {
        // view
        requireView().findViewById<Group>(R.id.contact_body_visible).visibility = View.VISIBLE

        // contact data
        if (userModel != null) {

            // A null email or phone number counts as empty and leaves its field as it is.
            val email = userModel?.email.orEmpty()
            if (email.isNotEmpty()) {
                requireView().findViewById<FlashEditText>(R.id.contact_email_text).setText(email)
            }
            // The stored number is shown in its UI format; an empty result leaves the field
            // untouched.
            val phoneNumber = formatPhoneNumberForUiPurpose(userModel?.cellPhoneNumber.orEmpty())
            if (phoneNumber.isNotEmpty()) {
                requireView().findViewById<FlashEditText>(R.id.contact_phone_text).setText(
                    phoneNumber
                )
            }
            // Once the key is removed, a later onViewCreated reads null here and does not refill
            // the fields over what the user typed.
            arguments?.remove(DATA_KEY)
        }

        // show full phone number, if in focus
        val phoneNumberView = requireView().findViewById<FlashEditText>(R.id.contact_phone_text)
        // The field switches between two forms: while focused it holds clean digits capped at 10
        // characters, and when unfocused it shows the UI format capped at 12.
        phoneNumberView.setOnFocusChangeListener { _, hasFocus ->
            // get raw phone number obj
            val rawPhoneNumber = requireView().findViewById<FlashEditText>(R.id.contact_phone_text).text.toString()
            if (hasFocus) {
                val inputFilter = arrayOfNulls<InputFilter>(1)
                // Filters also apply to setText, so the limit is set first and caps the converted
                // text written next.
                inputFilter[0] = InputFilter.LengthFilter(10)
                // limit input length
                requireView().findViewById<FlashEditText>(R.id.contact_phone_text).filters = inputFilter
                requireView().findViewById<FlashEditText>(R.id.contact_phone_text)
                        .setText(formatPhoneNumberCleanState(rawPhoneNumber))
            } else {
                val inputFilter = arrayOfNulls<InputFilter>(1)
                inputFilter[0] = InputFilter.LengthFilter(12)
                // limit input length
                requireView().findViewById<FlashEditText>(R.id.contact_phone_text).filters = inputFilter
                requireView().findViewById<FlashEditText>(R.id.contact_phone_text)
                        .setText(formatPhoneNumberForUiPurpose(rawPhoneNumber))
            }
        }

        // handle submit action
        requireView().findViewById<FlashButton>(R.id.contact_submit).setOnClickListener { handleSubmit() }

        // handle list item selection
        requireView().findViewById<FlashEditText>(R.id.contact_select_topic_text).setOnClickListener { onSelectTopic() }
        // The picker opens on focus as well as on click, so reaching the field by keyboard
        // navigation also shows the list.
        requireView().findViewById<FlashEditText>(R.id.contact_select_topic_text).onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) this.onSelectTopic()
                }

        //go to device dialer if call number tapped .
        requireView().findViewById<FlashTextView>(R.id.txt_phone_number).setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data =
            Uri.parse("tel:" + (FlashClient.getString(getString(R.string.contact_client_number)) ?: getString(R.string.contact_client_number)))
            startActivity(callIntent)
        }

    }

    /**
     * Opens the topic list dialog with the current topics; picking one fills the field, updates
     * the hint and moves focus to the description.
     */
    private fun onSelectTopic() {
        showContactUsTopicList(requireContext(),
                layoutInflater.inflate(R.layout.view_contact_dialog, null),
                object : SetEditText {
                    override fun onSetEditText(value: String) {
                        requireView().findViewById<FlashEditText>(R.id.contact_select_topic_text)
                            .setText(value)
                            // dynamic label support

                        val label = requireView().findViewById<TextInputLayout>(R.id.contact_select_topic_layout)
                                // Sets the layout hint to the topic hint text once a value is
                                // filled in.
                                label.hint = FlashClient.getString(getString(R.string.contact_select_topic_hint)) ?: getString(R.string.contact_select_topic_hint)

                        resetFocusDescription()
                    }
                }, topics)
    }

    /**
     * Hides the progress bar, logs the failure and shows the exception text in a dialog with an
     * empty title.
     */
    override fun onRequestFailed(e: Exception) {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
        showDialog("", e.toString())
    }

    /**
     * Handles a successful submit from the presenter: it logs the task, hides the bar and shows a
     * thank-you dialog.
     */
    override fun onRequestSuccess() {
        // tracking
        analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, " My Account", "account_contactus_submit")
        hideProgressBar() // hide progress bar
        // show dialog
        val listener = DialogInterface.OnClickListener { _, _ -> findNavController().popBackStack() }

        showDialog(
                FlashClient.getString(getString(R.string.success)) ?: getString(R.string.success),
                FlashClient.getString(getString(R.string.thankyou_msg)) ?: getString(R.string.thankyou_msg),
                FlashClient.getString(getString(R.string.lab_test_okay_button)) ?: getString(R.string.lab_test_okay_button),
                "",
                listener)
    }

    /**
     * Runs all three checks without returning early, so every failing field shows its error at
     * once; for example, an invalid email and a nine-digit phone both get marked. Errors on fields
     * that pass are cleared.
     */
    private fun handleSubmit() {
        // check email
        var emailFlag = false
        val rawEmail = requireView().findViewById<FlashEditText>(R.id.contact_email_text).text.toString()
        val cleanEmail = rawEmail.trim()

        // The email is checked after trimming, and the trimmed value is the one sent.
        if (!Utils.isValidEmail(cleanEmail)) {
            analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT,
                    "Error Event", FlashClient.getString(getString(R.string.contact_email_error)) ?: getString(R.string.contact_email_error))
            // show the error
            requireView().findViewById<TextInputLayout>(R.id.contact_email_layout).error = FlashClient.getString(getString(R.string.contact_email_error)) ?: getString(R.string.contact_email_error)
        } else {
            // clear the error
            requireView().findViewById<TextInputLayout>(R.id.contact_email_layout).error = null
            emailFlag = true
        }

        // check phone
        var phoneFlag = false
        val rawPhone = requireView().findViewById<FlashEditText>(R.id.contact_phone_text).text.toString()
        // The phone is cleaned before its length is checked, so both the focused and the formatted
        // form are measured by their cleaned length, which must be exactly 10.
        val cleanPhone = formatPhoneNumberCleanState(rawPhone.trim())
        if (cleanPhone.length != 10) {
            requireView().findViewById<TextInputLayout>(R.id.contact_phone_layout).error = FlashClient.getString(getString(R.string.contact_phone_error)) ?: getString(R.string.contact_phone_error)
            analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event",
                    FlashClient.getString(getString(R.string.contact_phone_error)) ?: getString(R.string.contact_phone_error))
        } else {
            // clear the error
            requireView().findViewById<TextInputLayout>(R.id.contact_phone_layout).error = null
            phoneFlag = true
        }

        // check selected topic
        var topicFlag = false
        // Only emptiness is checked here; the field is filled by the picker.
        if (requireView().findViewById<FlashEditText>(R.id.contact_select_topic_text).text.toString().isEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.contact_select_topic_layout).error = FlashClient.getString(getString(R.string.contact_topic_error)) ?: getString(R.string.contact_topic_error)
            analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event",
                    FlashClient.getString(getString(R.string.contact_topic_error)) ?: getString(R.string.contact_topic_error))
        } else {
            // clear the error
            requireView().findViewById<TextInputLayout>(R.id.contact_select_topic_layout).error = null
            topicFlag = true
        }

        // check everything
        if (!emailFlag || !phoneFlag || !topicFlag) return

        // reformat phone
        val phone = formatPhoneNumberForAPIPurpose(cleanPhone)
        // get content
        val message = requireView().findViewById<FlashEditText>(R.id.contact_description_text).text.toString().trim()
        // get topic key
        val key = requireView().findViewById<FlashEditText>(R.id.contact_select_topic_text).text.toString()

        // package data
        val contactUsItem = SupportModel(message, cleanEmail, phone, key)
        // submit the message
        showProgressBar() // show progress bar
        // The description is trimmed but not validated, so an empty message is sent as it is; the
        // progress bar shown just before stays until the success or failure callback hides it.
        presenter.submitMsg(contactUsItem)
    }

    // ---------------------------------------------------------------------------------------------
    // Contract
    // ---------------------------------------------------------------------------------------------
    override fun showDialog() {
        // Only records an error event; no dialog is shown here.
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
    }

    override fun getPageStringKey(): String {
        // Page key returned to BaseFragment for this screen.
        return "profile_contact_us"
    }

    /**
     * Hides the progress bar and appends each topic's key for the picker to offer.
     */
    override fun onRequestSuccess(result: ArrayList<TopicsBean>) {
        hideProgressBar()
        for (topic in result) {
            topics.add(topic.key)
        }
    }
    // ---------------------------------------------------------------------------------------------
    // Companion
    // ---------------------------------------------------------------------------------------------
    companion object {
        // key to get data from main page
        const val DATA_KEY = "contactData"
    }
}
