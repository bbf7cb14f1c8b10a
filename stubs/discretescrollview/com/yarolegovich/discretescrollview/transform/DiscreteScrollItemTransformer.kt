// Stand-in for DiscreteScrollView (not served): changes an item view by its offset from
// the centre (-1..1, 0 at the centre).
package com.yarolegovich.discretescrollview.transform

import android.view.View

interface DiscreteScrollItemTransformer {
    fun transformItem(item: View, position: Float)
}
