// Stand-in for MPAndroidChart (a renderer, not served): one point of a data set, with the object it
// stands for in [data] and the icon drawn at it.
package com.github.mikephil.charting.data

import android.graphics.drawable.Drawable

open class Entry @JvmOverloads constructor(var x: Float, var y: Float, var data: Any? = null) {

    /** Set as a property or with [setIcon]. */
    var icon: Drawable? = null
        @JvmName("assignIcon") set

    fun setIcon(icon: Drawable?) {
        this.icon = icon
    }
}
