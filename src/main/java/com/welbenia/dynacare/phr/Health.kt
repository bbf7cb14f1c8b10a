/*
 * Holds one health reading as strings, all nullable and defaulting to empty.
 */
package com.welbenia.dynacare.phr

public data class Health(
    val id: String? = "",
    var type: String? = "",
    var date: String? = "",
    var unit: String? = "",
    var value: String? = ""
) {
}
