/*
 * Runs the main screen: a navigation host driven by a bottom navigation bar, a floating button
 * that opens a grid of record-type shortcuts, and a lab-result PDF overlay. onCreate wires all of
 * these after inflating the layout. The button calls toggleGridVisibility, which reads
 * isFormSelectorVisible, swaps colours and visibilities, then flips the flag and starts the
 * rotation and staggered item animations. Grid taps and onRecordEditNav both go through
 * navigateRecord, which maps a PhrTypes value to a navigation action and passes the id as
 * "data_id". The overlay's "don't show" choice is saved in SharedPreferences and checked by
 * getPdfOverlayScreen.
 */
package com.welbenia.dynacare

import android.content.SharedPreferences
import android.os.Bundle
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.welbenia.dynacare.lab.dashboard.LabDashBoardFragment
import com.welbenia.dynacare.phr.records.vaccination.VaccinationFragment
import com.welbenia.flash.FlashTextView
import com.welbenia.utils.BaseActivity
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.PhrTypes
import com.welbenia.utils.Utils
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class MainActivity : BaseActivity(){

    /**
     * Milliseconds shared by the FAB rotation, each item's fade and scale, and the delay before an
     * item is made visible.
     */
    private val animDuration = 300L

    /**
     * Grid state. toggleGridVisibility reads it before flipping, and the medication shortcut
     * branches on it.
     */
    private var isFormSelectorVisible = false

    private lateinit var phrTypeList: ArrayList<FlashTextView>

    private val pref : SharedPreferences by inject()

    /**
     * SharedPreferences key. Once true, getPdfOverlayScreen no longer shows the lab overlay.
     */
    private val IS_PDF_OVERLAY_DONT_SHOW : String = "pdf_overlay_not_show"

    private val coroutineManager = CoroutineManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Built after setContentView because the synthetic view properties resolve against the
        // inflated layout. initPhrGridNav iterates this list, so it must be filled before that
        // call.
        phrTypeList = arrayListOf<FlashTextView>(
            appointment_nav,
            medication_nav,
            lab_nav,
            allergy_nav,
            vaccine_nav,
            lsf_nav,
            fam_his_nav,
            med_his_nav,
            social_his_nav,
            prac_nav,
            pharm_nav,
            vital_nav
        )

        // Assumes the layout contains the nav host; if the lookup returns null, the !! below
        // throws. setupWithNavController ties bottom bar menu items to destinations.
        val navController = supportFragmentManager.findFragmentById(R.id.main_nav_host_frag) as NavHostFragment?
        NavigationUI.setupWithNavController(bottom_navigation_view, navController!!.navController)

        initNavBar()
        initFab()
        initPhrGridNav()
        initLabResultSwipe()
    }

    private fun initLabResultSwipe(){
        // "Okay" hides the overlay only for now. It may be shown again later.
        pdf_okay_btn.setOnClickListener {
            lab_result_overlayscreen.visibility = View.GONE
        }

        pdf_dnt_show_btn.setOnClickListener {
            lab_result_overlayscreen.visibility = View.GONE
            // apply() writes asynchronously; the flag suppresses future overlays.
            pref.edit().putBoolean(IS_PDF_OVERLAY_DONT_SHOW, true).apply()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Routes the toolbar Up button through onBackPressed, so the popup and grid handling there
        // also applies to Up.
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val navHost = supportFragmentManager.findFragmentById(R.id.main_nav_host_frag) as NavHostFragment
        val fragmentManager = navHost.childFragmentManager
        // Assumes the nav host has at least one child fragment; indexing an empty list would
        // throw.
        val currentFragment = fragmentManager.fragments[0]

        // First back press closes the vaccination fragment's open list popup and consumes the
        // event.
        if(currentFragment is VaccinationFragment){
            val vaccineList = currentFragment.vaccineListWindow
            if(vaccineList.isShowing){
                vaccineList.dismiss()
                return
            }
        }

        // Next, an open grid (overlay and menu both visible) is closed instead of leaving the
        // screen.
        if(blue_alpha.visibility == View.VISIBLE && phr_menu.visibility == View.VISIBLE){

            toggleGridVisibility()
            return
        }

        super.onBackPressed()
    }

    private fun initNavBar(){
        // A null tint list keeps the icons' own drawable colours instead of the bar's tint.
        bottom_navigation_view.itemIconTintList = null
        // Assumes the bar's first child is its menu view; the cast throws otherwise.
        val menuView = bottom_navigation_view.getChildAt(0) as BottomNavigationMenuView

        for (i in 0 until menuView.childCount) {
            val iconView = menuView.getChildAt(i).findViewById<View>(R.id.navigation_bar_item_icon_view)
            val params = iconView.layoutParams
            val displayMetrics = resources.displayMetrics

            // Converts dp to pixels as value × density. At density 2.0 the icon becomes 150 px
            // wide and 118 px tall.
            params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 59f, displayMetrics).toInt()
            params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75f, displayMetrics).toInt()
            iconView.layoutParams = params
        }
    }

    private fun initFab(){
        fab_btn.setOnClickListener {
            toggleGridVisibility()
        }
    }

    private fun toggleGridVisibility(){
        // Every choice here uses the state before the flip. Opening (flag false) gives a white
        // button, turquoise plus, visible overlay and grid, and a hidden bottom bar and border.
        // Closing reverses each of these.
        fab_btn.background = ContextCompat.getDrawable(baseContext!!,
            if(!isFormSelectorVisible) R.drawable.white_circle else R.drawable.blue_circle)

        plus_icon.imageTintList = ContextCompat.getColorStateList(baseContext,
            if(!isFormSelectorVisible) R.color.turquoise_blue else R.color.white)

        bottom_navigation_top_border.visibility = if(!isFormSelectorVisible) View.GONE else View.VISIBLE
        blue_alpha.visibility =  if(!isFormSelectorVisible) View.VISIBLE else View.GONE
        phr_menu.visibility = if(!isFormSelectorVisible) View.VISIBLE else View.GONE

        bottom_navigation_view.visibility = if(isFormSelectorVisible) View.VISIBLE else View.GONE

        // Passes the new state, so opening rotates to 135° and closing returns to 0°.
        rotateAnim(!isFormSelectorVisible)
        isFormSelectorVisible = !isFormSelectorVisible
        // Runs the staggered item animation on both opening and closing.
        startPlusAnim()
    }

    private fun rotateAnim(doRotate: Boolean){
        val interpolator = OvershootInterpolator()

        // withLayer renders the rotation in a hardware layer. OvershootInterpolator swings past
        // the target angle before settling.
        ViewCompat.animate(fab_btn)
            .rotation(if(doRotate) 135f else 0f).withLayer().setDuration(animDuration).setInterpolator(interpolator).start()
    }

    private fun initPhrGridNav(){


        // Each grid label auto-sizes uniformly between 7 and 15 dp in 1 dp steps.
        phrTypeList.forEach { view->
            if(Utils.getCurrentLocale(this) == "fr-ca") {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, 7, 15, 1, TypedValue.COMPLEX_UNIT_DIP)
            } else {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, 7, 15, 1, TypedValue.COMPLEX_UNIT_DIP)
            }

        }

        appointment_nav.setOnClickListener {
            navigateRecord(PhrTypes.APPOINTMENT, "")
        }

        medication_nav.setOnClickListener {
            // With the grid open (flag true), this opens the medication selector. With the flag
            // false, it opens the medication detail.
            if(!isFormSelectorVisible) navigateRecord(PhrTypes.MEDICATION, "")
            else navigateRecord(PhrTypes.MEDICATION_SELECTOR, "")
        }

        lab_nav.setOnClickListener {
            navigateRecord(PhrTypes.LAB, "")
        }

        allergy_nav.setOnClickListener {
            navigateRecord(PhrTypes.ALLERGIES, "")
        }

        vaccine_nav.setOnClickListener {
            navigateRecord(PhrTypes.VACCINATION, "")
        }

        lsf_nav.setOnClickListener {
            navigateRecord(PhrTypes.LIFE_STYLE, "")
        }

        fam_his_nav.setOnClickListener {
            navigateRecord(PhrTypes.FAMILY_HISTORY, "")
        }

        med_his_nav.setOnClickListener {
            navigateRecord(PhrTypes.MEDICAL_HISTORY, "")
        }

        social_his_nav.setOnClickListener {
            navigateRecord(PhrTypes.SOCIAL_HISTORY, "")
        }

        prac_nav.setOnClickListener {
            navigateRecord(PhrTypes.HEALTH_CARE, "")
        }

        pharm_nav.setOnClickListener {
            navigateRecord(PhrTypes.PHARMACY, "")
        }

        vital_nav.setOnClickListener {
            navigateRecord(PhrTypes.HEALTH, "")
        }

        // Relative placement puts the vector icon at the end side: the right in left-to-right
        // layouts, the left in right-to-left ones.
        allergy_nav.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
            VectorDrawableCompat.create(resources, R.drawable.ic_allergines_tint, null), null)

        pharm_nav.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
            VectorDrawableCompat.create(resources, R.drawable.ic_pharmacy_tint, null), null)

        prac_nav.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
            VectorDrawableCompat.create(resources, R.drawable.ic_healthcare_tint, null), null)
    }

    /**
     * Entry point for other screens to open a record by id. It navigates without toggling the
     * grid.
     */
    fun onRecordEditNav(type: PhrTypes, id: String = ""){
        navigateRecord(type, id, false)
    }

    private fun navigateRecord(type: PhrTypes, id: String = "", toggleGrid: Boolean = true){
        val bundle = Bundle()
        // The destination fragment receives the id under "data_id". Grid taps pass an empty
        // string.
        bundle.putString("data_id", id)

        val navController = findNavController(R.id.main_nav_host_frag)
        // The when has no else branch, so as an expression it must cover every PhrTypes case. A
        // new type needs a new action here.
        val link = when(type) {
            PhrTypes.APPOINTMENT -> R.id.action_navigation_record_to_appointmentFragment
            PhrTypes.MEDICATION -> R.id.action_navigation_record_to_medicationDetailFragment
            PhrTypes.MEDICATION_SELECTOR -> R.id.action_navigation_record_to_medicationOptionalFragment
            PhrTypes.LAB -> R.id.action_navigation_record_to_labTestFragment
            PhrTypes.VACCINATION -> R.id.action_navigation_record_to_vaccinationFragment
            PhrTypes.PHARMACY -> R.id.action_navigation_record_to_pharmacyFragment
            PhrTypes.HEALTH_CARE -> R.id.action_navigation_record_to_healthCarePractitionersFragment
            PhrTypes.ALLERGIES -> R.id.action_navigation_record_to_allergyFragment
            PhrTypes.MEDICAL_HISTORY -> R.id.action_navigation_record_to_medicalHistoryFragment
            PhrTypes.FAMILY_HISTORY -> R.id.action_navigation_record_to_familyHistoryFragment
            PhrTypes.SOCIAL_HISTORY -> R.id.action_navigation_record_to_socialHistoryFragment
            PhrTypes.LIFE_STYLE -> R.id.action_navigation_record_to_lifestyleFactorsFragment
            PhrTypes.HEALTH -> R.id.action_navigation_record_to_vitalsFragment
        }

        navController.navigate(link, bundle)
        // Grid taps close the grid after navigating. onRecordEditNav skips this by passing false.
        if(toggleGrid)
            toggleGridVisibility()

        animateBottomNavDown()
    }

    // Staggered fade/scale-in of the grid items
    private fun startPlusAnim(){
        // Offsets run from 100 ms to 550 ms, so vital_nav starts first and appointment_nav last.
        // Items with equal offsets animate together, and the last one ends at 550 + 300 = 850 ms.
        startAnim(vital_nav, 100)
        startAnim(prac_nav, 200)
        startAnim(med_his_nav, 250)
        startAnim(pharm_nav, 300)
        startAnim(lsf_nav, 350)
        startAnim(social_his_nav, 350)
        startAnim(allergy_nav, 400)
        startAnim(fam_his_nav, 400)
        startAnim(allergy_nav, 450)
        startAnim(vaccine_nav, 450)
        startAnim(medication_nav, 500)
        startAnim(lab_nav, 500)
        startAnim(appointment_nav, 550)
    }

    private fun startAnim(view: View, offSetTime: Long){
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.duration = animDuration

        // Shrinks from double size to normal, pivoting at the view's left edge (x 0) and bottom
        // edge (y 1.0). The item therefore settles toward its bottom-left corner.
        val scale = ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, .0f, Animation.RELATIVE_TO_SELF, 1.0f)
        scale.duration = animDuration
        scale.fillAfter = true

        // true makes the set's children share one interpolator. The set's duration overrides the
        // children's durations.
        val combined = AnimationSet(true)
        combined.addAnimation(fadeIn)
        combined.addAnimation(scale)
        combined.duration = animDuration

        // Delays only the animation start, not the visibility change below.
        combined.startOffset = offSetTime

        view.startAnimation(combined)
        // Visibility is set animDuration after this call, whatever offSetTime was. An item with a
        // 550 ms offset becomes VISIBLE at 300 ms.
        view.postDelayed({
            view.visibility = View.VISIBLE
        }, animDuration)
    }


    fun getPdfOverlayScreen(){
        val navHostFragment =  supportFragmentManager.findFragmentById(R.id.main_nav_host_frag)
        // Safe calls yield null when there is no nav host, and then the type check fails.
        val currentFragment = navHostFragment?.childFragmentManager?.fragments?.get(0)
        // Shows the overlay only when the lab dashboard is the current, attached fragment and the
        // user has not opted out.
        if (currentFragment is LabDashBoardFragment){
            if (currentFragment.isAdded){
                if (!pref.getBoolean(IS_PDF_OVERLAY_DONT_SHOW, false)) {
                    // Posts the visibility change through coroutineManager's uiScope.
                    coroutineManager.uiScope.launch {
                        lab_result_overlayscreen?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
