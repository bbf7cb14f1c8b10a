/*
 * Icon kinds a ChartEntry can report; CancelledChartEntry uses CANCELLED.
 */
package com.welbenia.utils

enum class ChartEntryIcon {
    NORMAL, ABNORMAL, INVALID, CANCELLED
}
