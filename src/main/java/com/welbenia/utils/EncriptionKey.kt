package com.welbenia.utils

/**
 * Selects the key EncryptionHelper uses; each value has a key of its own.
 */
enum class EncriptionKey {
    /**
     * The names are the storage keys of the stored keys; renaming one loses its key, and older
     * values then decrypt to "".
     */
    USERNAME, USER_EMAIL
}
