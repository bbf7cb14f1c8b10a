/*
 * Holds one family-history entry; id is fixed, the rest are mutable, and all default to empty.
 */
package com.welbenia.dynacare.phr

data class FamilyHistory(
        val id: String = "",
        var member: String = "",
        var diagnosisDate:String ="",
        var condition: String = ""

)
