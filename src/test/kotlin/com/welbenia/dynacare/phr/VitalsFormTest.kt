/*
 * Tests the vitals form. Each value entered is posted as its own measurement, and BMI is derived
 * from height and weight. Height comes from a picker dialog whose fields depend on the unit system
 * chosen. The first test uses metric and checks the four posted measurements and the dashboard's
 * detail lines. The other tests check the default unit for weight and that the imperial picker
 * reopens at the chosen height.
 */
package com.welbenia.dynacare.phr

import android.content.DialogInterface
import android.widget.NumberPicker
import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class VitalsFormTest : PhrAppTest() {

    @Test
    fun eachValueIsPostedAsOneMeasurementWithTheBmiComputed() {
        openNewForm(R.id.vital_nav)
        assertFalse(saveEnabled)
        // Choosing metric makes the height picker show centimetres instead of feet and inches.
        tap(view(R.id.vitals_metric))
        tap(view(R.id.vitals_height_edit))
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        picker.findViewById<NumberPicker>(R.id.picker_cm).value = 170
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the height picker to close") { !picker.isShowing }
        assertEquals("170", text(R.id.vitals_height_edit))
        type(R.id.vitals_weight_edit, "70")
        // BMI is weight over height squared: 70 / (1.70 × 1.70) = 24.22, shown to one decimal as
        // 24.2.
        assertEquals("24.2", text(R.id.vitals_bmi_value))
        type(R.id.vitals_systolic_edit, "120")
        type(R.id.vitals_diastolic_edit, "80")
        assertTrue(saveEnabled)
        saveAndWaitForDashboard()
        // The first three health records are seeded. The new ones are keyed by type because the
        // order in which they are posted is not checked.
        val added = records("health").drop(3).associate { it.s("type") to (it.s("value") to it.s("unit")) }
        // BMI is posted with an empty unit, and blood pressure is one measurement written as
        // systolic/diastolic.
        assertEquals(mapOf("blood_pressure" to ("120/80" to "mmHg"), "height" to ("170" to "cm"),
            "weight" to ("70" to "kg"), "bmi" to ("24.2" to "")), added)
        // Vitals is the last dashboard row. Its detail lines join value and unit with a space, so
        // BMI shows as "24.2 " with a trailing space.
        assertEquals(listOf("170 cm", "70 kg", "24.2 ", "120/80 mmHg"), rowDetails(rows().lastIndex))
    }

    @Test
    fun aWeightWithoutAHeightHasTheSelectedSystemsUnit() {
        openNewForm(R.id.vital_nav)
        type(R.id.vitals_weight_edit, "150")
        saveAndWaitForDashboard()
        // Without choosing metric, the weight takes the unit of the system selected by default,
        // lbs.
        assertEquals(listOf("150" to "lbs"), records("health").drop(3).map { it.s("value") to it.s("unit") })
    }

    @Test
    fun aPickedImperialHeightOpensThePickerAtItsValue() {
        openNewForm(R.id.vital_nav)
        tap(view(R.id.vitals_height_edit))
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // Picking 6 feet 0 inches and reopening checks that the picker starts from the stored
        // height, not from its defaults.
        picker.findViewById<NumberPicker>(R.id.picker_feet).value = 6
        picker.findViewById<NumberPicker>(R.id.picker_inches).value = 0
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the height picker to close") { !picker.isShowing }
        tap(view(R.id.vitals_height_edit))
        val again = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(6 to 0, again.findViewById<NumberPicker>(R.id.picker_feet).value to again.findViewById<NumberPicker>(R.id.picker_inches).value)
    }
}
