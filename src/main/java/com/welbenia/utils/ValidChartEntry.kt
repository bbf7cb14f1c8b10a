package com.welbenia.utils

import com.welbenia.dynacare.lab.LabFunctions
import com.welbenia.dynacare.lab.Test
import java.util.Date

/**
 * Passes false to ChartEntry for every entry of this type, whatever the subclass.
 */
abstract class ValidChartEntry(
    value: Float,
    dateLabel: String,
    dateValue: Date?,
    unit: String,
    interpretation: String,
    original: Test
) : ChartEntry(value, dateLabel, dateValue, unit, interpretation, original, false) {

    /**
     * Only a NORMAL decoded interpretation gets the normal icon; every other status, including
     * unrecognised ones, shows as abnormal.
     */
    override fun icon(): ChartEntryIcon = when (LabFunctions.decodeInterpretationStatus(interpretation)) {

        LabFunctions.TestInterpretationStatus.NORMAL -> ChartEntryIcon.NORMAL
        else -> ChartEntryIcon.ABNORMAL
    }
}
