package com.welbenia.utils

/**
 * Kinds of message the fingerprint login shows.
 */
enum class TouchIdMessageType {
    /**
     * Declaration order fixes ordinal() and values(); adding a kind in the middle shifts both.
     */
    GENERAL, RECOGNIZE_FAILED, LOGIN_FAILED
}
