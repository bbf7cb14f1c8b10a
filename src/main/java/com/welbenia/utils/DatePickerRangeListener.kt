package com.welbenia.utils

import java.util.Calendar

/**
 * Date picker limited to a range (lab search): hands on the picked date as UI text.
 */
class DatePickerRangeListener(calendar: Calendar, listener: SetEditText) : DatePickerCurrentDateListener(calendar, listener)
