package com.welbenia.utils

import com.welbenia.dynacare.lab.Test
import java.util.Date

/**
 * Chart entry with a two-sided range "min - max"; both bounds count as in range.
 */
class RangedChartEntry(
    value: Float,
    dateLabel: String,
    dateValue: Date?,
    unit: String,
    interpretation: String,
    val min: Float,
    val max: Float,
    original: Test
) : ValidChartEntry(value, dateLabel, dateValue, unit, interpretation, original) {

    /**
     * Example with 3.5 - 5.0: both 3.5 and 5.0 are in range; with min above max no value is.
     */
    override fun inRange(): Boolean = value in min..max
}
