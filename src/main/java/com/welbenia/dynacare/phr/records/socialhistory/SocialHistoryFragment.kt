/*
 * Shows a form for viewing and editing a social history record: marital status, living situation
 * and three family make-up toggles. In onCreateView it loads any existing record from the injected
 * presenter. In onViewCreated it builds maps from stored form codes to display labels, wires the
 * widgets and fills them from that record. The pickers offer the map labels, and on save
 * createModel turns the chosen labels back into codes and hands the record to presenter.putRecord.
 * The presenter is subscribed only between onStart and onStop and reports back through
 * showSpinner, navMain and showError.
 */
package com.welbenia.dynacare.phr.records.socialhistory

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.SocialHistory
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

/**
 * getPageStringKey gives BaseFragment this screen's page key, and RecordContract.View lets the
 * presenter drive the progress, navigation and error UI.
 */
class SocialHistoryFragment : BaseFragment(), RecordContract.View {
    override fun getPageStringKey(): String = "phr_record_social_history"

    private val presenter : RecordContract.Presenter by inject()
    /**
     * Holds the result of the last updateSaveStatus call, and onSaveEditClicked ignores taps while
     * it is false.
     */
    private var canSave = false
    /**
     * Stays null when the presenter has no record for this id; createModel otherwise edits this
     * same object in place, so fields the form does not touch keep their loaded values.
     */
    private var data : SocialHistory? = null

