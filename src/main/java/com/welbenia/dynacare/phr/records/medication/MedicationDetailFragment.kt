/*
 * A form for creating or editing one medication record. The stored record is looked up through the
 * presenter before the view exists, and onViewCreated fills the fields from navigation arguments
 * and then from that record. The drug-type tiles, the yes/no pair and the three required fields
 * keep their state in the fragment's fields. On save, createModel turns the form back into a
 * Medication, which is posted as an update when a record was loaded or as a new record otherwise.
 */
package com.welbenia.dynacare.phr.records.medication

import android.content.DialogInterface
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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
import com.welbenia.utils.Utils

import kotlinx.android.synthetic.main.fragment_medication_din_custom.*

import org.koin.android.ext.android.inject

class MedicationDetailFragment : BaseFragment(), RecordContract.View {
    private val presenter: RecordContract.Presenter by inject()

    /**
     * Recomputed by updateSaveStatus on every edit of the three required fields; onSaveEditClicked
     * does nothing while it is false.
     */
    private var canSave = false

    companion object {
        /**
         * Tile codes kept in currentSelectedType; they map to and from the record's type strings
         * in onViewCreated and createModel.
         */
        const val DRUG_TYPE_NONE = 0
        const val DRUG_TYPE_PRESCRIPTION = 1
        const val DRUG_TYPE_SUPPLEMENT = 2
        const val DRUG_TYPE_NON_PRESCRIPTION = 3
        const val DRUG_TYPE_NATURAL = 4
    }

    /**
     * Holds -1 until onViewCreated resolves the real colour ints, so tile painting must not run
     * before that.
     */
    private var textColorDefault = -1
    private var textColorSelected = -1
    private var currentSelectedType = DRUG_TYPE_NONE
    /**
     * Null when no stored record matched getDataId(), which makes the form create a new record on
     * save.
     */
    private var data: Medication? = null

    override fun getPageStringKey() = "phr_record_medication"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSaveListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Loaded before inflation so that onViewCreated can already fill the fields from it.
        data = presenter.getData(PhrTypes.MEDICATION, getDataId()) as Medication?
        return inflater.inflate(R.layout.fragment_medication_din_custom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textColorDefault = ContextCompat.getColor(context!!, R.color.brownish_grey)
        textColorSelected = ContextCompat.getColor(context!!, R.color.ocean)

        record_drug_more_detail_label.setOnClickListener {
            fragment_more_detail_screen.visibility = View.VISIBLE
            it.visibility = View.GONE
        }

        record_medication_less_detail.setOnClickListener {
            fragment_more_detail_screen.visibility = View.GONE
            record_drug_more_detail_label.visibility = View.VISIBLE
        }

        record_drug_grid_prescript.setOnClickListener { onGridSelect(DRUG_TYPE_PRESCRIPTION) }

        record_drug_grid_supplement.setOnClickListener { onGridSelect(DRUG_TYPE_SUPPLEMENT) }

        record_drug_grid_non_prescribed.setOnClickListener { onGridSelect(DRUG_TYPE_NON_PRESCRIPTION) }

        record_drug_grid_natural.setOnClickListener { onGridSelect(DRUG_TYPE_NATURAL) }

        // Runs on both gaining and losing focus; only a gain opens the picker, which then moves
        // focus to the note field.
        record_medication_last_fill_date_edit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                showDateWithNextFocusPicker(record_medication_last_fill_date_edit, record_medication_note_edit, PhrTypes.MEDICATION)

            resetFocus(sv_medication)
        }
        // Opens the picker again when the field is tapped while it already has focus, because no
        // focus change fires in that case.
        record_medication_last_fill_date_edit.setOnClickListener {
            showDateWithNextFocusPicker(record_medication_last_fill_date_edit, record_medication_note_edit, PhrTypes.MEDICATION)
        }

