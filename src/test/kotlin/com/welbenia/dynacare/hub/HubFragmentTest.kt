/*
 * Tests the Hub tab's button for a partner app, whose label and started intent depend on whether
 * that package is installed. tapThePartnerApp selects the Hub tab, lays out its list, taps the
 * first row's button and returns the label and the next started activity. The second test first
 * registers the package and a launcher activity with Robolectric's package manager.
 */
package com.welbenia.dynacare.hub

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbenia.AppTest
import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class HubFragmentTest : AppTest() {

    /**
     * The partner's package name, used both to install it and to check the store page the button
     * opens.
     */
    private val partner = "com.icsnetcheckin.gamma"
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the Hub tab and taps the partner app's button; returns the button's label and what it started. */
    private fun tapThePartnerApp(): Pair<String, Intent> {
        val main = openMainSignedIn()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.navigation_hub
        // Idling the main looper lets the tab switch finish before the list is read.
        shadowOf(Looper.getMainLooper()).idle()
        val rv = main.findViewById<RecyclerView>(R.id.hub_rv)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 4000)
        // The partner app is expected in the first row.
        val button = rv.getChildAt(0).findViewById<TextView>(R.id.vh_hub_app_btn)
        val label = button.text.toString()
        tap(button)
        // nextStartedActivity removes the intent it returns from Robolectric's queue.
        return label to shadowOf(app).nextStartedActivity
    }

    @Test
    fun theHubOpensTheStorePageWhenThePartnerAppIsMissing() {
        val (label, started) = tapThePartnerApp()
        assertEquals("Install", label)
        // Without the package installed, the button opens its store page through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW to Uri.parse("market://details?id=$partner"), started.action to started.data)
    }

    @Test
    fun theHubOpensThePartnerAppWhenItIsInstalled() {
        val pm = shadowOf(app.packageManager)
        // installPackage makes the package manager report the package as present.
        pm.installPackage(PackageInfo().apply { packageName = partner; applicationInfo = ApplicationInfo().apply { packageName = partner } })
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(partner)
        // A launcher activity is registered as well, so the launch intent resolves to the
        // component checked below.
        pm.addResolveInfoForIntent(launcher, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = partner; name = "$partner.Main" } })
        val (label, started) = tapThePartnerApp()
        assertEquals("Open", label)
        assertEquals("$partner/$partner.Main", started.component!!.flattenToString())
    }
}
