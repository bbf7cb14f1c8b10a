/*
 * Data holder for a string's type, length bounds and mandatory flag, plus an internal
 * string-to-string map.
 */
package com.welbenia.flash

data class FlashStringResource(val type: String = "",
                               val minLength: Int = 0,
                               val maxLength: Int = 0,
                               val mandatory: Boolean = false,
                               internal val values: HashMap<String, String> = HashMap())
{
}
