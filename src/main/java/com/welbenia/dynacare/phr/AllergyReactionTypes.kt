/*
 * Pairs a fixed key with a value that can be reassigned; neither has a default.
 */
package com.welbenia.dynacare.phr

data class AllergyReactionTypes (
        val key: String,
        var value: String
)
