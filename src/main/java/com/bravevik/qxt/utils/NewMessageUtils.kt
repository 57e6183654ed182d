/*
 * Keeps a last-read time per key in a private SharedPreferences file, written synchronously
 * through commit().
 */
package com.bravevik.qxt.utils

import android.content.Context

object NewMessageUtils {

    const val KEY_SYSTEM_NOTICES = "SYSTEM_NOTICES"
    const val KEY_FANS_LIST = "FANS_LIST"

    private val preferenceName = "NEW_MESSAGES"

    fun getLastReadTime(key: String, context: Context): Long {
        // Long.MIN_VALUE marks a key that was never written, so any stored timestamp compares as
        // later.
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getLong(key, Long.MIN_VALUE)
    }

    fun updateLastReadTime(key: String, context: Context, createTime: Long) {
        val editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit()
        editor.putLong(key, createTime)
        editor.commit()
    }

    fun clear(context: Context) {
        val editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit()
        // Removes every key in this file, including both constants above.
        editor.clear()
        editor.commit()
    }
}
