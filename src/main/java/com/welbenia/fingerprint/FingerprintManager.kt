package com.welbenia.fingerprint

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Fingerprint login: a cipher bound to a key in the Android Keystore that only a fingerprint
 * unlocks, and the sensor listening that reports to the callback set with [setCallback].
 */
class FingerprintManager(private val context: Context) {

    /**
     * Set by [initCipher]; handed to the sensor in a CryptoObject.
     */
    var cipher: Cipher? = null
        private set

    private var callback: FingerprintManagerCompat.AuthenticationCallback? = null
    private var cancellationSignal: CancellationSignal? = null

    fun setCallback(callback: FingerprintManagerCompat.AuthenticationCallback) {
        this.callback = callback
    }

    /**
     * Creates the key on first use and inits [cipher] with it. False when the key was invalidated
     * (a fingerprint was added or removed since) or the keystore is not available.
     */
    fun initCipher(): Boolean {
        // Keys that need user authentication exist only from Android M, so older devices never get
        // a cipher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        return try {
            val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
            // The Android Keystore must be loaded, with null, before its aliases can be read.
            keyStore.load(null)
            if (!keyStore.containsAlias(KEY_NAME)) createKey()
            val key = keyStore.getKey(KEY_NAME, null) as SecretKey
            val newCipher = Cipher.getInstance(TRANSFORMATION)
            // Throws KeyPermanentlyInvalidatedException when the enrolled fingerprints changed
            // after the key was made. The catch below turns that into false.
            newCipher.init(Cipher.ENCRYPT_MODE, key)
            cipher = newCipher
            true
        } catch (e: GeneralSecurityException) {
            // KeyPermanentlyInvalidatedException included
            false
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Starts listening on the sensor; results go to the callback set with [setCallback].
     */
    fun startListening(cryptoObject: FingerprintManagerCompat.CryptoObject) {
        // Without a callback, nothing starts listening.
        val authCallback = callback ?: return
        // A fresh signal for each listen, so stopListening cancels only the current one.
        cancellationSignal = CancellationSignal()
        FingerprintManagerCompat.from(context)
            .authenticate(cryptoObject, 0, cancellationSignal, authCallback, null)
    }

    fun stopListening() {
        // Cleared after cancel, so a second stop does nothing.
        cancellationSignal?.cancel()
        cancellationSignal = null
    }

    private fun createKey() {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
        // The key needs user authentication on every use, so the cipher works only inside a
        // fingerprint-unlocked CryptoObject.
        keyGenerator.init(
            KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build()
        )
        keyGenerator.generateKey()
    }

    companion object {
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val KEY_NAME = "welbenia_fingerprint_key"
        /**
         * Must name the same block mode and padding as the key spec, or cipher init fails.
         */
        private const val TRANSFORMATION = "${KeyProperties.KEY_ALGORITHM_AES}/${KeyProperties.BLOCK_MODE_CBC}/${KeyProperties.ENCRYPTION_PADDING_PKCS7}"

        /**
         * True when the device has a fingerprint sensor with at least one fingerprint enrolled and
         * a secure lock screen.
         */
        fun allowFingerPrintLogin(context: Context): Boolean {
            val fingerprintManager = FingerprintManagerCompat.from(context)
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // All three are required. A lock screen with no PIN, pattern or password blocks
            // fingerprint login even if prints are enrolled.
            return fingerprintManager.isHardwareDetected &&
                fingerprintManager.hasEnrolledFingerprints() &&
                keyguardManager.isKeyguardSecure
        }
    }
}
