/*
 * Shows a lifestyle questionnaire with five single-choice button groups (exercise, smoking,
 * caffeine, alcohol, screen time) and turns the chosen answers into a LifeStyleFactors record for
 * the presenter. Each group's click listeners keep at most one button selected and write a string
 * key into a matching backing property, whose setter recomputes whether saving is allowed. On view
 * creation the listeners are wired first, and then any stored record is replayed as simulated
 * clicks, so one path restores both the highlighted button and the key. Saving copies the five
 * keys into the model and hands it to the presenter, which is subscribed only between onStart and
 * onStop.
 */
package com.welbenia.dynacare.phr.records.lifestyle

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import com.welbenia.dynacare.R
import com.welbenia.dynacare.phr.LifeStyleFactors
import com.welbenia.dynacare.phr.records.RecordContract
import com.welbenia.flash.FlashButton
import com.welbenia.flash.FlashClient
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.PhrTypes

import org.koin.android.ext.android.inject

/**
 * Fragment for one lifestyle record. The record id comes from getDataId on the base class, and the
 * record type is PhrTypes.LIFE_STYLE for both load and save.
 */
class LifestyleFactorsFragment : BaseFragment(), RecordContract.View {

    /**
     * Resolved lazily by Koin on first access, which happens in onCreateView; the same instance
     * then handles loading, subscribing and saving.
     */
    private val presenter: RecordContract.Presenter by inject()

    /**
     * Cached result of updateSaveStatus. onSaveEditClicked reads this flag rather than rechecking
     * the keys, so it is only correct while every key change goes through the property setters.
     */
    private var canSave: Boolean = false
    /**
     * The record loaded in onCreateView, or null when there is none. When it is present,
     * createModel writes the new keys into this same instance, so saving mutates the loaded
     * object.
     */
    private var data: LifeStyleFactors? = null


    /**
     * Key of the selected exercise button, or empty while nothing is chosen. The setter recomputes
     * canSave on every assignment, but the initial empty value does not run the setter, which is
     * why onViewCreated calls updateSaveStatus itself.
     */
    private var currentlyWeeklyExercise: String = ""
        set(value) {
            field = value
            updateSaveStatus()
        }

    /**
     * Smoking key. Like the other four answer keys, it stays empty until a button in its group is
     * clicked, and no listener ever sets it back to empty.
     */
    private var currentSmoke: String = ""
        set(value) {
            field = value
            updateSaveStatus()
        }
        get() = field

    /**
     * Caffeine key, written only by the caffeine group's listeners or by their replay through
     * onCaffeine.
     */
    private var currentCaffein: String = ""
        set(value) {
            field = value
            updateSaveStatus()
        }
        get() = field

    private var currentAlchol: String = ""
        set(value) {
            field = value
            updateSaveStatus()
        }
        get() = field

    /**
     * Screen-time key, the last of the five inputs that createModel copies into the record.
     */
    private var currentScreen: String = ""
        set(value) {
            field = value
            updateSaveStatus()
        }
        get() = field

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Loads the record before the layout is inflated, so that onViewCreated can replay it.
        // getData must return a LifeStyleFactors or null for this type, because the as cast throws
        // on any other type; null leaves the form blank.
        data = presenter.getData(PhrTypes.LIFE_STYLE, getDataId()) as LifeStyleFactors?
        return inflater.inflate(R.layout.fragment_lifestyle, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registers this fragment as the save handler, so that save clicks arrive in
        // onSaveEditClicked.
        setSaveListener()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners must be attached before the replay below. The restore helpers work by calling
        // performClick, and a button without a listener would set no key.
        initExerciseSelector()
        initSmokeIndicator()
        initCaffeineIndicator()
        initAlcoholIndicator()
        initScreenIndicator()

        // Replays each stored answer as a click. For example, a record whose smoke is
        // "form.healthrisk.smoke.yes" clicks lifestyle_smoke_yes, which selects it, clears the
        // other two smoke buttons and sets currentSmoke; that setter then enables saving. A stored
        // value that matches no branch leaves its group unselected and its key empty.
        data?.let {
            onExercise(it.excercise)
            onSmoke(it.smoke)
            onCaffeine(it.caffeine)
            onAlcohol(it.alchohol)
            onScreen(it.screenTime)
        }

        // Covers the case where no setter ran, such as no stored record or no matching values, so
        // the save button still receives canSave false.
        updateSaveStatus()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unsubscribe in onStop, so the presenter only reports to this view while the
        // fragment is started.
        presenter.subscribe(this)
    }
    override fun showError() {
        // Stops the progress bar that showSpinner started, logs an error analytics event, then
        // shows a dialog. Its texts come from FlashClient and fall back to the local string
        // resource when FlashClient returns null. The click listener pops the back stack, leaving
        // this screen.
        hideProgressBar()
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event", "we failed to get api result")
        showDialog("", FlashClient.getString(getString(R.string.tryAgain)) ?: getString(R.string.tryAgain),
            FlashClient.getString(getString(R.string.ok)) ?: getString(R.string.ok),
            "",
            DialogInterface.OnClickListener { dialog, id -> findNavController().popBackStack() })
    }
    override fun onStop() {
        super.onStop()
        presenter.unsubscribe()
    }

