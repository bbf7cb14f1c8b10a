// Stand-in for Google Fit (play-services-fitness, not served): one field of a data type, holding
// an integer or a floating point value.
package com.google.android.gms.fitness.data

class Field internal constructor(val name: String, internal val isInteger: Boolean)
