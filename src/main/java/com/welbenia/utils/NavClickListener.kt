package com.welbenia.utils

/**
 * Receives taps on the toolbar navigation icon.
 */
interface NavClickListener {
    /**
     * Takes no argument, so one implementer serving several toolbars cannot tell them apart.
     */
    fun onNavClicked()
}
