/*
 * Holds one progress entry whose value and goal are kept as strings, not numbers.
 */
package com.welbenia.dynacare.dashboard.model

data class Progress(
    val logo: Int,
    val titleId: Int,
    val value: String,
    val goal: String,
)
