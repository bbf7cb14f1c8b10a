/*
 * Provides a form for creating or editing one healthcare practitioner record: an existing
 * Practitioner is fetched from the injected presenter by id before the layout is inflated, and its
 * fields are copied into the views once the view exists. Each edit to the name, phone or email
 * re-runs updateSaveStatus, which caches in canSave whether the form can be saved and enables the
 * save button to match. On save, createModel reads every field back into a Practitioner and the
 * presenter posts it, as a new record when none was loaded or under the current id otherwise. The
 * presenter is subscribed only between onStart and onStop, and reports back through navMain,
 * showError and showSpinner. Phone-type fields switch between a clean and a display format as they
 * gain and lose focus.
 */
package com.welbenia.dynacare.phr.records.healthcarepractitioners

import android.content.DialogInterface
import android.os.Bundle
import com.google.android.material.textfield.TextInputLayout
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.Practitioner
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.SetEditText
import com.welbenia.utils.Utils

import org.koin.android.ext.android.inject

class HealthCarePractitionersFragment : BaseFragment(), RecordContract.View {
    private val presenter: RecordContract.Presenter by inject()
    /**
     * Result of the last updateSaveStatus run; onSaveEditClicked does nothing while this is false.
     */
    private var canSave = false
    /**
     * Null means a new record is being created; when set, createModel writes the form values into
     * this same instance.
     */
    private var data: Practitioner? = null
    /**
     * Maps each speciality key that createModel can write to its label, filled in onViewCreated.
     */
    private var serviceSpeciality: HashMap<String, String>? = null


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The save listener is registered here, after the view has been created.
        setSaveListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Loaded before inflation so that onViewCreated can fill the form; a null result leaves
        // the screen in create mode.
        data = presenter.getData(PhrTypes.HEALTH_CARE, getDataId()) as Practitioner?

        return inflater.inflate(R.layout.fragment_health_care, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each label is first looked up through FlashClient using the resource text, and the plain
        // resource is used when that lookup returns null; the same fallback appears for every
        // user-facing string here.
        serviceSpeciality = hashMapOf(
                "form.healthcare.pratcitioner.speciality.family.doctor" to (FlashClient.getString(getString(R.string.health_care_pract_family_doctor))
                        ?: getString(R.string.health_care_pract_family_doctor)),
                "form.generic.other" to (FlashClient.getString(getString(R.string.health_care_pract_other))
                        ?: getString(R.string.health_care_pract_other))
        )
        // Must run before the data block below, because it clears both speciality buttons and
        // installs the click listeners that performClick relies on to select one.
        initService()

        val postalEditText = requireView().findViewById<FlashEditText>(R.id.health_care_pract_postal_edit)
        val postalTextInputLayout = requireView().findViewById<TextInputLayout>(R.id.health_care_pract_postal_layout)
        Utils.initPostalCodeChecks(postalEditText, postalTextInputLayout)

        // Gaining focus opens the province picker; resetFocus is called with the scroll view on
        // every focus change, gain or loss.
        requireView().findViewById<FlashEditText>(R.id.health_care_pract_province_edit).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    onProvinceClicked()
                }

