/*
 * Presenter contract with subscribe and unsubscribe hooks, extending KoinComponent for Koin
 * lookups.
 */
package com.welbenia.utils

import org.koin.standalone.KoinComponent

interface BasePresenter : KoinComponent {
    fun subscribe()
    fun unsubscribe()
}
