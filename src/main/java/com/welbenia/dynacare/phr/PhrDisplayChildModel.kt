/*
 * Pairs an optional header and content text with the display row it belongs to.
 */
package com.welbenia.dynacare.phr

data class PhrDisplayChildModel(val parent:PhrDisplayModel,
                                val header:String? = "",
                                val content:String? = "")
