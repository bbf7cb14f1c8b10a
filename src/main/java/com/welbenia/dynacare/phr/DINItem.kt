/*
 * Holds a DIN with its brand name and strength, each mutable and defaulting to empty.
 */
package com.welbenia.dynacare.phr

data class DINItem (
        var DIN: String ="",
        var brandName:String = "",
        var strength:String = ""
)
