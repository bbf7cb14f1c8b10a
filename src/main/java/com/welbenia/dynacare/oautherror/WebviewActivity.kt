/*
 * Opens a FAQ page in a WebView with JavaScript enabled and its own view and chrome clients,
 * rebuilding the URL on every onStart with lang and device query parameters.
 */
package com.welbenia.dynacare.oautherror

import android.net.Uri
import android.os.Bundle
import com.welbenia.dynacare.R
import com.welbenia.utils.BaseActivity
import com.welbenia.utils.Utils
import com.welbenia.utils.WebChromeClt
import com.welbenia.utils.WebViewCltBrowser
import kotlinx.android.synthetic.main.fragment_faq_terms_condition.*

class WebviewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_faq_terms_condition)
    }

    override fun onStart() {
        super.onStart()
        web_view_faq?.settings?.javaScriptEnabled = true
        web_view_faq?.webViewClient = WebViewCltBrowser(this)
        web_view_faq?.webChromeClient = WebChromeClt(this)

        // Only the exact locale string "fr-ca" gives "fr_CA"; any other locale, including other
        // French variants, falls back to "en_US".
        val locale = if (Utils.getCurrentLocale(this) == "fr-ca") "fr_CA" else "en_US"
        val builder = Uri.parse("https://www.carepoint.example/gdml/faq.html?")
                .buildUpon()
        builder.appendQueryParameter("lang", locale)
        builder.appendQueryParameter("device", "app_user")
        // appendQueryParameter encodes each value and adds it to the base query.
        val url = builder.build().toString()
        web_view_faq?.loadUrl(url)
    }
}
