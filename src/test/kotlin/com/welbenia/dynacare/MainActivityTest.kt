/*
 * Drives the main screen of a signed-in user: the bottom tabs, the add-record grid on Records, the
 * lab PDF hint on Labs, and how two failing server calls lead to a single error page. Each test
 * starts from openMainSignedIn and treats the first child fragment of the navigation host as the
 * screen showing. Taps go through AppTest.tap, so the double-tap guard interval has passed.
 * Outages are set in the server's state before the main screen opens, so the app's first calls
 * already fail.
 */
package com.welbenia.dynacare

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welbenia.AppTest
import com.welbenia.dynacare.account.AccountFragment
import com.welbenia.dynacare.dashboard.DashboardFragment
import com.welbenia.dynacare.hub.HubFragment
import com.welbenia.dynacare.lab.dashboard.LabDashBoardFragment
import com.welbenia.dynacare.phr.dashboard.PhrFragment
import com.welbenia.dynacare.phr.records.allergy.AllergyFragment
import com.welbenia.dynacare.phr.records.appointment.AppointmentFragment
import com.welbenia.dynacare.phr.records.familyhistory.FamilyHistoryFragment
import com.welbenia.dynacare.phr.records.healthcarepractitioners.HealthCarePractitionersFragment
import com.welbenia.dynacare.phr.records.labtest.LabTestFragment
import com.welbenia.dynacare.phr.records.lifestyle.LifestyleFactorsFragment
import com.welbenia.dynacare.phr.records.medicalhistory.MedicalHistoryFragment
import com.welbenia.dynacare.phr.records.medication.MedicationOptionalFragment
import com.welbenia.dynacare.phr.records.pharmacy.PharmacyFragment
import com.welbenia.dynacare.phr.records.socialhistory.SocialHistoryFragment
import com.welbenia.dynacare.phr.records.vaccination.VaccinationFragment
import com.welbenia.dynacare.phr.records.vitals.VitalsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.android.ext.android.getKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Throws if the host is missing or has no child fragment yet, which makes a check fail early
     * instead of passing on an empty screen.
     */
    private fun MainActivity.screen(): Fragment =
        supportFragmentManager.findFragmentById(R.id.main_nav_host_frag)!!.childFragmentManager.fragments[0]

    private fun MainActivity.v(id: Int): View = findViewById(id)

    /**
     * The tab's item view is looked up inside the bottom navigation bar and tapped like any other
     * view.
     */
    private fun MainActivity.tapTab(id: Int) = tap(v(R.id.bottom_navigation_view).findViewById(id))

    @Test
    fun bottomTabsSwitchScreens() {
        val main = openMainSignedIn()
        // Home shows first after setup, so the list can end on Home and still make a real switch
        // away from Account.
        assertTrue(main.screen() is DashboardFragment)
        val tabs = listOf(
            R.id.navigation_lab to LabDashBoardFragment::class.java,
            R.id.navigation_record to PhrFragment::class.java,
            R.id.navigation_hub to HubFragment::class.java,
            R.id.navigation_account to AccountFragment::class.java,
            R.id.navigation_home to DashboardFragment::class.java
        )
        // For each tab the expected fragment must be showing and resumed, and the bar must mark
        // that same tab as selected.
        for ((tab, screen) in tabs) {
            main.tapTab(tab)
            assertEquals(screen, main.screen().javaClass)
            assertTrue(main.screen().isResumed)
            assertEquals(tab, main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId)
        }
    }

    @Test
    fun eachTileOfTheAddRecordGridOpensABlankForm() {
        val main = openMainSignedIn()
        // The grid and its add button belong to the Records screen, so the test moves there first.
        main.tapTab(R.id.navigation_record)
        val tiles = listOf(
            main.v(R.id.appointment_nav) to AppointmentFragment::class.java,
            // With the grid open, medication goes to the choice between DIN search and manual entry.
            main.v(R.id.medication_nav) to MedicationOptionalFragment::class.java,
            main.v(R.id.lab_nav) to LabTestFragment::class.java,
            main.v(R.id.allergy_nav) to AllergyFragment::class.java,
            main.v(R.id.vaccine_nav) to VaccinationFragment::class.java,
            main.v(R.id.lsf_nav) to LifestyleFactorsFragment::class.java,
            main.v(R.id.fam_his_nav) to FamilyHistoryFragment::class.java,
            main.v(R.id.med_his_nav) to MedicalHistoryFragment::class.java,
            main.v(R.id.social_his_nav) to SocialHistoryFragment::class.java,
            main.v(R.id.prac_nav) to HealthCarePractitionersFragment::class.java,
            main.v(R.id.pharm_nav) to PharmacyFragment::class.java,
            main.v(R.id.vital_nav) to VitalsFragment::class.java
        )
        // Each pass opens the grid from the add button, taps one tile, checks the form and goes
        // back, so the next pass starts from Records again.
        for ((tile, form) in tiles) {
            // As a user waits for Records to load: the forms read the records it loaded.
            waitFor("Records loaded, with its add button") {
                // Both conditions are needed: the hidden overlay means loading has ended, and the
                // visible add button means it can be tapped.
                main.v(R.id.progress_overlay).visibility == View.GONE && main.v(R.id.fab_btn).visibility == View.VISIBLE
            }
            tap(main.v(R.id.fab_btn))
            assertEquals(View.VISIBLE, main.v(R.id.phr_menu).visibility)
            tap(tile)
            assertEquals(form, main.screen().javaClass)
            // Each form must open with an empty data_id argument, which is what this test checks
            // as a blank form.
            assertEquals("", main.screen().requireArguments().getString("data_id"))
            assertEquals("the grid closes", View.GONE, main.v(R.id.phr_menu).visibility)
            // The looper is idled after back, so the navigation has finished before the screen is
            // checked.
            main.onBackPressed()
            shadowOf(main.mainLooper).idle()
            assertTrue(main.screen() is PhrFragment)
        }
    }

    @Test
    fun theLabPdfHintShowsOnLabsUntilTheUserAsksNotToSeeItAgain() {
        val main = openMainSignedIn()
        // The overlay is looked up once on the activity, so the same view is checked after every
        // tab switch.
        val overlay = main.v(R.id.lab_result_overlayscreen)
        main.tapTab(R.id.navigation_lab)
        assertEquals(View.VISIBLE, overlay.visibility)
        tap(main.v(R.id.pdf_okay_btn))
        assertEquals(View.GONE, overlay.visibility)

        // Leaving Labs and coming back makes the screen decide again whether to show the hint.
        main.tapTab(R.id.navigation_home)
        main.tapTab(R.id.navigation_lab)
        assertEquals("OK hides it this time only", View.VISIBLE, overlay.visibility)
        tap(main.v(R.id.pdf_dnt_show_btn))
        assertEquals(View.GONE, overlay.visibility)
        // Don't-show-again is stored under pdf_overlay_not_show in the shared preferences, and the
        // last visit below checks that the hint then stays hidden.
        assertTrue(app.getKoin().get<SharedPreferences>().getBoolean("pdf_overlay_not_show", false))

        main.tapTab(R.id.navigation_home)
        main.tapTab(R.id.navigation_lab)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun serverErrorsOnTwoCallsOpenTheInternalErrorPageOnce() {
        // The watchlist (Home's own call) and the lab orders (LabDataProvider) both fail.
        server.state.outages += listOf("/api/tc/lab/orders/watchlist", "/api/tc/lab/orders")
        // Counts the app's local broadcasts for a server error; it is registered before the main
        // screen opens, so the first failure cannot be missed.
        var labFailures = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                labFailures++
            }
        }, IntentFilter("com.welbenia.dynacare.broadcast.HTTP_ERROR_500"))
        val main = openMainSignedIn()
        val watchlistEmpty = main.v(R.id.watchlist_empty_group)
        // Waiting for both effects means each failing call has been handled before the started
        // activities are counted.
        waitFor("both failures to reach the app") { labFailures > 0 && watchlistEmpty.visibility == View.VISIBLE }

        // generateSequence stops at the first null, so this empties the queue and lists every
        // activity started since the test began.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val errorPages = started.filter { it.component?.className == ErrorActivity::class.java.name }
        // AppTest resets ErrorActivity.isShowing before each test, so exactly one page here means
        // the second failure did not open another.
        assertEquals(1, errorPages.size)
        assertEquals(ErrorActivity.INTERNAL_ERROR, errorPages[0].getIntExtra("error_screen_key", 0))
    }
}
