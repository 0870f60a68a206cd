/*
 * Converts density-independent sizes to pixels and builds LinearLayout parameters from them using
 * the screen density.
 */
package com.garrozo.lilihelperlib.extentesionfun

import android.app.Activity
import android.util.TypedValue
import android.widget.LinearLayout

// dp conversion
fun Activity.toDP(dp: Float = 50F): Float {
    // With the default 50 at density 2.0, this gives 100.0 pixels.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.resources.displayMetrics)
}

// linearlayoutparams with heigh or width
fun Activity.mylayoutParams(heigh: Float, width: Float): LinearLayout.LayoutParams {
    val scale = this.resources.displayMetrics.density
    // toInt truncates, so 10.5 at density 1.5 gives 15.75 and then 15 pixels.
    return LinearLayout.LayoutParams((width * scale).toInt(), (heigh * scale).toInt())
}

fun Activity.mylayoutParamsH(heigh: Float): LinearLayout.LayoutParams {
    val scale = this.resources.displayMetrics.density
    val height = (heigh * scale).toInt()
    return LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
}

fun Activity.mylayoutParamsW(width: Float): LinearLayout.LayoutParams {
    val scale = this.resources.displayMetrics.density
    val widthDP = (width * scale).toInt()
    return LinearLayout.LayoutParams(widthDP, LinearLayout.LayoutParams.MATCH_PARENT)
}

/**
 * These values are passed as raw pixels or MATCH_PARENT/WRAP_CONTENT with no scaling.
 */
fun Activity.mylayoutParams(width: Int, height: Int): LinearLayout.LayoutParams {
    return LinearLayout.LayoutParams(width, height)
}
