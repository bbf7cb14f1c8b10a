/*
 * Orders Vaccine values by id ascending; compareValues puts a null id first, and other types fail
 * the cast.
 */
package com.welbenia.dynacare.phr.dashboard

import com.welbenia.dynacare.phr.Vaccine

class `PhrRepository$$special$$inlined$sortBy$4`<T> : kotlin.Comparator<T> {

  override fun compare(a: T, b: T): kotlin.Int {
    return kotlin.comparisons.compareValues((a as Vaccine).id ,  (b as Vaccine).id )
  }
}
