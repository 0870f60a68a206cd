// Stand-in for the unserved easycam library's DensityUtils: dp to pixels at the display density.
package `in`.balakrishnan.easycam.imageBadgeView.util

import android.content.res.Resources

object DensityUtils {
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
