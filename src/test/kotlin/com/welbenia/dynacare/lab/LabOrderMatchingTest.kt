/*
 * Signs the lab user in through LoginFlowActivity, then waits until the server's record of that
 * account shows one request to match ongoing orders. This shows that signing in is enough to
 * trigger the matching call.
 */
package com.welbenia.dynacare.lab

import com.welbenia.AppTest
import com.welbenia.dynacare.R
import com.welbenia.dynacare.login.LoginFlowActivity
import com.welbenia.flash.FlashEditText
import com.welbenia.standin.StandInState
import org.junit.Test
import org.robolectric.Robolectric

class LabOrderMatchingTest : AppTest() {

    @Test
    fun signingInAsksTheServerToMatchOngoingOrders() {
        val login = Robolectric.buildActivity(LoginFlowActivity::class.java).setup().get()
        // The email field is looked up inside a wait, because the login destination may not exist
        // yet right after setup.
        waitFor("the login screen") { login.findViewById<FlashEditText>(R.id.login_email_edit) != null }
        login.findViewById<FlashEditText>(R.id.login_email_edit).setText(LAB_USER)
        login.findViewById<FlashEditText>(R.id.login_pwd_edit).setText(StandInState.TEST_PASSWORD)
        tap(login.findViewById(R.id.login_btn))
        // The wait passes only when the count is exactly one, so a second matching call made
        // before the check would keep it waiting.
        waitFor("the ongoing-order matching call") { server.state.account(LAB_USER)!!.orderMatchings == 1 }
    }
}
