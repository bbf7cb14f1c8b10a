/*
 * Orders SelfReportsTest values by id ascending; compareValues puts a null id first, and other
 * types fail the cast.
 */
package com.welbenia.dynacare.phr.dashboard

import com.welbenia.dynacare.phr.SelfReportsTest

class `PhrRepository$$special$$inlined$sortBy$3`<T> : kotlin.Comparator<T> {

  override fun compare(a: T, b: T): kotlin.Int {
    return kotlin.comparisons.compareValues((a as SelfReportsTest).id ,  (b as SelfReportsTest).id )
  }
}
