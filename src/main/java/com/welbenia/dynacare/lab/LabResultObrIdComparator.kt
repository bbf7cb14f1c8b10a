/*
 * Orders items by obrID after casting them to LabResultDisplayModel; compareValues puts null
 * first.
 */
package com.welbenia.dynacare.lab

class LabResultObrIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as LabResultDisplayModel).obrID, (o2 as LabResultDisplayModel).obrID) 
}
