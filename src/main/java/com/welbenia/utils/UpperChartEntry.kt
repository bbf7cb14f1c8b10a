/*
 * Adds an upper limit, max, to a ValidChartEntry; subclasses decide whether a value equal to max
 * counts as in range.
 */
package com.welbenia.utils

import com.welbenia.dynacare.lab.Test
import java.util.Date

abstract class UpperChartEntry(
    value: Float,
    dateLabel: String,
    dateValue: Date?,
    unit: String,
    interpretation: String,
    val max: Float,
    original: Test
) : ValidChartEntry(value, dateLabel, dateValue, unit, interpretation, original) {

}
