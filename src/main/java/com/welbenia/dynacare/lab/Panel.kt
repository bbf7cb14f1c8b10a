/*
 * Plain data holder for one lab panel, with nullable read-only fields and a nullable list of
 * tests.
 */
package com.welbenia.dynacare.lab

import java.util.ArrayList

/**
 * isOpen and obrId are var, so callers can change them after construction; obrId defaults to -1
 * and isOpen to false.
 */
data class Panel(val id: String? = null,
                 val name: String? = null,
                 val orderState: String? = null,
                 val sampleCollectionDate: String? = null,
                 val tests: ArrayList<Test>? = null,
                 var isOpen: Boolean = false,
                 var obrId: Int = -1)
