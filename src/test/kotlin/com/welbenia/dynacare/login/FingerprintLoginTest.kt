/*
 * Tests the fingerprint offer after a password login, for both answers, and a later sign-in by
 * fingerprint. Before each test the shadows report a fingerprint sensor, one enrolled fingerprint
 * and a secure lock screen. DeviceKeyStore is also registered as the "AndroidKeyStore" provider,
 * so AES keys can be made and read back. After each test the provider is removed and its static
 * key map emptied, since that map outlives the test instance and would otherwise carry keys into
 * the next test.
 */
package com.welbenia.dynacare.login

import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.security.keystore.KeyGenParameterSpec
import android.view.View
import com.welbenia.dynacare.MainActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.onboard.OnBoardActivity
import com.welbenia.oauth.OAuthConstants
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager

/**
 * The fingerprint offer after the first login (J06) and the fingerprint login (J07), on a device
 * with a sensor, an enrolled fingerprint, a secure lock screen and its key store.
 */
class FingerprintLoginTest : LoginFlowTest() {

    /**
     * The shadow is extracted from the application's FingerprintManager on each use, so setup and
     * authenticationSucceeds act on the same manager the app gets from the application.
     */
    private val sensor: ShadowFingerprintManager get() = Shadow.extract(app.getSystemService(FingerprintManager::class.java))

    @Before
    fun deviceWithFingerprint() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        // The provider is registered under the name "AndroidKeyStore", so lookups by that provider
        // name resolve to these in-memory classes.
        Security.addProvider(DeviceKeyStore())
    }

    @After
    fun removeKeyStore() {
        // Removal goes by the name passed to DeviceKeyStore's constructor.
        Security.removeProvider("AndroidKeyStore")
        DeviceKeyStore.keys.clear()
    }

    /**
     * Waits until the latest dialog holds the wanted button, since the offer shows up only after
     * the login call has been handled.
     */
    private fun LoginFlowActivity.answerFingerprintOffer(button: Int) {
        waitFor("the fingerprint offer") { ShadowDialog.getLatestDialog()?.findViewById<View>(button) != null }
        tap(ShadowDialog.getLatestDialog().findViewById(button))
    }

    @Test
    fun decliningTheFingerprintOfferKeepsThePasswordLogin() {
        openLogin().apply {
            logIn(LAB_USER)
            answerFingerprintOffer(R.id.dialog_enable_touch_dont_allow)
        }
        assertStarts(OnBoardActivity::class.java)
        // The default is true, so the check passes only if the app really stored false.
        assertFalse(prefs.getBoolean("is_touch_id_enabled", true))
        assertEquals(View.VISIBLE, openLogin().findViewById<View>(R.id.login_btn).visibility)
    }

    @Test
    fun aFingerprintRefreshesTheTokenAndOpensTheMainScreen() {
        openLogin().apply {
            logIn(LAB_USER)
            answerFingerprintOffer(R.id.dialog_enable_touch_ok)
        }
        assertStarts(OnBoardActivity::class.java)
        // The default is false, so the check passes only if the app really stored true.
        assertTrue(prefs.getBoolean("is_touch_id_enabled", false))
        // Marking onboarding as seen sends the next sign-in to MainActivity instead of
        // OnBoardActivity.
        prefs.edit().putBoolean("user_seen_onboard", true).apply()
        val firstToken = prefs.getString(OAuthConstants.TOKEN_PREF_KEY, null)

        val login = openLogin()
        // With fingerprint login enabled, the password login button is gone and the fingerprint
        // button takes its place.
        assertEquals(View.GONE, login.findViewById<View>(R.id.login_btn).visibility)
        tap(login.findViewById(R.id.login_with_touch_btn_bg))
        // The shadow reports a successful match to the app's pending authentication callback. The
        // stored token must then differ from the one saved at the first login, showing that a new
        // token was fetched.
        sensor.authenticationSucceeds()
        assertStarts(MainActivity::class.java)
        assertNotEquals(firstToken, prefs.getString(OAuthConstants.TOKEN_PREF_KEY, null))
    }

    /**
     * The device's "AndroidKeyStore": keeps the AES keys made with a KeyGenParameterSpec under
     * their alias.
     */
    class DeviceKeyStore : Provider("AndroidKeyStore", 1.0, "device key store") {
        init {
            // Registers the Store and Generator classes by name, so each getInstance call builds a
            // new instance by reflection. They share their keys through the companion map.
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", Generator::class.java.name)
        }

        class Generator : KeyGeneratorSpi() {
            private var alias = ""
            override fun engineInit(random: SecureRandom?) = Unit
            override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
            /**
             * Only a KeyGenParameterSpec is accepted; any other spec type throws
             * ClassCastException. The alias is kept so that the next engineGenerateKey stores its
             * key under it.
             */
            override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
                alias = (params as KeyGenParameterSpec).keystoreAlias
            }
            /**
             * Makes a fresh random 16-byte AES key and puts it in the shared map under the last
             * alias, where Store.engineGetKey finds it.
             */
            override fun engineGenerateKey(): SecretKey =
                SecretKeySpec(ByteArray(16).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
        }

        /**
         * A key-only store over the shared map: there are no certificates or dates, and load and
         * store do nothing, so entries last only as long as the map.
         */
        class Store : KeyStoreSpi() {
            override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
            override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
            override fun engineGetCertificate(alias: String): Certificate? = null
            override fun engineGetCreationDate(alias: String): Date? = null
            override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
                keys[alias] = key
            }
            /**
             * Raw encoded keys and certificate entries are refused, so only Key objects can be
             * stored.
             */
            override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
                throw UnsupportedOperationException()
            override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
            override fun engineDeleteEntry(alias: String) {
                keys.remove(alias)
            }
            /**
             * The enumeration walks the live key set, so changing the map while iterating it is
             * not supported.
             */
            override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
            override fun engineContainsAlias(alias: String) = alias in keys
            override fun engineSize() = keys.size
            override fun engineIsKeyEntry(alias: String) = alias in keys
            override fun engineIsCertificateEntry(alias: String) = false
            override fun engineGetCertificateAlias(cert: Certificate): String? = null
            override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
            override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        }

        companion object {
            /**
             * Shared by every Generator and Store, which lets a key generated through one instance
             * be read through another. removeKeyStore empties it after each test.
             */
            val keys = HashMap<String, Key>()
        }
    }
}
