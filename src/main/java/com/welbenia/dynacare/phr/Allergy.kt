/*
 * Holds one allergy record; every field has a default, and reactions alone defaults to null.
 */
package com.welbenia.dynacare.phr

data class Allergy(
        val id : String = "",
        var category: String = "",
        var allergen:String = "",
        var reactions:List<String>? = null,
        var other:String? = "",
        var lastReactionDate: String? = "",

)
