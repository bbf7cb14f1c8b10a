/*
 * Starts TestActivity visible and checks the first child of its root, a range graph: its value
 * label, and a normal band that is wider than zero yet narrower than the whole bar.
 */
package com.welbenia.dynacare.lab

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welbenia.AppTest
import com.welbenia.dynacare.R
import com.welbenia.dynacare.lab.details.TestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class TestActivityTest : AppTest() {

    @Test
    fun drawsTheSampleTestsGraph() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().visible().get()
        val graph = activity.findViewById<ViewGroup>(R.id.root).getChildAt(0)
        // View widths are known only after layout, so the test waits for the graph to become
        // visible before comparing them.
        waitFor("the graph to be laid out") { graph.visibility == View.VISIBLE }
        assertEquals("2 mmol/L", graph.findViewById<TextView>(R.id.tv_value).text.toString())
        assertTrue(graph.findViewById<View>(R.id.v_normal).width in 1 until graph.findViewById<View>(R.id.v_total).width)
    }
}
