/*
 * Creates or edits one vaccination record. Any existing record comes from the injected record
 * presenter and fills the form, and saving posts a model built from the fields, either new or
 * updated. Save is enabled only while name, date and purpose are all non-blank, and this is
 * rechecked on every watched edit and on each status tap. Typing more than two characters into
 * purpose or name asks a separate vaccine presenter for suggestions, which return through
 * updatePurposeData or updateDrugData into one shared popup list. The record presenter is
 * subscribed only between onStart and onStop.
 */
package com.welbenia.dynacare.phr.records.vaccination

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.Vaccine
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.Utils

import kotlinx.android.synthetic.main.fragment_vaccination.*

import org.koin.android.ext.android.inject

class VaccinationFragment : BaseFragment(),
    RecordContract.View,
    VaccineContract.View,
    VaccineContract.AdapterCallback {

    /**
     * Record being edited, or null when creating. It decides whether postRecord gets an id, and
     * when present createModel writes the form values straight into this same object.
     */
    private var data: Vaccine? = null
    /**
     * Maps each series status key to its display label, taking the Flash-localized text and
     * falling back to the app string resource.
     */
    private var vaccinationSeries: HashMap<String, String>? = null
    private lateinit var vaccinePresenter : VaccineContract.Presenter
    /**
     * Built in setupVaccineList during onViewCreated; every text watcher that dismisses it relies
     * on that having happened first.
     */
    lateinit var vaccineListWindow: PopupWindow
    private lateinit var vaccineAdapter: VaccineAdapter
    /**
     * Which field the shared popup currently serves: updatePurposeData sets it true,
     * updateDrugData sets it false, and onItemCLick reads it to choose the target field.
     */
    private var isPurpose = false

    override fun updateError() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSaveListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Fetched before inflation so onViewCreated can fill the form; a null result puts the
        // screen in create mode.
        data = presenter.getData(PhrTypes.VACCINATION, getDataId()) as Vaccine?
        vaccinePresenter = VaccinePresenter(this)
        return inflater.inflate(R.layout.fragment_vaccination, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vaccinationSeries = hashMapOf(
            "form.vaccination.status.complete" to (FlashClient.getString(getString(R.string.vaccination_completed))
                ?: getString(R.string.vaccination_completed))
            , "form.vaccination.status.incomplete" to (FlashClient.getString(getString(R.string.vaccination_incomplete))
                ?: getString(R.string.vaccination_incomplete))
        )

        // Both status buttons start unselected; if neither is tapped, createModel stores the
        // incomplete key because completed is not selected.
        vaccinations_completed.isSelected = false
        vaccinations_incomplete.isSelected = false

        // The two status buttons act as a radio pair: tapping the unselected one selects it and
        // clears the other, while tapping the already selected one changes nothing.
        vaccinations_completed.setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                vaccinations_incomplete.isSelected = false
            }

            updateSaveStatus()
        }

        vaccinations_incomplete.setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                vaccinations_completed.isSelected = false
            }

            updateSaveStatus()
        }

        // Toggles the optional details section and flips the button label between the more and
        // less details texts.
        vaccinations_details_button.setOnClickListener {
            val detailsLayout = view.findViewById<LinearLayout>(R.id.vaccination_details_layout)
            val detailsButton = view.findViewById<FlashTextView>(R.id.vaccinations_details_button)

            if (detailsLayout.visibility == View.VISIBLE) {
                detailsLayout.visibility = View.GONE
                detailsButton.text = FlashClient.getString(getString(R.string.records_more_details))
                    ?: getString(R.string.records_more_details)
            } else {
                detailsLayout.visibility = View.VISIBLE
                detailsButton.text = FlashClient.getString(getString(R.string.records_less_details))
                    ?: getString(R.string.records_less_details)
            }
        }
        // Gaining focus opens the date picker; on every focus change, gained or lost, resetFocus
        // is then called with the sv_vaccine scroll view.
        vaccinations_date_edit.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    showDatePicker(vaccinations_date_edit,PhrTypes.VACCINATION)
                }
                resetFocus(view.findViewById(R.id.sv_vaccine))
            }
        // A field that already has focus gets no new focus change on later taps, so clicks open
        // the picker as well.
        vaccinations_date_edit.setOnClickListener {
            showDatePicker(vaccinations_date_edit, PhrTypes.VACCINATION)
        }
        // Must run before listenFields, because the watchers dismiss vaccineListWindow, a lateinit
        // that would throw if still unset.
        setupVaccineList()
        // Fields are filled before listenFields attaches the watchers, so these setText calls
        // start no suggestion searches and open no popup.
        data?.apply {
            vaccinations_name_edit.setText(name)
            vaccinations_date_edit.setText(Utils.formatDateToUiUse(administeredDate))
            vaccinations_purpose_edit.setText(purpose)
            vaccinations_notes_edit.setText(notes)
            onVaccineStatus(isVaccineCompleted())
        }
        // Expand the optional details when the record already has some filled in
        if (data?.let { Utils.hasPhrSolidData(it) } == true) {
            vaccinations_details_button.performClick()
        }
        // The last updateSaveStatus sets the initial save state from whatever the form now holds.
        listenFields()
        updateSaveStatus()
    }

    override fun onStart() {
        super.onStart()
        presenter.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.unsubscribe()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The suggestion popup goes with the view it drops down from.
        vaccineListWindow.dismiss()
    }

    override fun setSaveListener() {
        setOnSaveEditClickListener(this)
    }

    /**
     * Posts nothing unless canSave; a new record is posted without an id, and an existing one with
     * getDataId so it is updated.
     */
    override fun onSaveEditClicked() {
        if (canSave) {
            if (data == null) {
                presenter.postRecord(createModel(), PhrTypes.VACCINATION)
            } else {
                presenter.postRecord(createModel(), getDataId(), PhrTypes.VACCINATION)
            }
        }
    }

    override fun navMain() {
        findNavController().popBackStack()
    }

    /**
     * Hides the progress bar, logs an error event, then shows a retry dialog whose OK button pops
     * back to the previous screen.
     */
    override fun showError() {
        hideProgressBar()

        analyticManager.trackAnalyticsEvent(
            AnalyticEventType.ERROR_EVENT,
            "Error Event",
            "we failed to get api result"
        )

        val listener: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { _, _ -> findNavController().popBackStack() }

        showDialog(
            "",
            FlashClient.getString(getString(R.string.tryAgain)) ?: getString(R.string.tryAgain),
            FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok),
            "",
            listener
        )
    }

    override fun showSpinner() {
        showProgressBar()
    }

    override fun getPageStringKey(): String {
        return "phr_record_vaccine"
    }

    private val presenter: RecordContract.Presenter by inject()

    /**
     * Uses performClick so the radio logic and the save-status update in the click listeners run
     * too; view!! requires the view to exist, as it does when called from onViewCreated.
     */
    private fun onVaccineStatus(isCompleted: Boolean) {
        view!!.findViewById<FlashButton>(if (isCompleted) R.id.vaccinations_completed else R.id.vaccinations_incomplete)
            .performClick()
    }

    private var canSave = false

    /**
     * Reuses data when editing, so properties this form does not set keep their values. The date
     * goes from UI format to API format through Utils. The series key follows the completed
     * button: selected gives the complete key, otherwise the incomplete key.
     */
    private fun createModel(): Vaccine {
        return (data ?: Vaccine()).apply {
            name = vaccinations_name_edit.text.toString().trim()
            purpose = vaccinations_purpose_edit.text.toString().trim()
            administeredDate = Utils.formatDateToApiUse_v2(vaccinations_date_edit.text.toString()).trim()
            seriesStatus =
                if (vaccinations_completed.isSelected) "form.vaccination.status.complete" else "form.vaccination.status.incomplete"
            notes = vaccinations_notes_edit.text.toString().trim()
        }
    }

    /**
     * Attached only to the date field, which needs a save-status recheck but no suggestions.
     */
    private val fieldListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateSaveStatus()

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Purpose and name get watchers that also trigger searches; notes has no watcher because it
     * never affects saving.
     */
    private fun listenFields() {
        this.vaccinations_date_edit.addTextChangedListener(fieldListener)
        this.vaccinations_purpose_edit.addTextChangedListener(purposeListener)
        vaccinations_name_edit.addTextChangedListener(drugListener)
    }

    /**
     * Values are trimmed, so a name of only spaces counts as empty and keeps save disabled.
     */
    private fun updateSaveStatus() {
        val nameStatus = this.vaccinations_name_edit.text.toString().trim()
        val dateStatus = this.vaccinations_date_edit.text.toString().trim()
        val purposeStatus = this.vaccinations_purpose_edit.text.toString().trim()

        this.canSave = nameStatus.isNotEmpty() && dateStatus.isNotEmpty() && purposeStatus.isNotEmpty()
        this.setSaveButtonStatus(this.canSave)
    }

    /**
     * One popup and one adapter serve both the purpose and name suggestions. The popup spans the
     * full width and wraps its content height.
     */
    private fun setupVaccineList() {
        val viewList = LayoutInflater.from(this.context).inflate(R.layout.vaccine_purpose_dropdown, null)
        val recyclerView = viewList.findViewById<RecyclerView>(R.id.vaccine_list)
        vaccineAdapter = VaccineAdapter(this)

        recyclerView.layoutManager = LinearLayoutManager(this.context)
        recyclerView.adapter = vaccineAdapter

        vaccineListWindow = PopupWindow(viewList, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // Gives the popup a background so that, together with isOutsideTouchable, a touch outside
        // it can dismiss it.
        vaccineListWindow.setBackgroundDrawable(BitmapDrawable())
        vaccineListWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        // INPUT_METHOD_NEEDED keeps the keyboard usable while the popup is showing over the field.
        vaccineListWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        vaccineListWindow.isOutsideTouchable = true
    }

    /**
     * The field's own watcher is removed before setText and added back afterwards, so the picked
     * text does not start a new search that would reopen the popup. The cursor is then moved to
     * the end of the inserted text.
     */
    override fun onItemCLick(item: String) {
        this.vaccineListWindow.dismiss()
        if (this.isPurpose) {
            this.vaccinations_purpose_edit?.apply {
                removeTextChangedListener(this@VaccinationFragment.purposeListener)
                this.setText(item ?: "")
                setSelection(this.text!!.length)
                addTextChangedListener(this@VaccinationFragment.purposeListener)
            }
        }
        else {
            this.vaccinations_name_edit?.apply {
                removeTextChangedListener(this@VaccinationFragment.drugListener)
                this.setText(item ?: "")
                setSelection(this.text!!.length)
                addTextChangedListener(this@VaccinationFragment.drugListener)
            }
        }
    }

    /**
     * Shows the results under the purpose field and marks the popup as serving purpose.
     */
    override fun updatePurposeData(result: ArrayList<String>) {
        isPurpose = true
        vaccineAdapter.updateData(result)
        vaccineListWindow.showAsDropDown(vaccinations_purpose_edit)
    }

    /**
     * Shows the results under the name field and marks the popup as serving name.
     */
    override fun updateDrugData(result: ArrayList<String>) {
        isPurpose = false
        vaccineAdapter.updateData(result)
        vaccineListWindow.showAsDropDown(vaccinations_name_edit)
    }

    override fun getPath(): String {
        return "vaccines"
    }

    /**
     * A search starts once the text is longer than two characters: "flu" (length 3) searches,
     * while "fl" (length 2) dismisses the popup.
     */
    private val purposeListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateSaveStatus()
            val text = s.toString()
            if (text.length > 2) {
                vaccinePresenter.searchPurpose(text)
            } else {
                this@VaccinationFragment.vaccineListWindow.dismiss()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Same threshold as purposeListener; searchName also receives the current trimmed purpose
     * text.
     */
    private val drugListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateSaveStatus()
            val text = s.toString()
            if (text.length > 2) {
                vaccinePresenter.searchName(text, vaccinations_purpose_edit.text.toString().trim())
            } else {
                this@VaccinationFragment.vaccineListWindow.dismiss()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }
}
