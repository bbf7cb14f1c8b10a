/*
 * Gives the screens hosted by a BaseActivity their shared behaviour. On each resume it checks the
 * concrete fragment type to choose a toolbar style and title. Titles come from FlashClient, keyed
 * by a local string resource, and fall back to that resource's own text. onViewCreated sets a font
 * on TextInputLayouts and wires a toolbar double-tap that scrolls content to the top. Between
 * onStart and onStop it listens for a local HTTP 500 broadcast and opens ErrorActivity. Most
 * helpers cast the host activity to BaseActivity and forward to it, so they need the fragment
 * attached to such an activity.
 */
package com.welbenia.utils

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import com.google.android.material.textfield.TextInputLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ScrollView

import com.welbenia.analytic.AnalyticManager
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.account.AccountFragment
import com.welbenia.dynacare.account.FAQFragment
import com.welbenia.dynacare.account.TermsCondition
import com.welbenia.dynacare.account.contactus.ContactUsFragment
import com.welbenia.dynacare.account.profile.ProfileFragment
import com.welbenia.dynacare.account.settings.SettingsFragment
import com.welbenia.dynacare.account.settings.newemail.NewEmailFragment
import com.welbenia.dynacare.account.settings.newpassword.NewPasswordFragment
import com.welbenia.dynacare.account.settings.newsequrityquestions.NewSecurityQuestionsFragment
import com.welbenia.dynacare.dashboard.DashboardFragment
import com.welbenia.dynacare.dashboard.insight.InsightFragment
import com.welbenia.dynacare.forgotpassword.ForgotPasswordFragment
import com.welbenia.dynacare.hub.HubFragment
import com.welbenia.dynacare.lab.dashboard.LabDashBoardFragment
import com.welbenia.dynacare.lab.pdflist.PdfListFragment
import com.welbenia.dynacare.lab.search.SearchFragment
import com.welbenia.dynacare.phr.dashboard.PhrFragment
import com.welbenia.dynacare.phr.records.allergy.AllergyFragment
import com.welbenia.dynacare.phr.records.appointment.AppointmentFragment
import com.welbenia.dynacare.phr.records.familyhistory.FamilyHistoryFragment
import com.welbenia.dynacare.phr.records.healthcarepractitioners.HealthCarePractitionersFragment
import com.welbenia.dynacare.phr.records.labtest.LabTestFragment
import com.welbenia.dynacare.phr.records.lifestyle.LifestyleFactorsFragment
import com.welbenia.dynacare.phr.records.medicalhistory.MedicalHistoryFragment
import com.welbenia.dynacare.phr.records.medication.MedicationDetailFragment
import com.welbenia.dynacare.phr.records.medication.MedicationFragment
import com.welbenia.dynacare.phr.records.medication.MedicationOptionalFragment
import com.welbenia.dynacare.phr.records.pharmacy.PharmacyFragment
import com.welbenia.dynacare.phr.records.socialhistory.SocialHistoryFragment
import com.welbenia.dynacare.phr.records.vaccination.VaccinationFragment
import com.welbenia.dynacare.phr.records.vitals.VitalsFragment
import com.welbenia.dynacare.securityquestion.SecurityQuestionFragment
import com.welbenia.flash.FlashClient
import com.welbenia.flash.FlashEditText
import com.welbenia.oauth.UserCarrier

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.koin.android.ext.android.inject
import org.koin.standalone.KoinComponent
import org.medhelp.dp.R

abstract class BaseFragment : Fragment(), KoinComponent {

    /**
     * Each concrete subclass must supply this key string.
     */
    abstract fun getPageStringKey(): String
    /**
     * Resolved lazily from Koin on first access, so the Koin module providing AnalyticManager must
     * be loaded before the first use, not before construction.
     */
    val analyticManager: AnalyticManager by inject()

