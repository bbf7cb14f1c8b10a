package com.welbenia.utils

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import java.util.Calendar

/**
 * First step of the date-and-time picker: keeps the picked date, then asks for the time.
 */
class DateTimePickerDateListener(
    private val calendar: Calendar,
    private val context: Context,
    private val timeListener: DateTimePickerTimeListener
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // The date goes into this calendar first; timeListener must be built on the same Calendar
        // instance or the picked date is lost.
        calendar.set(year, month, dayOfMonth)
        Utils.pickTime(context, timeListener)
    }
}
