/*
 * Holds lifestyle answers as non-null strings defaulting to empty; only id cannot be reassigned.
 */
package com.welbenia.dynacare.phr

data class LifeStyleFactors(
    val id: String = "",
    var excercise: String = "",
    var smoke: String = "",
    var caffeine: String = "",
    var alchohol: String = "",
    var screenTime: String = ""
) {
}
