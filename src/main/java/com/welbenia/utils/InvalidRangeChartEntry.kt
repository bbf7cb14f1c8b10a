package com.welbenia.utils

import com.welbenia.dynacare.lab.Test
import java.util.Date

/**
 * A numeric result whose range is missing or could not be read; drawn with the invalid marker.
 */
class InvalidRangeChartEntry(
    value: Float,
    dateLabel: String,
    dateValue: Date?,
    unit: String,
    interpretation: String,
    original: Test
) : ChartEntry(value, dateLabel, dateValue, unit, interpretation, original, true) {

    /**
     * invalid is always true for this class, so the icon never depends on interpretation.
     */
    override fun icon() = ChartEntryIcon.INVALID
}
