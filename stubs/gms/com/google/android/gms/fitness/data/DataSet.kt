// Stand-in for Google Fit (play-services-fitness, not served): the readings of one data type.
package com.google.android.gms.fitness.data

class DataSet internal constructor(val dataType: DataType, val dataPoints: List<DataPoint>)
