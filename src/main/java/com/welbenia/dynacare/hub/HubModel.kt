/*
 * One hub entry: its display text, package, image, and whether the package was installed when the
 * entry was built.
 */
package com.welbenia.dynacare.hub

import android.graphics.drawable.Drawable

data class HubModel(
    val appName: String?,
    val appDesc: String?,
    val appPackage: String?,
    val appImgUrl: String?,
    val appImgDrawable: Drawable,
    val hasInstalled: Boolean = false
)
