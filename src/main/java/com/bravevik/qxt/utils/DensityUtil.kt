package com.bravevik.qxt.utils

import android.content.Context

object DensityUtil {
    /**
     * Rounds to the nearest pixel.
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
