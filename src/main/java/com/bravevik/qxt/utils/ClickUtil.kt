package com.bravevik.qxt.utils

import android.os.SystemClock

/**
 * Drops repeated taps: a click within MIN_CLICK_DELAY_TIME of the last accepted one is "fast".
 */
object ClickUtil {
    private const val MIN_CLICK_DELAY_TIME = 500L

    private var lastClickTime = -MIN_CLICK_DELAY_TIME

    /**
     * True for a click that follows the last accepted one too closely; only accepted clicks move
     * the timer on.
     */
    @JvmStatic
    @Synchronized
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) return true
        lastClickTime = now
        return false
    }
}
