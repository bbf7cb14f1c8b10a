/*
 * Debounces disconnects: a loss reaches the listener one second later, and a network returning
 * within that second cancels the pending report.
 */
package com.welbenia.utils

import android.os.Handler

internal class ConnectivityHelper(val listener: ConnectivityListener) {

    val handler = Handler()
    val lostRunnable: Runnable = Runnable { listener.onDisconnected() }

    fun onLost() {
        handler.postDelayed(lostRunnable, 1000)
    }

    fun onAvailable() {
        handler.removeCallbacks(lostRunnable)
        listener.onConnected()
    }
}
