/*
 * Describes one row of a PHR list display, keeping the source record in originalData next to the
 * text it shows.
 */
package com.welbenia.dynacare.phr

import com.welbenia.utils.PhrTypes

import java.util.ArrayList

/**
 * Each new instance gets isOpen false and its own empty childList; both are var, and as
 * constructor properties they count in equals and hashCode.
 */
data class PhrDisplayModel(val viewType:Int,
                           val types:PhrTypes,
                           val id:String?,
                           val title:String?,
                           val sub1:String?,
                           val sub2:String?,
                           val sub3:String?,
                           val originalData:Any?,
                           var isOpen : Boolean = false,
                           var childList:ArrayList<PhrDisplayChildModel> = ArrayList<PhrDisplayChildModel>())
