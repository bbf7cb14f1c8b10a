/*
 * ChartEntry variant that always passes invalid as true to its parent and reports the CANCELLED
 * icon, keeping the value, dates, unit and interpretation as given.
 */
package com.welbenia.utils

import com.welbenia.dynacare.lab.Test

import java.util.Date

class CancelledChartEntry(
    value: Float, dateLabel: String, dateValue: Date?, unit: String,
    interpretation: String, original: Test
) : ChartEntry(value, dateLabel, dateValue, unit, interpretation, original, true) {

    override fun icon() = ChartEntryIcon.CANCELLED
}
