/*
 * Holds the order states that getLabOrderStatus maps state text onto.
 */
package com.welbenia.dynacare.lab

enum class LabOrderStatus {
    FINAL,
    ORDERED,
    NEW_ORDER,
    CANCELLED,
    REVISED,
    IN_PROGRESS
}
