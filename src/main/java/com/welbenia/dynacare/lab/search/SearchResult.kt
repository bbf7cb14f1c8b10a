package com.welbenia.dynacare.lab.search

/**
 *  Model for a search result
 * */
data class SearchResult (val date : String,
                         val physician: String,
                         val order: String)
