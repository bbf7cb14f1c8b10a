/*
 * Answers one lifestyle question and checks that Save turns on. It then checks that the lifestyle
 * factors are stored as a single object per account, not as a list entry.
 */
package com.welbenia.dynacare.phr

import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LifestyleFormTest : PhrAppTest() {

    @Test
    fun saveWaitsForOneAnswerThenTheLifestyleFactorsAreStored() {
        openNewForm(R.id.lsf_nav)
        assertFalse(saveEnabled)
        tap(view(R.id.lifestyle_smoke_never))
        assertTrue(saveEnabled)
        tap(view(R.id.lifestyle_exercise_more_150))
        saveAndWaitForDashboard()
        val stored = server.state.account(LAB_USER)!!.singletons["lifestyleFactors"]!!
        assertEquals("form.healthrisk.smoke.no", stored.s("smoke"))
        // The key is spelled "excercise" in the stored record, and the assertion must match it.
        assertEquals("form.healthrisk.exercise.more.150", stored.s("excercise"))
        // Questions left unanswered are stored as empty strings, not left out.
        assertEquals("", stored.s("caffeine"))
        assertTrue("Lifestyle factors" in rows())
    }
}
