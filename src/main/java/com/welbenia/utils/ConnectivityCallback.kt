/*
 * Counts the networks the system reports as available and tells ConnectivityHelper only on
 * transitions: when the first network appears and when the last is lost.
 */
package com.welbenia.utils

import android.net.ConnectivityManager
import android.net.Network

class ConnectivityCallback(listener: ConnectivityListener) : ConnectivityManager.NetworkCallback() {

    private val helper = ConnectivityHelper(listener)
    private var networkCount = 0

    override fun onLost(network: Network?) {
        super.onLost(network)
        networkCount--
        if (networkCount <= 0) {
            // Clamping stops extra onLost calls from driving the count negative, where a later
            // onAvailable would reach 0 instead of 1 and never notify.
            networkCount = 0
            helper.onLost()
        }
    }

    override fun onAvailable(network: Network?) {
        super.onAvailable(network)
        networkCount++
        if (networkCount == 1) {
            helper.onAvailable()
        }
    }

    /**
     * Clears the count without notifying the helper.
     */
    fun reset() {
        networkCount = 0
    }
}
