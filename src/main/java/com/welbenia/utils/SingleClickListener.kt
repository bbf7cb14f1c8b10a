package com.welbenia.utils

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores a click coming less than [MIN_CLICK_INTERVAL] ms after the last
 * accepted one, so a double tap does not run an action twice. The last click time is shared by all
 * listeners and by [checkTimestamp].
 */
abstract class SingleClickListener : View.OnClickListener {

    abstract fun onClickChecked(v: View)

    override fun onClick(v: View) {
        if (checkTimestamp()) {
            onClickChecked(v)
        }
    }

    companion object {
        private const val MIN_CLICK_INTERVAL = 500L
        /**
         * Starts one interval back, so the first click is accepted even when elapsedRealtime is
         * near 0.
         */
        private var lastClickTime = -MIN_CLICK_INTERVAL

        /**
         * True, and the time is stored, when at least [MIN_CLICK_INTERVAL] ms have passed since the
         * last accepted click.
         */
        fun checkTimestamp(): Boolean {
            val now = SystemClock.elapsedRealtime()
            // elapsedRealtime ignores wall clock changes. Example: accepted at 1000, a click at
            // 1400 is dropped, one at 1500 passes.
            if (now - lastClickTime < MIN_CLICK_INTERVAL) return false
            lastClickTime = now
            return true
        }
    }
}
