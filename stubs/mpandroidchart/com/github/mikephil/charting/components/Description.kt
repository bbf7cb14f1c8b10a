// Stand-in for MPAndroidChart (a renderer, not served): the chart description text.
package com.github.mikephil.charting.components

class Description : ComponentBase()