    /**
     * True only during the 500 ms window after a first toolbar tap; any tap while it is true
     * counts as the second tap of a double tap.
     */
    private var isToolbarClickedOnce: Boolean = false
    /**
     * Holds the subscription of the timer that ends the double-tap window.
     */
    private var disposable: Disposable? = null

    /**
     * Subclasses that override this must call super, or they lose both the font override and the
     * toolbar double-tap.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once on the freshly created tree, so views added to it later keep their default
        // font.
        overrideFonts(view)
        activateToolbarDoubleClick(view)
    }

    override fun onResume() {
        super.onResume()

        // Done first because the view already exists by now, and hideKeyBoard dereferences view
        // with !!.
        hideKeyBoard()
        // The cast implies MainActivity is a BaseActivity; the floating action button is hidden on
        // every resume inside it.
        if (activity is MainActivity) {
            (activity as BaseActivity).setFabVisibility(false)
        }
        when {

            // Branches are tested top to bottom and the first matching type wins, so a fragment
            // whose type is a subtype of an earlier listed type takes that earlier branch.
            this is ForgotPasswordFragment -> {
                showToolBar(true)
            }
            this is SecurityQuestionFragment -> {
                showToolBar(true)
            }
            this is PhrFragment -> {

                // The resource text serves as the lookup key; when FlashClient has no entry
                // (returns null), the same resource text becomes the title.
                val key = getString(R.string.page_record)
                val title = FlashClient.getString(key) ?: getString(R.string.page_record)
                setupMainToolbar(title)
            }
            // Passes false for isSearch; SearchFragment uses the same toolbar with true.
            this is LabDashBoardFragment -> {
                val key = getString(R.string.toolbar_page_lab)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_page_lab)
                setupLabResultsToolbar(title, false)

            }

            this is HubFragment -> {
                val key: String = getString(R.string.toolbar_page_hub)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_page_hub)
                setupMainToolbar(title)
            }


            this is AccountFragment -> {
                val key: String = getString(R.string.toolbar_page_account)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_page_account)
                setupMainToolbar(title)
            }

            // The dashboard gets the icon toolbar, which takes no title.
            this is DashboardFragment -> {
                setupMainIconToolbar()
            }

            this is AppointmentFragment -> {
                val key: String = getString(R.string.toolbar_appointment)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_appointment)
                setupRecordsToolbar(title)
            }

            // Medication screens share one title, but list and optional screens get a back-button
            // toolbar while the detail screen gets the records toolbar.
            this is MedicationFragment -> {
                val key: String = getString(R.string.toolbar_medication)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_medication)
                setupBackBtnToolbar(title)
            }
            this is MedicationOptionalFragment -> {
                val key: String = getString(R.string.toolbar_medication)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_medication)
                setupBackBtnToolbar(title)
            }
            this is MedicationDetailFragment -> {
                val key: String = getString(R.string.toolbar_medication)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_medication)
                setupRecordsToolbar(title)
            }
            this is LabTestFragment -> {
                val key = getString(R.string.toolbar_lab_test_results)
                val title =
                    FlashClient.getString(key) ?: getString(R.string.toolbar_lab_test_results)
                setupRecordsToolbar(title)
            }

            this is AllergyFragment -> {
                val key = getString(R.string.toolbar_allergies)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_allergies)
                setupRecordsToolbar(title)
            }

            this is LifestyleFactorsFragment -> {
                val key = getString(R.string.toolbar_life_style_fact)
                val title =
                    FlashClient.getString(key) ?: getString(R.string.toolbar_life_style_fact)
                setupRecordsToolbar(title)
            }
            this is VaccinationFragment -> {
                val key = getString(R.string.toolbar_vaccination)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_vaccination)
                setupRecordsToolbar(title)
            }

            this is FamilyHistoryFragment -> {
                val key = getString(R.string.toolbar_fam_history)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_fam_history)
                setupRecordsToolbar(title)
            }
            this is MedicalHistoryFragment -> {
                val key = getString(R.string.toolbar_med_history)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_med_history)
                setupRecordsToolbar(title)
            }
            this is SocialHistoryFragment -> {
                val key = getString(R.string.toolbar_social_history)
                val title =
                    FlashClient.getString(key) ?: getString(R.string.toolbar_social_history)
                setupRecordsToolbar(title)
            }
            this is PharmacyFragment -> {
                val key = getString(R.string.toolbar_pharmacy)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_pharmacy)
                setupRecordsToolbar(title)
            }

            this is VitalsFragment -> {
                val key = getString(R.string.toolbar_vitals)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_vitals)
                setupRecordsToolbar(title)
            }

            this is HealthCarePractitionersFragment -> {
                val key = getString(R.string.toolbar_health_care_practitioners)
                val title =
                    FlashClient.getString(key) ?: getString(R.string.toolbar_health_care_practitioners)
                setupRecordsToolbar(title)
            }

            this is ProfileFragment -> {
                // toolbar is left unchanged
            }

            this is InsightFragment -> {
                val key = getString(R.string.toolbar_insight)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_insight)
                setupBackBtnToolbar(title)
            }

            this is ContactUsFragment -> {
                val key = getString(R.string.toolbar_contactus)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_contactus)
                setupBackBtnToolbar(title)
            }
            // FAQ and Terms go through setupFAQToolbar, which makes the same two calls as
            // setupBackBtnToolbar.
            this is FAQFragment -> {
                val key = getString(R.string.toolbar_faq)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_faq)
                setupFAQToolbar(title)
            }
            this is TermsCondition -> {
                val key = getString(R.string.toolbar_terms)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_terms)
                setupFAQToolbar(title)
            }
            // Unlike the back-button variant, this does not force the toolbar visible, so it stays
            // as the previous screen left it.
            this is SettingsFragment -> {
                val key = getString(R.string.toolbar_setting)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_setting)
                setUpSettingsToolbar(title)
            }
            this is SearchFragment -> {
                val key = getString(R.string.toolbar_search)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_search)
                setupLabResultsToolbar(title, true)
            }

            this is NewPasswordFragment -> {
                val key = getString(R.string.toolbar_new_password)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_new_password)
                setupBackBtnToolbar(title)
            }
            this is NewEmailFragment -> {
                val key = getString(R.string.toolbar_change_email)
                val title = FlashClient.getString(key) ?: getString(R.string.toolbar_change_email)
                setupBackBtnToolbar(title)
            }
            this is NewSecurityQuestionsFragment -> {
                val key = getString(R.string.toolbar_new_security_questions)
                val title =
                    FlashClient.getString(key) ?: getString(R.string.toolbar_new_security_questions)
                setupBackBtnToolbar(title)
            }

            this is PdfListFragment -> {
                val key = getString(R.string.toolbar_pdf_results)
                val title =
                    FlashClient.getString(key) ?: getString(R.string.toolbar_pdf_results)
                setupBackBtnToolbar(title)
            }

            else -> {
                // Any other BaseFragment subclass hides the toolbar, so a new screen needing one
                // must get its own branch here.
                showToolBar(false)
            }
        }


    }

    /**
     * The static flag is set before launching and nothing here clears it. Once one error screen is
     * started, every later call returns early until the flag is reset elsewhere, so the broadcast
     * and showInternalError together still start only one ErrorActivity.
     */
    fun navErrorPageWithCode(code: Int, userCarrier: UserCarrier? = null) {
        if (ErrorActivity.isShowing) return
        ErrorActivity.isShowing = true
        val intent = Intent(context, ErrorActivity::class.java)
        // The code travels as an int extra; the carrier extra is added only when given.
        intent.putExtra("error_screen_key", code)
        if (userCarrier != null) {
            intent.putExtra("user_carrier_key", userCarrier)
        }
        startActivity(intent)
    }

