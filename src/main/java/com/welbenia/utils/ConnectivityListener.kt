/*
 * Receives debounced connect and disconnect notifications from ConnectivityHelper.
 */
package com.welbenia.utils

interface ConnectivityListener {
    fun onConnected()
    fun onDisconnected()
}
