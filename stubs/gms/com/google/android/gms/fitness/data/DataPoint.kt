// Stand-in for Google Fit (play-services-fitness, not served): one reading, a value for the first
// field of its data type taken at a time.
package com.google.android.gms.fitness.data

class DataPoint internal constructor(val dataType: DataType, internal val number: Number, internal val timeMillis: Long) {

    fun getValue(field: Field): Value {
        // Only the first field holds a value here, and other fields throw, unlike the library.
        require(field == dataType.fields.first()) { "${dataType.name} reading has no value for ${field.name}" }
        return Value(number, field.isInteger)
    }
}
