/*
 * WebChromeClient that ignores page load progress reports.
 */
package com.welbenia.utils

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView

class WebChromeClt(private val context: Context) : WebChromeClient() {

    /**
     * The empty body drops every progress value and does not call the base class.
     */
    override fun onProgressChanged(view: WebView, progress: Int) {
    }
}
