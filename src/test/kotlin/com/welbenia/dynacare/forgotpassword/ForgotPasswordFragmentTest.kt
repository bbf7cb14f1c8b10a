/*
 * Walks the forgot-password screen, reached from the login screen, through three submissions. The
 * first has an empty field, the second an address the server does not know, and the third the lab
 * user's address. Only the last must lead to the security question screen showing that user's
 * first question.
 */
package com.welbenia.dynacare.forgotpassword

import com.welbenia.dynacare.R
import com.welbenia.dynacare.login.LoginFlowTest
import org.junit.Assert.assertEquals
import org.junit.Test

class ForgotPasswordFragmentTest : LoginFlowTest() {

    @Test
    fun onlyAKnownEmailReachesTheSecurityQuestion() {
        val login = openLogin()
        tap(login.findViewById(R.id.forgot_pwd_link))
        login.waitForScreen(R.id.forgotPasswordFragment)

        tap(login.findViewById(R.id.forgow_pw_btn))
        // The empty field is checked on the spot, with no wait.
        assertEquals(login.getString(R.string.wrong_email), login.text(R.id.forgot_pwd_error))

        login.type(R.id.forgot_pwd_edit, "nobody@example.com")
        tap(login.findViewById(R.id.forgow_pw_btn))
        val notFound = login.getString(R.string.forgot_pw_email_not_found)
        // The unknown address needs the server's answer, so the message is polled.
        waitFor("email not found") { login.text(R.id.forgot_pwd_error) == notFound }

        login.type(R.id.forgot_pwd_edit, LAB_USER)
        tap(login.findViewById(R.id.forgow_pw_btn))
        login.waitForScreen(R.id.securtiyQuestionFragment)
        assertEquals("What was the name of your first pet?", login.text(R.id.sq_question))
    }
}
