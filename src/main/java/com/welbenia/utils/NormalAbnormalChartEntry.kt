package com.welbenia.utils

import com.welbenia.dynacare.lab.LabFunctions
import com.welbenia.dynacare.lab.Test
import java.util.Date

/**
 * A non-numeric result (NA, PN or PT, given as type) drawn at 0 for normal and 0.5 for abnormal,
 * under a band up to max; invalid marks a status that could not be interpreted.
 */
class NormalAbnormalChartEntry(
    private val type: String,
    value: Float,
    dateLabel: String,
    dateValue: Date?,
    unit: String,
    interpretation: String,
    val max: Float,
    original: Test,
    invalid: Boolean
) : ChartEntry(value, dateLabel, dateValue, unit, interpretation, original, invalid) {

    /**
     * Returns the stored type instead of the base one, so callers can tell NA, PN and PT apart.
     */
    override fun resultType() = type

    /**
     * invalid is checked first, so an invalid entry shows that marker even if interpretation reads
     * normal; any status other than NORMAL shows as abnormal.
     */
    override fun icon(): ChartEntryIcon = when {
        invalid -> ChartEntryIcon.INVALID
        LabFunctions.decodeInterpretationStatus(interpretation) == LabFunctions.TestInterpretationStatus.NORMAL ->
            ChartEntryIcon.NORMAL
        else -> ChartEntryIcon.ABNORMAL
    }
}
