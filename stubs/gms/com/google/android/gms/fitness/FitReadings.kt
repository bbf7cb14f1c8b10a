// Stand-in for Google Fit (play-services-fitness, not served), test hook: the readings recorded on
// the device, which HistoryClient.readData returns. None unless a test records some:
//     FitReadings.record(DataType.TYPE_STEP_COUNT_DELTA, 1200)                 // now
//     FitReadings.record(DataType.TYPE_WEIGHT, 72.5, timeMillis)
//     FitReadings.record(HealthDataTypes.TYPE_BLOOD_GLUCOSE, 5.4)
//     FitReadings.clear()                                                      // e.g. in @After
// The readings are kept for the whole process (not per Application): tests clear them.
package com.google.android.gms.fitness

import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataType

object FitReadings {

    private val readings = ArrayList<DataPoint>()

    /** Records [value] of [dataType] (its first field) taken at [timeMillis]. */
    @JvmStatic
    @JvmOverloads
    fun record(dataType: DataType, value: Number, timeMillis: Long = System.currentTimeMillis()) {
        synchronized(readings) { readings.add(DataPoint(dataType, value, timeMillis)) }
    }

    @JvmStatic
    fun clear() {
        synchronized(readings) { readings.clear() }
    }

    /** The readings of [dataType] taken from [startMillis] to [endMillis], oldest first. */
    internal fun points(dataType: DataType, startMillis: Long, endMillis: Long): List<DataPoint> =
        synchronized(readings) {
            readings.filter { it.dataType == dataType && it.timeMillis in startMillis..endMillis }
        }.sortedBy { it.timeMillis }
}
