// Stand-in for Google Fit (play-services-fitness, not served): reads the readings recorded in
// FitReadings. A read of a type whose category the account has not been granted fails.
package com.google.android.gms.fitness

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class HistoryClient internal constructor(private val account: GoogleSignInAccount) {

    /**
     * Read types give one data set each with the readings in the time range (both ends included),
     * the latest `limit` ones when a limit is set. Aggregates give one bucket per bucket duration
     * (the whole range when none), each with one data set per aggregate holding the sum of the
     * input type's readings in it (no point when there are none).
     */
    fun readData(request: DataReadRequest): Task<DataReadResponse> {
        val types = request.readTypes + request.aggregates.map { it.first }
        types.firstOrNull { !account.requestedScopes.contains(it.scope("read")) }?.let {
            return Tasks.forException(SecurityException("No Google Fit permission to read ${it.name}"))
        }
        val dataSets = request.readTypes.map { type ->
            val points = FitReadings.points(type, request.startMillis, request.endMillis)
            DataSet(type, if (request.limit > 0) points.takeLast(request.limit) else points)
        }
        val buckets = ArrayList<Bucket>()
        if (request.aggregates.isNotEmpty()) {
            val step = if (request.bucketMillis > 0) request.bucketMillis else request.endMillis - request.startMillis + 1
            var start = request.startMillis
            while (start <= request.endMillis) {
                val end = minOf(start + step - 1, request.endMillis)
                buckets.add(Bucket(request.aggregates.map { (input, output) ->
                    val points = FitReadings.points(input, start, end)
                    // This always stores the sum, even for a summary output whose first field is
                    // "average", while the library fills average, max and min.
                    DataSet(output, if (points.isEmpty()) emptyList() else listOf(DataPoint(output, points.sumOf { it.number.toDouble() }, start)))
                }))
                start += step
            }
        }
        return Tasks.forResult(DataReadResponse(buckets, dataSets))
    }
}
