/*
 * Opens the error screen with key 550, taps its button and checks that WebviewActivity starts and
 * loads the FAQ URL with its language and device query parameters.
 */
package com.welbenia.dynacare.oautherror

import android.content.Intent
import android.webkit.WebView
import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.login.LoginFlowTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WebviewActivityTest : LoginFlowTest() {

    @Test
    fun theMembershipPageOpensTheFaq() {
        val page = Robolectric.buildActivity(ErrorActivity::class.java,
            Intent(app, ErrorActivity::class.java).putExtra("error_screen_key", 550)).setup().get()
        tap(page.findViewById(R.id.error_screen_btn))
        // Robolectric only records started activities, so the recorded Intent is used here to
        // build the web view screen and read the URL it loaded.
        val faq = Robolectric.buildActivity(WebviewActivity::class.java, assertStarts(WebviewActivity::class.java)).setup().get()
        assertEquals("https://www.carepoint.example/gdml/faq.html?lang=en_US&device=app_user",
            shadowOf(faq.findViewById<WebView>(R.id.web_view_faq)).lastLoadedUrl)
    }
}
