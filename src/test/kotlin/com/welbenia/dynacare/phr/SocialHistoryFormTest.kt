/*
 * Removes the seeded social history so the form opens empty, then checks that only a marital
 * status turns Save on. It then checks the single stored object, including the family makeup list,
 * and the dashboard row.
 */
package com.welbenia.dynacare.phr

import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SocialHistoryFormTest : PhrAppTest() {

    @Test
    fun saveWaitsForAMaritalStatusThenTheSocialHistoryIsStored() {
        // an account without one: the form then starts empty
        server.state.account(LAB_USER)!!.singletons.remove("socialHistory")
        openNewForm(R.id.social_his_nav)
        assertFalse(saveEnabled)
        pickItem(R.id.social_history_living_edit, "Alone")
        // A living status alone is not enough for Save.
        assertFalse(saveEnabled)
        pickItem(R.id.social_history_marital_edit, "Single")
        assertTrue(saveEnabled)
        tap(view(R.id.social_history_sisters))
        saveAndWaitForDashboard()
        val stored = server.state.account(LAB_USER)!!.singletons["socialHistory"]!!
        assertEquals("form.socialhistory.marital.single", stored.s("maritalStatus"))
        assertEquals("form.socialhistory.wherelive.alone", stored.s("livingStatus"))
        // Each tapped family member adds its key to the familyMakeup array.
        assertEquals(listOf("form.socialhistory.makeup.sister"), stored.getAsJsonArray("familyMakeup").map { it.asString })
        // The dashboard titles the record by its marital status label.
        assertTrue("Single" in rows())
    }
}
