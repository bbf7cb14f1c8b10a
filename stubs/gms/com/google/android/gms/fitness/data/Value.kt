// Stand-in for Google Fit (play-services-fitness, not served): the value of one field of a
// reading; its text is the number written as the field's format (integer or decimal).
package com.google.android.gms.fitness.data

class Value internal constructor(private val number: Number, private val isInteger: Boolean) {
    override fun toString(): String = if (isInteger) number.toLong().toString() else number.toFloat().toString()
}