        // The two buttons act as a pair. Tapping the already selected one does nothing, so once an
        // answer is picked the UI cannot go back to "unanswered" (null).
        record_medication_yes.setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                record_medication_no.isSelected = false
            }
        }

        record_medication_no.setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                record_medication_yes.isSelected = false
            }
        }

        // When the arguments lack the parcelable, the three fields are set to empty strings.
        arguments?.let {
            val medicationDetailData: Medication? = it.getParcelable("medicationdetaildata")
            record_medication_din_edit.setText(medicationDetailData?.DIN ?: "")
            record_medication_drug_name_edit.setText(medicationDetailData?.brandName ?: "")
            record_medication_drug_strength_edit.setText(medicationDetailData?.strength ?: "")
        }

        // A stored record overrides the DIN, name and strength just taken from the arguments.
        data?.let { d ->
            record_medication_din_edit.setText(d.DIN)
            record_medication_drug_name_edit.setText(d.brandName)
            record_medication_drug_strength_edit.setText(d.strength)

            // A null or unrecognised type string gives DRUG_TYPE_NONE. setGridSelect then paints
            // no tile, logs through Utils.e and stores NONE.
            val type: Int =
                    when (d.type) {
                        "NATURAL" -> DRUG_TYPE_NATURAL
                        "PRESCRIPTION" -> DRUG_TYPE_PRESCRIPTION
                        "SUPPLEMENT" -> DRUG_TYPE_SUPPLEMENT
                        "NONPRESCRIPTION" -> DRUG_TYPE_NON_PRESCRIPTION
                        else -> DRUG_TYPE_NONE
                    }
            setGridSelect(type)
            record_medication_pharmacy_edit.setText(d.pharmacy)
            onCurrentlyUsing(d.using)
            record_medication_drug_how_to_edit.setText(d.instructions)
            record_medication_reason_edit.setText(d.reasons)
            // The stored date is converted to display form here; createModel converts it back with
            // formatDateToApiUse.
            record_medication_last_fill_date_edit.setText(Utils.formatDateToUiUse(d.lastFillDate))
            record_medication_note_edit.setText(d.notes)
        }

        // Run once for the prefilled text. The watchers are attached only afterwards, so the
        // setText calls above do not trigger them.
        updateSaveStatus()
        listenFields()
    }

    /**
     * For a null value neither button is selected, true selects yes and false selects no.
     */
    private fun onCurrentlyUsing(using: Boolean?) {
        record_medication_yes.isSelected = using ?: false
        record_medication_no.isSelected = using != null && !using

        // Expands the detail section when the record carries optional fields
        val hasMoreDetailData = (data as Any?)?.let { d ->
            when (d) {
                is Appointment -> d.procedureName.isNotEmpty() ||
                        d.reason.isNotEmpty() ||
                        d.notes.isNotEmpty()
                is Medication -> if (d.pharmacy.isNullOrEmpty())
                    // Traced for a Medication: an empty pharmacy, or using being true or null,
                    // expands the section. With using false, it stays collapsed only when
                    // instructions and reasons are filled, lastFillDate is empty and notes are
                    // filled. Example: pharmacy "Main St", using false, instructions "1 daily",
                    // reasons "pain", no date, notes "x" gives false. When data is null the result
                    // is false.
                    true
                else if (d.using == false) {
                    when {
                        d.instructions.isNullOrEmpty() -> true
                        d.reasons.isNullOrEmpty() -> true
                        d.lastFillDate.isNullOrEmpty() -> d.notes.isNullOrEmpty()
                        else -> true
                    }
                } else
                    true
                is SelfReportsTest -> d.result.isNotEmpty() ||
                        d.unit.isNotEmpty() ||
                        d.reference.isNotEmpty() ||
                        d.notes.isNotEmpty()
                is Vaccine -> d.purpose.isNotEmpty() ||
                        d.notes.isNotEmpty()
                is Practitioner -> d.address2.isNotEmpty() ||
                        d.altPhoneNumber.isNotEmpty() ||
                        d.faxNumber.isNotEmpty()
                else -> null
            }
        } ?: false
        if (hasMoreDetailData)
            // Simulating the tap reuses the label's listener, which shows the section and hides
            // the label.
            record_drug_more_detail_label.performClick()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unsubscribe in onStop, so presenter callbacks reach this view only while it
        // is started.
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
     * createModel writes into the loaded record itself when there is one, and that record is
     * posted together with its id.
     */
    override fun onSaveEditClicked() {
        if (canSave) {
            data?.let { presenter.postRecord(createModel(), getDataId(), PhrTypes.MEDICATION)
            } ?: presenter.postRecord(createModel(), PhrTypes.MEDICATION)
        }
    }

    /**
     * Returns to the records list, also when the form was reached through the DIN choice and
     * search screens.
     */
    override fun navMain() {
        // Passing false keeps the records destination itself on the stack and removes everything
        // above it.
        findNavController().popBackStack(R.id.navigation_record, false)
    }

    override fun showSpinner() {
        showProgressBar()
    }

    override fun showError() {
        hideProgressBar()
        // The failure is tracked before the dialog is shown.
        analyticManager.trackAnalyticsEvent(
            AnalyticEventType.ERROR_EVENT,
            "Error Event",
            "we failed to get api result"
        )
        // Each label comes from FlashClient, with the local string resource used when that returns
        // null. Confirming pops back one screen.
        showDialog(
            "",
            FlashClient.getString(getString(R.string.tryAgain))
                ?: getString(R.string.tryAgain),
            FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok),
            "",
            DialogInterface.OnClickListener { _, _ ->
                findNavController().popBackStack()
            }
        )
    }

    /**
     * Reuses the loaded instance, so fields the form does not show keep their values. A fresh
     * Medication is built only for new records.
     */
    private fun createModel(): Medication {
        val model = data ?: Medication()
        // The four core fields are always stored as trimmed strings, even when empty, while the
        // optional fields below become null when empty.
        model.DIN = record_medication_din_edit.text.toString().trim()
        model.brandName = record_medication_drug_name_edit.text.toString().trim()
        model.strength = record_medication_drug_strength_edit.text.toString().trim()
        model.instructions = record_medication_drug_how_to_edit.text.toString().trim()
        model.type =
                when (currentSelectedType) {
                    DRUG_TYPE_PRESCRIPTION -> "PRESCRIPTION"
                    DRUG_TYPE_SUPPLEMENT -> "SUPPLEMENT"
                    DRUG_TYPE_NON_PRESCRIPTION -> "NONPRESCRIPTION"
                    DRUG_TYPE_NATURAL -> "NATURAL"
                    else -> null
                }

        // Trimmed before the emptiness check, so a pharmacy of only spaces becomes null.
        val pharmacy = record_medication_pharmacy_edit.text.toString().trim()
        model.pharmacy = if (pharmacy.isNotEmpty()) pharmacy else null

        // The yes/no pair is mapped back to a Boolean, with null when neither is selected.
        model.using =
                if (record_medication_yes.isSelected)
                    true
                else if (record_medication_no.isSelected)
                    false
                else null

        val reason = record_medication_reason_edit.text.toString()
        // The emptiness check comes before trimming, so "  " is stored as "" rather than null. The
        // date and notes below work the same way.
        model.reasons = if (reason.isNotEmpty()) reason.trim() else null

        val lastFillDate = record_medication_last_fill_date_edit.text.toString()
        model.lastFillDate = if (lastFillDate.isNotEmpty()) Utils.formatDateToApiUse(lastFillDate).trim() else null

        val notes = record_medication_note_edit.text.toString()
        model.notes = if (notes.isNotEmpty()) notes.trim() else null
        return model
    }

    /**
     * All four tiles are reset first. Tapping the current type then clears the choice to NONE, and
     * any other type is highlighted. Example: with prescription selected, tapping prescription
     * leaves no tile highlighted, while tapping supplement highlights only supplement.
     */
    private fun onGridSelect(selectedDrugType: Int) {
        resetDrawableState()
        if (currentSelectedType == selectedDrugType)
            currentSelectedType = DRUG_TYPE_NONE
        else
            setGridSelect(selectedDrugType)
    }

    /**
     * Restores every tile's outline icon and the default text colour.
     */
    private fun resetDrawableState() {
        grid1_iv.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_presription_drug))
        grid1_tv.setTextColor(textColorDefault)
        grid2_iv.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_supplement_drug))
        grid2_tv.setTextColor(textColorDefault)
        grid3_iv.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_non_prescribed))
        grid3_tv.setTextColor(textColorDefault)
        grid4_iv.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_natural_drug))
        grid4_tv.setTextColor(textColorDefault)
    }

    /**
     * Paints only the chosen tile and never clears the others, so it relies on the tiles being in
     * their default state, either from the layout or from resetDrawableState.
     */
    private fun setGridSelect(selectedDrugType: Int) {
        when (selectedDrugType) {
            DRUG_TYPE_PRESCRIPTION -> {
                grid1_iv.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.rx_fill))
                grid1_tv.setTextColor(textColorSelected)
            }
            DRUG_TYPE_SUPPLEMENT -> {
                grid2_iv.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pill_fill))
                grid2_tv.setTextColor(textColorSelected)
            }
            DRUG_TYPE_NON_PRESCRIPTION -> {
                grid3_iv.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.medication_fill))
                grid3_tv.setTextColor(textColorSelected)
            }
            DRUG_TYPE_NATURAL -> {
                grid4_iv.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.leaf_fill))
                grid4_tv.setTextColor(textColorSelected)
            }
            else -> Utils.e(this, "DRUG SELECT ERROR")
        }
        // Stored even for an unknown code, which leaves the selection at that value.
        currentSelectedType = selectedDrugType
    }

    private fun listenFields() {
        record_medication_drug_name_edit.addTextChangedListener(fieldListener)
        record_medication_drug_how_to_edit.addTextChangedListener(fieldListener)
        record_medication_drug_strength_edit.addTextChangedListener(fieldListener)
    }

    /**
     * A single watcher instance is shared by all three required fields; only afterTextChanged does
     * any work.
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
     * The text is checked untrimmed, so a field holding only spaces counts as filled, and
     * createModel then saves it as "".
     */
    private fun updateSaveStatus() {
        val drugName: Editable? = record_medication_drug_name_edit.text
        val drugStrength: Editable? = record_medication_drug_strength_edit.text
        val drugUsage: Editable? = record_medication_drug_how_to_edit.text

        canSave = !drugName.isNullOrEmpty() &&
            !drugStrength.isNullOrEmpty() &&
            !drugUsage.isNullOrEmpty()

        // Keeps the save button's enabled look in step with the guard in onSaveEditClicked.
        setSaveButtonStatus(canSave)
    }

    override fun getPath(): String {
        return "medications"
    }
}
