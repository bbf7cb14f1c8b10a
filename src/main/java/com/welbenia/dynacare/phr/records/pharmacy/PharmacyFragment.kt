/*
 * Edits one pharmacy record, creating a new one when no stored record matches the fragment's data
 * id and sending an edited one otherwise. onCreateView loads the record from the injected
 * presenter before the layout is inflated. onViewCreated then wires up the field behaviour, fills
 * the fields from that record and sets the first save-button state. A text watcher on the name and
 * phone fields keeps canSave in step with whether the trimmed name is non-empty, and the save
 * click only posts when it is. The presenter is subscribed between onStart and onStop, and it
 * calls back into navMain, showError and showSpinner.
 */
package com.welbenia.dynacare.phr.records.pharmacy

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.Pharmacy
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.flash.FlashClient
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.SetEditText
import com.welbenia.utils.Utils

import kotlinx.android.synthetic.main.fragment_pharmacy.*

import org.koin.android.ext.android.inject

class PharmacyFragment : BaseFragment(), RecordContract.View {

    /**
     * Holds the record loaded in onCreateView; null means a new pharmacy will be posted. When it
     * is set, createModel writes the form values into this same object.
     */
    private var data: Pharmacy? = null

    private val presenter: RecordContract.Presenter by inject()
    /**
     * Holds the last result of updateSaveStatus; onSaveEditClicked does nothing while it is false.
     */
    private var canSave = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSaveListener()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The record is fetched before inflation so it is ready when onViewCreated fills the
        // fields; a null result leaves data null and the form empty.
        data = presenter.getData(PhrTypes.PHARMACY, getDataId()) as Pharmacy?
        return inflater.inflate(R.layout.fragment_pharmacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Utils.initPostalCodeChecks(
                pharmacy_postal_edit,
                pharmacy_postal_layout
        )

        pharmacy_province_edit.setOnClickListener {
            onProvinceClicked()
        }

        // Focus can arrive without a click, so gaining focus also opens the picker; losing focus
        // clears focus from the whole fragment view.
        pharmacy_province_edit.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                onProvinceClicked()
            } else {
                view.clearFocus()
            }
        }

        pharmacy_details_button.setOnClickListener {
            // Toggles the extra-details section. The button label names what the next click will
            // do, using FlashClient's string when it has one and the bundled resource otherwise.
            if (pharmacy_details_layout.visibility == View.GONE) {
                pharmacy_details_button.text = FlashClient.getString(getString(R.string.records_less_details))
                        ?: getString(R.string.records_less_details)
                pharmacy_details_layout.visibility = View.VISIBLE
            } else {
                pharmacy_details_button.text = FlashClient.getString(getString(R.string.records_more_details))
                        ?: getString(R.string.records_more_details)
                pharmacy_details_layout.visibility = View.GONE
            }
        }

        // Plain digits while editing, formatted number once focus leaves
        pharmacy_phone_edit.setOnFocusChangeListener { _, hasFocus ->
            val phoneNumber = pharmacy_phone_edit.text.toString()
            if (hasFocus) {
                // Ten characters fits the bare digits while the user types.
                pharmacy_phone_edit.filters = arrayOf(InputFilter.LengthFilter(10));
                pharmacy_phone_edit.setText(Utils.formatPhoneNumberCleanState(phoneNumber))
            } else {
                // The limit is raised before setText because the 10-character filter would
                // otherwise also cut the longer formatted text.
                pharmacy_phone_edit.filters = arrayOf(InputFilter.LengthFilter(12));
                pharmacy_phone_edit.setText(Utils.formatPhoneNumberForUiPurpose(phoneNumber))
            }
        }

        // Only edits to the name and phone fields trigger a recheck, although only the name
        // decides whether saving is allowed.
        pharmacy_name_edit.addTextChangedListener(saveWatcher)
        pharmacy_phone_edit.addTextChangedListener(saveWatcher)

        // Fields are filled only for an existing record. updateSaveStatus runs again afterwards,
        // so a new, empty form also starts with the right save state.
        data?.let {
            pharmacy_name_edit.setText(it.name)
            pharmacy_address_edit.setText(it.address1)
            pharmacy_address2_edit.setText(it.address2)
            pharmacy_city_edit.setText(it.city)
            // A stored province key is shown as its display name, and a null or empty key leaves
            // the field blank; createModel maps the name back to a key.
            pharmacy_province_edit.setText(
                    if (it.province.isNullOrEmpty()) "" else Utils.getPharmacyProvinceName(
                            context!!,
                            it.province
                    )
            )
            pharmacy_postal_edit.setText(it.postalCode)
            pharmacy_phone_edit.setText(Utils.formatPhoneNumberForUiPurpose(it.phoneNumber))
        }

        updateSaveStatus()
    }

    /**
     * This property is initialised when the fragment is constructed, so it already exists when
     * onViewCreated attaches it to both fields.
     */
    private val saveWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            updateSaveStatus()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    private fun updateSaveStatus() {
        val name = pharmacy_name_edit.text.toString().trim()
        // For example, a name of three spaces trims to empty, so saving stays disabled.
        canSave = name.isNotEmpty()
        setSaveButtonStatus(canSave)
    }

    override fun onStart() {
        super.onStart()
        // This is paired with unsubscribe in onStop, so the subscription covers only the started
        // state.
        presenter.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.unsubscribe()
    }

    override fun setSaveListener() {
        setOnSaveEditClickListener(this)
    }

    override fun onSaveEditClicked() {
        if (canSave) {
            // Without a loaded record a new one is posted; otherwise the call also passes the data
            // id this fragment was opened with.
            if (data == null) {
                presenter.postRecord(createModel(), PhrTypes.PHARMACY)
            } else {
                presenter.postRecord(createModel(), getDataId(), PhrTypes.PHARMACY)
            }
        }
    }

    override fun navMain() {
        // Returns to the previous screen when the presenter calls back.
        findNavController().popBackStack()
    }

    override fun showError() {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(
                AnalyticEventType.ERROR_EVENT,
                "Error Event",
                "we failed to get api result"
        )
        // Confirming the dialog also leaves this screen, so the form's values are not posted.
        showDialog("",
                FlashClient.getString(getString(R.string.tryAgain)) ?: getString(R.string.tryAgain),
                FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok),
                "",
                DialogInterface.OnClickListener { _, _ ->
                    findNavController().popBackStack()
                })
    }

    override fun showSpinner() {
        showProgressBar()
    }

    private fun onProvinceClicked() {
        // Only display names are offered, in the map's iteration order. The chosen name goes into
        // the field, and createModel later converts it to a key.
        val provinces: HashMap<String, String> = Utils.returnProvinceHashMap(context!!)
        val provinceNames = provinces.values.toTypedArray()
        Utils.showPicker(
                context!!,
                provinceNames,
                object : SetEditText {
                    override fun onSetEditText(value: String) {
                        pharmacy_province_edit.setText(value)
                        // After a pick or a cancel, focus moves to root so the province field does
                        // not keep it; the next focus on the field opens the picker again.
                        resetFocus()
                    }
                },
                DialogInterface.OnClickListener { _, _ ->
                    resetFocus()
                })
    }

    private fun resetFocus() {
        hideKeyBoard()
        root.requestFocus()
    }

    private fun createModel(): Pharmacy {
        // Reusing data keeps any of its properties the form does not show, because only the
        // properties listed below are overwritten.
        val pharmacy = data ?: Pharmacy()
        return pharmacy.apply {
            name = pharmacy_name_edit.text.toString().trim()
            address1 = pharmacy_address_edit.text.toString().trim()
            address2 = pharmacy_address2_edit.text.toString().trim()
            city = pharmacy_city_edit.text.toString().trim()
            province = Utils.getPharmacyProvinceKey(
                    context!!,
                    pharmacy_province_edit.text.toString().trim()
            )
            postalCode = pharmacy_postal_edit.text.toString().trim()
            // The phone text is in either the plain or the formatted form, depending on focus, and
            // is converted to the API form here.
            phoneNumber = Utils.formatPhoneNumberForAPIPurpose(
                    pharmacy_phone_edit.text.toString().trim()
            )
        }
    }

    override fun getPageStringKey(): String {
        return "phr_record_pharmacy"
    }

    override fun getPath(): String {
        return "pharmacies"
    }
}
