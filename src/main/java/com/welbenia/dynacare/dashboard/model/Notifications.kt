/*
 * Holds seven independent on/off notification preferences in one immutable data class, compared
 * and copied field by field.
 */
package com.welbenia.dynacare.dashboard.model

data class Notifications(
    val appointments: Boolean,
    val changedLabOrders: Boolean,
    val membership: Boolean,
    val newLabOrders: Boolean,
    val pharmacy: Boolean,
    val receiveDynacareOffersAndInfo: Boolean,
    val vaccinations: Boolean,
)
