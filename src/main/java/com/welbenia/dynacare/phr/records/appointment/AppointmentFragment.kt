/*
 * Shows a form for creating or editing one appointment record and sends the result to the injected
 * presenter. When the view is created, the fragment loads the existing model by id, fills the
 * fields from it, and opens the details section if any optional field has text. Typing in the
 * three required fields turns the save button on or off through a shared watcher. Saving builds an
 * Appointment from the trimmed field text and posts it. The presenter is subscribed only between
 * onStart and onStop, and it calls back here to show errors, show the spinner or go back.
 */
package com.welbenia.dynacare.phr.records.appointment

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.Appointment
import com.welbenia.dynacare.phr.Medication
import com.welbenia.dynacare.phr.Practitioner
import com.welbenia.dynacare.phr.SelfReportsTest
import com.welbenia.dynacare.phr.Vaccine
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.flash.FlashClient
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.SetEditText
import com.welbenia.utils.Utils

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_appointment.view.*

import org.koin.android.ext.android.inject

class AppointmentFragment : BaseFragment(), RecordContract.View {

    /**
     * The presenter is the source of the loaded model and the target of saves, and it reports back
     * through the RecordContract.View callbacks in this class.
     */
    private val presenter: RecordContract.Presenter by inject()
    /**
     * This is null when the presenter has no record for the id, and then the screen works as a
     * new-record form.
     */
    private var data: AppointmentModel? = null
    /**
     * This is recomputed by updateSaveStatus, and onSaveEditClicked does nothing while it is
     * false.
     */
    private var canSave = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSaveListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The model is fetched before inflation so that onViewCreated can fill the fields from it.
        data = presenter.getData(PhrTypes.APPOINTMENT, getDataId()) as AppointmentModel?
        return inflater.inflate(R.layout.fragment_appointment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same button both opens and closes the details section, and its label follows the new
        // state. The label text is looked up through FlashClient first, and the bundled resource
        // string is used when that lookup gives null.
        requireView().appointment_details_button.setOnClickListener {
            if (requireView().appointment_details_layout.visibility == View.VISIBLE) {
                requireView().appointment_details_layout.visibility = View.GONE
                requireView().appointment_details_button.text = FlashClient.getString(
                    getString(R.string.records_more_details)
                ) ?: getString(R.string.records_more_details)
                hideKeyBoard()
            } else {
                requireView().appointment_details_layout.visibility = View.VISIBLE
                requireView().appointment_details_button.text = FlashClient.getString(
                    getString(R.string.records_less_details)
                ) ?: getString(R.string.records_less_details)
                hideKeyBoard()
            }
        }

        // Both date fields open the same picker. After a date is picked, focus moves to the field
        // that is passed in as next.
        requireView().appointment_date_edit.setOnClickListener {
            val appointmentDate = requireView().appointment_date_edit
            val nextFocusEditText = requireView().appointment_type_edit
            showAppointmentDatePicker(appointmentDate, nextFocusEditText)
        }

        requireView().appointment_reminder_date_edit.setOnClickListener {
            val appointmentDate = requireView().appointment_reminder_date_edit
            val nextFocusEditText = requireView().appointment_reminder_notes_edit
            showAppointmentDatePicker(appointmentDate, nextFocusEditText)
        }

        var showMoreDetails = false
        data?.let { appointmentModel ->
            appointmentModel.appointment?.let {
                requireView().appointment_date_edit.setText(
                    Utils.formatDateToUiUse(
                        it.appointmentDate
                    )
                )
                requireView().appointment_type_edit.setText(it.type)
                requireView().appointment_pract_name_edit.setText(it.practitionerName)
                requireView().appointment_procedure_name_edit.setText(it.procedureName)
                requireView().appointment_reason_edit.setText(it.reason)
                requireView().appointment_notes_edit.setText(it.notes)
                requireView().appointment_reminder_date_edit.setText(
                    Utils.formatDateToUiUse(
                        it.reminderDate
                    )
                )
                requireView().appointment_reminder_notes_edit.setText(it.reminderNote)
            }

            // The adapter is attached only when the list has entries, so an empty or null list
            // leaves the practitioner field without suggestions.
            appointmentModel.practitionersList?.let {
                if (it.isNotEmpty()) {
                    val adapter = ArrayAdapter(
                        context!!,
                        android.R.layout.simple_list_item_1,
                        it
                    )
                    requireView().appointment_pract_name_edit.setAdapter(adapter)
                }
            }
        }

        // Decide from the record's optional fields whether the details section opens right away
        (data?.appointment as Any?)?.let {
            // For an Appointment, text in the procedure name, reason or notes opens the details
            // section.
            if(it is Appointment){
                if(it.procedureName.isNotEmpty() || it.reason.isNotEmpty() || it.notes.isNotEmpty())
                    showMoreDetails = true
            }else if(it is Medication){
                if(it.pharmacy.isNullOrEmpty() || it.using != false || it.instructions.isNullOrEmpty() || it.reasons.isNullOrEmpty() || !it.lastFillDate.isNullOrEmpty() || it.notes.isNullOrEmpty())
                    showMoreDetails = true
            }else if(it is SelfReportsTest){
                if(it.result.isNotEmpty() || it.unit.isNotEmpty() || it.reference.isNotEmpty() || it.notes.isNotEmpty())
                    showMoreDetails = true
            }else if(it is Vaccine){
                if(it.purpose.isNotEmpty() || it.notes.isNotEmpty())
                    showMoreDetails = true
            }else if(it is Practitioner){
                if(it.address2.isNotEmpty() || it.altPhoneNumber.isNotEmpty() || it.faxNumber.isNotEmpty())
                    showMoreDetails = true
            }
        }

        if(showMoreDetails){
            // performClick runs the same toggle as a tap, so the label and the keyboard handling
            // match a manual open.
            requireView().appointment_details_button.performClick()
        }

        // The watchers are added after the fields are filled, so the setText calls above do not
        // trigger them. That is why updateSaveStatus is called once directly on the next line.
        listenFields()
        updateSaveStatus()
    }

