/*
 * Tests the screen where the user edits two security questions and their answers.
 * openSecurityQuestions waits until the user's saved first question is shown and the list of
 * choices has arrived. stored reads the question-and-answer objects the server holds for the lab
 * user, index 0 for the first question and 1 for the second. Each test edits or picks, saves one
 * question, and checks that the server has the change while the other question keeps its values.
 */
package com.welbenia.dynacare.account.settings

import android.app.AlertDialog
import android.view.View
import android.widget.ListView
import com.welbenia.dynacare.R
import com.welbenia.dynacare.account.AccountTestBase
import com.welbenia.dynacare.account.settings.newsequrityquestions.NewSecurityQuestionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

class NewSecurityQuestionsFragmentTest : AccountTestBase() {

    /**
     * Declared with get(), so every read goes back to the server's state after a save rather than
     * using a value taken once.
     */
    private val stored get() = server.state.account(LAB_USER)!!.securityQAs

    private fun openSecurityQuestions() {
        openFromAccount(R.id.account_settings_button)
        tap(view(R.id.account_security_question_button))
        assertTrue(screen() is NewSecurityQuestionsFragment)
        waitFor("the user's questions") { text(R.id.contact_select_topic_text_first) == "What was the name of your first pet?" }
        // securityQuestListReceived is read by reflection, so renaming that field in the fragment
        // breaks this wait. The progress indicator must also be hidden before the test goes on.
        waitFor("the question list") { !progressShowing() && ReflectionHelpers.getField<Any?>(screen(), "securityQuestListReceived") != null }
    }

    /** Picks [question] in the question picker showing. */
    private fun pickQuestion(question: String) =
        pick(question, ShadowAlertDialog.getLatestAlertDialog().findViewById<ListView>(R.id.contact_dialog_list))

    @Test
    fun aChangedAnswerIsSavedAndReturned() {
        openSecurityQuestions()
        // Tapping the first question opens its answer panel filled with the saved answer.
        tap(view(R.id.contact_select_topic_text_first))
        assertEquals("Rex", text(R.id.sec_first_answer_text))
        type(R.id.sec_first_answer_text, "Max")
        tap(view(R.id.sec_save_changes_first))
        tap(waitForDialog(string(R.string.changesecurity_success)).getButton(AlertDialog.BUTTON_POSITIVE))

        // Only the first answer changes, and the second keeps its saved value.
        assertEquals("Max", stored[0].get("answerValue").asString)
        assertEquals("Ottawa", stored[1].get("answerValue").asString)
        // Saving collapses the first answer panel again.
        assertEquals(View.GONE, view<View>(R.id.security_ques_first_ans_layout).visibility)
        tap(view(R.id.contact_select_topic_text_first))
        assertEquals("Max", text(R.id.sec_first_answer_text))
    }

    @Test
    fun anOwnQuestionIsSavedWithItsAnswer() {
        openSecurityQuestions()
        tap(view(R.id.contact_select_topic_text_second))
        tap(view(R.id.contact_select_topic_text_second))
        pickQuestion("Write your own question")
        // Choosing the own-question entry shows an extra field for typing the question itself.
        assertEquals(View.VISIBLE, view<View>(R.id.sec_second_own_quest_layout).visibility)
        type(R.id.sec_second_own_quest_text, "What was my first car?")
        type(R.id.sec_second_answer_text, "Civic")
        tap(view(R.id.sec_save_changes_second))
        waitForDialog(string(R.string.changesecurity_success))

        // The typed question is sent as questionValue under the custom key. Saving the second
        // question leaves the first answer as it was.
        assertEquals("form.securityquestion.custom", stored[1].get("questionKey").asString)
        assertEquals("What was my first car?", stored[1].get("questionValue").asString)
        assertEquals("Civic", stored[1].get("answerValue").asString)
        assertEquals("Rex", stored[0].get("answerValue").asString)
    }

    @Test
    fun aPickForOneQuestionStaysWithIt() {
        openSecurityQuestions()
        tap(view(R.id.contact_select_topic_text_second))
        tap(view(R.id.contact_select_topic_text_second))
        pickQuestion("What street did you grow up on?")
        tap(view(R.id.contact_select_topic_text_first))
        type(R.id.sec_first_answer_text, "Max")
        tap(view(R.id.sec_save_changes_first))
        waitForDialog(string(R.string.changesecurity_success))
        // Only the first question was saved, so the pick made on the second is not stored. The
        // first keeps its pet key and the second keeps its saved city key.
        assertEquals("form.securityquestion.pet", stored[0].get("questionKey").asString)
        assertEquals("Max", stored[0].get("answerValue").asString)
        assertEquals("form.securityquestion.city", stored[1].get("questionKey").asString)
    }

    @Test
    fun aPickAfterFocusOnTheFirstQuestionShowsItsAnswer() {
        openSecurityQuestions()
        // Focus opens the first picker with the answer panel collapsed.
        view<View>(R.id.contact_select_topic_text_first).requestFocus()
        pickQuestion("What was the name of your elementary school?")
        // The picker opened on focus alone, with no tap, and a pick from it must still expand the
        // answer panel.
        assertEquals(View.VISIBLE, view<View>(R.id.security_ques_first_ans_layout).visibility)
    }
}
