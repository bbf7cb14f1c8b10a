/*
 * Groups Health readings into seven required lists, one per measure such as steps, blood pressure
 * or BMI.
 */
package com.welbenia.dynacare.phr

import java.util.ArrayList

public data class HealthDashboard(
    val steps: ArrayList<Health>,
    val calories: ArrayList<Health>,
    val blood_pressure: ArrayList<Health>,
    val blood_glucose: ArrayList<Health>,
    val weight: ArrayList<Health>,
    val height: ArrayList<Health>,
    val bmi: ArrayList<Health>
) {
}
