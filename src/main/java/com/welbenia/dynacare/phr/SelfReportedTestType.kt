/*
 * Pairs a LOINC test code with English and French test and sample-grouping names.
 */
package com.welbenia.dynacare.phr

data class SelfReportedTestType(
    val loincCode: String,
    val testNameEnglish: String,
    val testNameFrench: String,
    val sampleMedraGroupingEnglish: String,
    val sampleMedraGroupingFrench: String
)
