/*
 * Chart entry whose range check excludes the upper limit itself.
 */
package com.welbenia.utils

import com.welbenia.dynacare.lab.Test
import java.util.Date

class UpperOpenChartEntry(
    value: Float,
    dateLabel: String,
    dateValue: Date?,
    unit: String,
    interpretation: String,
    max: Float,
    original: Test,
) : UpperChartEntry(value, dateLabel, dateValue, unit, interpretation, max, original) {

    /**
     * Exclusive bound: with max 5.0, a value of 5.0 is out of range and 4.9 is in.
     */
    override fun inRange(): Boolean = value < max
}
