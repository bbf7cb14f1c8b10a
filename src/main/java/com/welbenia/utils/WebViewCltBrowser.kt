package com.welbenia.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView

open class WebViewCltBrowser(
    context: Context
) : WebViewClt(context) {

    /**
     * Opens "http://" and "https://" URLs in an external app via an Intent.
     *
     * Other URLs are left for the WebView to handle.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {

        // Only http and https URLs leave the WebView; a null URL or any other scheme returns false
        // and loads in place.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {

            view.context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            )
            // Returning true stops the WebView from also loading the URL after it was handed off.
            return true
        }

        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

        // Request-based variant of the same rule, matching on the parsed scheme rather than a
        // string prefix.
        if (request?.url != null && (request.url.scheme == "http" || request.url.scheme == "https")) {

            // If view is null, nothing is started but true is still returned, so the load is
            // suppressed.
            view?.context?.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(request.url.toString()))
            )
            return true
        }

        return false
    }
}
