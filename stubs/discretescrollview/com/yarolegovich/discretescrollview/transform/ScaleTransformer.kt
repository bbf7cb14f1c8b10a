// Stand-in for DiscreteScrollView (not served): scales the centred item to the maximum
// scale and its neighbours towards the minimum, around the given pivot.
package com.yarolegovich.discretescrollview.transform

import android.view.View
import kotlin.math.abs

class ScaleTransformer private constructor(
    private val minScale: Float,
    private val maxScale: Float,
    private val pivotX: Pivot.X?,
    private val pivotY: Pivot.Y?
) : DiscreteScrollItemTransformer {

    override fun transformItem(item: View, position: Float) {
        when (pivotX) {
            Pivot.X.CENTER -> item.pivotX = item.width / 2f
            null -> {}
        }
        when (pivotY) {
            Pivot.Y.BOTTOM -> item.pivotY = item.height.toFloat()
            null -> {}
        }
        val scale = minScale + (maxScale - minScale) * (1f - abs(position))
        item.scaleX = scale
        item.scaleY = scale
    }

    class Builder {
        private var minScale = 0.8f
        private var maxScale = 1f
        /**
         * Unset pivots leave the view's own pivot in this stub; the library's builder starts with
         * both pivots at the centre.
         */
        private var pivotX: Pivot.X? = null
        private var pivotY: Pivot.Y? = null

        fun setMinScale(scale: Float) = apply { minScale = scale }

        fun setMaxScale(scale: Float) = apply { maxScale = scale }

        fun setPivotX(pivot: Pivot.X) = apply { pivotX = pivot }

        fun setPivotY(pivot: Pivot.Y) = apply { pivotY = pivot }

        fun build() = ScaleTransformer(minScale, maxScale, pivotX, pivotY)
    }
}
