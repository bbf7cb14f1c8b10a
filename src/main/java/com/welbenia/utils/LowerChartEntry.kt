package com.welbenia.utils

import com.welbenia.dynacare.lab.Test
import java.util.Date

/**
 * Chart entry checked only against a lower bound, min; subclasses decide whether min itself
 * counts as in range.
 */
abstract class LowerChartEntry(
    value: Float,
    dateLabel: String,
    dateValue: Date?,
    unit: String,
    interpretation: String,
    val min: Float,
    original: Test
) : ValidChartEntry(value, dateLabel, dateValue, unit, interpretation, original)
