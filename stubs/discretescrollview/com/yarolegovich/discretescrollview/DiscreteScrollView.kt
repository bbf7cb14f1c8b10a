// Stand-in for DiscreteScrollView (not served): a RecyclerView that lays its items out
// horizontally and settles on one item after a scroll, applies the item transformer to its
// children, and tells its ScrollStateChangeListeners when a scroll starts and ends (with the item
// at the centre then) and while it scrolls.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer
import kotlin.math.abs

class DiscreteScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    interface ScrollStateChangeListener<T : ViewHolder> {
        fun onScrollStart(currentItemHolder: T, adapterPosition: Int)

        fun onScrollEnd(currentItemHolder: T, adapterPosition: Int)

        fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int, currentHolder: T?, newCurrent: T?)
    }

    private val scrollStateChangeListeners = ArrayList<ScrollStateChangeListener<ViewHolder>>()
    private var itemTransformer: DiscreteScrollItemTransformer? = null
    private var snapHelper: SnapHelper = PagerSnapHelper()
    private var scrollStartPosition = NO_POSITION

    init {
        // Unlike the library, which installs its own layout manager and rejects any other, this
        // stub uses a plain horizontal LinearLayoutManager that setLayoutManager can still
        // replace.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        snapHelper.attachToRecyclerView(this)
    }

    /** With [enabled], a fling may pass several items before settling; otherwise one. */
    fun setSlideOnFling(enabled: Boolean) {
        snapHelper.attachToRecyclerView(null)
        snapHelper = if (enabled) LinearSnapHelper() else PagerSnapHelper()
        snapHelper.attachToRecyclerView(this)
    }

    fun setItemTransformer(transformer: DiscreteScrollItemTransformer) {
        itemTransformer = transformer
        applyItemTransformer()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewHolder> addScrollStateChangeListener(listener: ScrollStateChangeListener<T>) {
        scrollStateChangeListeners.add(listener as ScrollStateChangeListener<ViewHolder>)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        applyItemTransformer()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != SCROLL_STATE_IDLE && scrollStartPosition == NO_POSITION) {
            scrollStartPosition = centerPosition()
            findViewHolderForAdapterPosition(scrollStartPosition)?.let { holder ->
                scrollStateChangeListeners.forEach { it.onScrollStart(holder, scrollStartPosition) }
            }
        } else if (state == SCROLL_STATE_IDLE && scrollStartPosition != NO_POSITION) {
            scrollStartPosition = NO_POSITION
            val position = centerPosition()
            findViewHolderForAdapterPosition(position)?.let { holder ->
                scrollStateChangeListeners.forEach { it.onScrollEnd(holder, position) }
            }
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        applyItemTransformer()
        if (scrollStartPosition == NO_POSITION) return
        val startHolder = findViewHolderForAdapterPosition(scrollStartPosition)
        val newPosition = centerPosition()
        // How far the starting item has left the centre, in item widths (-1..1).
        val scrollPosition = startHolder?.let { -offsetFromCenter(it.itemView) } ?: 0f
        scrollStateChangeListeners.forEach {
            it.onScroll(scrollPosition, scrollStartPosition, newPosition, startHolder,
                findViewHolderForAdapterPosition(newPosition))
        }
    }

    private fun applyItemTransformer() {
        val transformer = itemTransformer ?: return
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            transformer.transformItem(child, offsetFromCenter(child))
        }
    }

    /** The adapter position of the child nearest the centre. */
    private fun centerPosition(): Int {
        var nearest: View? = null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (nearest == null || abs(offsetFromCenter(child)) < abs(offsetFromCenter(nearest))) nearest = child
        }
        return if (nearest == null) NO_POSITION else getChildAdapterPosition(nearest)
    }

    /** The child's distance from the centre in its own widths, clamped to -1..1. */
    private fun offsetFromCenter(child: View): Float =
        (((child.left + child.right) / 2f - width / 2f) / maxOf(child.width, 1)).coerceIn(-1f, 1f)
}
