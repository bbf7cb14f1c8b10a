/*
 * Tests that tapping an article card on Home opens the article screen with its title, category and
 * paragraphs. texts lays a RecyclerView out 1080 wide and up to 20000 tall so every row becomes a
 * child, then collects the text of one view id from each row. Rows without that id are skipped, so
 * one article list can mix title, category and paragraph rows.
 */
package com.welbenia.dynacare.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welbenia.AppTest
import com.welbenia.dynacare.R
import org.junit.Assert.assertEquals
import org.junit.Test

class InsightFragmentTest : AppTest() {

    /** The texts of [id] in [rv]'s rows, laid out tall enough to hold them all. */
    private fun texts(rv: RecyclerView, id: Int): List<String> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    @Test
    fun anArticleOpensWithItsTitleAndBody() {
        val main = openMainSignedIn()
        val list = main.findViewById<RecyclerView>(R.id.dashboard_insights_rv)
        waitFor("the articles") { (list.adapter?.itemCount ?: 0) > 0 }
        // Laid out by hand because Robolectric draws no frames, and without a layout the list
        // would have no children to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 20000)
        // Index 1 is the second card, the lipid panel article.
        tap(list.getChildAt(1))
        val article = main.findViewById<RecyclerView>(R.id.rv_article)
        assertEquals(listOf("What the lipid panel tells you"), texts(article, R.id.tv_title))
        assertEquals(listOf("Heart health"), texts(article, R.id.tv_category))
        assertEquals(listOf("A lipid panel measures total, HDL and LDL cholesterol.", "Higher HDL and lower LDL are better for your heart."),
            texts(article, R.id.tv_paragraph))
    }
}
