package com.welbenia

import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.fitness.FitReadings
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.standin.StandInServer
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests. The stand-in server runs once for the whole run, as the app's one server
 * setting is read once per process, and each test starts it again from its data file. Each test is
 * a fresh start of the app: no error page is showing, and the device clock goes on from where the
 * last test left it (the app keeps click times across screens).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val server: StandInServer get() = runningServer

    @Before
    fun startApp() {
        server.reset()
        System.setProperty("welbenia.server", server.url)
        ErrorActivity.isShowing = false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockAtLastEnd))
    }

    @After
    fun stopApp() {
        clockAtLastEnd = SystemClock.uptimeMillis()
        FitReadings.clear()
    }

    /** Runs the main looper and its clock, as the device would, until [condition] holds. */
    protected fun waitFor(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    companion object {
        private val runningServer: StandInServer by lazy { StandInServer.start() }
        private var clockAtLastEnd = 0L
    }
}
