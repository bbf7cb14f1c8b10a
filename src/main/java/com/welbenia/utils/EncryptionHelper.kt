package com.welbenia.utils

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the values the app keeps in its preferences (saved user id, e-mail) with AES/GCM.
 *
 * Each [EncriptionKey] has its own 256-bit key, made the first time it is needed and kept, Base64
 * encoded, in a private preferences file of the app ([KEY_STORE_PREFS]), apart from the app
 * preferences so clearing those leaves the keys in place. An encrypted value is the Base64 text of
 * the 12-byte IV followed by the cipher text and tag.
 */
class EncryptionHelper(context: Context) {

    private val keyStore = context.getSharedPreferences(KEY_STORE_PREFS, Context.MODE_PRIVATE)

    fun encryptText(key: EncriptionKey, text: String): String? {
        // GCM must never use an IV twice with the same key, so each call draws a new random one.
        val iv = ByteArray(IV_SIZE)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key), GCMParameterSpec(TAG_BITS, iv))
        val encrypted = cipher.doFinal(text.toByteArray(Charsets.UTF_8))
        // Example: a 5-byte text gives 12 IV bytes + 5 cipher bytes + 16 tag bytes = 33 bytes, 44
        // Base64 characters.
        return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
    }

    /**
     * Returns the plain text, or "" when [data] was not made by [encryptText] with this key.
     */
    fun decryptData(key: EncriptionKey, data: String): String {
        return try {
            // Bad Base64, input shorter than the IV, a wrong key or altered bytes all throw here
            // and end in "".
            val bytes = Base64.decode(data, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, getKey(key), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
            String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Loads the stored key, or makes and stores one on first use; if the stored key is lost, older
     * values can no longer be read.
     */
    private fun getKey(key: EncriptionKey): SecretKey {
        val stored = keyStore.getString(key.name, null)
        if (stored != null) {
            return SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), ALGORITHM)
        }
        val generator = KeyGenerator.getInstance(ALGORITHM)
        generator.init(KEY_BITS)
        val secretKey = generator.generateKey()
        // commit() writes before returning, so the key is on disk before any value encrypted under
        // it is handed back.
        keyStore.edit().putString(key.name, Base64.encodeToString(secretKey.encoded, Base64.NO_WRAP)).commit()
        return secretKey
    }

    companion object {
        const val KEY_STORE_PREFS = "encryption_keys"
        private const val ALGORITHM = "AES"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val KEY_BITS = 256
        private const val TAG_BITS = 128
        /**
         * Both methods split on this size; changing it makes earlier values unreadable.
         */
        private const val IV_SIZE = 12
    }
}