    private fun onExercise(exerciseAmount: String) {
        // Maps a stored exercise key to its button. The key ending in less.150 selects the
        // lifestyle_exercise_60_149 button, matching what that button's listener writes, so keys
        // and button ids are not named alike.
        when (exerciseAmount) {
            "form.healthrisk.exercise.more.150" -> requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_more_150).performClick()
            "form.healthrisk.exercise.never" -> requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_never).performClick()
            "form.healthrisk.exercise.less.60" -> requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_less_60).performClick()
            "form.healthrisk.exercise.less.150" -> requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_60_149).performClick()
        }
    }

    private fun updateSaveStatus() {
        // Saving is allowed as soon as any one of the five keys is non-empty; not all five need
        // answers. For example, if only alcohol is set to the never key, canSave is true, and the
        // saved record then holds empty strings for the other four.
        canSave = currentAlchol.isNotEmpty() || currentCaffein.isNotEmpty() || currentScreen.isNotEmpty() || currentSmoke.isNotEmpty() ||
                currentlyWeeklyExercise.isNotEmpty()

        // Passes the result to setSaveButtonStatus on every key change, not only when the flag
        // flips.
        setSaveButtonStatus(canSave)
    }

    // Each button group behaves as a single-choice selector: selecting one clears the others.
    private fun initExerciseSelector() {

        // Clears all four exercise buttons first, so the group starts with nothing selected before
        // the stored record is replayed.
        requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_never).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_less_60).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_60_149).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_more_150).isSelected = false

        requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_never).setOnClickListener {
            // Clicking a button that is already selected does nothing. A choice can be changed to
            // another button but never cleared, and repeated clicks do not reassign the key.
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_less_60).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_60_149).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_more_150).isSelected = false
                // The string written here is what createModel saves and what onExercise matches on
                // reload, so both places must use the identical text.
                currentlyWeeklyExercise = "form.healthrisk.exercise.never"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_less_60).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_60_149).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_more_150).isSelected = false
                currentlyWeeklyExercise = "form.healthrisk.exercise.less.60"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_60_149).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_less_60).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_more_150).isSelected = false
                // This is the key that onExercise maps back to the lifestyle_exercise_60_149
                // button.
                currentlyWeeklyExercise = "form.healthrisk.exercise.less.150"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_more_150).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_less_60).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_exercise_60_149).isSelected = false
                // Selecting more than 150 also clears the three lower exercise buttons, keeping
                // one selection in the group.
                currentlyWeeklyExercise = "form.healthrisk.exercise.more.150"
            }
        }

    }

    private fun onSmoke(smokeAmount: String) {
        // Restores smoking from one of three known keys. Anything else, including an empty string
        // from a record without an answer, clicks nothing.
        when (smokeAmount) {
            "form.healthrisk.smoke.no" -> requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_never).performClick()
            "form.healthrisk.smoke.not.now" -> requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_not_anymore).performClick()
            "form.healthrisk.smoke.yes" -> requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_yes).performClick()
        }
    }

    private fun initSmokeIndicator() {
        // This is a three-button group, so each listener below selects itself and clears the other
        // two.
        requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_never).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_not_anymore).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_yes).isSelected = false

        requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_never).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_not_anymore).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_yes).isSelected = false
                // The setter runs updateSaveStatus, so this first smoking answer alone is enough
                // to enable saving.
                currentSmoke = "form.healthrisk.smoke.no"
            }

        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_not_anymore).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_yes).isSelected = false
                currentSmoke = "form.healthrisk.smoke.not.now"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_yes).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_smoke_not_anymore).isSelected = false
                currentSmoke = "form.healthrisk.smoke.yes"
            }
        }

    }

    private fun onCaffeine(caffeineAmount: String) {
        // Caffeine has five options, matched by exact string. A key that differs in any character
        // restores nothing and leaves currentCaffein empty.
        when (caffeineAmount) {
            "form.healthrisk.caffeine.3.to.4" -> requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_3_4).performClick()
            "form.healthrisk.caffeine.4.to.5" -> requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_4_5).performClick()
            "form.healthrisk.caffeine.1.to.2" -> requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_1_2).performClick()
            "form.healthrisk.caffeine.never" -> requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_never).performClick()
            "form.healthrisk.caffeine.more.5" -> requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_more_5).performClick()
        }
    }

    private fun initCaffeineIndicator() {
        // Resets all five caffeine buttons, the largest group, before their listeners are
        // attached.
        requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_never).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_1_2).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_3_4).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_4_5).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_more_5).isSelected = false

        requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_never).setOnClickListener {
            // Each caffeine listener clears the other four buttons, so the group never shows two
            // selected amounts.
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_1_2).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_3_4).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_4_5).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_more_5).isSelected = false
                currentCaffein = "form.healthrisk.caffeine.never"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_1_2).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_3_4).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_4_5).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_more_5).isSelected = false
                currentCaffein = "form.healthrisk.caffeine.1.to.2"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_3_4).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_1_2).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_4_5).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_more_5).isSelected = false
                currentCaffein = "form.healthrisk.caffeine.3.to.4"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_4_5).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_1_2).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_3_4).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_more_5).isSelected = false
                currentCaffein = "form.healthrisk.caffeine.4.to.5"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_more_5).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_1_2).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_3_4).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_caffeine_4_5).isSelected = false
                currentCaffein = "form.healthrisk.caffeine.more.5"
            }
        }
    }

    private fun onAlcohol(alcoholAmount: String) {
        // Alcohol restore. Matching is exact against the strings that the alcohol listeners below
        // write, so a change to one side must be made on the other.
        when (alcoholAmount) {
            "form.healthrisk.alcohol.4.or.more.at.week" -> requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_4_more_week).performClick()
            "form.healthrisk.alcohol.montly" -> requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_monthly).performClick()
            "form.healthrisk.alcohol.2.to.4.at.week" -> requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_2_4_week).performClick()
            "form.healthrisk.alcohol.never" -> requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_never).performClick()
        }
    }

    private fun initAlcoholIndicator() {
        // Four alcohol buttons, reset and wired the same way as the exercise group.
        requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_never).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_monthly).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_2_4_week).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_4_more_week).isSelected = false

        requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_never).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_monthly).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_2_4_week).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_4_more_week).isSelected = false
                currentAlchol = "form.healthrisk.alcohol.never"
            }

        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_monthly).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_2_4_week).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_4_more_week).isSelected = false
                // This monthly key is the exact text that onAlcohol compares against when
                // reloading.
                currentAlchol = "form.healthrisk.alcohol.montly"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_2_4_week).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_monthly).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_4_more_week).isSelected = false
                currentAlchol = "form.healthrisk.alcohol.2.to.4.at.week"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_4_more_week).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_never).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_monthly).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_alcohol_2_4_week).isSelected = false
                currentAlchol = "form.healthrisk.alcohol.4.or.more.at.week"
            }

        }

    }

    private fun onScreen(screenTime: String) {
        // Restores screen time from one of the four keys written by the listeners below. An
        // unmatched value keeps currentScreen empty.
        when (screenTime) {
            "form.healthrisk.screen.more.8hr" -> requireView().findViewById<FlashButton>(R.id.lifestyle_screen_more_8).performClick()
            "form.healthrisk.screen.less.1hr" -> requireView().findViewById<FlashButton>(R.id.lifestyle_screen_less_1).performClick()
            "form.healthrisk.screen.5hr.to.7hr" -> requireView().findViewById<FlashButton>(R.id.lifestyle_screen_5_7).performClick()
            "form.healthrisk.screen.2hr.to.4hr" -> requireView().findViewById<FlashButton>(R.id.lifestyle_screen_2_4).performClick()
        }
    }

    private fun initScreenIndicator() {
        // Resets the four screen-time buttons so that only a replayed or user click can select
        // one.
        requireView().findViewById<FlashButton>(R.id.lifestyle_screen_less_1).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_screen_2_4).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_screen_5_7).isSelected = false
        requireView().findViewById<FlashButton>(R.id.lifestyle_screen_more_8).isSelected = false

        requireView().findViewById<FlashButton>(R.id.lifestyle_screen_less_1).setOnClickListener {
            // As in the other groups, an already selected button ignores the click, so the key is
            // only written when the choice actually changes.
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_2_4).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_5_7).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_more_8).isSelected = false
                currentScreen = "form.healthrisk.screen.less.1hr"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_screen_2_4).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_less_1).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_5_7).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_more_8).isSelected = false
                currentScreen = "form.healthrisk.screen.2hr.to.4hr"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_screen_5_7).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_less_1).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_2_4).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_more_8).isSelected = false
                currentScreen = "form.healthrisk.screen.5hr.to.7hr"
            }
        }

        requireView().findViewById<FlashButton>(R.id.lifestyle_screen_more_8).setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_less_1).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_2_4).isSelected = false
                requireView().findViewById<FlashButton>(R.id.lifestyle_screen_5_7).isSelected = false
                currentScreen = "form.healthrisk.screen.more.8hr"
            }
        }
    }

    override fun navMain() {
        // Navigates up one level in the navigation graph, leaving this form.
        findNavController().navigateUp()
    }

    override fun setSaveListener() {
        // Passes this fragment as the listener, so the base class's save/edit control calls
        // onSaveEditClicked.
        setOnSaveEditClickListener(this)
    }

    override fun onSaveEditClicked() {
        // Ignores the click while canSave is false, so nothing is sent until at least one answer
        // is chosen.
        if (canSave) {
            // Builds the record and sends it with the same PhrTypes.LIFE_STYLE type that was used
            // when loading.
            presenter.putRecord(createModel(), PhrTypes.LIFE_STYLE)
        }
    }

    override fun showSpinner() {
        // Shows the base class progress bar; showError hides it again.
        showProgressBar()
    }
    private fun createModel(): LifeStyleFactors {
        // Reuses the loaded record when there is one, so whatever else that object holds stays as
        // loaded; otherwise it starts from a default-constructed LifeStyleFactors. All five keys
        // are overwritten, including empty ones. For example, a loaded record with caffeine set
        // and nothing selected in that group keeps caffeine, because the replay set
        // currentCaffein.
        return (data ?: LifeStyleFactors()).apply {
            this.excercise = currentlyWeeklyExercise
            this.smoke = currentSmoke
            this.caffeine = currentCaffein
            this.alchohol = currentAlchol
            this.screenTime = currentScreen
        }
    }

    /**
     * Constant overrides for the page key and path. Neither depends on the loaded record or on the
     * current answers.
     */
    override fun getPageStringKey(): String = "phr_record_life_style_factors"
    override fun getPath(): String = "lifestyleFactors"


}
