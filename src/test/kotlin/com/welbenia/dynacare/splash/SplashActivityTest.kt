/*
 * Launches the splash screen as the launcher would and checks where it hands over: to login on a
 * normal start, to the error activity with code 570 on a device that looks rooted, and to nothing
 * when the splash is destroyed early, before or after its strings arrive.
 */
package com.welbenia.dynacare.splash

import android.content.Context
import android.content.Intent
import android.os.Looper
import java.time.Duration
import com.welbenia.AppTest
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.login.LoginFlowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

class SplashActivityTest : AppTest() {

    /**
     * Robolectric records activity starts on the shadow application; peeking keeps the wait from
     * consuming the intent, and nextStartedActivity then takes it off the queue.
     */
    private fun launchAndWaitForNext(): Intent {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor("the splash to hand over") { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }

    @Test
    fun splashFetchesTheUiStringsAndOpensLogin() {
        assertEquals(LoginFlowActivity::class.java.name, launchAndWaitForNext().component!!.className)
    }

    @Test
    fun leavingTheSplashOpensNoOtherScreen() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Back within the splash time, and back while the UI strings are on their way.
        Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().pause().stop().destroy()
        // Idles three seconds of the main looper's clock so any delayed handover would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        letAnswersArrive()
        assertNull(app.peekNextStartedActivity())
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        synchronized(server.state) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            splash.pause().stop().destroy()
        }
        val cache = RuntimeEnvironment.getApplication().getSharedPreferences("flashCache", Context.MODE_PRIVATE)
        // The cached strings show the fetch finished after the splash was destroyed, so the
        // assertion that follows checks that their arrival started nothing.
        waitFor("the UI strings") { cache.contains("jsonCache") }
        assertNull(app.peekNextStartedActivity())
    }

    @Test
    fun aDeviceThatLooksRootedGetsThe570Page() {
        // Robolectric resets these tags between tests.
        ShadowBuild.setTags("test-keys")
        val next = launchAndWaitForNext()
        assertEquals(ErrorActivity::class.java.name, next.component!!.className)
        assertEquals(570, next.getIntExtra("error_screen_key", 0))
    }
}
