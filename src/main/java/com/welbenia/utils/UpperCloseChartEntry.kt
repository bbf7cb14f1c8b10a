/*
 * Chart entry whose range check includes the upper limit itself.
 */
package com.welbenia.utils

import com.welbenia.dynacare.lab.Test
import java.util.Date

class UpperCloseChartEntry(
    value: Float,
    dateLabel: String,
    dateValue: Date?,
    unit: String,
    interpretation: String,
    max: Float,
    original: Test,
) : UpperChartEntry(value, dateLabel, dateValue, unit, interpretation, max, original) {

    /**
     * Inclusive bound: with max 5.0, a value of 5.0 is in range and 5.1 is not.
     */
    override fun inRange(): Boolean = value <= max
}
