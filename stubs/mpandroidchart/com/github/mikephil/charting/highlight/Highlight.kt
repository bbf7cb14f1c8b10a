// Stand-in for MPAndroidChart (a renderer, not served): a selected position on the chart.
package com.github.mikephil.charting.highlight

/**
 * MPAndroidChart's Highlight also carries the data set index.
 */
class Highlight(val x: Float, val y: Float)
