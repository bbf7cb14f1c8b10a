package com.welbenia

import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.google.android.gms.fitness.FitReadings
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.flash.FlashCallback
import com.welbenia.flash.FlashClient
import com.welbenia.oauth.OAuthManager
import com.welbenia.standin.StandInServer
import com.welbenia.standin.StandInState
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Base of the app's tests. The stand-in server runs once for the whole run, as the app's one server
 * setting is read once per process, and each test starts it again from its data file. Each test is
 * a fresh start of the app: no error page is showing, and the device clock goes on from where the
 * last test left it (the app keeps click times across screens).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * The same server serves every test. It starts once, lazily, and is never stopped between
     * tests.
     */
    protected val server: StandInServer get() = runningServer

    @Before
    fun startApp() {
        // Back to the data file's state, so no test's writes reach the next.
        server.reset()
        // The URL is the same for every test, as there is one server instance. The app reads this
        // once per process.
        System.setProperty("welbenia.server", server.url)
        // The flag is static and outlives the activity, so it is cleared for each fresh start.
        ErrorActivity.isShowing = false
        // For example, if the last test ended at 12000 ms, the clock is idled 12000 ms forward.
        // Stored click times then never lie ahead of now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockAtLastEnd))
    }

    @After
    fun stopApp() {
        // Read after the test, so the next test's clock starts no earlier than this.
        clockAtLastEnd = SystemClock.uptimeMillis()
        // Held on the class rather than per test, so it is emptied for the next one.
        FitReadings.clear()
    }

    /** Runs the main looper for about a second of real time, so answers on their way arrive. */
    protected fun letAnswersArrive() = repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

    /** Runs the main looper and its clock, as the device would, until [condition] holds. */
    protected fun waitFor(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
        // The timeout is real time. Each round idles 100 ms of device clock but sleeps only 20 ms,
        // so the device clock runs ahead.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The looper idles before the check, so pending work runs even when the condition
            // already holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            // Checked after the condition, so a condition met in the last round still passes.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Gives other threads real time to post their answers to the looper.
            Thread.sleep(20)
        }
    }

    /**
     * Signs [email] in as LoginPresenter does (password grant, then the user's data that enables the
     * lab features) and opens the main screen, which starts on Home.
     */
    protected fun openMainSignedIn(email: String = LAB_USER): MainActivity = openMainController(email).get()

    /** As [openMainSignedIn], keeping the controller to pause and resume the main screen. */
    protected fun openMainController(email: String = LAB_USER): ActivityController<MainActivity> {
        loadUiStrings()
        val koin = RuntimeEnvironment.getApplication().getKoin()
        // A missing token fails here, naming the account, rather than later on some screen.
        checkNotNull(koin.get<OAuthManager>().getAccessToken(email, StandInState.TEST_PASSWORD)?.authToken) { "sign-in of $email" }
        // Blocks until the user's data is in, so the lab features are on before the main screen is
        // built.
        runBlocking { koin.get<AccountRepo>().fetchUserData() }
        // Written before setup(), so the main screen finds it already set.
        koin.get<SharedPreferences>().edit().putBoolean("user_seen_onboard", true).apply()
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Fetches the UI strings, as the splash screen does before any other screen shows. */
    private fun loadUiStrings() {
        var ready = false
        // Stale data counts as ready, the same as fresh data.
        FlashClient.init(RuntimeEnvironment.getApplication(), "YOUR_FLASH_APP_ID", "YOUR_FLASH_APP_KEY").setCallback(object : FlashCallback {
            override fun onFailed(e: Exception) = throw AssertionError("the UI strings did not load", e)
            override fun onDataReady() { ready = true }
            override fun onStaleDataReady() { ready = true }
        }).launch()
        waitFor("the UI strings") { ready }
    }

    /** A tap as a user makes it, after the app's double-tap guard interval has passed. */
    protected fun tap(view: View) {
        // One second of device time first, so the double-tap guard treats this as a new tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // performClick is false when no listener is set, which fails here instead of doing
        // nothing.
        check(view.performClick()) { "nothing handles a tap on $view" }
        // Runs what the tap posted before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /** The seed account with lab access (stubs/server/standin-data.json). */
        const val LAB_USER = "alex.morgan@example.com"
        /** The seed account without lab access. */
        const val NO_LAB_USER = "sam.lee@example.com"

        /**
         * Started by the first test that touches server, then shared by all.
         */
        private val runningServer: StandInServer by lazy { StandInServer.start() }
        /**
         * Uptime at the end of the last test. It is 0 before the first test.
         */
        private var clockAtLastEnd = 0L
    }
}
