/*
 * Lets the user enter height, weight and blood pressure and saves them through the record
 * presenter as a list of health records. Height comes only from a picker dialog, weight and
 * pressure are typed, and text watchers on the four fields recompute the BMI label and whether
 * saving is allowed on each edit. The imperial/metric buttons choose units, and switching clears
 * height and weight so stale values in the old unit are not kept. On save, each filled measurement
 * becomes one record, and the presenter is subscribed between onStart and onStop so its callbacks
 * land here.
 */
package com.welbenia.dynacare.phr.records.vitals

import android.content.DialogInterface
import android.os.Bundle
import com.google.android.material.textfield.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.Health
import com.welbenia.dynacare.phr.HealthDashboard
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.SetEditText
import com.welbenia.utils.Utils

import org.koin.android.ext.android.getKoin

class VitalsFragment : BaseFragment(), RecordContract.View {

    /**
     * Resolved from Koin on first access, which is the getData call in onCreateView; the same
     * instance then handles subscribe, unsubscribe and posting.
     */
    private val presenter by lazy {
        getKoin().get<RecordContract.Presenter>() }
    private var data: HealthDashboard? = null
    /**
     * Cached result of updateSaveStatus; onSaveEditClicked does nothing while it is false.
     */
    private var canSave = false
    /**
     * Height value and unit are set only by the picker callbacks in onHeightClicked, not read from
     * the field at save time.
     */
    private var finalHeight : String? = null
    private var finalHeightUnit : String? = null
    private var finalWeight : String? = null
    private var finalWeightUnit : String? = null
    private var finalBMI : String? = null
    private var finalSystolic : String? = null
    private var finalDiastolic : String? = null

    override fun getPageStringKey(): String = "phr_record_vitals"

