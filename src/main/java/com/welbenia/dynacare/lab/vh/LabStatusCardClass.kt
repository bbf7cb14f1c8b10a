package com.welbenia.dynacare.lab.vh

/**
 *  Data Class for Lab Status Card Info
 * */
data class LabStatusCardClass (val img: Int,
                               val name: String,
                               val count: Int)
