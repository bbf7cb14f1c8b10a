package com.welbenia.utils

import com.welbenia.dynacare.lab.Test
import java.util.Date

/**
 * Closed lower bound (">=min"): a value equal to min is in range.
 */
class LowerCloseChartEntry(
    value: Float,
    dateLabel: String,
    dateValue: Date?,
    unit: String,
    interpretation: String,
    min: Float,
    original: Test
) : LowerChartEntry(value, dateLabel, dateValue, unit, interpretation, min, original) {

    /**
     * Example with min 4: a value of 4 is in range, 3.9 is not.
     */
    override fun inRange(): Boolean = value >= min
}
