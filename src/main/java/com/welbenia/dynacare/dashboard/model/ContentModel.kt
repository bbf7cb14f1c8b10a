/*
 * Holds one page of results along with its paging counters. Every count defaults to 0, results is
 * null when absent, and version and license stay private to the class.
 */
package com.welbenia.dynacare.dashboard.model

import java.util.ArrayList

data class ContentModel(
    var page: Int = 0,
    var results_per_page: Int = 0,
    var results_size: Int = 0,
    var total_results_size: Int = 0,
    var total_pages: Int = 0,
    private val version: String? = "",
    private val license: String? = "",
    var results: ArrayList<ResultsBean>? = null
)
