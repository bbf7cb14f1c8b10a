/*
 * Tests the security-question screen that a login with an expired password leads to. The tests
 * drive the shared login flow against a test server whose account state they both read and change.
 * Each test signs the PAT account in, waits for the question screen, types answers and taps
 * submit. The first test checks that a wrong answer moves to another question before a right
 * answer reaches onboarding and clears the expired flag. The second checks that a membership which
 * has already ended turns a right answer into the error screen.
 */
package com.welbenia.dynacare.oautherror

import com.welbenia.dynacare.ErrorActivity
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.AccountRepo
import com.welbenia.dynacare.login.LoginFlowActivity
import com.welbenia.dynacare.login.LoginFlowTest
import com.welbenia.dynacare.onboard.OnBoardActivity
import com.welbenia.standin.Dates
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.koin.android.ext.android.getKoin

class ExpiredPasswordFragmentTest : LoginFlowTest() {

    /**
     * Checking the first question here ties every test to the order in which the server's seed
     * data asks its questions.
     */
    private fun openExpiredPasswordScreen(): LoginFlowActivity = openLogin().apply {
        logIn(PAT)
        waitForScreen(R.id.expiredPasswordFragment)
        assertEquals("What was the name of your first pet?", text(R.id.sq_question))
    }

    @Test
    fun theRightAnswerSignsInWithTheSamePassword() {
        val screen = openExpiredPasswordScreen()
        screen.type(R.id.sq_answer_edit, "Rex")
        tap(screen.findViewById(R.id.sq_submit))
        // A wrong answer does not end the flow: the screen swaps in the next question and shows
        // the incorrect-answer message.
        waitFor("the next question") { screen.text(R.id.sq_question) == "What street did you grow up on?" }
        assertEquals(screen.getString(R.string.sq_incorrect_ans), screen.text(R.id.sq_error))

        screen.type(R.id.sq_answer_edit, "Maple")
        tap(screen.findViewById(R.id.sq_submit))
        assertStarts(OnBoardActivity::class.java)
        // The right answer must clear the expired flag in the server's own account record, not
        // just in the app.
        assertFalse(server.state.account(PAT)!!.passwordExpired)
        // The repository held by Koin fills in after onboarding has started, so this polls instead
        // of asserting at once.
        waitFor("the user's data") { app.getKoin().get<AccountRepo>().userData?.email == PAT }
    }

    @Test
    fun aRefusedLoginAfterTheRightAnswerShowsTheLockedPage() {
        val screen = openExpiredPasswordScreen()
        // The expiry date is moved to one day (86400000 ms) before now after the screen is open,
        // so only the login made on submit is refused.
        server.state.account(PAT)!!.membership.addProperty("expiryDate", Dates.format(System.currentTimeMillis() - 86400000L))
        screen.type(R.id.sq_answer_edit, "Bella")
        tap(screen.findViewById(R.id.sq_submit))
        // getIntExtra returns 0 when the extra is absent, so an error screen started without the
        // key fails this check as well.
        assertEquals(560, assertStarts(ErrorActivity::class.java).getIntExtra("error_screen_key", 0))
    }

    private companion object {
        const val PAT = "pat.expired@example.com"
    }
}
