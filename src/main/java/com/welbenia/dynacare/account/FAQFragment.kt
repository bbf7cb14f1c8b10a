/*
 * Shows the FAQ web page in a WebView. onCreateView inflates a layout shared with the terms page.
 * onViewCreated drops the holder's padding when the arguments carry login_flow set to true. It
 * then enables JavaScript, attaches the chrome and view clients, and loads the page with lang and
 * device query parameters.
 */
package com.welbenia.dynacare.account

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.welbenia.dynacare.R
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.Utils
import com.welbenia.utils.WebChromeClt
import com.welbenia.utils.WebViewCltBrowser

import kotlinx.android.synthetic.main.fragment_faq_terms_condition.*

class FAQFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_faq_terms_condition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val extras = arguments
        // Missing arguments or a missing key both count as false, so the padding stays.
        if (extras?.getBoolean("login_flow") == true) {
            root_faq_holder.setPadding(0,0,0,0)
        }

        // isAdded guards the context!! calls below, which would throw if the fragment had no
        // context.
        if (web_view_faq != null && isAdded) {

            showProgressBar()

            web_view_faq?.settings?.javaScriptEnabled = true
            web_view_faq?.webChromeClient = WebChromeClt(context!!)
            web_view_faq?.webViewClient = WebViewCltBrowser(context!!)

            val builder = Uri.parse("https://www.healthportal.example/faq.html?").buildUpon()
           // A locale of fr-ca gives lang=fr_CA, and any other locale, including en-ca, gives
           // en_US.
           val url = builder.appendQueryParameter("lang", if (Utils.getCurrentLocale(context!!) == "fr-ca")  "fr_CA" else "en_US")
                                    .appendQueryParameter("device", "app_user").build().toString()

            web_view_faq?.loadUrl(url)

            // loadUrl only starts the load, so the bar is hidden as soon as loading begins rather
            // than when the page finishes.
            hideProgressBar()
        }

    }

    override fun getPageStringKey(): String {
        return "profile_faq"
    }
}
