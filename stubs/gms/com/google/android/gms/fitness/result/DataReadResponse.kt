// Stand-in for Google Fit (play-services-fitness, not served): the result of a history read.
package com.google.android.gms.fitness.result

import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataSet

class DataReadResponse internal constructor(val buckets: List<Bucket>, val dataSets: List<DataSet>)
