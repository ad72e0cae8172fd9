/*
 * Returns the current display width in pixels for the given activity's window.
 */
package com.talmeto.utils

import android.app.Activity
import android.util.DisplayMetrics

fun screenWidth(context: Activity):Int{
    val displayMetrics = DisplayMetrics()
    context.windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}
