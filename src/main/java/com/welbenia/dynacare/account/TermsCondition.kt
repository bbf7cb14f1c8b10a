/*
 * Fragment that shows the terms page in a WebView. onCreateView inflates the shared FAQ/terms
 * layout. onViewCreated then turns on JavaScript, attaches the app's WebView and Chrome clients,
 * builds a URL carrying language and device query parameters, and loads it. The progress bar is
 * shown before this setup and hidden once loadUrl has been issued.
 */
package com.welbenia.dynacare.account

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.welbenia.dynacare.R
import com.welbenia.utils.BaseFragment
import com.welbenia.utils.Utils
import com.welbenia.utils.WebChromeClt
import com.welbenia.utils.WebViewCltBrowser

class TermsCondition : BaseFragment() {
    /**
     * Page key this fragment reports to BaseFragment.
     */
    override fun getPageStringKey(): String = "profile_terms"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_faq_terms_condition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs only when the layout contains web_view_faq and the fragment is attached,
        // because requireContext throws on a detached fragment.
        val webView:WebView?=requireView().findViewById(R.id.web_view_faq)
        webView?.let {

            if(isAdded) {
                showProgressBar()
                view.findViewById<WebView>(R.id.web_view_faq)?.settings?.javaScriptEnabled = true
                view.findViewById<WebView>(R.id.web_view_faq)?.webViewClient =
                    WebViewCltBrowser(requireContext())
                view.findViewById<WebView>(R.id.web_view_faq)?.webChromeClient =
                    WebChromeClt(requireContext())
                // terms page localized by app language
                val url =
                    Uri.parse("https://www.portal.example/legal/terms.html?").buildUpon().appendQueryParameter(
                        "lang",
                        if (Utils.getCurrentLocale(requireContext()) == "fr-ca") "fr_CA" else "en_US"
                    ).appendQueryParameter(
                        "device",
                        "app_user"
                    ).build().toString()
                // For example, locale fr-ca gives the query lang=fr_CA&device=app_user; any other
                // locale, other French ones included, gets lang=en_US.
                view.findViewById<WebView>(R.id.web_view_faq)?.loadUrl(url)
                hideProgressBar()
            }
        }

    }
}
