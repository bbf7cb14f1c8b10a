package com.welbenia.utils

import android.app.DatePickerDialog
import android.widget.DatePicker
import java.util.Calendar

/**
 * Date picker opened on today's date: hands on the picked date as UI text.
 */
open class DatePickerCurrentDateListener(
    private val calendar: Calendar,
    private val listener: SetEditText
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // month is zero-based, as Calendar expects, so it passes through unchanged; time fields
        // already in calendar are kept.
        calendar.set(year, month, dayOfMonth)
        listener.onSetEditText(Utils.getUiDateSDF().format(calendar.time))
    }
}
