/*
 * Orders FamilyHistory values by id ascending; compareValues puts a null id first, and other types
 * fail the cast.
 */
package com.welbenia.dynacare.phr.dashboard

import com.welbenia.dynacare.phr.FamilyHistory

class `PhrRepository$$special$$inlined$sortBy$9`<T> : kotlin.Comparator<T> {

  override fun compare(a: T, b: T): kotlin.Int {
    return kotlin.comparisons.compareValues((a as FamilyHistory).id ,  (b as FamilyHistory).id )
  }
}
