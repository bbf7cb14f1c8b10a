package com.welbenia.dynacare.onboard

/**
 * OnBoardModel is the model of the information present on the onboard process slider view
 */
data class OnBoardModel(val title:String, val desc:String, val imgSrc:String,val drawableInt: Int?)
