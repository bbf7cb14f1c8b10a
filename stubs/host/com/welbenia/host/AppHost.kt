/*
 * Stand-in for the Android system as the app's host: under Robolectric it does what a phone does
 * when the user taps the app's icon, against the stand-in server, and prints the screen it reaches.
 * Run it with `mvn test -Dtest=AppHost` (see the README).
 */
package com.welbenia.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welbenia.dynacare.splash.SplashActivity
import com.welbenia.standin.StandInServer
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun start() {
        val server = StandInServer.start()
        System.setProperty("welbenia.server", server.url)
        println("stand-in server: ${server.url}")
        try {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + 30000
            while (app.peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                looper.idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            val next = app.nextStartedActivity ?: error("the splash screen did not hand over")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<out Activity>
            val screen = Robolectric.buildActivity(type, next).setup().get()
            looper.idleFor(Duration.ofSeconds(1))
            println("splash finished: ${splash.isFinishing}; now showing ${type.simpleName}:")
            printTexts(screen.window.decorView)
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotBlank() || !view.hint.isNullOrBlank())) {
            println("  ${view.javaClass.simpleName}: ${view.text.ifBlank { "[${view.hint}]" }}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