    /**
     * These maps are keyed by stored form code with the localized label as value; being lateinit,
     * they throw if read before setUpMaps runs in onViewCreated.
     */
    private lateinit var whereLive :HashMap<String,String>
    private lateinit var maritalStat :  HashMap<String,String>
    private lateinit var familyMakeUp : HashMap<String, String>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registers this fragment as the handler that onSaveEditClicked is called on.
        setSaveListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Loaded before inflation so onViewCreated can prefill the form; a non-null result of
        // another type would throw ClassCastException at this cast.
        data =  presenter.getData(PhrTypes.SOCIAL_HISTORY, getDataId()) as SocialHistory?
        return inflater.inflate(R.layout.fragment_social_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The maps must exist before the data block below uses them to turn stored codes into
        // labels.
        setUpMaps()
        // Each family toggle only flips its selected state, which getFamilyMakeUp reads back at
        // save time.
        requireView().findViewById<FlashButton>(R.id.social_history_brothers).setOnClickListener { it.isSelected = !it.isSelected }
        requireView().findViewById<FlashButton>(R.id.social_history_sisters).setOnClickListener { it.isSelected = !it.isSelected }
        requireView().findViewById<FlashButton>(R.id.social_history_children).setOnClickListener { it.isSelected = !it.isSelected }
        // Clicking either field opens a picker whose choice is written into the field as a label.
        requireView().findViewById<FlashEditText>(R.id.social_history_marital_edit).setOnClickListener { onMaritalStatusClicked() }
        requireView().findViewById<FlashEditText>(R.id.social_history_living_edit).setOnClickListener { onLivingStatusClicked() }
        // Only the marital field is watched because save eligibility depends on it alone; setText
        // from the picker or from the prefill below also fires this watcher.
        requireView().findViewById<FlashEditText>(R.id.social_history_marital_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {updateSaveStatus() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Expands or collapses the details section and swaps the button label between the less and
        // more details texts.
        requireView().findViewById<FlashTextView>(R.id.social_history_details_button).setOnClickListener {
            if(requireView().findViewById<LinearLayout>(R.id.social_history_details_layout).visibility == View.GONE) {
                requireView().findViewById<FlashTextView>(R.id.social_history_details_button).apply {
                    text = FlashClient.getString(getString(R.string.records_less_details)) ?: getString(R.string.records_less_details)
                }
                requireView().findViewById<LinearLayout>(R.id.social_history_details_layout).apply {
                    visibility = View.VISIBLE
                }
            }
            else {
                requireView().findViewById<FlashTextView>(R.id.social_history_details_button).apply {
                    text = FlashClient.getString(getString(R.string.records_more_details)) ?: getString(R.string.records_more_details)
                }
                requireView().findViewById<LinearLayout>(R.id.social_history_details_layout).apply {
                    visibility = View.GONE
                }
            }
        }
        // A stored code missing from its map yields null, which leaves the field empty; stored
        // family codes switch on the matching toggles.
        data?.let {
            requireView().findViewById<FlashEditText>(R.id.social_history_marital_edit).setText(maritalStat[it.maritalStatus])
            requireView().findViewById<FlashEditText>(R.id.social_history_living_edit).setText(whereLive[it.livingStatus])
            it.familyMakeup?.let { onFamilyMakeUp(it) }
        }
        // Runs after the prefill so a loaded marital status enables saving right away, while an
        // empty form starts disabled.
        updateSaveStatus()
    }

    /**
     * Each label is the FlashClient string looked up with the resource text, falling back to the
     * resource text itself when that lookup returns null.
     */
    private fun setUpMaps() {
        whereLive = hashMapOf(Pair("form.socialhistory.wherelive.with.family", FlashClient.getString(getString(R.string.social_history_withfamily)) ?: getString(R.string.social_history_withfamily))
            ,Pair("form.socialhistory.wherelive.alone", FlashClient.getString(getString(R.string.social_history_alone)) ?: getString(R.string.social_history_alone))
            ,Pair("form.socialhistory.wherelive.with.spouse", FlashClient.getString(getString(R.string.social_history_spouse)) ?: getString(R.string.social_history_spouse))
            ,Pair("form.socialhistory.wherelive.retirement.home", FlashClient.getString(getString(R.string.social_history_retirehome)) ?: getString(R.string.social_history_retirehome))
            ,Pair("form.socialhistory.wherelive.managed.care.facility", FlashClient.getString(getString(R.string.social_history_managefacility)) ?: getString(R.string.social_history_managefacility)))
        maritalStat = hashMapOf(Pair("form.socialhistory.marital.single", FlashClient.getString(getString(R.string.social_history_single)) ?: getString(R.string.social_history_single))
            ,Pair("form.socialhistory.marital.married", FlashClient.getString(getString(R.string.social_history_married)) ?: getString(R.string.social_history_married))
            ,Pair("form.socialhistory.marital.separated", FlashClient.getString(getString(R.string.social_history_separate)) ?: getString(R.string.social_history_separate))
            ,Pair("form.socialhistory.marital.divorced", FlashClient.getString(getString(R.string.social_history_divorced)) ?: getString(R.string.social_history_divorced))
            ,Pair("form.socialhistory.marital.widowed", FlashClient.getString(getString(R.string.social_history_widow)) ?: getString(R.string.social_history_widow))
            ,Pair("form.socialhistory.marital.cohabiting", FlashClient.getString(getString(R.string.social_history_cohabiting)) ?: getString(R.string.social_history_cohabiting)))
        familyMakeUp = hashMapOf( Pair("form.socialhistory.makeup.brother", FlashClient.getString(getString(R.string.social_history_brothers)) ?: getString(R.string.social_history_brothers))
            ,Pair("form.socialhistory.makeup.sister", FlashClient.getString(getString(R.string.social_history_sisters)) ?: getString(R.string.social_history_sisters))
            ,Pair("form.socialhistory.makeup.children", FlashClient.getString(getString(R.string.social_history_children)) ?: getString(R.string.social_history_children)))
    }

    private fun onFamilyMakeUp(makeupCodes: List<String>) {
        makeupCodes.forEach {
            // Codes are compared in lower case, so "FORM.SOCIALHISTORY.MAKEUP.SISTER" still
            // selects sisters; unknown codes are ignored, and duplicates are harmless because
            // selection is only ever set true.
            when (it.toLowerCase()) {
                "form.socialhistory.makeup.brother" -> requireView().findViewById<FlashButton>(R.id.social_history_brothers).apply{isSelected = true}
                "form.socialhistory.makeup.sister" -> requireView().findViewById<FlashButton>(R.id.social_history_sisters).apply{isSelected = true}
                "form.socialhistory.makeup.children" -> requireView().findViewById<FlashButton>(R.id.social_history_children).apply{isSelected = true}
                else -> {}
            }
        }
    }

    /**
     * Blank or whitespace-only marital text disables saving; the living field and the toggles
     * never affect it.
     */
    private fun updateSaveStatus() {
        val marital = requireView().findViewById<FlashEditText>(R.id.social_history_marital_edit).text.toString()
        canSave =  marital.trim().isNotEmpty()
        setSaveButtonStatus(canSave)
    }
    override fun onStart() {
        // Subscribing here and unsubscribing in onStop limits presenter callbacks to the time the
        // fragment is started.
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

    override fun onSaveEditClicked() {
        // Taps while the marital field is blank do nothing, with no message shown.
        if (canSave) presenter.putRecord(createModel(), PhrTypes.SOCIAL_HISTORY)
    }

    override fun showSpinner() {
        showProgressBar()
    }

    override fun navMain() {
        findNavController().navigateUp()
    }

    /**
     * Hides the progress bar, logs an error analytics event and shows a dialog with an empty title
     * and no second button; pressing OK pops the back stack and leaves this screen.
     */
    override fun showError() {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
        val listener = DialogInterface.OnClickListener { _, _ ->
            findNavController().popBackStack()
        }
        val message = FlashClient.getString(getString(R.string.tryAgain)) ?: getString(R.string.tryAgain)
        val ok = FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok)
        showDialog("", message, ok, "", listener)
    }
    private fun onMaritalStatusClicked() {
        // The picker lists the map's values in HashMap iteration order, not in the order they were
        // declared, and context!! throws if the fragment is detached.
        Utils.showPicker(context!!, maritalStat.values.toTypedArray(),object: SetEditText {
            override fun onSetEditText(value: String) { requireView().findViewById<FlashEditText>(R.id.social_history_marital_edit).setText(value) }
        })
    }
    private fun onLivingStatusClicked() {
        Utils.showPicker(context!!, whereLive.values.toTypedArray(), object: SetEditText {
            override fun onSetEditText(value: String) { requireView().findViewById<FlashEditText>(R.id.social_history_living_edit).setText(value) }
        })
    }
    /**
     * Labels are read back from the fields, trimmed and turned into codes by Utils.valuesToKey
     * against the same maps that produced them, so the picker text and the map values must stay
     * identical.
     */
    private fun createModel(): SocialHistory {
        val toShip = data ?: SocialHistory()
        val marital = requireView().findViewById<FlashEditText>(R.id.social_history_marital_edit).text.toString()
        toShip.maritalStatus = Utils.valuesToKey(maritalStat, marital.trim())
        val living = requireView().findViewById<FlashEditText>(R.id.social_history_living_edit).text.toString()
        toShip.livingStatus = Utils.valuesToKey(whereLive, living.trim())
        toShip.familyMakeup = getFamilyMakeUp()
        return toShip
    }
    /**
     * Codes are added in fixed order brother, sister, children; with only sisters and children
     * selected the result is [sister code, children code], and it is empty when nothing is
     * selected.
     */
    private fun getFamilyMakeUp(): List<String> {
        val toShip : ArrayList<String> = arrayListOf()
        if(requireView().findViewById<FlashButton>(R.id.social_history_brothers).isSelected) toShip.add("form.socialhistory.makeup.brother")
        if(requireView().findViewById<FlashButton>(R.id.social_history_sisters).isSelected) toShip.add("form.socialhistory.makeup.sister")
        if(requireView().findViewById<FlashButton>(R.id.social_history_children).isSelected) toShip.add("form.socialhistory.makeup.children")
        return toShip
    }

    override fun getPath(): String {
        return "socialHistory"
    }

}
