/*
 * Shows a form for adding or editing one family-history record: a condition, a diagnosis date and
 * exactly one of four relatives chosen through toggle buttons. The record is loaded from the
 * presenter when the view is created, and its presence decides whether saving creates a new record
 * or updates an existing one. When the view is ready, the button listeners are wired first, then
 * any loaded record is replayed into the widgets, and only then are the text watchers attached.
 * Whether saving is allowed depends only on a relative being selected, and it is recomputed after
 * each click or edit.
 */
package com.welbenia.dynacare.phr.records.familyhistory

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
import com.welbenia.dynacare.phr.FamilyHistory
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.Utils
import org.koin.android.ext.android.inject
import java.util.HashMap

class FamilyHistoryFragment : BaseFragment(), RecordContract.View {

    /**
     * Mirrors the last updateSaveStatus result; onSaveEditClicked ignores taps while it is false.
     */
    private var canSave = false
    /**
     * Null means a new record; non-null means an existing record that createModel mutates and
     * re-posts.
     */
    private var data: FamilyHistory? = null
    private var familyMembers: HashMap<String, String>? =null
    /**
     * Holds the member key of the selected button, or empty until a button is first selected.
     */
    private var currentlySelectedFam: String = ""

    private val presenter: RecordContract.Presenter by inject()
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSaveListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Loaded before inflation so that onViewCreated can tell new from existing when it fills
        // the form.
        data = presenter.getData(PhrTypes.FAMILY_HISTORY, getDataId()) as FamilyHistory?

