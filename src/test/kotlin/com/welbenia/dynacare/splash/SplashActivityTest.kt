package com.welbenia.dynacare.splash

import android.content.Intent
import com.welbenia.AppTest
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.login.LoginFlowActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

class SplashActivityTest : AppTest() {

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
    fun aDeviceThatLooksRootedGetsThe570Page() {
        ShadowBuild.setTags("test-keys")
        val next = launchAndWaitForNext()
        assertEquals(ErrorActivity::class.java.name, next.component!!.className)
        assertEquals(570, next.getIntExtra("error_screen_key", 0))
    }
}
