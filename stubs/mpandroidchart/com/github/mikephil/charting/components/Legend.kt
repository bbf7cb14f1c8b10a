// Stand-in for MPAndroidChart (a renderer, not served): the chart legend.
package com.github.mikephil.charting.components

class Legend : ComponentBase()
