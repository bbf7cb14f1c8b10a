package com.welbenia.utils

import com.welbenia.dynacare.lab.Test
import java.util.Date

/**
 * Open lower bound (">min"): a value equal to min is out of range.
 */
class LowerOpenChartEntry(
    value: Float,
    dateLabel: String,
    dateValue: Date?,
    unit: String,
    interpretation: String,
    min: Float,
    original: Test
) : LowerChartEntry(value, dateLabel, dateValue, unit, interpretation, min, original) {

    /**
     * Example with min 4: a value of 4 is out of range, 4.1 is in.
     */
    override fun inRange(): Boolean = value > min
}