                resetFocus(requireView().findViewById<ScrollView>(R.id.sv_health_care))
            }
        }

        // A click on a field that already has focus fires no focus change, so the picker is also
        // opened from the click.
        requireView().findViewById<FlashEditText>(R.id.health_care_pract_province_edit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onProvinceClicked()
            }
        })

        // Only name and phone use this watcher; the email field gets its own watcher in
        // initService.
        requireView().findViewById<FlashEditText>(R.id.health_care_pract_name_edit).addTextChangedListener(saveWatcher)
        requireView().findViewById<FlashEditText>(R.id.health_care_pract_phone_edit).addTextChangedListener(saveWatcher)

        requireView().findViewById<FlashTextView>(R.id.health_care_details_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles the extra details section and swaps the button label between the less
                // and more texts to match.
                if (requireView().findViewById<LinearLayout>(R.id.health_care_details_layout).visibility == View.GONE) {
                    requireView().findViewById<FlashTextView>(R.id.health_care_details_button).text = FlashClient.getString(requireContext().getString(R.string.records_less_details))
                            ?: requireContext().getString(R.string.records_less_details)
                    requireView().findViewById<LinearLayout>(R.id.health_care_details_layout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<FlashTextView>(R.id.health_care_details_button).text = FlashClient.getString(requireContext().getString(R.string.records_more_details))
                            ?: requireContext().getString(R.string.records_more_details)
                    requireView().findViewById<LinearLayout>(R.id.health_care_details_layout).visibility = View.GONE
                }
            }
        })

        // Phone, alternate phone and fax are shown in display format; the province is stored as a
        // key and shown as its name, with null or empty giving an empty field.
        data?.let {
            requireView().findViewById<FlashEditText>(R.id.health_care_pract_name_edit).setText(it.name)

            requireView().findViewById<FlashEditText>(R.id.health_care_pract_address_edit).setText(it.address1)
            requireView().findViewById<FlashEditText>(R.id.health_care_pract_city_edit).setText(it.city)
            requireView().findViewById<FlashEditText>(R.id.health_care_pract_province_edit).setText(if (it.province.isNullOrEmpty()) "" else Utils.getHealthcarePractitionerProvinceName(requireContext(), it.province))
            requireView().findViewById<FlashEditText>(R.id.health_care_pract_postal_edit).setText(it.postalCode)
            requireView().findViewById<FlashEditText>(R.id.health_care_pract_phone_edit).setText(Utils.formatPhoneNumberForUiPurpose(it.phoneNumber))
            requireView().findViewById<FlashEditText>(R.id.health_care_pract_email_edit).setText(it.email)
            requireView().findViewById<FlashEditText>(R.id.health_care_pract_address_2_edit).setText(it.address2)
            requireView().findViewById<FlashEditText>(R.id.health_care_pract_alt_phone_edit).setText(Utils.formatPhoneNumberForUiPurpose(it.altPhoneNumber))
            requireView().findViewById<FlashEditText>(R.id.health_care_pract_fax_edit).setText(Utils.formatPhoneNumberForUiPurpose(it.faxNumber))

            // performClick goes through the listener from initService, so the button is selected,
            // the other is cleared and the save status is refreshed.
            if (it.isDoctor()) {
                requireView().findViewById<FlashButton>(R.id.health_care_pract_family_doctor).performClick()
            }

            if (it.isOther()) {
                requireView().findViewById<FlashButton>(R.id.health_care_pract_other).performClick()
            }
        }

        // Run once after the form is filled so the save button matches the loaded values; with no
        // data the name is empty and saving starts disabled.
        updateSaveStatus()
    }

    private val saveWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateSaveStatus()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Email is checked first: a non-blank email that fails the pattern shows an error and disables
     * saving whatever the name holds. Otherwise the error is cleared and saving depends on the
     * trimmed name being non-empty. Example: name "  " with empty email gives length 0, so canSave
     * is false; name "Lee" with email "abc" gives the email error and canSave is false. The trim
     * only decides whether the pattern is checked; the pattern is matched against the untrimmed
     * text.
     */
    private fun updateSaveStatus() {
        val email = requireView().findViewById<FlashEditText>(R.id.health_care_pract_email_edit).text.toString()
        val lengthEmail = email.trim().length
        if (lengthEmail > 0 && !(Patterns.EMAIL_ADDRESS.matcher(requireView().findViewById<FlashEditText>(R.id.health_care_pract_email_edit).text).matches())) {
            requireView().findViewById<TextInputLayout>(R.id.health_care_pract_email_layout).setError(FlashClient.getString(getString(R.string.new_email_error))
                    ?: getString(R.string.new_email_error))
            canSave = false
            setSaveButtonStatus(canSave)
        } else {
            requireView().findViewById<TextInputLayout>(R.id.health_care_pract_email_layout).setError(null)
            val length = requireView().findViewById<FlashEditText>(R.id.health_care_pract_name_edit).text.toString().trim().length

            canSave = length > 0
            setSaveButtonStatus(canSave)
        }
    }

    /**
     * Paired with unsubscribe in onStop, so presenter callbacks only reach this view while it is
     * started.
     */
    override fun onStart() {
        super.onStart()
        presenter.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.unsubscribe()
    }

    /**
     * Page key and path used by the base fragment.
     */
    override fun getPageStringKey(): String = "phr_record_practitioners"

    override fun getPath(): String = "practitioners"

    override fun setSaveListener() {
        setOnSaveEditClickListener(this)
    }

    /**
     * Clicks are ignored unless the last validation passed; the id is passed only when editing an
     * existing record.
     */
    override fun onSaveEditClicked() {
        if (canSave) {
            if (data == null) {
                presenter.postRecord(createModel(), PhrTypes.HEALTH_CARE)
            } else {
                presenter.postRecord(createModel(), getDataId(), PhrTypes.HEALTH_CARE)
            }
        }
    }

    /**
     * Called by the presenter once posting succeeds, returning to the previous screen.
     */
    override fun navMain() {
        findNavController().popBackStack()
    }

    /**
     * Hides the progress bar, records an analytics error event, then shows a dialog whose OK
     * button pops back to the previous screen.
     */
    override fun showError() {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
        val listener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                findNavController().popBackStack()
            }
        }
        showDialog("", FlashClient.getString(requireContext().getString(R.string.tryAgain))
                ?: requireContext().getString(R.string.tryAgain), FlashClient.getString(requireContext().getString(R.string.ok))
                ?: requireContext().getString(R.string.ok), "",
                listener)
    }

    override fun showSpinner() {
        showProgressBar()
    }

    /**
     * The two speciality buttons behave as a pair: clicking the unselected one selects it and
     * clears the other, while clicking the already selected one does nothing, so once one is
     * chosen neither can be cleared from the screen.
     */
    private fun initService() {
        requireView().findViewById<FlashButton>(R.id.health_care_pract_family_doctor).isSelected = false
        requireView().findViewById<FlashButton>(R.id.health_care_pract_other).isSelected = false

        requireView().findViewById<FlashButton>(R.id.health_care_pract_family_doctor).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v?.isSelected == false) {
                    v.isSelected = true
                    requireView().findViewById<FlashButton>(R.id.health_care_pract_other).isSelected = false
                    updateSaveStatus()
                }
            }
        })

        requireView().findViewById<FlashButton>(R.id.health_care_pract_other).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v?.isSelected == false) {
                    v.isSelected = true
                    requireView().findViewById<FlashButton>(R.id.health_care_pract_family_doctor).isSelected = false
                    updateSaveStatus()
                }
            }
        })
        // On focus the field gets a 10-character limit and clean format; on blur a 12-character
        // limit and display format. The filter is replaced before setText so the new text is held
        // to the new limit, and the longer limit leaves room for the display form.
        requireView().findViewById<FlashEditText>(R.id.health_care_pract_phone_edit).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                val phoneNumber = requireView().findViewById<FlashEditText>(R.id.health_care_pract_phone_edit).text.toString()

                if (hasFocus) {
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_phone_edit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_phone_edit).setText(Utils.formatPhoneNumberCleanState(phoneNumber))
                } else {
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_phone_edit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12))
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_phone_edit).setText(Utils.formatPhoneNumberForUiPurpose(phoneNumber))
                }
            }

        }
        // Same focus handling as the main phone field, applied to the alternate number.
        requireView().findViewById<FlashEditText>(R.id.health_care_pract_alt_phone_edit).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                val phoneNumber = requireView().findViewById<FlashEditText>(R.id.health_care_pract_alt_phone_edit).text.toString()

                if (hasFocus) {
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_alt_phone_edit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_alt_phone_edit).setText(Utils.formatPhoneNumberCleanState(phoneNumber))
                } else {
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_alt_phone_edit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12))
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_alt_phone_edit).setText(Utils.formatPhoneNumberForUiPurpose(phoneNumber))
                }
            }

        }
        // Same focus handling again, applied to the fax number.
        requireView().findViewById<FlashEditText>(R.id.health_care_pract_fax_edit).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                val phoneNumber = requireView().findViewById<FlashEditText>(R.id.health_care_pract_fax_edit).text.toString()

                if (hasFocus) {
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_fax_edit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_fax_edit).setText(Utils.formatPhoneNumberCleanState(phoneNumber))
                } else {
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_fax_edit).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12))
                    requireView().findViewById<FlashEditText>(R.id.health_care_pract_fax_edit).setText(Utils.formatPhoneNumberForUiPurpose(phoneNumber))
                }
            }

        }
        // Email edits re-run validation so the error and save state follow every keystroke.
        requireView().findViewById<FlashEditText>(R.id.health_care_pract_email_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSaveStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }


    /**
     * Offers the province names from the utility map; a choice writes the name into the field and
     * moves focus on to the postal code.
     */
    private fun onProvinceClicked() {
        val names = Utils.returnProvinceHashMap(requireContext()).values.toList().toTypedArray()
        Utils.showPicker(requireContext(), names, object : SetEditText {
            override fun onSetEditText(value: String) {
                requireView().findViewById<FlashEditText>(R.id.health_care_pract_province_edit).setText(value)
                requireView().findViewById<FlashEditText>(R.id.health_care_pract_postal_edit).requestFocus()
            }
        })
    }

    /**
     * Reuses the loaded record when there is one, so its other values carry over to the post. Text
     * fields are trimmed, the province name is mapped back to its key, and the three phone-type
     * numbers are converted to the API format. Speciality is written only when a button is
     * selected; otherwise the model's current value is left untouched.
     */
    private fun createModel(): Practitioner {
        val model = data ?: Practitioner()

        model.name = requireView().findViewById<FlashEditText>(R.id.health_care_pract_name_edit).text.toString().trim()

        model.address1 = requireView().findViewById<FlashEditText>(R.id.health_care_pract_address_edit).text.toString().trim()
        model.address2 = requireView().findViewById<FlashEditText>(R.id.health_care_pract_address_2_edit).text.toString().trim()
        model.city = requireView().findViewById<FlashEditText>(R.id.health_care_pract_city_edit).text.toString().trim()
        model.province = Utils.getHealthPractitionerProvinceKey(requireContext(), requireView().findViewById<FlashEditText>(R.id.health_care_pract_province_edit).text.toString().trim())

        model.postalCode = requireView().findViewById<FlashEditText>(R.id.health_care_pract_postal_edit).text.toString().trim()
        model.phoneNumber = Utils.formatPhoneNumberForAPIPurpose(requireView().findViewById<FlashEditText>(R.id.health_care_pract_phone_edit).text.toString().trim())

        if (requireView().findViewById<FlashButton>(R.id.health_care_pract_family_doctor).isSelected) {
            // These keys match the keys of serviceSpeciality.
            model.speciality = "form.healthcare.pratcitioner.speciality.family.doctor"
        }

        if (requireView().findViewById<FlashButton>(R.id.health_care_pract_other).isSelected) {
            model.speciality = "form.generic.other"
        }

        model.email = requireView().findViewById<FlashEditText>(R.id.health_care_pract_email_edit).text.toString().trim()
        model.altPhoneNumber = Utils.formatPhoneNumberForAPIPurpose(requireView().findViewById<FlashEditText>(R.id.health_care_pract_alt_phone_edit).text.toString().trim())
        model.faxNumber = Utils.formatPhoneNumberForAPIPurpose(requireView().findViewById<FlashEditText>(R.id.health_care_pract_fax_edit).text.toString().trim())

        return model
    }

}
