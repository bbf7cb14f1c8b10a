// Stand-in for Google Fit (play-services-fitness, not served): the aggregated data sets of one
// time slice.
package com.google.android.gms.fitness.data

class Bucket internal constructor(val dataSets: List<DataSet>)
