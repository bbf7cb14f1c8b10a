/*
 * Drives the login screen through two routes: password login via OAuthManager, and fingerprint
 * login that refreshes the saved token and then checks membership expiry before navigating.
 * subscribe reads the saved touch-id choice and either registers the fingerprint callback or asks
 * the view to offer the option. startListening and stopListening then arm and disarm the sensor.
 * SharedPreferences holds the touch-id flag, the encrypted last user id and the onboarding flag.
 * Network and storage work runs in ioScope, and results return to uiScope for view updates.
 */
package com.welbenia.dynacare.login

import android.content.SharedPreferences
import android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import android.util.Log

import com.welbenia.analytic.AnalyticManager
import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.dynacare.forgotpassword.ForgotPasswordRepository
import com.welbenia.dynacare.forgotpassword.ResetPasswordRequestModel
import com.welbenia.dynacare.lab.LabRepository
import com.welbenia.fingerprint.FingerprintManager
import com.welbenia.oauth.OAuthManager
import com.welbenia.oauth.UserCarrier
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.CoroutineManager
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.EncriptionKey
import com.welbenia.utils.EncryptionHelper
import com.welbenia.utils.TouchIdMessageType
import com.welbenia.utils.Utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.standalone.inject

class LoginPresenter(val view: LoginContract.UsernamePasswordView) : LoginContract.Presenter {
    override fun startListening() {
        selfCancelled = false
        // initCipher gates listening: when it returns false the sensor is never armed and no
        // callback fires.
        if (fingerPrintManager.initCipher()) {
            // The non-null assertion relies on initCipher having prepared cipher whenever it
            // returns true.
            val cryptoObject = FingerprintManagerCompat.CryptoObject(fingerPrintManager.cipher!!)
            fingerPrintManager.startListening(cryptoObject)
        }
    }

    override fun stopListening(selfCancelled: Boolean) {
        // The flag is set before stopping so that any error callback caused by this cancellation
        // sees it and shows no message.
        this.selfCancelled = selfCancelled
        fingerPrintManager.stopListening()
    }

    override fun updateToken() {
        view.showTouchIdProgress()
        coroutineManager.uiScope.launch {
            // refreshToken runs on the IO context. A non-null result goes on to the membership
            // check, and null goes to the failure path.
            withContext(coroutineManager.ioScope.coroutineContext) { oAuthManager.refreshToken() }?.run {
                checkMemberShip()
            } ?: run {
                onBiometricLoginFailed()
            }
        }

    }

    /**
     * This is the single failure exit of the fingerprint flow, used by updateToken and by every
     * failing branch and exception handler in checkMemberShip.
     */
    internal fun onBiometricLoginFailed() {
        fingerPrintManager.stopListening()
        view.showMessage(TouchIdMessageType.LOGIN_FAILED, null)
    }

    private val pref: SharedPreferences by inject()

    private val fingerPrintManager: FingerprintManager by inject()

    /**
     * True only after stopListening(true). startListening clears it, and the lockout timer stops
     * with false so its error still shows.
     */
    private var selfCancelled = false

    private var disposable: Disposable? = null

