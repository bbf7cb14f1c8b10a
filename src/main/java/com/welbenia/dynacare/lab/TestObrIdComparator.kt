/*
 * Orders items by obrId after casting them to Test; compareValues puts null first.
 */
package com.welbenia.dynacare.lab

class TestObrIdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as Test).obrId, (o2 as Test).obrId) 
}