    override fun getPath(): String = "health"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSaveListener()
    }

    /**
     * Loads the dashboard for this record before inflating; the cast to HealthDashboard assumes
     * the presenter returns that type for PhrTypes.HEALTH.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        data = presenter.getData(PhrTypes.HEALTH, getDataId()) as HealthDashboard
        return inflater.inflate(R.layout.fragment_vitals, container, false)
    }

    /**
     * Listeners are attached here rather than in onCreateView because every helper calls
     * requireView(), which only works once the view has been returned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBmiField()
        initMeasurementSystem()

        // Height is picked from a dialog on click, so its field has no save watcher of its own;
        // initBmiField's height watcher updates the save state instead.
        requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).setOnClickListener { onHeightClicked() }
        requireView().findViewById<FlashEditText>(R.id.vitals_systolic_edit).addTextChangedListener(saveTextListener)
        requireView().findViewById<FlashEditText>(R.id.vitals_diastolic_edit).addTextChangedListener(saveTextListener)
    }

    private val saveTextListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Recalculated on every change, as the height and weight watchers do, so emptied
            // pressure fields turn saving off again.
            updateSaveStatus()
        }
    }

    /**
     * Because && binds tighter than ||, this reads as height or weight or (systolic and
     * diastolic). For example, systolic 120 alone with empty height and weight gives false, while
     * a weight alone gives true. These are the same conditions under which onSaveEditClicked adds
     * records, so saving never posts an empty list.
     */
    private fun updateSaveStatus(){
        canSave = (requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).text.toString().trim().isNotEmpty()
                || requireView().findViewById<FlashEditText>(R.id.vitals_weight_edit).text.toString().trim().isNotEmpty()
                || requireView().findViewById<FlashEditText>(R.id.vitals_systolic_edit).text.toString().trim().isNotEmpty()
                && requireView().findViewById<FlashEditText>(R.id.vitals_diastolic_edit).text.toString().trim().isNotEmpty())
        setSaveButtonStatus(canSave)
    }

    /**
     * Subscribing in onStart and unsubscribing in onStop keeps presenter callbacks from reaching
     * this view while it is stopped.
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
     * Registers this fragment with BaseFragment as the handler for its save action, so taps reach
     * onSaveEditClicked.
     */
    override fun setSaveListener() {
        setOnSaveEditClickListener(this)
    }

    /**
     * Field contents are re-read here rather than trusted from canSave, so each record reflects
     * the text at the moment of saving.
     */
    override fun onSaveEditClicked() {
        if (canSave) {
            finalWeight = requireView().findViewById<FlashEditText>(R.id.vitals_weight_edit).text.toString().trim()
            finalSystolic = requireView().findViewById<FlashEditText>(R.id.vitals_systolic_edit).text.toString().trim()
            finalDiastolic = requireView().findViewById<FlashEditText>(R.id.vitals_diastolic_edit).text.toString().trim()

            val result = ArrayList<Health>()
            // Blood pressure is sent only when both values are present, as "systolic/diastolic",
            // e.g. systolic 120 and diastolic 80 give "120/80".
            if(requireView().findViewById<FlashEditText>(R.id.vitals_diastolic_edit).text.toString().trim().isNotEmpty()
                && requireView().findViewById<FlashEditText>(R.id.vitals_systolic_edit).text.toString().trim().isNotEmpty())
                result.add(createModel(
                        typeReceived = "blood_pressure",
                        unitReceived = "mmHg",
                        valueReceived = "$finalSystolic/$finalDiastolic"
                ))
            // The record value is finalHeight, the last picked value, but it is sent only while
            // the field is non-empty; a unit switch clears the field, so a height picked in the
            // old unit is dropped.
            if(requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).text.toString().trim().isNotEmpty())
                result.add(createModel(
                        typeReceived = "height",
                        unitReceived = finalHeightUnit,
                        valueReceived = finalHeight
                ))
            // finalWeightUnit follows the selected system, and a picked height sets it again.
            if(requireView().findViewById<FlashEditText>(R.id.vitals_weight_edit).text.toString().trim().isNotEmpty())
                result.add(createModel(
                        typeReceived = "weight",
                        unitReceived = finalWeightUnit,
                        valueReceived = finalWeight
                ))
            // BMI is sent only when both inputs exist, and its value is whatever the BMI label
            // currently shows, as kept up to date by the watchers in initBmiField. With only
            // height filled, the list holds just the height record.
            if(requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).text.toString().trim().isNotEmpty()
                && requireView().findViewById<FlashEditText>(R.id.vitals_weight_edit).text.toString().trim().isNotEmpty())
                result.add(createModel(
                        typeReceived = "bmi",
                        unitReceived = "",
                        valueReceived = requireView().findViewById<TextView>(R.id.vitals_bmi_value).text.toString().trim()
                ))
            // All records from one save go in a single call; each already carries its own
            // timestamp from createModel.
            presenter.postArrayRecord(result,"",PhrTypes.HEALTH)
        }
    }

    /**
     * Returns to the previous screen; called back through RecordContract.View.
     */
    override fun navMain() {
        findNavController().navigateUp()
    }

    /**
     * Hides the spinner started by showSpinner, logs an error analytics event, then shows a dialog
     * whose button pops this screen off the back stack.
     */
    override fun showError() {
        hideProgressBar()
        analyticManager
                .trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
        // FlashClient.getString can return null, in which case the bundled string resource is used
        // as the text.
        showDialog("",
                FlashClient.getString(getString(R.string.tryAgain))
                        ?: getString(R.string.tryAgain),
                FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok),
                "",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        findNavController().popBackStack()
                    }
                })
    }

    override fun showSpinner() {
        showProgressBar()
    }

    /**
     * Imperial is the default selection, so weights start in lbs and the metric flag passed to
     * calculateBmi is false.
     */
    private fun initMeasurementSystem() {
        requireView().findViewById<FlashButton>(R.id.vitals_imperial).isSelected = true
        requireView().findViewById<FlashButton>(R.id.vitals_metric).isSelected = false
        finalWeightUnit = "lbs"

        requireView().findViewById<FlashButton>(R.id.vitals_imperial).setOnClickListener {
            // Tapping the already selected system does nothing, so entered values are not cleared.
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.vitals_metric).isSelected = false
                finalWeightUnit = "lbs"
                // Clearing these fields fires their watchers, which reset the BMI label and
                // recompute canSave.
                requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).text?.clear()
                requireView().findViewById<FlashEditText>(R.id.vitals_weight_edit).text?.clear()

                requireView().findViewById<TextInputLayout>(R.id.vitals_height_layout).hint =
                        FlashClient.getString(getString(R.string.vitals_height_imperial)) ?: getString(R.string.vitals_height_imperial)

                requireView().findViewById<TextInputLayout>(R.id.vitals_weight_layout).hint =
                        FlashClient.getString(getString(R.string.vitals_weight_imperial)) ?: getString(R.string.vitals_weight_imperial)
            }
        }

        requireView().findViewById<FlashButton>(R.id.vitals_metric).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.vitals_imperial).isSelected = false
                finalWeightUnit = "kg"
                requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).text?.clear()
                requireView().findViewById<FlashEditText>(R.id.vitals_weight_edit).text?.clear()

                requireView().findViewById<TextInputLayout>(R.id.vitals_height_layout).hint =
                        FlashClient.getString(getString(R.string.vitals_height_metric)) ?: getString(R.string.vitals_height_metric)

                requireView().findViewById<TextInputLayout>(R.id.vitals_weight_layout).hint =
                        FlashClient.getString(getString(R.string.vitals_weight_metric)) ?: getString(R.string.vitals_weight_metric)
            }
        }
    }

    /**
     * Both watchers pass the current height text, weight text and the metric flag to
     * Utils.calculateBmi, then update the save state. One watcher sits on each field, so the BMI
     * follows whichever value changed last.
     */
    private fun initBmiField() {
        requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The label shown here is the value that onSaveEditClicked later sends as the bmi
                // record.
                requireView().findViewById<TextView>(R.id.vitals_bmi_value).text = Utils.calculateBmi(
                        s.toString(),
                        requireView().findViewById<FlashEditText>(R.id.vitals_weight_edit).text.toString(),
                        requireView().findViewById<FlashButton>(R.id.vitals_metric).isSelected)
               finalBMI = Utils.calculateBmi(
                       s.toString(),
                       requireView().findViewById<FlashEditText>(R.id.vitals_weight_edit).text.toString(),
                       requireView().findViewById<FlashButton>(R.id.vitals_metric).isSelected)
                updateSaveStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Same as the height watcher, but the new weight comes from the edited text and the height
        // is read from the other field.
        requireView().findViewById<FlashEditText>(R.id.vitals_weight_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(R.id.vitals_bmi_value).text = Utils
                        .calculateBmi(
                                requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).text.toString(),
                                s.toString(),
                                requireView().findViewById<FlashButton>(R.id.vitals_metric).isSelected)
               finalBMI = Utils.calculateBmi(
                       requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).text.toString(),
                       s.toString(),
                       requireView().findViewById<FlashButton>(R.id.vitals_metric).isSelected)

                updateSaveStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * The picker is chosen from the selected system and is seeded with the current field text. Its
     * callback writes the value into the field, which triggers the BMI watcher, and stores the
     * value and unit for saving.
     */
    private fun onHeightClicked() {
        if (requireView().findViewById<FlashButton>(R.id.vitals_imperial).isSelected) {
            Utils.showHeightImperialPicker(requireContext(), layoutInflater.inflate(R.layout.dialog_imperial_height_picker, null),requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).text.toString(), object : SetEditText {
                override fun onSetEditText(value: String) {
                    requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).setText(value)
                    finalHeight = value
                    finalHeightUnit = "ft/in"
                    // Picking a height also sets the weight unit to match, so height and weight
                    // records share a system.
                    finalWeightUnit = "lbs"
                }
            })
        } else {
            Utils.showHeightMetricPicker(requireContext(), layoutInflater.inflate(R.layout.dialog_metric_height_picker, null),requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).text.toString(), object : SetEditText {
                override fun onSetEditText(value: String) {
                    requireView().findViewById<FlashEditText>(R.id.vitals_height_edit).setText(value)
                    finalHeight = value
                    finalHeightUnit = "cm"
                    finalWeightUnit = "kg"
                }
            })
        }
    }

    /**
     * Every record gets the current time in the API format at the moment it is built, and the
     * type, unit and value are passed through unchanged, nulls included.
     */
    private fun createModel(typeReceived:String? , unitReceived:String?, valueReceived: String?): Health {
        return Health(type = typeReceived,
        date = Utils.getCurrentTimeInApiFormat(),
        unit = unitReceived,
        value = valueReceived)
    }
}
