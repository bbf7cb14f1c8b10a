/*
 * Draws thin slate grey lines between rows of a PhrAdapterMain list. getItemOffsets reserves a 0.5
 * dp gap under each qualifying row, and onDraw paints a rectangle in that gap, inset 15 dp from
 * each side. Both use the same hasDividerOnBottom check, so the reserved space and the drawn lines
 * stay in step. The list's adapter must be a PhrAdapterMain, or the cast fails.
 */
package com.welbenia.dynacare.phr.dashboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.View

import com.welbenia.dynacare.R
import com.welbenia.utils.Utils

class PhrDashboardDividerDecorator(
    val context: Context
) : RecyclerView.ItemDecoration() {

    private val margin = Utils.dpToPixels(context, 15f)
    private val height = Utils.dpToPixels(context, 0.5f)
    private var mPaint: Paint

    init {
        mPaint = Paint()
        mPaint.style = Paint.Style.FILL
        mPaint.color = ContextCompat.getColor(context, R.color.slate_grey)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (hasDividerOnBottom(view, parent, state)) {
            outRect.set(0, 0, 0, height)
        } else {
            outRect.setEmpty()
        }
    }

    // A divider goes below a non-header item only when the next item is a body item.
    private fun hasDividerOnBottom(
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ): Boolean {
        val params = view.layoutParams as RecyclerView.LayoutParams
        val pos = params.viewAdapterPosition
        // The last row never gets a divider, and a row with no adapter position (-1) is skipped.
        // Checking pos + 1 first keeps getItemViewType(pos + 1) inside the list: with 5 items, pos
        // 4 returns false here.
        return if (pos + 1 == state.itemCount) false
        else if (pos < 0) false
        else if (pos < state.itemCount) {
            if ((parent.adapter as PhrAdapterMain).getItemViewType(pos) != PhrAdapterMain.TYPE_HEADER
                && (parent.adapter as PhrAdapterMain).getItemViewType(pos + 1) == PhrAdapterMain.TYPE_BODY
            ) {
                true
            } else false
        } else false
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (hasDividerOnBottom(child, parent, state)) {
                // The rectangle starts at the child's bottom edge and extends down by height,
                // filling the offset reserved in getItemOffsets.
                c.drawRect(
                    child.left.toFloat() +margin,
                    child.bottom.toFloat(),
                    child.right.toFloat() - margin,
                    child.bottom.toFloat() + height, mPaint
                )
            }
        }
    }
}
