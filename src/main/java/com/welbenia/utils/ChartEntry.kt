/*
 * Sealed base for one plotted lab result, holding its value, labels, unit, source Test and invalid
 * flag; subclasses supply the icon.
 */
package com.welbenia.utils

import com.welbenia.dynacare.lab.LabFunctions
import com.welbenia.dynacare.lab.Test

import java.util.Date

sealed class ChartEntry(
    value: Float, val dateLabel: String, val dateValue: Date?,
    val unit: String, val interpretation: String, val original: Test,
    val invalid: Boolean
) {
    /**
     * Mutable, unlike the other constructor values, so the plotted value can change later.
     */
    var value = value

    open fun resultType() = LabFunctions.TestResultType.NM.name

    abstract fun icon(): ChartEntryIcon

    open fun inRange() = false
}
