package com.welbenia.utils

import android.app.TimePickerDialog
import android.widget.TimePicker
import java.util.Calendar

/**
 * Second step of the date-and-time picker: adds the picked time and hands on the UI date-time text.
 */
class DateTimePickerTimeListener(
    private val calendar: Calendar,
    private val listener: SetEditText
) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // Only hour and minute are set, so the date from the first step and every other field keep
        // what calendar already holds.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        listener.onSetEditText(Utils.getUiDateTimeSDF().format(calendar.time))
    }
}
