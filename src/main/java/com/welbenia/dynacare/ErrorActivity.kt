/*
 * Shows a full-screen error page picked by an integer code from the launching intent, filling a
 * title, body, image and up to two buttons. onCreate reads the code, makes the exit button finish
 * the activity, then setPageWithCode hands off to one setter per code. Each setter asks
 * FlashClient for every text, falls back to the bundled string resource, picks the icon and button
 * actions, and logs an analytics event. Most setters then call adjustSpace, which waits for layout
 * and moves the layout guidelines based on screen height and how much of the body area the text
 * fills.
 */
package com.welbenia.dynacare

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.welbenia.analytic.AnalyticManager
import com.welbenia.dynacare.login.LoginFlowActivity
import com.welbenia.dynacare.oautherror.ContactUsActivity
import com.welbenia.dynacare.oautherror.WebviewActivity
import com.welbenia.flash.FlashClient
import com.welbenia.utils.AnalyticEventType
import com.welbenia.utils.BaseActivity
import kotlinx.android.synthetic.main.activity_error.*
import org.koin.android.ext.android.inject

class ErrorActivity : BaseActivity() {
    /**
     * Page codes are read from the intent extra "error_screen_key" and run from 500 to 570 in
     * steps of 10; isShowing sits in the companion, so every instance of this activity shares the
     * one flag.
     */
    companion object {
        const val INTERNAL_ERROR: Int = 500
        const val CONTACT_US: Int = 510
        const val NO_INRNET: Int = 520
        const val MAINTENANCE: Int = 530;
        const val PASSWORD_EXPIRED = 540
        const val MEMBERSHIP_EXPIRED = 550
        const val ACCOUNT_LOCKED = 560
        const val ROOTED_DEVICE = 570
        var isShowing = false
    }

