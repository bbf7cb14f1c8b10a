// Stand-in for Google Fit (play-services-fitness, not served): a kind of reading, its fields and
// the permission category it belongs to.
package com.google.android.gms.fitness.data

import com.google.android.gms.common.api.Scope

class DataType internal constructor(val name: String, private val category: String, vararg fields: Field) {

    val fields: List<Field> = fields.toList()

    /** The permission scope of this type's category, [access] "read" or "write". */
    internal fun scope(access: String) = Scope("https://www.googleapis.com/auth/fitness.$category.$access")

    companion object {
        @JvmField
        val TYPE_STEP_COUNT_DELTA = DataType("com.google.step_count.delta", "activity", Field("steps", true))

        /** Steps summed over a bucket are again a step count delta. */
        @JvmField
        val AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA

        @JvmField
        val TYPE_CALORIES_EXPENDED = DataType("com.google.calories.expended", "activity", Field("calories", false))

        @JvmField
        val TYPE_WORKOUT_EXERCISE = DataType("com.google.activity.exercise", "activity", Field("duration", true))

        @JvmField
        val TYPE_WEIGHT = DataType("com.google.weight", "body", Field("weight", false))
    }
}
