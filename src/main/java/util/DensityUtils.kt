package util

import android.content.Context

object DensityUtils {
    /** Density-independent pixels to pixels on this screen. */
    fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density
}
