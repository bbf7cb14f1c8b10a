/*
 * Holds an optional start and end date plus tests grouped by key.
 */
package com.welbenia.dynacare.lab

import java.util.LinkedHashMap

data class Watchlist(
        val startDate: String? = null,
        val endDate: String? = null,
        val tests: LinkedHashMap<String, List<Test>>? = null
)
