// Stand-in for Google Fit (play-services-fitness, not served): what to read from the history, over
// which time range (see HistoryClient.readData).
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.DataType
import java.util.concurrent.TimeUnit

class DataReadRequest private constructor(
    internal val readTypes: List<DataType>,
    internal val aggregates: List<Pair<DataType, DataType>>,
    internal val startMillis: Long,
    internal val endMillis: Long,
    internal val limit: Int,
    internal val bucketMillis: Long
) {

    class Builder {
        private val readTypes = ArrayList<DataType>()
        private val aggregates = ArrayList<Pair<DataType, DataType>>()
        private var startMillis = 0L
        private var endMillis = 0L
        private var limit = 0
        private var bucketMillis = 0L

        fun read(dataType: DataType) = apply { readTypes.add(dataType) }

        fun aggregate(input: DataType, output: DataType) = apply { aggregates.add(input to output) }

        fun setTimeRange(start: Long, end: Long, unit: TimeUnit) = apply {
            startMillis = unit.toMillis(start)
            endMillis = unit.toMillis(end)
        }

        /** Only the latest [limit] readings of each read type. */
        fun setLimit(limit: Int) = apply { this.limit = limit }

        fun bucketByTime(duration: Int, unit: TimeUnit) = apply { bucketMillis = unit.toMillis(duration.toLong()) }

        /** The device's history is all there is to read. */
        fun enableServerQueries() = this

        fun build() = DataReadRequest(readTypes, aggregates, startMillis, endMillis, limit, bucketMillis)
    }
}
