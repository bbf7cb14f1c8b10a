/*
 * Summarises one lab order: test counts per result status, the sample collection date, the order
 * state text and optional display rows. The methods read these fields to tell whether any test has
 * a status, to get the collection time through Utils, and to map the state text to LabOrderStatus.
 */
package com.welbenia.dynacare.lab

import com.welbenia.utils.Utils
import java.util.Locale

data class LabOrderModel(
    var requisitionNumber: String? = "",
    var sampleCollectionDate: String? = "",
    var orderState: String? = "",
    var orderedBy: String? = "",
    var normalTests: Int? = 0,
    var abnormalTests: Int? = 0,
    var uninterpretedTests: Int? = 0,
    var growthTests: Int? = 0,
    var noGrowthTests: Int? = 0,
    var cancelledTests: Int? = 0,
    var unavailableTests: Int? = 0,
    var pendingTests: Int? = 0,
    var sensitiveTests: Int? = 0,
    var seeDetailsTests: Int? = 0,
    var isOpen: Boolean = false,
    var labResults: ArrayList<LabResultDisplayModel>? = null,
    var isFetchedFailed: Boolean = false
) {
    fun hasAtLeastOneStatus(): Boolean {
        // Null counts add zero. For example, 2 normal and 1 pending with the rest null gives 3, so
        // the result is true.
        val total: Int = (normalTests ?: 0) + (abnormalTests ?: 0) + (uninterpretedTests
            ?: 0) + (growthTests ?: 0) + (noGrowthTests
            ?: 0) + (cancelledTests ?: 0) + (unavailableTests
            ?: 0) + (pendingTests ?: 0) + (sensitiveTests ?: 0) + (seeDetailsTests
            ?: 0)
        return total > 0
    }

    fun getSampleDateTimeInMills(): Long {
        // A null date is passed on as an empty string.
        return Utils.ApiTimeInMills(sampleCollectionDate ?: "")
    }

    fun isLabCancelled(): Boolean {
        // A null state gives false. Case is ignored, so "Cancelled" matches.
        return ((orderState?.lowercase(Locale.getDefault()) ?: "") == "cancelled")
    }

    fun getLabOrderStatus(): LabOrderStatus {
        // Case is ignored, so "In Progress" maps to IN_PROGRESS. A null state or unmatched text
        // falls back to FINAL.
        return when (orderState?.lowercase(Locale.ROOT)) {
            "new order" -> LabOrderStatus.NEW_ORDER
            "ordered" -> LabOrderStatus.ORDERED
            "final" -> LabOrderStatus.FINAL
            "cancelled" -> LabOrderStatus.CANCELLED
            "revised" -> LabOrderStatus.REVISED
            "in progress" -> LabOrderStatus.IN_PROGRESS
            else -> LabOrderStatus.FINAL
        }
    }
}
