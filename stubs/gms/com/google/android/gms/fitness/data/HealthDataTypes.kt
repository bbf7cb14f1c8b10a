// Stand-in for Google Fit (play-services-fitness, not served): the health data types.
package com.google.android.gms.fitness.data

object HealthDataTypes {
    @JvmField
    val TYPE_BLOOD_GLUCOSE = DataType("com.google.blood_glucose", "blood_glucose", Field("blood_glucose_level", false))

    @JvmField
    val AGGREGATE_BLOOD_GLUCOSE_SUMMARY = DataType(
        "com.google.blood_glucose.summary", "blood_glucose",
        Field("average", false), Field("max", false), Field("min", false)
    )
}
