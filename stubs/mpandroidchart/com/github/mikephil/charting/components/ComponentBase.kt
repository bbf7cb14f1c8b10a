// Stand-in for MPAndroidChart (a renderer, not served): the settings shared by axes and legend.
package com.github.mikephil.charting.components

abstract class ComponentBase {
    var isEnabled = true
    /**
     * MPAndroidChart clamps this to 6..24, in pixels.
     */
    var textSize = 10f
    var yOffset = 5f
}
