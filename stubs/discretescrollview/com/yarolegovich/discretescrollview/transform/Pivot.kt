// Stand-in for DiscreteScrollView (not served): the point an item is scaled around.
package com.yarolegovich.discretescrollview.transform

object Pivot {
    /**
     * Only CENTER and BOTTOM exist here, while the library also has LEFT and RIGHT for X, and TOP
     * and CENTER for Y.
     */
    enum class X { CENTER }

    enum class Y { BOTTOM }
}