        return inflater.inflate(R.layout.fragment_family_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each label comes from FlashClient keyed by the resource text, falling back to that
        // resource text when the lookup returns null.
        familyMembers = hashMapOf(
            Pair("form.familyhistory.member.brother", FlashClient.getString(getString(R.string.family_history_brother)) ?: getString(R.string.family_history_brother)),
            Pair("form.familyhistory.member.sister", FlashClient.getString(getString(R.string.family_history_sister)) ?: getString(R.string.family_history_sister)),
            Pair("form.familyhistory.member.mother", FlashClient.getString(getString(R.string.family_history_mother)) ?: getString(R.string.family_history_mother)),
            Pair("form.familyhistory.member.father", FlashClient.getString(getString(R.string.family_history_father)) ?: getString(R.string.family_history_father))
        )

        // This must run before the existing-record block below, because performClick there only
        // records a member once these listeners exist.
        initFamilyMember()

        // A focus gain opens the date picker, and resetFocus runs on every focus change, whether
        // focus was gained or lost.
        requireView().findViewById<FlashEditText>(R.id.family_history_date_edit).onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    showDatePicker(
                        requireView().findViewById<FlashEditText>(R.id.family_history_date_edit),
                        PhrTypes.FAMILY_HISTORY
                    )
                }
                resetFocus(requireView().findViewById<ScrollView>(R.id.sv_fam_history))
            }
        }

        // Opens the picker on a plain tap as well, so a tap that causes no focus change still
        // shows it.
        requireView().findViewById<FlashEditText>(R.id.family_history_date_edit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDatePicker(
                    requireView().findViewById<FlashEditText>(R.id.family_history_date_edit),
                    PhrTypes.FAMILY_HISTORY
                )
            }
        })

        requireView().findViewById<FlashTextView>(R.id.family_history_details_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The label always names the opposite action: it reads less-details while the
                // section is shown and more-details while it is hidden.
                if(requireView().findViewById<LinearLayout>(R.id.family_history_details_layout).visibility == View.GONE) {
                    requireView().findViewById<FlashTextView>(R.id.family_history_details_button)
                        .setText(FlashClient.getString(getString(R.string.records_less_details)) ?: getString(R.string.records_less_details))
                    requireView().findViewById<LinearLayout>(R.id.family_history_details_layout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<FlashTextView>(R.id.family_history_details_button)
                        .setText(FlashClient.getString(getString(R.string.records_more_details)) ?: getString(R.string.records_more_details))
                    requireView().findViewById<LinearLayout>(R.id.family_history_details_layout).visibility = View.GONE
                }
            }
    })

        //we are viewing existing record
        if(data != null){

            requireView().findViewById<FlashEditText>(R.id.family_history_condition_edit).setText(data!!.condition)
            requireView().findViewById<FlashEditText>(R.id.family_history_date_edit).setText(Utils.formatDateToUiUse(data!!.diagnosisDate))
            // Replays a click on the stored member's button, so selection, currentlySelectedFam
            // and canSave follow the same path as a user tap. For example, a stored
            // "form.familyhistory.member.mother" selects the mother button, sets that key and
            // makes canSave true.
            when(data!!.member) {
                "form.familyhistory.member.brother" -> {
                    requireView().findViewById<FlashButton>(R.id.family_history_brother).performClick()
                }
                "form.familyhistory.member.sister" -> {
                    requireView().findViewById<FlashButton>(R.id.family_history_sister).performClick()
                }
                "form.familyhistory.member.mother" -> {
                    requireView().findViewById<FlashButton>(R.id.family_history_mother).performClick()
                }
                "form.familyhistory.member.father" -> {
                    requireView().findViewById<FlashButton>(R.id.family_history_father).performClick()
                }
                else -> {
                    // An unrecognised member leaves every button unselected, so saving stays
                    // disabled until the user picks one.
                    Utils.e(this, "No Such member")
                }
            }

        }

        // Watchers are attached after the prefill, so the setText calls above do not trigger them;
        // the explicit updateSaveStatus call that follows covers the initial state.
        listenFields()
        updateSaveStatus()
    }

    override fun onStart() {
        super.onStart()
        // Pairs with the unsubscribe in onStop, so the presenter holds this view only while the
        // fragment is started.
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
     * Picks between the two postRecord overloads: without an id for a new record, and with
     * getDataId() when an existing record was loaded.
     */
    override fun onSaveEditClicked() {
        if (canSave) {
            if (data == null) {
                presenter.postRecord(createModel(), PhrTypes.FAMILY_HISTORY)
            } else {
                presenter.postRecord(createModel(), getDataId(), PhrTypes.FAMILY_HISTORY)
            }
        }
    }

    /**
     * Hides the progress bar, logs an analytics error and shows a retry dialog whose OK button
     * pops this screen off the back stack.
     */
    override fun showError() {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(
            AnalyticEventType.ERROR_EVENT,
            "Error Event",
            "we failed to get api result"
        )
        showDialog(
            "",
            FlashClient.getString(getString(R.string.tryAgain)) ?: getString(R.string.tryAgain),
            FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok),
            "",
            DialogInterface.OnClickListener { dialogInterface, i ->

                findNavController().popBackStack()
            })
    }

    override fun getPageStringKey(): String {
        return "phr_record_family_history"
    }

    override fun navMain() {
        findNavController().navigateUp()
    }

    override fun showSpinner() {
        showProgressBar()
    }

    /**
     * Reuses the loaded instance when there is one, so fields not shown on this form keep their
     * values on update.
     */
    private fun createModel(): FamilyHistory {

        val model: FamilyHistory = data ?: FamilyHistory()

        // This is the key form (for example "form.familyhistory.member.mother"), not the localized
        // label in familyMembers. Save is gated on a button being selected, so this is non-empty
        // whenever it is reached.
        model.member = currentlySelectedFam

        // The trimmed UI date text is converted with formatDateToApiUse before it is stored.
        model.diagnosisDate =
            Utils.formatDateToApiUse(requireView().findViewById<FlashEditText>(R.id.family_history_date_edit).text.toString().trim())

        model.condition = requireView().findViewById<FlashEditText>(R.id.family_history_condition_edit).text.toString().trim()


        return model
    }

    /**
     * Clears all four buttons so that each starts unselected; the replayed click for an existing
     * record therefore always takes the selecting branch.
     */
    private fun initFamilyMember() {

        requireView().findViewById<FlashButton>(R.id.family_history_father).setSelected(false)
        requireView().findViewById<FlashButton>(R.id.family_history_mother).setSelected(false)
        requireView().findViewById<FlashButton>(R.id.family_history_sister).setSelected(false)
        requireView().findViewById<FlashButton>(R.id.family_history_brother).setSelected(false)

        requireView().findViewById<FlashButton>(R.id.family_history_father)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    // A tap on the already-selected button changes nothing, so it cannot be
                    // deselected; the four handlers together keep at most one button selected.
                    if (!view!!.isSelected) {
                        view.isSelected = true

                        requireView().findViewById<FlashButton>(R.id.family_history_mother).isSelected = false
                        requireView().findViewById<FlashButton>(R.id.family_history_sister).isSelected = false
                        requireView().findViewById<FlashButton>(R.id.family_history_brother).isSelected = false

                        currentlySelectedFam = "form.familyhistory.member.father"

                    }
                    // Runs whether or not the selection changed.
                    updateSaveStatus()
                }
            })


        requireView().findViewById<FlashButton>(R.id.family_history_mother)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (!view!!.isSelected) {
                        view.isSelected = true

                        requireView().findViewById<FlashButton>(R.id.family_history_father).isSelected = false
                        requireView().findViewById<FlashButton>(R.id.family_history_sister).isSelected = false
                        requireView().findViewById<FlashButton>(R.id.family_history_brother).isSelected = false

                        currentlySelectedFam = "form.familyhistory.member.mother"

                    }
                    updateSaveStatus()
                }
            })


        requireView().findViewById<FlashButton>(R.id.family_history_sister)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (!view!!.isSelected) {
                        view.isSelected = true

                        requireView().findViewById<FlashButton>(R.id.family_history_mother).isSelected = false
                        requireView().findViewById<FlashButton>(R.id.family_history_father).isSelected = false
                        requireView().findViewById<FlashButton>(R.id.family_history_brother).isSelected = false

                        currentlySelectedFam = "form.familyhistory.member.sister"
                    }
                    updateSaveStatus()
                }
            })


        requireView().findViewById<FlashButton>(R.id.family_history_brother)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (!view!!.isSelected) {
                        view.isSelected = true

                        requireView().findViewById<FlashButton>(R.id.family_history_mother).isSelected = false
                        requireView().findViewById<FlashButton>(R.id.family_history_father).isSelected = false
                        requireView().findViewById<FlashButton>(R.id.family_history_sister).isSelected = false

                        currentlySelectedFam = "form.familyhistory.member.brother"
                    }
                    updateSaveStatus()
                }
            })
    }

    /**
     * Both fields share one watcher, so any edit to the condition or the date re-runs
     * updateSaveStatus.
     */
    private fun listenFields() {
        requireView().findViewById<FlashEditText>(R.id.family_history_condition_edit).addTextChangedListener(fieldListener)
        requireView().findViewById<FlashEditText>(R.id.family_history_date_edit).addTextChangedListener(fieldListener)

    }

    /**
     * True when any of the four member buttons is selected; the text fields do not affect the
     * result.
     */
    private fun updateSaveStatus() {
        canSave =requireView().findViewById<FlashButton>(R.id.family_history_father).isSelected ||
                requireView().findViewById<FlashButton>(R.id.family_history_mother).isSelected ||
                requireView().findViewById<FlashButton>(R.id.family_history_sister).isSelected ||
                requireView().findViewById<FlashButton>(R.id.family_history_brother).isSelected

        setSaveButtonStatus(canSave)

    }


    /**
     * Supplies "familyHistories" as this screen's path string.
     */
    override fun getPath(): String =
        "familyHistories"


    /**
     * Only afterTextChanged does any work; the other two callbacks are required by TextWatcher and
     * are left empty.
     */
    private val fieldListener = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateSaveStatus()
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }


}
