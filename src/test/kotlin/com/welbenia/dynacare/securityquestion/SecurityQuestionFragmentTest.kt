/*
 * Walks the forgotten-password path from the login screen: a wrong answer to the security question
 * must bring up the next question and the incorrect-answer message, and a padded, lower-case
 * answer must reach the link-sent screen, leave one mail for the user and lead back to login.
 */
package com.welbenia.dynacare.securityquestion

import com.welbenia.dynacare.R
import com.welbenia.dynacare.login.LoginFlowTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SecurityQuestionFragmentTest : LoginFlowTest() {

    @Test
    fun aWrongAnswerAsksTheNextQuestionAndARightOneSendsTheLink() {
        val login = openLogin()
        login.type(R.id.login_email_edit, LAB_USER)
        tap(login.findViewById(R.id.forgot_pwd_link))
        login.waitForScreen(R.id.forgotPasswordFragment)
        tap(login.findViewById(R.id.forgow_pw_btn))
        login.waitForScreen(R.id.securtiyQuestionFragment)

        login.type(R.id.sq_answer_edit, "Fluffy")
        tap(login.findViewById(R.id.sq_submit))
        waitFor("the next question") { login.text(R.id.sq_question) == "In what city were you born?" }
        assertEquals(login.getString(R.string.sq_incorrect_ans), login.text(R.id.sq_error))

        login.type(R.id.sq_answer_edit, " ottawa ")
        tap(login.findViewById(R.id.sq_submit))
        login.waitForScreen(R.id.linkSentFragment)
        // single() fails unless the outbox holds exactly one mail, so the wrong answer must not
        // have sent one.
        val mail = server.state.outbox.single()
        assertEquals(LAB_USER, mail.to)
        assertTrue(mail.link.contains(mail.token))

        tap(login.findViewById(R.id.link_sent_back_btn))
        assertEquals(R.id.loginFragment, login.screen)
    }
}
