/*
 * Edits one medical-history record. onViewCreated asks MedicalHistoryPresenter for the list of
 * conditions, and that list arrives in updateMedicalConditions. That method builds the
 * key-to-label map, fills the form from any existing record the injected RecordContract.Presenter
 * returns for getDataId(), and then attaches every click and text listener. Each user edit runs
 * updateSaveStatus, which sets the canSave gate. onSaveEditClicked checks that gate and then posts
 * the output of createModel as a new or updated record. The record presenter stays subscribed only
 * between onStart and onStop.
 */
package com.welbenia.dynacare.phr.records.medicalhistory

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.MedicalConditions
import com.welbenia.dynacare.phr.MedicalHistory
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.flash.FlashClient
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.SetEditText
import com.welbenia.utils.Utils
import kotlinx.android.synthetic.main.fragment_medical_history.*
import org.koin.android.ext.android.inject
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class MedicalHistoryFragment : BaseFragment(), RecordContract.View,
    RecordContract.MedicalHistoryContract.View {

    private val presenter: RecordContract.Presenter by inject()

    /**
     * Built with this fragment when the fragment is constructed, and kept separate from the
     * injected record presenter.
     */
    private val medicalHisPresenter = MedicalHistoryPresenter(this)
    /**
     * Gate checked by onSaveEditClicked. Only updateSaveStatus and the existing-record reset at
     * the end of updateMedicalConditions change it.
     */
    private var canSave = false

    /**
     * Condition labels in the order they were received. They are used as the picker items.
     */
    var medicalConditions: List<String>? = null
    /**
     * The record being edited, or null for a new entry. createModel changes this same object
     * instead of copying it, and the date picker writes dates into it directly.
     */
    var data: MedicalHistory? = null
    /**
     * Set in onActivityCreated. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var conditionStatus: HashMap<String, String>

    /**
     * Maps condition key to display label. The form shows labels, so Utils.valuesToKey is called
     * with this map and a label, and its result is compared with keys such as
     * "form.generic.other".
     */
    val conditionsMap = HashMap<String, String>()

    override fun getPath(): String = "medicalHistories"

    override fun getPageStringKey(): String = "phr_record_medical_history"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSaveListener()
        // Each label comes from FlashClient first and falls back to the bundled string resource
        // when that call returns null.
        conditionStatus = hashMapOf(
            "form.medicalhistory.status.ongoing" to (FlashClient.getString(getString(R.string.medical_history_ongoing)) ?: getString(R.string.medical_history_ongoing)),
            "form.medicalhistory.status.resolved" to (FlashClient.getString(getString(R.string.medical_history_resolved)) ?: getString(R.string.medical_history_resolved))
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_medical_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        medicalHisPresenter.getMedicalConditions()
    }

    /**
     * Example: a picked label that resolves to "form.generic.other", a blank free-text field and
     * "Ongoing" selected give false. Typing text into the free-text field gives true. A status
     * toggle must always be selected.
     */
    fun updateSaveStatus() {
        // For the "other" condition the free-text field must be filled in instead of the picker value
        canSave = if (Utils.valuesToKey(
                conditionsMap, medical_history_condition_edit.text.toString()
            ) == "form.generic.other"
        ) {
            medical_history_condition_other_edit.text.toString().trim()
                .isNotEmpty() && (medical_history_ongoing.isSelected || medical_history_resolved.isSelected)
        } else {
            medical_history_condition_edit.text.toString().trim()
                .isNotEmpty() && (medical_history_ongoing.isSelected || medical_history_resolved.isSelected)
        }

        setSaveButtonStatus(canSave)
    }

    /**
     * One date field holds either the diagnosis date or the end date. The hint is the only sign of
     * which one is being edited.
     */
    private fun dateSwitch(onGoing: Boolean) {
        medical_history_date_layout.hint = FlashClient.getString(
            getString(
                if (onGoing) {
                    R.string.medical_history_date
                } else {
                    R.string.medical_history_end_date
                }
            )
        ) ?: getString(if (onGoing) R.string.medical_history_date else R.string.medical_history_end_date)
    }

    /**
     * Keeps the two status toggles mutually exclusive, then updates the date hint to match.
     */
    private fun isOngoing(onGoing: Boolean) {
        if (onGoing) {
            medical_history_ongoing.isSelected = true
            medical_history_resolved.isSelected = false
        } else {
            medical_history_ongoing.isSelected = false
            medical_history_resolved.isSelected = true
        }

        dateSwitch(onGoing)
    }

    override fun onStart() {
        super.onStart()
        presenter.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.unsubscribe()
    }

    override fun setSaveListener() {
        setOnSaveEditClickListener(this)
    }

    /**
     * Does nothing while canSave is false. An empty id posts a new record; otherwise the id is
     * passed so the existing record is updated.
     */
    override fun onSaveEditClicked() {
        if (canSave) {
            if (getDataId().isEmpty()) {
                presenter.postRecord(createModel(), PhrTypes.MEDICAL_HISTORY)
            } else {
                presenter.postRecord(createModel(), getDataId(), PhrTypes.MEDICAL_HISTORY)
            }
        }
    }

    /**
     * Pressing OK pops the back stack, so the user leaves the form after a failed call instead of
     * retrying in place.
     */
    override fun showError() {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(
            AnalyticEventType.ERROR_EVENT,
            "Error Event",
            "we failed to get api result"
        )

        val listener = DialogInterface.OnClickListener { _, _ -> findNavController().popBackStack() }
        val message = FlashClient.getString(getString(R.string.tryAgain)) ?: getString(R.string.tryAgain)
        val okButton = FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok)
        showDialog(
            "",
            message,
            okButton,
            "",
            listener
        )
    }

    override fun navMain() {
        findNavController().navigateUp()
    }

    override fun showSpinner() {
        showProgressBar()
    }

    /**
     * When data exists, its fields are overwritten in place. Only the date for the selected status
     * is written, so the other date keeps its earlier value on the reused object.
     */
    private fun createModel(): MedicalHistory {
        val medicalModel = data ?: MedicalHistory()
        medicalModel.conditionType = Utils.valuesToKey(
            conditionsMap,
            medical_history_condition_edit.text.toString().trim()
        )

        // otherCondition is cleared when another condition is picked, so free text left over from
        // an earlier "other" choice is not sent.
        if (medicalModel.conditionType == "form.generic.other") {
            medicalModel.otherCondition = medical_history_condition_other_edit.text.toString().trim()
        } else {
            medicalModel.otherCondition = null
        }

        if (medical_history_ongoing.isSelected) {
            medicalModel.status = "form.medicalhistory.status.ongoing"
            medicalModel.initialDiagnosisDate = Utils.formatDateToApiUse_v2(
                medical_history_date_edit.text.toString().trim()
            )
        } else if (medical_history_resolved.isSelected) {
            medicalModel.status = "form.medicalhistory.status.resolved"
            medicalModel.endDiagnosisDate = Utils.formatDateToApiUse_v2(
                medical_history_date_edit.text.toString().trim()
            )
        }

        medicalModel.notes = medical_history_notes_edit.text.toString().trim()

        return medicalModel
    }

    override fun updateMedicalConditions(conditions: ArrayList<MedicalConditions>?) {
        // Cleared first so a repeated call does not keep entries from an earlier list.
        conditionsMap.clear()
        conditions?.forEach { conditionsMap[it.key] = it.value }
        medicalConditions = conditions?.map { it.value }

        // Both toggles start unselected. For a new entry, save stays disabled until a status is
        // picked.
        medical_history_ongoing.isSelected = false
        medical_history_resolved.isSelected = false

        // A null result leaves the form empty for a new entry.
        data = presenter.getData(PhrTypes.MEDICAL_HISTORY, getDataId()) as MedicalHistory?
        data?.let {
            // The stored key is turned back into its label. A key missing from conditionsMap gives
            // null.
            medical_history_condition_edit.setText(
                conditionsMap.get(it.conditionType)
            )
            if (it.conditionType == "form.generic.other") {
                medical_history_condition_other_layout.visibility = View.VISIBLE
            }
            medical_history_condition_other_edit.setText(it.otherCondition)
            if (it.status == "form.medicalhistory.status.ongoing") {
                medical_history_date_edit.setText(
                    Utils.formatDateToUiUse(it.initialDiagnosisDate)
                )
                medical_history_ongoing.isSelected = true
                medical_history_resolved.isSelected = false
            } else if (it.status == "form.medicalhistory.status.resolved") {
                medical_history_ongoing.isSelected = false
                medical_history_resolved.isSelected = true
                medical_history_date_edit.setText(
                    Utils.formatDateToUiUse(it.endDiagnosisDate)
                )
            }
            medical_history_notes_edit.setText(it.notes)

            // Reapplies the toggles from the record's isOngoing flag, which overrides the
            // status-based choice above when the two disagree. The date text set above is kept,
            // and the hint is switched.
            isOngoing(it.isOngoing)
        }

        // A click on the toggle that is already selected does nothing. Switching reloads the date
        // saved on data for that status, so ongoing and resolved each keep their own date.
        medical_history_ongoing.setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                medical_history_resolved.isSelected = false
                dateSwitch(true)
                medical_history_date_edit.setText(
                    Utils.formatDateToUiUse(data?.initialDiagnosisDate)
                )
                updateSaveStatus()
            }
        }

        medical_history_resolved.setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                medical_history_ongoing.isSelected = false
                dateSwitch(false)
                medical_history_date_edit.setText(
                    Utils.formatDateToUiUse(data?.endDiagnosisDate)
                )
                updateSaveStatus()
            }
        }

        // Opens the picker on the date already in the field, or on today when the field is empty.
        medical_history_date_edit.setOnClickListener {
            val calendar = Calendar.getInstance()
            if (medical_history_date_edit.text.toString().isNotEmpty()) {
                calendar.timeInMillis =
                    Utils.UiTimeInMills(medical_history_date_edit.text.toString())
            }

            Utils.showDatePicker(
                context!!,
                PhrTypes.MEDICAL_HISTORY,
                object : SetEditText {
                    override fun onSetEditText(value: String) {
                        medical_history_date_edit.setText(value)
                        if (medical_history_ongoing.isSelected) {
                            // Storing the picked date on data lets a later status switch restore
                            // it. For a new entry data is null, so only the field holds the date.
                            data?.initialDiagnosisDate = Utils.formatDateToApiUse_v2(value)
                        } else if (medical_history_resolved.isSelected) {
                            data?.endDiagnosisDate = Utils.formatDateToApiUse_v2(value)
                        }
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        }

        // The picker opens only after the condition list has been loaded.
        medical_history_condition_edit.setOnClickListener {
            medicalConditions?.let { medicalConditions ->
                Utils.showPicker(context!!,
                    medicalConditions.toTypedArray(),
                    object : SetEditText {
                        override fun onSetEditText(value: String) {
                            medical_history_condition_edit.setText(value)
                            if (Utils.valuesToKey(conditionsMap, value) == "form.generic.other") {
                                medical_history_condition_other_layout.visibility = View.VISIBLE
                                medical_history_condition_other_edit.requestFocus()
                            } else {
                                // Hiding the free-text field does not clear it; createModel
                                // ignores its text unless "other" is picked.
                                medical_history_condition_other_layout.visibility = View.GONE
                            }
                            updateSaveStatus()
                        }
                    })
            }
        }

        // Listeners are added after the fields are filled, so loading an existing record does not
        // trigger updateSaveStatus.
        medical_history_date_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSaveStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        medical_history_condition_other_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSaveStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Notes do not count toward canSave, but recomputing here lets an edit to the notes alone
        // re-enable saving for an existing record that was disabled below.
        medical_history_notes_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateSaveStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Toggles the extra details section and switches the button label between less and more
        // details.
        medical_history_details_button.setOnClickListener {
            if (medical_history_details_layout.visibility == View.GONE) {
                medical_history_details_button.text = FlashClient.getString(
                    getString(R.string.records_less_details)
                ) ?: getString(R.string.records_less_details)
                medical_history_details_layout.visibility = View.VISIBLE
            } else {
                medical_history_details_button.text = FlashClient.getString(
                    getString(R.string.records_more_details)
                ) ?: getString(R.string.records_more_details)
                medical_history_details_layout.visibility = View.GONE
            }
        }

        // For an existing record, save starts disabled until the user changes a field, even though
        // the loaded values would pass updateSaveStatus.
        data?.let {
            canSave = false
            setSaveButtonStatus(canSave)
        }
    }

}
