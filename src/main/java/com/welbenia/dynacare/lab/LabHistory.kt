/*
 * Holds a date window and its tests; every field is nullable and defaults to null.
 */
package com.welbenia.dynacare.lab

data class LabHistory(
    val startDate: String? = null,
    val endDate: String? = null,
    val tests: List<Test>? = null
)
