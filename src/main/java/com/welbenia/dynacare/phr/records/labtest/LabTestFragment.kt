/*
 * Creates or edits one self-reported lab test record. onCreateView loads any existing record from
 * the injected record presenter, and onViewCreated fills the form, wires the details toggle and
 * date picker, and attaches the field listeners. Typing two or more characters in the name field
 * asks the lab test presenter for matching test types, which return through updateData into the
 * dropdown adapter. Each text change recomputes canSave, and a save click posts either a new
 * record or an update. The record presenter is subscribed only between onStart and onStop.
 */
package com.welbenia.dynacare.phr.records.labtest

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.Appointment
import com.welbenia.dynacare.phr.Medication
import com.welbenia.dynacare.phr.Practitioner
import com.welbenia.dynacare.phr.SelfReportedTestType
import com.welbenia.dynacare.phr.SelfReportsTest
import com.welbenia.dynacare.phr.Vaccine
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.dynacare.phr.records.medication.SelfReportedTestAdapter
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.TextInputAutoCompleteTextView
import com.welbenia.utils.Utils

import java.util.ArrayList

import org.koin.android.ext.android.inject

class LabTestFragment : BaseFragment(), RecordContract.View, LabTestContract.View {

    /**
     * Injected by Koin and used both to load the record and to post it; it reaches this view only
     * while subscribed.
     */
    private val presenter: RecordContract.Presenter by inject()
    /**
     * Null means create mode; otherwise it is the record being edited, and createModel writes the
     * form values into this same object.
     */
    private var data: SelfReportsTest? = null
    /**
     * Mirrors the save button state set in updateSaveStatus; onSaveEditClicked does nothing while
     * it is false.
     */
    private var canSave = false
    /**
     * Assigned in onCreateView, before listenFields attaches the watcher that calls searchType.
     */
    private lateinit var labTestPresenter: LabTestContract.Presenter
    /**
     * Assigned in onViewCreated before listenFields sets it on the name field; updateData replaces
     * its items.
     */
    private lateinit var labTestTypesAdapter: SelfReportedTestAdapter
    /**
     * Attached only to the name field. Unlike fieldListener, it also starts a type search.
     */
    private val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // The name is a required field, so its changes re-check the save state here.
            updateSaveStatus()
            // Searches only from two characters on: "G" sends nothing, while "Gl" calls
            // searchType("Gl").
            if (!s.isNullOrEmpty() && s.toString().length >= 2) {
                labTestPresenter.searchType(s.toString())
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registers this fragment as the handler for the shared save button.
        setSaveListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The nullable cast leaves data null when no record comes back, so the form stays in
        // create mode.
        data = presenter.getData(PhrTypes.LAB, getDataId()) as SelfReportsTest?
        labTestPresenter = LabTestPresenter(this)
        return inflater.inflate(R.layout.fragment_labtest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        labTestTypesAdapter = SelfReportedTestAdapter(requireContext())
        // Flips the details section and its button label. FlashClient supplies the label text and
        // falls back to the local string resource when it returns null.
        requireView().findViewById<FlashTextView>(R.id.lab_test_details_button).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.lab_test_details_layout).visibility == View.VISIBLE) {
                view.findViewById<LinearLayout>(R.id.lab_test_details_layout).visibility = View.GONE
                view.findViewById<FlashTextView>(R.id.lab_test_details_button).text = FlashClient.getString(getString(R.string.records_more_details)) ?: getString(R.string.records_more_details)
            } else {
                view.findViewById<LinearLayout>(R.id.lab_test_details_layout).visibility = View.VISIBLE
                view.findViewById<FlashTextView>(R.id.lab_test_details_button).text = FlashClient.getString(getString(R.string.records_less_details)) ?: getString(R.string.records_less_details)

            }
        }

        // Both a click and gaining focus open the picker. The ordered-by field is passed as the
        // field that follows the date.
        requireView().findViewById<FlashEditText>(R.id.lab_test_date_edit).setOnClickListener {
            showDateWithNextFocusPicker(requireView().findViewById<FlashEditText>(R.id.lab_test_date_edit), requireView().findViewById<FlashEditText>(R.id.lab_test_ordered_edit), PhrTypes.LAB)
        }

        requireView().findViewById<FlashEditText>(R.id.lab_test_date_edit).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showDateWithNextFocusPicker(requireView().findViewById<FlashEditText>(R.id.lab_test_date_edit), requireView().findViewById<FlashEditText>(R.id.lab_test_ordered_edit), PhrTypes.LAB)
            }
            // Runs on every focus change, both gaining and losing focus.
            resetFocus(requireView().findViewById<ScrollView>(R.id.sv_lab_test))
        }

        // Prefills the form before listenFields runs, so these setText calls fire no watcher and
        // trigger no type search.
        data?.let {
            requireView().findViewById<TextInputAutoCompleteTextView>(R.id.lab_test_name_edit).setText(it.name)
            // Converts the stored date to display form; createModel converts it back with
            // formatDateToApiUse.
            requireView().findViewById<FlashEditText>(R.id.lab_test_date_edit).setText(Utils.formatDateToUiUse(it.testDate))
            requireView().findViewById<FlashEditText>(R.id.lab_test_ordered_edit).setText(it.orderedBy)
            requireView().findViewById<FlashEditText>(R.id.lab_test_sample_type_edit).setText(it.sampleType)
            requireView().findViewById<FlashEditText>(R.id.lab_test_result_edit).setText(it.result)
            requireView().findViewById<FlashEditText>(R.id.lab_test_unit_edit).setText(it.unit)
            requireView().findViewById<FlashEditText>(R.id.lab_test_ref_edit).setText(it.reference)
            requireView().findViewById<FlashEditText>(R.id.lab_test_notes_edit).setText(it.notes)

        }

        // Opens the details section only when an existing record has an optional field filled.
        // Here data is a SelfReportsTest or null: a record with only result "5.2" gives true, and
        // null falls to else and gives false.
        val showDetails =

                when (data as Any?) {
                    is Appointment -> {
                        val appointment = data as Appointment
                        (appointment.procedureName.isNotEmpty() || appointment.reason.isNotEmpty() || appointment.notes.isNotEmpty())
                    }
                    is Medication -> {
                        val medication = data as Medication
                        (medication.pharmacy.isNullOrEmpty() || (medication.using != false || medication.instructions.isNullOrEmpty() || medication.reasons.isNullOrEmpty() || !medication.lastFillDate.isNullOrEmpty() || medication.notes.isNullOrEmpty()))
                    }
                    is SelfReportsTest -> {
                        val labTest = data as SelfReportsTest
                        (labTest.result.isNotEmpty() || labTest.unit.isNotEmpty() || labTest.reference.isNotEmpty() || labTest.notes.isNotEmpty())
                    }
                    is Vaccine -> {
                        val vaccine = data as Vaccine
                        (vaccine.purpose.isNotEmpty() || vaccine.notes.isNotEmpty())
                    }
                    is Practitioner -> {
                        val practitioner = data as Practitioner
                        (practitioner.address2.isNotEmpty() || practitioner.altPhoneNumber.isNotEmpty() || practitioner.faxNumber.isNotEmpty())
                    }
                    else -> {
                        false
                    }
                }

        // performClick runs the toggle handler, so the section opens and the label switches to the
        // less-details text together.
        if (showDetails) requireView().findViewById<FlashTextView>(R.id.lab_test_details_button).performClick()

        // Listeners are attached after the prefill. The next call then sets the first button
        // state, so an edited record with name, date and ordered-by filled starts with save
        // enabled.
        listenFields()
        updateSaveStatus()

    }

    override fun onStart() {
        super.onStart()
        // Paired with unsubscribe in onStop, so presenter callbacks such as showError and navMain
        // arrive only while the fragment is started.
        presenter.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.unsubscribe()
    }


    override fun showDialog() {
    }

    override fun setSaveListener() {
        setOnSaveEditClickListener(this)
    }

    /**
     * Ignored unless canSave is true. With no loaded record it posts without an id (create);
     * otherwise it posts with getDataId to update that record.
     */
    override fun onSaveEditClicked() {
        if (canSave) {
            if (data == null) {
                presenter.postRecord(createModel(), PhrTypes.LAB)
            } else {
                presenter.postRecord(createModel(), getDataId(), PhrTypes.LAB)
            }
        }
    }

    /**
     * Key that identifies this page's strings.
     */
    override fun getPageStringKey(): String {
        return "phr_record_lab"
    }

    /**
     * Hides the spinner, logs an error analytics event, then shows a retry dialog whose OK button
     * pops the back stack and leaves the form.
     */
    override fun showError() {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
        showDialog("", FlashClient.getString(getString(R.string.tryAgain))
                ?: getString(R.string.tryAgain), FlashClient.getString(getString(R.string.ok))
                ?: getString(R.string.ok), "", DialogInterface.OnClickListener { dialog, which -> findNavController().popBackStack() })
    }

    /**
     * Called by the presenter after a post; returns to the previous screen.
     */
    override fun navMain() {
        findNavController().popBackStack()
    }

    override fun showSpinner() {
        showProgressBar()
    }

    /**
     * Fixed path segment for this record type, returned through RecordContract.View.
     */
    override fun getPath(): String {
        return "selfReportedTests"
    }

    /**
     * Reuses the loaded record, so any fields not on this form keep their values. Every text field
     * is trimmed, and the date is converted back to API form.
     */
    private fun createModel(): SelfReportsTest {
        val labTest = data ?: SelfReportsTest()
        labTest.also {
            it.name = requireView().findViewById<TextInputAutoCompleteTextView>(R.id.lab_test_name_edit).text.toString().trim()
            it.sampleType = requireView().findViewById<FlashEditText>(R.id.lab_test_sample_type_edit).text.toString().trim()
            it.testDate = Utils.formatDateToApiUse(requireView().findViewById<FlashEditText>(R.id.lab_test_date_edit).text.toString().trim())
            it.orderedBy = requireView().findViewById<FlashEditText>(R.id.lab_test_ordered_edit).text.toString().trim()
            it.result = requireView().findViewById<FlashEditText>(R.id.lab_test_result_edit).text.toString().trim()
            it.reference = requireView().findViewById<FlashEditText>(R.id.lab_test_ref_edit).text.toString().trim()
            it.unit = requireView().findViewById<FlashEditText>(R.id.lab_test_unit_edit).text.toString().trim()
            it.notes = requireView().findViewById<FlashEditText>(R.id.lab_test_notes_edit).text.toString().trim()
        }
        return labTest
    }

    /**
     * Shared by date, sample type and ordered-by; it recomputes the save state and never searches.
     */
    private val fieldListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateSaveStatus()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }

    private fun listenFields() {
        // Sample type is not required, but its listener only recomputes the same three-field
        // check.
        requireView().findViewById<FlashEditText>(R.id.lab_test_sample_type_edit).addTextChangedListener(fieldListener)
        requireView().findViewById<FlashEditText>(R.id.lab_test_date_edit).addTextChangedListener(fieldListener)
        requireView().findViewById<FlashEditText>(R.id.lab_test_ordered_edit).addTextChangedListener(fieldListener)
        requireView().findViewById<TextInputAutoCompleteTextView>(R.id.lab_test_name_edit).addTextChangedListener(watcher)
        // The dropdown shows the types delivered through updateData.
        requireView().findViewById<TextInputAutoCompleteTextView>(R.id.lab_test_name_edit).setAdapter(labTestTypesAdapter)
        // Picking a suggestion fills the name and sample type. The setText on the name also fires
        // watcher, which searches again with the chosen name when it has two or more characters.
        requireView().findViewById<TextInputAutoCompleteTextView>(R.id.lab_test_name_edit).setOnItemClickListener { parent, view, position, id ->
            val selectedItem = parent?.getItemAtPosition(position) as SelfReportedTestType
            // "fr-ca" uses the French fields; "en-ca" and every other locale use the English ones.
            when (Utils.getCurrentLocale(requireContext())) {
                "en-ca" -> {
                    requireView().findViewById<TextInputAutoCompleteTextView>(R.id.lab_test_name_edit).setText(selectedItem.testNameEnglish)
                    requireView().findViewById<FlashEditText>(R.id.lab_test_sample_type_edit).setText(selectedItem.sampleMedraGroupingEnglish)
                }
                "fr-ca" -> {
                    requireView().findViewById<TextInputAutoCompleteTextView>(R.id.lab_test_name_edit).setText(selectedItem.testNameFrench)
                    requireView().findViewById<FlashEditText>(R.id.lab_test_sample_type_edit).setText(selectedItem.sampleMedraGroupingFrench)
                }
                else -> {
                    requireView().findViewById<TextInputAutoCompleteTextView>(R.id.lab_test_name_edit).setText(selectedItem.testNameEnglish)
                    requireView().findViewById<FlashEditText>(R.id.lab_test_sample_type_edit).setText(selectedItem.sampleMedraGroupingEnglish)
                }

            }
        }

    }

    /**
     * Save needs non-blank name, date and ordered-by after trimming, so a name of "  " counts as
     * empty. Result, unit, reference, notes and sample type are optional.
     */
    private fun updateSaveStatus() {
        canSave = (
                requireView().findViewById<TextInputAutoCompleteTextView>(R.id.lab_test_name_edit).text.toString().trim().isNotEmpty()
                        && requireView().findViewById<FlashEditText>(R.id.lab_test_date_edit).text.toString().trim().isNotEmpty()
                        && requireView().findViewById<FlashEditText>(R.id.lab_test_ordered_edit).text.toString().trim().isNotEmpty()
                )
        // The button state always follows the recomputed flag.
        setSaveButtonStatus(canSave)
    }

    /**
     * Receives the results of labTestPresenter.searchType and replaces the dropdown's items.
     */
    override fun updateData(items: ArrayList<SelfReportedTestType>) {
        labTestTypesAdapter.setData(items)
    }

}
