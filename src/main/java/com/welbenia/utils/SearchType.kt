package com.welbenia.utils

/**
 * What the lab search looks up: a date range, an ordering physician or an order number.
 */
enum class SearchType {
    DATE, PHYSICIAN, ORDER
}
