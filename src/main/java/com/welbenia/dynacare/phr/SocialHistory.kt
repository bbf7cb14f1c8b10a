/*
 * Holds social history as strings that default to empty, while familyMakeup stays null until a
 * list is set.
 */
package com.welbenia.dynacare.phr

data class SocialHistory(
    var maritalStatus: String = "",
    var livingStatus: String = "",
    var familyMakeup: List<String>? = null
)