    fun showAppointmentDatePicker(dateEditText: EditText,nextFocus: View){

            // The picker opens on today's date when the field is empty, and otherwise on the date
            // parsed from the field's UI text. Calendar.MONTH is zero-based, so a field showing a
            // March date passes 2 as the month.
            val calendar: Calendar = Calendar.getInstance()
            if (dateEditText.text.toString().isNotEmpty())
                calendar.setTimeInMillis(Utils.UiTimeInMills(dateEditText.text.toString()))

            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val month = calendar.get(Calendar.MONTH)
            val year = calendar.get(Calendar.YEAR)


            Utils.showDatePicker(context!!, PhrTypes.APPOINTMENT, object :
                SetEditText {
                override fun onSetEditText(value: String) {
                    dateEditText.setText(value)
                    dateEditText.clearFocus()
                    nextFocus.requestFocus()
                }
            }, year, month, day)
    }

    override fun onStart() {
        super.onStart()
        // This call is paired with the unsubscribe in onStop, so presenter callbacks only reach
        // this view while it is started.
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
        // With an existing record, the post includes the record's id. Without one, a new
        // Appointment is posted with no id argument.
        if(canSave) {
            val appointment = createModel()
            data?.appointment?.let {
                presenter.postRecord(appointment, appointment.id, PhrTypes.APPOINTMENT)
            } ?: run {
                presenter.postRecord(appointment, PhrTypes.APPOINTMENT)
            }
        }
    }

    override fun showError() {
        // The spinner is hidden and the failure is logged before the dialog appears. Pressing OK
        // leaves this screen by popping the back stack, so unsaved input is dropped.
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(
            eventType = AnalyticEventType.ERROR_EVENT,
            pageName = "Error Event",
            paramName = "we failed to get api result")
        val dialogOnClick = DialogInterface.OnClickListener { _, _ ->
            findNavController().popBackStack()
        }
        val tryAgainMessage = FlashClient.getString(getString(R.string.tryAgain)) ?: getString(R.string.tryAgain)
        val okButtonText = FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok)
        showDialog("", tryAgainMessage, okButtonText,"",dialogOnClick)
    }

    override fun navMain() {
        findNavController().popBackStack()
    }

    override fun showSpinner() {
        showProgressBar()
    }

    /**
     * One watcher instance is shared by all three required fields, and only the after-change
     * callback is used.
     */
    private val fieldListener: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateSaveStatus()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private fun listenFields(){
        requireView().appointment_date_edit.addTextChangedListener(fieldListener)
        requireView().appointment_type_edit.addTextChangedListener(fieldListener)
        requireView().appointment_pract_name_edit.addTextChangedListener(fieldListener)
    }

    private fun updateSaveStatus(){
        // All three required fields must have text after trimming, so a type of only spaces leaves
        // saving off. The optional fields and the reminder date do not affect this.
        canSave = requireView().appointment_date_edit.text.toString().trim().isNotEmpty() &&
                requireView().appointment_type_edit.text.toString().trim().isNotEmpty() &&
                requireView().appointment_pract_name_edit.text.toString().trim().isNotEmpty()
        setSaveButtonStatus(canSave)
    }

    private fun createModel(): Appointment{
        // When a record was loaded, this is the same object held in data, so its fields, including
        // id, are overwritten in place rather than copied.
        val appointment = data?.appointment?: Appointment()
        requireView().apply {
            // Both dates are changed from the UI format to the API format here, and the reminder
            // date goes through the same conversion even when its field is empty.
            appointment.appointmentDate = Utils.formatDateToApiUse_v2(appointment_date_edit.text.toString().trim())
            appointment.type = appointment_type_edit.text.toString().trim()
            appointment.practitionerName = appointment_pract_name_edit.text.toString().trim()
            appointment.procedureName = appointment_procedure_name_edit.text.toString().trim()
            appointment.reason = appointment_reason_edit.text.toString().trim()
            appointment.notes = appointment_notes_edit.text.toString().trim()
            appointment.reminderDate = Utils.formatDateToApiUse_v2(appointment_reminder_date_edit.text.toString().trim())
            appointment.reminderNote = appointment_reminder_notes_edit.text.toString().trim()
        }

        return appointment
    }

    override fun getPageStringKey(): String = "phr_record_appointment"

    override fun getPath(): String = "appointments"
}
