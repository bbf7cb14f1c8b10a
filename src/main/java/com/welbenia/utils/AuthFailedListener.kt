/*
 * Single-method callback contract for reacting to an authentication failure.
 */
package com.welbenia.utils

interface AuthFailedListener {
    fun onAuthFailed()
}
