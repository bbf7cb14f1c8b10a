package com.welbenia.utils

import java.util.Calendar

/**
 * Date picker opened on a date already chosen: hands on the picked date as UI text.
 */
class DatePickerSelectedDateListener(calendar: Calendar, listener: SetEditText) : DatePickerCurrentDateListener(calendar, listener)
