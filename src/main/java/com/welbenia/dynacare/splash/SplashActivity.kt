/*
 * Shows a localized splash screen with a spinning wheel, waits at least two seconds from creation,
 * then starts a FlashClient data load and moves on once data arrives. onCreate builds the
 * SplashPresenter, which at once calls navigateNext. That schedules initFlash. Its callback either
 * shows a blocking error dialog that closes the screen, or calls runNextActivity, which sends
 * rooted devices to an error page and others to LoginFlowActivity.
 */
package com.welbenia.dynacare.splash

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.login.LoginFlowActivity
import com.welbenia.flash.FlashCallback
import com.welbenia.flash.FlashClient
import com.welbenia.utils.BaseActivity
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.Utils
import com.scottyab.rootbeer.RootBeer

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

class SplashActivity : BaseActivity(), SplashContract.View {

    /**
     * Minimum time in milliseconds the splash stays up, measured from mStartTimeMillis.
     */
    private val SPLASH_TIME_MILIS: Long = 2000
    private val FLASH_CACHE_TIME: Long = 432
    private val FIRST_RUN_KEY: String = "com.dynacare.welbenia.firstrun"
    private var presenter: SplashContract.Presenter? = null
    private var mStartTimeMillis: Long = 0
    val coroutineManager by inject<CoroutineManager>()
    private val pref by inject<SharedPreferences>()
    private var alertMessage: String ?= null
    private var alertOk: String ?= null
    private val handler = Handler()

    companion object {
        const val NAV_LOGIN = 101
        const val NAV_ONBOARD = 102
        const val NAV_MAIN = 103
    }

    override fun showDialog() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the app is relaunched from the launcher while its task already exists, this copy is
        // dropped so a second splash does not stack on top of the running task.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN) {
            finish()
            return
        }

        setContentView(R.layout.activity_splash)

        checkIsFirstRun()

        // Only an exact "fr-ca" locale gets the French texts; any other locale value falls through
        // to English.
        if(Utils.getCurrentLocale(this) == "fr-ca") {
            alertMessage = resources.getString(R.string.splash_error_french)
            alertOk = "Ok"
            findViewById<TextView>(R.id.splash_text).text = resources.getString(R.string.splash_header_french)

        } else {
            alertMessage = resources.getString(R.string.splash_error_eng)
            alertOk = "Okay"
            findViewById<TextView>(R.id.splash_text).text = resources.getString(R.string.splash_header_eng)
        }

        // Set before the presenter is built, because the presenter calls navigateNext from its
        // constructor and that measures elapsed time from here.
        mStartTimeMillis = System.currentTimeMillis()
        presenter = SplashPresenter(this)
    }

    private fun checkIsFirstRun() {
        // A missing key counts as a first run: all stored preferences are wiped synchronously,
        // then the flag is written so later runs skip this.
        if ( pref.getBoolean(FIRST_RUN_KEY, true) ) {
            pref.edit().clear().commit()
            pref.edit().putBoolean(FIRST_RUN_KEY, false).apply()
        }
    }

    override fun onResume() {
        super.onResume()

        val animation = AnimationUtils.loadAnimation(this, R.anim.rotate)
        // Keeps the wheel at its last rotated frame when the animation ends.
        animation.fillAfter = true
        coroutineManager.uiScope.launch {
            this@SplashActivity.findViewById<ImageView>(R.id.splash_wheel).startAnimation(animation)
        }

    }

    override fun navigateNext() {

        findViewById<ImageView>(R.id.splash_wheel).clearAnimation()

        val intent = Intent(this, LoginFlowActivity::class.java)
        // Example: if 300 ms have passed since onCreate, the Flash load is posted 1700 ms later;
        // at 2000 ms or more it starts at once.
        val presentationTime = System.currentTimeMillis() - mStartTimeMillis

        if( presentationTime >= SPLASH_TIME_MILIS) {
            initFlash(intent)
        }else {
            handler.postDelayed( { initFlash(intent) }, SPLASH_TIME_MILIS-presentationTime)
        }

    }

    private fun initFlash(intent: Intent) {

        FlashClient.init(this, "YOUR_FLASH_APP_ID","YOUR_FLASH_APP_KEY")
                .setCallback(object : FlashCallback {

                    override fun onFailed(e: Exception) {

                        // The callback may fire after the screen is gone, so no dialog is shown
                        // then.
                        if(!this@SplashActivity.isDestroyed) {
                            coroutineManager.uiScope.launch {
                                Log.e("flashDataNotRetrieved", e.message)
                                // Not cancelable, so the only way out is the button, which closes
                                // the splash.
                                AlertDialog.Builder(this@SplashActivity)
                                        .setMessage(alertMessage)
                                        .setCancelable(false)
                                        .setPositiveButton(alertOk) { _, _ ->
                                            finish()
                                        }
                                        .create()
                                        .show()
                            }
                        }
                    }

                    override fun onDataReady() {
                        Log.d(this.javaClass.name, "Fresh Data Loaded")
                        runNextActivity(intent)
                    }

                    override fun onStaleDataReady() {
                        Log.d(this.javaClass.name, "Stale Data Loaded")
                        runNextActivity(intent)
                    }

                }).setCacheExpiryTime(FLASH_CACHE_TIME)
                .launch()
    }

    internal fun runNextActivity(intent: Intent) {
        val rootBeer = RootBeer(this)
        // A device flagged as rooted goes to the error page instead of login; either way the
        // splash finishes so Back does not return to it.
        if (rootBeer.isRootedWithoutBusyBoxCheck) {
            navErrorPageWithCode(ErrorActivity.ROOTED_DEVICE)
            finish()
        } else {
            startActivity(intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels pending UI coroutines so they don't touch views after destroy, a splash time not
        // yet over and the callback the client would call with the fetched UI strings.
        coroutineManager.cancel()
        handler.removeCallbacksAndMessages(null)
        FlashClient.removeCallback()
    }
}