    /**
     * The isAdded check keeps a detached fragment from touching its activity; the progress bar is
     * hidden before leaving so it does not stay over the screen.
     */
    fun showInternalError() {
        if (isAdded) {
            hideProgressBar()
            navErrorPageWithCode(ErrorActivity.INTERNAL_ERROR)
        }
    }

    /**
     * Registered only while the fragment is started, so only visible fragments react. When several
     * are started, each receives the broadcast, and the isShowing flag limits the result to one
     * launch.
     */
    override fun onStart() {
        super.onStart()
        context?.let {
            LocalBroadcastManager.getInstance(it)?.registerReceiver(
                errorBroadcastReceiver,
                IntentFilter("com.welbenia.dynacare.broadcast.HTTP_ERROR_500")
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // Only the reference is cleared here; the pending timer is not disposed, so a timer
        // started just before the fragment stops can still fire clearToolbarClick afterwards, which
        // only resets the double-tap flag.
        disposable = null
        context?.let {
            // Must unregister the same receiver instance registered in onStart.
            LocalBroadcastManager.getInstance(it)?.unregisterReceiver(errorBroadcastReceiver)
        }
    }

    /**
     * The intent contents are ignored; any broadcast matching the HTTP 500 filter maps to
     * INTERNAL_ERROR.
     */
    private val errorBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isAdded) {
                navErrorPageWithCode(ErrorActivity.INTERNAL_ERROR)
            }
        }
    }

    // A second toolbar tap within 500 ms scrolls the page content back to the top.
    fun activateToolbarDoubleClick(view: View) {
        // Throws if called while detached; onViewCreated calls it while the fragment is attached.
        val activity = activity!!
        // The toolbar belongs to the activity and is shared, so each fragment replaces the
        // previous click listener with one bound to its own view; if the layout has no
        // main_toolbar, no double tap is set up.
        val toolbar: Toolbar? = activity.findViewById(com.welbenia.dynacare.R.id.main_toolbar)
        if (toolbar != null) {
            toolbar.setOnClickListener {
                // Example: a tap at 0 ms sets the flag and starts the timer, a tap at 300 ms
                // scrolls, and a tap at 600 ms (after the reset) opens a new window. A scroll does
                // not clear the flag, so a third tap inside the same window scrolls again.
                if (isToolbarClickedOnce) {
                    // A root ScrollView scrolls itself. PhrFragment scrolls its list and slides
                    // the bottom navigation back up. Otherwise only ScrollViews that are direct
                    // children of the root are scrolled; deeper ones are not searched.
                    if (view is ScrollView) {
                        scrollViewUp(view)
                    } else if (this is PhrFragment) {
                        // The PhrFragment layout must contain phr_rv, since the result is used as
                        // non-null.
                        val recyclerView: RecyclerView = view.findViewById(com.welbenia.dynacare.R.id.phr_rv)
                        recyclerView.smoothScrollToPosition(0)
                        (this@BaseFragment.activity as BaseActivity).animateBottomNavUp()
                    } else if (view is ViewGroup) {
                        for (index in 0 until view.childCount) {
                            val child = view.getChildAt(index)
                            if (child is ScrollView) {
                                scrollViewUp(child)
                            }
                        }
                    }
                } else {
                    isToolbarClickedOnce = true
                    // timer emits once and then completes. Completion is delivered on the main
                    // thread, where clearToolbarClick ends the window without racing the click
                    // listener.
                    val observable = Observable.timer(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                    disposable = observable.doOnComplete {
                        clearToolbarClick()
                    }.subscribe()
                }
            }
        }
    }

    /**
     * Returns an empty string when there are no arguments or DATA_MODEL_ID is absent, so callers
     * must treat "" as no id.
     */
    fun getDataId(): String {
        return arguments?.getString(DATA_MODEL_ID) ?: ""
    }


    companion object {
        /**
         * Argument key under which callers put the id that getDataId reads back.
         */
        const val DATA_MODEL_ID = "data_id"
    }

    /**
     * Moving focus to the root pulls it off any EditText before the keyboard is hidden.
     */
    fun resetFocus(rootView: View) {
        rootView.requestFocus()
        hideKeyBoard()
    }

    fun showDatePicker(
        editText: EditText,
        type: PhrTypes
    ) {
        // Needs an attached fragment for context!!; the picker returns the chosen date as
        // already-formatted text, which replaces the field's content.
        Utils.showDatePicker(context!!, type, object : SetEditText {
            override fun onSetEditText(value: String) {
                editText.setText(value)
            }
        })
    }

    fun showDateWithNextFocusPicker(
        editText: EditText,
        nextFocus: View,
        type: PhrTypes
    ) {
        // After filling the field, focus moves to nextFocus so the user continues with the next
        // input.
        Utils.showDatePicker(context!!, type, object : SetEditText {
            override fun onSetEditText(value: String) {
                editText.setText(value)
                editText.clearFocus()
                nextFocus.requestFocus()
            }
        })
    }

    /**
     * After the same steps as showDateWithNextFocusPicker, it requests and then clears focus on
     * allergy_allergen_edit in this fragment's view; the layout must contain that view, and the
     * view must still exist when the date is chosen.
     */
    fun showDateAllergenPicker(editText: EditText, nextFocus: View, type: PhrTypes) {
        Utils.showDatePicker(context!!, type, object : SetEditText {
            override fun onSetEditText(value: String) {
                editText.setText(value)
                editText.clearFocus()
                nextFocus.requestFocus()
                view!!.findViewById<FlashEditText>(com.welbenia.dynacare.R.id.allergy_allergen_edit).requestFocus()
                view!!.findViewById<FlashEditText>(com.welbenia.dynacare.R.id.allergy_allergen_edit).clearFocus()
            }
        })
    }

    /**
     * Ends the double-tap window; called from the timer's completion.
     */
    fun clearToolbarClick() {
        isToolbarClickedOnce = false
    }

    fun scrollViewUp(view: ScrollView) {
        // Animates to the top-left corner of the content.
        view.smoothScrollTo(0, 0)
    }


    /**
     * Walks the tree depth first. A TextInputLayout is also a ViewGroup, but its branch matches
     * first, so its children are not visited. A new Typeface is loaded from assets for every
     * TextInputLayout found.
     */
    private fun overrideFonts(view: View) {

        when (view) {
            is TextInputLayout -> {
                view.typeface = Typeface.createFromAsset(
                    context!!.assets,
                    "fonts/gotham_light_italic.otf"
                )
            }
            is ViewGroup -> {
                for (index in 0 until view.childCount) {
                    overrideFonts(view.getChildAt(index))
                }
            }
        }
    }


    fun setupMainIconToolbar() {
        (activity as BaseActivity).setupMainIconToolbar()
    }

    /**
     * Makes the toolbar visible and then sets the back-button style, exactly as
     * setupBackBtnToolbar does.
     */
    fun setupFAQToolbar(title: String) {
        (activity as BaseActivity).setToolBarVisibility(true)
        (activity as BaseActivity).setupBackBtnToolbar(title)
    }

    /**
     * Sets the back-button style without touching visibility.
     */
    fun setUpSettingsToolbar(title: String) {
        (activity as BaseActivity).setupBackBtnToolbar(title)
    }

    fun setupMainToolbar(title: String) {
        (activity as BaseActivity).setupMainToolbar(title)
    }

    fun setupBackBtnToolbar(title: String) {
        (activity as BaseActivity).setToolBarVisibility(true)
        (activity as BaseActivity).setupBackBtnToolbar(title)
    }

    fun setupRecordsToolbar(title: String) {
        (activity as BaseActivity).setupRecordsToolbar(title)
    }

    /**
     * onResume never calls this; ProfileFragment leaves the toolbar alone there, so subclasses
     * call it themselves, with isEditMode selecting the profile toolbar's edit state.
     */
    fun setupProfileToolbar(title: String, isEditMode: Boolean) {
        (activity as BaseActivity).setupProfileToolbar(title, isEditMode)
    }

    /**
     * isSearch is true only for SearchFragment and false for the lab dashboard.
     */
    fun setupLabResultsToolbar(title: String, isSearch: Boolean) {
        (activity as BaseActivity).setupLabResultsToolbar(title, isSearch)
    }

    fun showToolBar(visibility: Boolean) {
        (activity as BaseActivity).setToolBarVisibility(visibility)
    }

    /**
     * Needs an attached fragment: with a null activity, the cast of null to InputMethodManager
     * throws. SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    fun showKeyboard(view: View) {
        val imm =
            this.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Needs both an attached activity and a created view, since the window token comes from
     * view!!; showProgressBar and onResume rely on this.
     */
    fun hideKeyBoard() {
        val manager =
            this.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view!!.windowToken, 0)
    }


    fun showDialog(
        title: String,
        desc: String
    ) {
        // The OK label uses the same FlashClient lookup with a resource fallback.
        val key = resources.getString(R.string.ok)
        val positive = FlashClient.getString(key) ?: resources.getString(R.string.ok)
        // An empty negative label leaves the AlertDialog without a negative button, so only OK is
        // shown.
        showDialog(title, desc, positive, "")
    }


    /**
     * Safe to call from background threads because building and showing are posted to the UI
     * thread. Null listeners simply dismiss the dialog. Since it is not cancelable, the user must
     * press a button.
     */
    fun showDialog(
        title: String,
        body: String,
        positive: String,
        negative: String,
        positiveListener: DialogInterface.OnClickListener? = null,
        negativeListener: DialogInterface.OnClickListener? = null
    ) {
        val activity = this.activity

        // When detached, nothing is shown and no error is raised.
        if (activity != null) {
            activity.runOnUiThread {

                AlertDialog.Builder(this@BaseFragment.activity)
                    .setTitle(title)
                    .setMessage(body)
                    .setNegativeButton(negative, negativeListener)
                    .setPositiveButton(positive, positiveListener)
                    .setCancelable(false)
                    .create()
                    .show()
            }
        }
    }

    /**
     * Toolbar save/edit taps reach the fragment through this listener, stored by the host
     * activity.
     */
    fun setOnSaveEditClickListener(listener: SaveEditClickListener) {

        (activity as BaseActivity).setSaveEditListener(listener)

    }

    /**
     * Toolbar search taps reach the fragment through this listener, stored by the host activity.
     */
    fun setOnSearchClickListener(listener: SearchClickListener) {

        (activity as BaseActivity).setSearchListener(listener)

    }


    /**
     * Taps on the toolbar navigation button are forwarded here once the host activity holds this
     * listener.
     */
    fun setOnNavClickListener(listener: NavClickListener) {

        (activity as BaseActivity).setToolbarNavListener(listener)
    }

    /**
     * Open so subclasses can override it; the keyboard is hidden first, which requires the view to
     * exist.
     */
    open fun showProgressBar() {
        if (isAdded) {
            hideKeyBoard()
            (activity as BaseActivity).showProgressBar()
        }

    }

    /**
     * Checks both isAdded and a non-null activity before the cast, so it can run from late
     * callbacks.
     */
    open fun hideProgressBar() {
        if (isAdded) {
            if (activity != null)
                (activity as BaseActivity).hideProgressBar()
        }

    }

    /**
     * Enables or disables the toolbar save button held by the host activity.
     */
    fun setSaveButtonStatus(isActive: Boolean) {

        (activity as BaseActivity).setSaveButtonStatus(isActive)

    }

    /**
     * Left for subclasses to assign and register with LocalBroadcastManager; this class only
     * unregisters it.
     */
    lateinit var br: BroadcastReceiver


    override fun onDestroy() {
        super.onDestroy()
        // isInitialized skips unregistering when a subclass never assigned br, which would
        // otherwise throw on access.
        if (::br.isInitialized && context != null) {
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(br)
        }
    }
}