    /**
     * Injected lazily by Koin, so the manager is first resolved when a page setter logs its event.
     */
    val analyticManager: AnalyticManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        // A missing extras bundle or a missing key both give -1, the same value as "no page".
        pageCode = intent.extras?.getInt("error_screen_key") ?: -1
        // With a negative code the method returns before the exit button gets its listener and
        // before any page setup, so the layout keeps its default content.
        if (pageCode < 0) {
            return
        }
        error_screen_exit_btn.setOnClickListener {
            finish()
        }
        // Runs after the exit listener is set, so a setter that sets its own exit listener (the
        // account-locked page) replaces finish().
        setPageWithCode(pageCode)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared flag when this instance is destroyed.
        isShowing = false
    }

    /**
     * Holds the code read in onCreate; it stays -1 when no valid code arrived.
     */
    private var pageCode: Int = -1

    private fun setPageWithCode(code: Int) {
        // Any code not listed here, for example 999, gets the internal-error page rather than a
        // blank screen.
        when (code) {
            CONTACT_US -> setContactUsPage()
            INTERNAL_ERROR -> setInternalErrorPage()
            NO_INRNET -> setNoInternetPage()
            MAINTENANCE -> setMaintenancePage()
            PASSWORD_EXPIRED -> setPasswordExpired()
            MEMBERSHIP_EXPIRED -> setMemberShipExpired()
            ACCOUNT_LOCKED -> setAccountLocked()
            ROOTED_DEVICE -> setRootedWarningPage()

            else -> setInternalErrorPage()
        }
    }

    override fun onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the user cannot
        // step back to the screen that raised the error.
        moveTaskToBack(true)
    }

    private fun setInternalErrorPage() {
        // Each text is requested from FlashClient, keyed by the resource string itself; if that
        // returns null, the resource string is shown as-is.
        error_screen_title.text = FlashClient.getString(resources.getString(R.string.error_internal_title))
                ?: resources.getString(R.string.error_internal_title)
        error_screen_body.text = FlashClient.getString(resources.getString(R.string.error_internal_body))
                ?: resources.getString(R.string.error_internal_body)
        error_screen_image.setImageResource(R.drawable.ic_error_internal_icon)
        // Only the exit button stays visible, and it finishes the activity through the listener
        // set in onCreate.
        error_screen_btn.visibility = View.GONE
        error_screen_exit_btn.text = FlashClient.getString(resources.getString(R.string.error_exit))
                ?: resources.getString(R.string.error_exit)
        error_screen_exit_btn.visibility = View.VISIBLE
        // The logged label is the same body text shown on screen, so it follows the FlashClient
        // value when one exists.
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event",
                FlashClient.getString(resources.getString(R.string.error_internal_body))
                        ?: resources.getString(R.string.error_internal_body))
    }

    private fun setContactUsPage() {
        error_screen_title.text = FlashClient.getString(resources.getString(R.string.error_contact_us_title))
                ?: resources.getString(R.string.error_contact_us_title)
        error_screen_body.text = FlashClient.getString(resources.getString(R.string.error_contact_us_body))
                ?: resources.getString(R.string.error_contact_us_body)
        error_screen_image.setImageResource(R.drawable.ic_contact_us_icon)
        error_screen_btn.text = FlashClient.getString(resources.getString(R.string.error_faq))
                ?: resources.getString(R.string.error_faq)
        error_screen_exit_btn.text = FlashClient.getString(resources.getString(R.string.error_close))
                ?: resources.getString(R.string.error_close)
        error_screen_exit_btn.visibility = View.VISIBLE
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event",
                FlashClient.getString(resources.getString(R.string.error_contact_us_body))
                        ?: resources.getString(R.string.error_contact_us_body))
        // The action button opens WebviewActivity, while the exit button keeps the finish()
        // listener from onCreate.
        error_screen_btn.setOnClickListener {
            navigateToFAQ()
        }
        adjustSpace()
    }

    private fun navigateToContactUs() {
        startActivity(Intent(this, ContactUsActivity::class.java))
    }

    private fun navigateToFAQ() {
        startActivity(Intent(this, WebviewActivity::class.java))
    }

    /**
     * Same layout as the contact-us page, except that the action button opens ContactUsActivity
     * instead of the web view.
     */
    private fun setPasswordExpired() {
        error_screen_title.text = FlashClient.getString(resources.getString(R.string.error_password_expired_title))
                ?: resources.getString(R.string.error_password_expired_title)
        error_screen_body.text = FlashClient.getString(resources.getString(R.string.error_password_expired_body))
                ?: resources.getString(R.string.error_password_expired_body)
        error_screen_image.setImageResource(R.drawable.ic_contact_us_icon)
        error_screen_btn.text = FlashClient.getString(resources.getString(R.string.error_contact_us))
                ?: resources.getString(R.string.error_contact_us)
        error_screen_exit_btn.text = FlashClient.getString(resources.getString(R.string.error_close))
                ?: resources.getString(R.string.error_close)
        error_screen_exit_btn.visibility = View.VISIBLE
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event",
                FlashClient.getString(resources.getString(R.string.error_password_expired_body))
                        ?: resources.getString(R.string.error_password_expired_body))
        error_screen_btn.setOnClickListener {
            navigateToContactUs()
        }
        adjustSpace()
    }

    /**
     * This page never sets the exit button's visibility and does not call adjustSpace, so both
     * keep whatever state the layout or earlier code left.
     */
    private fun setNoInternetPage() {
        error_screen_title.text = FlashClient.getString(resources.getString(R.string.error_no_internet_title))
                ?: resources.getString(R.string.error_no_internet_title)
        error_screen_body.text = FlashClient.getString(resources.getString(R.string.error_no_internet_body))
                ?: resources.getString(R.string.error_no_internet_body)
        error_screen_image.setImageResource(R.drawable.ic_no_internet_icon)
        error_screen_btn.text = FlashClient.getString(resources.getString(R.string.error_no_internet_button))
                ?: resources.getString(R.string.error_no_internet_button)
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event",
                FlashClient.getString(resources.getString(R.string.error_no_internet_body))
                        ?: resources.getString(R.string.error_no_internet_body))
        error_screen_btn.setOnClickListener {
            // The page closes only when checkConnectivtiy() returns true; otherwise the tap does
            // nothing and the page stays up.
            if (checkConnectivtiy()) {
                finish()
            }
        }
    }

    private fun setMaintenancePage() {
        error_screen_title.text = FlashClient.getString(resources.getString(R.string.error_maintenance_title))
                ?: resources.getString(R.string.error_maintenance_title)
        error_screen_body.text = FlashClient.getString(resources.getString(R.string.error_maintenance_body))
                ?: resources.getString(R.string.error_maintenance_body)
        error_screen_image.setImageResource(R.drawable.ic_error_maintenance_icon)
        // Reuses the no-internet button label; this setter attaches no click listener of its own
        // to the action button.
        error_screen_btn.text = FlashClient.getString(resources.getString(R.string.error_no_internet_button))
                ?: resources.getString(R.string.error_no_internet_button)
       analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event",
                FlashClient.getString(resources.getString(R.string.error_maintenance_body))
                        ?: resources.getString(R.string.error_maintenance_body))
    }

    private fun setMemberShipExpired() {
        error_screen_title.text = FlashClient.getString(resources.getString(R.string.error_membership_title))
                ?: resources.getString(R.string.error_membership_title)
        error_screen_body.text = FlashClient.getString(resources.getString(R.string.error_membership_body))
                ?: resources.getString(R.string.error_membership_body)
        error_screen_image.setImageResource(R.drawable.ic_contact_us_icon)
        error_screen_btn.text = FlashClient.getString(resources.getString(R.string.error_faq))
                ?: resources.getString(R.string.error_faq)
        error_screen_exit_btn.text = FlashClient.getString(resources.getString(R.string.error_close))
                ?: resources.getString(R.string.error_close)
        error_screen_exit_btn.visibility = View.VISIBLE
        // Unlike most pages, the event is a login task event with a fixed label instead of the
        // body text.
        analyticManager.trackAnalyticsEvent(
                AnalyticEventType.TASK_EVENT,
                "Login",
                "login_account_expired"
        )
        error_screen_btn.setOnClickListener {
            navigateToFAQ()
        }
        adjustSpace()
    }

    private fun setAccountLocked() {
        // The title and body reuse the contact-us strings; only the button label, the analytics
        // event and the exit action differ.
        error_screen_title.text = FlashClient.getString(resources.getString(R.string.error_contact_us_title))
                ?: resources.getString(R.string.error_contact_us_title)
        error_screen_body.text = FlashClient.getString(resources.getString(R.string.error_contact_us_body))
                ?: resources.getString(R.string.error_contact_us_body)
        error_screen_image.setImageResource(R.drawable.ic_contact_us_icon)
        error_screen_btn.text = FlashClient.getString(resources.getString(R.string.error_contact_us))
                ?: resources.getString(R.string.error_contact_us)
        error_screen_exit_btn.text = FlashClient.getString(resources.getString(R.string.error_close))
                ?: resources.getString(R.string.error_close)
        error_screen_exit_btn.visibility = View.VISIBLE
        analyticManager.trackAnalyticsEvent(AnalyticEventType.TASK_EVENT, "Login", "login_account_locked")
        error_screen_btn.setOnClickListener {
            navigateToContactUs()
        }
        // Replaces the finish() listener from onCreate. CLEAR_TASK together with NEW_TASK drops
        // every activity in the current task, this one included, so the login flow becomes the
        // task's only screen.
        error_screen_exit_btn.setOnClickListener {
            val intent  = Intent(this, LoginFlowActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        adjustSpace()
    }

    /**
     * Leaves only the exit button, which finishes this activity; the action button is hidden.
     */
    private fun setRootedWarningPage(){
        error_screen_title.text = FlashClient.getString(resources.getString(R.string.error_rooted_title))
                ?: resources.getString(R.string.error_rooted_title)
        error_screen_body.text = FlashClient.getString(resources.getString(R.string.error_rooted_body))
                ?: resources.getString(R.string.error_rooted_body)
        error_screen_image.setImageResource(R.drawable.unsecure_phone)
        error_screen_exit_btn.text = FlashClient.getString(resources.getString(R.string.error_exit))
                ?: resources.getString(R.string.error_exit)
        error_screen_exit_btn.visibility = View.VISIBLE
        error_screen_btn.visibility = View.GONE
        analyticManager.trackAnalyticsEvent(AnalyticEventType.ERROR_EVENT, "Error Event",
                FlashClient.getString(resources.getString(R.string.error_rooted_body))
                        ?: resources.getString(R.string.error_rooted_body))
        adjustSpace()
    }

    // Screens up to 818dp tall get tighter guidelines; taller ones only adjust when the body text fills its area
    private fun adjustSpace() {
        // Posted to the body view so it runs after layout; before that, lineCount and height are
        // still 0 and the checks below would be skipped.
        error_screen_body.post {
            val heightPixels = this.resources.displayMetrics.heightPixels;
            // Converts pixels to dp, e.g. 1920 px at density 2.625 is about 731 dp, which takes
            // the compact branch.
            val heightDps = (heightPixels / resources.displayMetrics.density);
            if (heightDps > 818) {

                val lineCount = this.error_screen_body.lineCount
                val height = this.error_screen_body.height
                // A zero line count or height means there is no text or no measured area, so the
                // guideline is left unchanged.
                if (lineCount != 0 && height != 0) {
                    // height / lineHeight is how many lines fit. For example, 600 px at 50 px per
                    // line fits 12, so 11 or more lines counts as full and guideline11 moves up to
                    // 10%.
                    if (lineCount >= height / error_screen_body.lineHeight - 1) {
                        guideline11.setGuidelinePercent(.10f)
                    }
                }
            } else {
                // On shorter screens all four guidelines are pushed toward the edges every time,
                // whatever the text length, to give the content more room.
                guideline10.setGuidelinePercent(.98f)
                guideline11.setGuidelinePercent(.02f)
                guideline12.setGuidelinePercent(.09f)
                guideline15.setGuidelinePercent(.91f)
            }

        }

    }

}
