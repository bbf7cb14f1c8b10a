/*
 * Tests the last onboarding slide, which offers two ways into the main screen. The helper builds
 * OnBoardActivity, advances once with the button and then jumps straight to the last slide. From
 * there one test taps the main button and the other taps skip. Both tests expect MainActivity and
 * the seen-onboarding preference. Only the activate path leaves Google Fit granted.
 */
package com.welbenia.dynacare.onboard

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.login.LoginFlowTest
import com.welbenia.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class OnBoardActivityTest : LoginFlowTest() {

    /** Opens onboarding as the login does and brings the last slide in with Next and a swipe. */
    private fun openOnLastSlide(): OnBoardActivity {
        val onboard = Robolectric.buildActivity(OnBoardActivity::class.java, Intent(app, OnBoardActivity::class.java)).setup().get()
        val slides = onboard.findViewById<ViewPager>(R.id.onboard_viewPager)
        // On the first slide the main button only advances the pager, from item 0 to item 1.
        tap(onboard.findViewById(R.id.onboard_btn))
        assertEquals(1, slides.currentItem)
        // Setting currentItem directly does what a swipe would do, without simulating touch
        // events.
        slides.currentItem = 3
        // On the last slide the main button's text becomes the activate string and skip is shown,
        // which both tests rely on.
        assertEquals(onboard.getString(R.string.onboard_activiate), onboard.findViewById<TextView>(R.id.onboard_btn).text.toString())
        assertEquals(View.VISIBLE, onboard.findViewById<View>(R.id.vh_onboard_skip).visibility)
        return onboard
    }

    @Test
    fun activateOnTheLastSlideGetsGoogleFitAndOpensTheMainScreen() {
        val onboard = openOnLastSlide()
        tap(onboard.findViewById(R.id.onboard_btn))
        assertStarts(MainActivity::class.java)
        assertTrue(Utils.isGoogleFitGranted(app))
        // Either path must record that onboarding was seen, so that later logins do not show it
        // again.
        assertTrue(prefs.getBoolean("user_seen_onboard", false))
    }

    @Test
    fun skipOpensTheMainScreenWithoutGoogleFit() {
        val onboard = openOnLastSlide()
        tap(onboard.findViewById(R.id.vh_onboard_skip))
        assertStarts(MainActivity::class.java)
        assertFalse(Utils.isGoogleFitGranted(app))
        assertTrue(prefs.getBoolean("user_seen_onboard", false))
    }
}
