/*
 * View contract typed by its presenter; CoroutineUtil's exception handlers call showInternalError.
 */
package com.welbenia.utils

interface BaseView<T : BasePresenter> {
    fun showDialog()
    fun showInternalError()
}