    /**
     * Registered with the fingerprint manager only from subscribe, and only when touch-id is
     * enabled.
     */
    private val touchIdCallback = object : FingerprintManagerCompat.AuthenticationCallback() {
        override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
            super.onAuthenticationError(errMsgId, errString)
            if (!selfCancelled) view.showMessage(TouchIdMessageType.GENERAL, errString.toString())
            when (errMsgId) {
                // 7 is the fingerprint lockout error code
                FINGERPRINT_ERROR_LOCKOUT -> startTimer(30L)
            }
        }

        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
            super.onAuthenticationSucceeded(result)
            HashMap<String, String>().put("user_id", getSavedUsername())
            updateToken()
        }

        override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
            super.onAuthenticationHelp(helpMsgId, helpString)
            view.showMessage(TouchIdMessageType.GENERAL, helpString.toString())
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            view.showMessage(TouchIdMessageType.RECOGNIZE_FAILED, null)
        }

    }

    /**
     * doOnSubscribe stops the sensor as soon as subscribe is called. Both completion actions run
     * on the main thread after the delay; for lockout that means 30 seconds of no listening before
     * the view restarts it.
     */
    private fun startTimer(timeSec: Long) {
        val timer = Observable.timer(timeSec, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { stopListening(false) }
                .doOnComplete { view.hideMessageProgressbar() }
                .doOnComplete { view.startListening() }
        // The subscription is kept so unsubscribe can cancel a pending restart.
        disposable = timer.subscribe()
    }

    internal val analyticManager: AnalyticManager by inject()

    internal val coroutineManager: CoroutineManager by inject()

    override fun subscribe() {

        Log.d(javaClass.name, "subsribed")


        // contains separates a choice never made (dialog shown) from an explicit false (nothing
        // happens).
        if (pref.contains("is_touch_id_enabled")) {
            if (pref.getBoolean("is_touch_id_enabled", false)) {
                view.updateLoginWithTouchIdOption()
                fingerPrintManager.setCallback(touchIdCallback)
            }
        } else {
            view.showTouchIdDialog()
        }
    }

    override fun unsubscribe() {
        disposable?.dispose()
    }


    internal val oAuthManager: OAuthManager by inject()

    override fun onUserLogin(username: String, password: String) {
        coroutineManager.ioScope.launch {
            val carrier = oAuthManager.getAccessToken(username, password)
            if (carrier?.authToken.isNullOrEmpty()) {
                // Strips every non-digit from the error text, e.g. "3 attempts remaining" becomes
                // "3".
                var numberOfAttemptsLeft: String?=carrier?.errorResponse?.responseMsg?.replace("[\\D]".toRegex(),"")
                // A missing message or one without digits gives 0.
                val attemptsLeft:Int=if(!numberOfAttemptsLeft.isNullOrEmpty()) numberOfAttemptsLeft.toInt() else 0
                analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, "Login", "login_password_incorrect")
                // A carrier without a response code reports -1.
                coroutineManager.uiScope.launch { view.onLoginFailed(carrier?.responseCode?:-1,attemptsLeft) }
            } else {
                // Stored encrypted so the next init can prefill the username.
                saveUsername(username)
                analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, "Login", "login_manual")
                coroutineManager.uiScope.launch { view.onLoginSuccess() }
            }
        }
    }

    /**
     * A missing or empty stored value returns "" without decrypting, which init treats as no saved
     * user.
     */
    private fun getSavedUsername(): String {
        return pref.getString("last_succeed_user_id", "")?.takeIf { it.isNotEmpty() }?.let {
            encryptionHelper.decryptData(EncriptionKey.USERNAME, it)
        } ?: ""
    }

    internal fun saveUsername(username: String) {
        pref.edit().putString("last_succeed_user_id", encryptionHelper.encryptText(EncriptionKey.USERNAME, username)).apply()

    }

    /**
     * Saving before navigating means the next subscribe finds the key and skips the dialog.
     */
    override fun setTouchOption(isEnabled: Boolean) {
        pref.edit().putBoolean("is_touch_id_enabled", isEnabled).apply()
        checkNextScreen()
    }

    override fun checkNextScreen() {
        // The background calls are only launched here, so navigation does not wait for them.
        makeApiCalls()
        if (pref.getBoolean("user_seen_onboard", false)) {
            view.navigateDashboard()
        } else {
            view.navigateOnboard()
        }
    }

    override fun getExpiredQuestions(userCarrier: UserCarrier) {
        // A server error reports 404 and any other exception reports 500, both with -1 attempts.
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(on500Response = { view.onLoginFailed(404, -1) }, onUnrecognizedException = { view.onLoginFailed(500, -1) })) {
            val model = withContext(coroutineManager.ioScope.coroutineContext) {
                val request = ResetPasswordRequestModel(userCarrier.username)
                val body = Utils.getRequestBody(request)
                forgotPwRepo.requestExpiredReset(body)
            }
            if (model != null) {
                // The carrier is attached so the expired-password screen receives the user along
                // with the reset data.
                model.user = userCarrier
                view.navExpiredPW(model)
            } else {
                view.onLoginFailed(404, -1)
            }

        }
    }


    internal val forgotPwRepo = ForgotPasswordRepository()
    override fun makeApiCalls() {
        // The empty handlers discard failures. Both calls share one coroutine, so an exception in
        // the lab call skips fetchUserData.
        coroutineManager.ioScope.launch(CoroutineUtil.getExceptionHandler(on500Response = { }, onUnrecognizedException = { })) {
            labRepository.getLabOrderMatching()
            accountRepo.fetchUserData()
        }
    }


    private val labRepository: LabRepository by inject()

    internal val accountRepo: AccountRepo by inject()


    private val encryptionHelper: EncryptionHelper by inject()

    private fun checkMemberShip() {
        coroutineManager.uiScope.launch(CoroutineUtil.getExceptionHandler(on500Response = { onBiometricLoginFailed() }, onUnrecognizedException = { onBiometricLoginFailed() })) {
            val result = withContext(coroutineManager.ioScope.coroutineContext) { accountRepo.getUserMemberShip() }
            if (result != null) {
                val expiryDate = Utils.parseDateFromApi(result.expiryDate)
                // The expiry must parse and not be earlier than now. An expiry of yesterday, or an
                // unparseable date, ends in onBiometricLoginFailed.
                if (expiryDate != null && !expiryDate.before(Date())) {
                    analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, "Login", "login_bio")
                    checkNextScreen()
                } else onBiometricLoginFailed()
            } else onBiometricLoginFailed()

        }
    }

    /**
     * Kotlin runs initializers in declaration order. This block comes after every property, so
     * pref and encryptionHelper are ready when getSavedUsername runs.
     */
    init {
        val savedUsername = getSavedUsername()
        if (savedUsername.isNotEmpty()) {
            view.updateUsername(savedUsername)
        }
    }

}
