/*
 * Shows a form for creating or editing one allergy record. onCreateView looks up any existing
 * record by id, builds the category label map and asks AllergyPresenter for the reaction types.
 * When the types arrive through updateAllergyReactionType, initReactionType fills the fields from
 * the record and marks its reactions. That path keeps reactionItemStatus and finalizedReactionKeys
 * in step, as onClickItem does later. Text watchers and chip clicks recompute canSave, and saving
 * builds the model from the views and posts it as a new record or as an update. The shared
 * presenter is subscribed only between onStart and onStop.
 */
package com.welbenia.dynacare.phr.records.allergy

import android.content.DialogInterface
import android.os.Bundle
import com.google.android.material.textfield.TextInputLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.navigation.fragment.findNavController
import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.Allergy
import com.welbenia.dynacare.phr.AllergyReactionTypes
import com.welbenia.dynacare.phr.ReactionItemStatus
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.SetEditText
import com.welbenia.utils.Utils
import org.koin.android.ext.android.inject

class AllergyFragment : BaseFragment(), RecordContract.View, RecordContract.AllergyContract.View,
    AllergyContract.AdapterCallback {
    private lateinit var adapter: ReactionTypeAdapter
    /**
     * Record loaded for editing. It stays null when creating a new record, and that null is what
     * makes saving post a new record instead of an update.
     */
    private var data: Allergy? = null
    private var canSave = false
    /**
     * Maps API category keys to display labels. initReactionType uses it to show a label, and
     * createModel turns the chosen label back into a key.
     */
    private lateinit var allergyCategory: HashMap<String, String>
    private val presenter: RecordContract.Presenter by inject()
    private val allergyPresenter =
        AllergyPresenter(this)
    /**
     * One entry per reaction type from the presenter, each with its selected flag. It is null
     * until the types are delivered.
     */
    private var reactionItemStatus: MutableList<ReactionItemStatus>? = null
    /**
     * Keys of the selected reactions, sent as the record's reactions. createModel hands this same
     * list object to the model.
     */
    private val finalizedReactionKeys: ArrayList<String> = ArrayList()

    override fun getPageStringKey() = "phr_record_allergy"

    override fun getPath(): String = "allergies"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSaveListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        adapter = ReactionTypeAdapter(this)
        // Loading happens here, before the view exists. initReactionType reads views through
        // requireView, so the reaction types must be delivered after onCreateView has returned.
        data = presenter.getData(PhrTypes.ALLERGIES, getDataId()) as Allergy?

        allergyPresenter.getAllergyReactionType()

        // Each label comes from FlashClient when it has a string for the resource, and otherwise
        // from the resource itself.
        allergyCategory = hashMapOf(
            "form.allergies.category.drug" to (FlashClient.getString(getString(R.string.allergies_cat_drug)) ?: getString(R.string.allergies_cat_drug)),
            "form.allergies.category.food" to (FlashClient.getString(getString(R.string.allergies_cat_food)) ?: getString(R.string.allergies_cat_food)),
            "form.allergies.category.enviromental" to (FlashClient.getString(getString(R.string.allergies_cat_env)) ?: getString(R.string.allergies_cat_env)),
            "form.allergies.category.miscellaneous" to (FlashClient.getString(getString(R.string.allergies_cat_misc)) ?: getString(R.string.allergies_cat_misc))
        )
        return inflater.inflate(R.layout.fragment_allergies, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.allergy_rv).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.allergy_rv).adapter = adapter

        requireView().findViewById<FlashEditText>(R.id.allergy_category_edit).setOnClickListener {
            onCategoryClicked()
        }
        // Focusing the date field opens the picker. resetFocus runs on both gaining and losing
        // focus and moves focus to the scroll view.
        requireView().findViewById<FlashEditText>(R.id.allergy_date_edit).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showDateAllergenPicker(requireView().findViewById(R.id.allergy_date_edit), requireView().findViewById(R.id.sv_allergy), PhrTypes.ALLERGIES)
            }
            resetFocus()
        }

        // The click listener opens the picker again on taps that do not change focus.
        requireView().findViewById<FlashEditText>(R.id.allergy_date_edit).setOnClickListener {
            showDateAllergenPicker(requireView().findViewById(R.id.allergy_date_edit), requireView().findViewById(R.id.sv_allergy), PhrTypes.ALLERGIES)
        }
        listenFields()
    }

    private fun resetFocus() {
        requireView().findViewById<ScrollView>(R.id.sv_allergy).requestFocus()
        hideKeyBoard()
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
     * Does nothing until category and allergen are filled in. An existing record is posted with
     * its id as an update.
     */
    override fun onSaveEditClicked() {
        if (canSave)
            if (data == null)
                presenter.postRecord(createModel(), PhrTypes.ALLERGIES)
            else
                presenter.postRecord(createModel(), getDataId(), PhrTypes.ALLERGIES)
    }

    override fun navMain() {
        findNavController().popBackStack()
    }

    override fun showSpinner() {
        showProgressBar()
    }

    /**
     * After the error is logged and the OK button is pressed, the dialog leaves the screen by
     * popping the back stack.
     */
    override fun showError() {
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(
            AnalyticEventType.ERROR_EVENT, "Error Event",
            "we failed to get api result"
        )
        showDialog(
            "",
            FlashClient.getString(getString(R.string.tryAgain)) ?: getString(R.string.tryAgain),
            FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok),
            "",
            DialogInterface.OnClickListener { _, _ ->
                findNavController().popBackStack()
            }
        )
    }

    override fun updateAllergyReactionType(data: ArrayList<AllergyReactionTypes>?) {
        initReactionType(data)
    }

    private fun onCategoryClicked() {
        Utils.showPicker(
            context!!,
            allergyCategory.values.toTypedArray(),
            object : SetEditText {
                override fun onSetEditText(value: String) {
                    requireView().findViewById<FlashEditText>(R.id.allergy_category_edit)
                        .setText(value)
                }
            }
        )
    }

    /**
     * Example: the record has reactions ["a","b"] and the types have keys "a" and "c". Then "a" is
     * marked, finalizedReactionKeys becomes ["a"], and "b" is dropped because no type matches it.
     */
    private fun initReactionType(reactionTypes: ArrayList<AllergyReactionTypes>?) {
        var apiReactions: ArrayList<String>? = null
        data?.let {
            requireView().findViewById<FlashEditText>(R.id.allergy_category_edit)
                .setText(allergyCategory[it.category])
            requireView().findViewById<FlashEditText>(R.id.allergy_allergen_edit)
                .setText(it.allergen)
            requireView().findViewById<FlashEditText>(R.id.allergy_date_edit)
                .setText(Utils.formatDateToUiUse(it.lastReactionDate))
            requireView().findViewById<FlashEditText>(R.id.allergy_notes_edit)
                .setText(it.other)
            // Unchecked cast of the record's reactions to a list of key strings.
            apiReactions = it.reactions as ArrayList<String>?
        }
        reactionItemStatus = reactionTypes?.map {
            ReactionItemStatus(it.key, it.value, false)
        }?.toMutableList()
        // The keys are gathered again from the loaded record each time the types load.
        finalizedReactionKeys.clear()
        // A key that appears twice in the record's reactions is added twice here.
        reactionItemStatus?.forEach { status ->
            apiReactions?.let {
                for (item in apiReactions!!) {
                    if (status.key == item) {
                        status.status = true
                        finalizedReactionKeys.add(status.key!!)
                    }
                }
            }
        }
        // Saved notes make the notes field visible and mark the other chip. They add nothing to
        // finalizedReactionKeys unless the record's reactions already hold that key.
        if (!this.data?.other.isNullOrEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.allergy_notes_layout).visibility = View.VISIBLE
            reactionItemStatus?.forEach {
                if (it.key == OTHER_KEY) {
                    it.status = true
                }
            }
        }
        // Ends by refreshing the chips and the save state, since setting text above has already
        // fired the watchers while the status list was stale.
        adapter.updateData(reactionItemStatus)
        updateSaveStatus()
    }

    /**
     * When editing, the loaded record itself is changed and returned, not a copy.
     */
    private fun createModel(): Allergy {
        val model = data ?: Allergy()
        model.category =
            Utils.valuesToKey(allergyCategory, requireView().findViewById<FlashEditText>(R.id.allergy_category_edit).text.toString().trim())
        model.allergen = requireView().findViewById<FlashEditText>(R.id.allergy_allergen_edit).text.toString().trim()
        model.lastReactionDate = Utils.formatDateToApiUse_v2(
            requireView().findViewById<FlashEditText>(
                R.id.allergy_date_edit
            ).text.toString().trim()
        )
        // Only reactions the user currently has selected are kept.
        model.reactions = finalizedReactionKeys
        if (requireView().findViewById<TextInputLayout>(R.id.allergy_notes_layout).visibility ==
            View.VISIBLE
        ) {
            model.other = requireView().findViewById<FlashEditText>(R.id.allergy_notes_edit).text.toString().trim()
        } else {
            // Hidden notes are not kept from the loaded record.
            model.other = ""
        }
        return model
    }

    private fun listenFields() {
        requireView().findViewById<FlashEditText>(R.id.allergy_category_edit)
            .addTextChangedListener(fieldListener)
        requireView().findViewById<FlashEditText>(R.id.allergy_allergen_edit)
            .addTextChangedListener(fieldListener)
        requireView().findViewById<FlashEditText>(R.id.allergy_date_edit)
            .addTextChangedListener(fieldListener)
        requireView().findViewById<FlashEditText>(R.id.allergy_notes_edit)
            .addTextChangedListener(fieldListener)
    }

    /**
     * Save is enabled only when category and allergen both hold non-blank text. Date, notes and
     * reactions do not affect it.
     */
    private fun updateSaveStatus() {
        canSave = (requireView().findViewById<FlashEditText>(R.id.allergy_category_edit).text.toString().trim().isNotEmpty() &&
                requireView().findViewById<FlashEditText>(R.id.allergy_allergen_edit).text.toString().trim().isNotEmpty())
        setSaveButtonStatus(canSave)
    }

    /**
     * Only the text after a change is used, so the other two callbacks stay empty.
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
     * Toggles the matching status and adds or removes its key. For the other chip it also shows or
     * hides the notes field, and hiding it means createModel saves empty notes.
     */
    override fun onClickItem(reactionkey: String, reactionValue: String) {
        reactionItemStatus?.forEach {
            if (reactionkey == it.key) {
                if (it.status) {
                    if (reactionkey == OTHER_KEY) {
                        requireView().findViewById<TextInputLayout>(R.id.allergy_notes_layout).visibility = View.GONE
                    }
                    it.status = false
                    finalizedReactionKeys.remove(reactionkey)
                } else {
                    if (reactionkey == OTHER_KEY) {
                        requireView().findViewById<TextInputLayout>(R.id.allergy_notes_layout).visibility = View.VISIBLE
                    }
                    it.status = true
                    finalizedReactionKeys.add(reactionkey)
                }
            }
        }
        updateSaveStatus()
        adapter.updateData(reactionItemStatus)
    }

    companion object {
        /**
         * Reaction key whose selection controls whether the notes field is shown.
         */
        private const val OTHER_KEY = "form.allergies.nasal.other"
    }
}
