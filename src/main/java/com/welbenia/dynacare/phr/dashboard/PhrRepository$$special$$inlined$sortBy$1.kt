/*
 * Orders Appointment values by appointmentDate ascending; compareValues puts a null date first,
 * and non-Appointment elements fail the cast.
 */
package com.welbenia.dynacare.phr.dashboard

import com.welbenia.dynacare.phr.Appointment

class `PhrRepository$$special$$inlined$sortBy$1`<T> : kotlin.Comparator<T> {

  override fun compare(a: T, b: T): kotlin.Int {
    return kotlin.comparisons.compareValues((a as Appointment).appointmentDate ,  (b as Appointment).appointmentDate )
  }
}
