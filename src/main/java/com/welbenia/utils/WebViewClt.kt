package com.welbenia.utils

import android.content.Context
import android.webkit.WebViewClient

/**
 * Common client of the in-app web pages; WebViewCltBrowser adds the link handling.
 */
open class WebViewClt(context: Context) : WebViewClient()
