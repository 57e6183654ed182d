package com.bravevik.qxt.utils

import android.content.Context

/**
 * The app's settings and flags (saved login, notice dots, notification type), kept apart from the
 * token that ApiManager stores.
 */
class PreferencesUtil(context: Context) {
    private val sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun saveValue(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    /**
     * A null value removes the key, so getInt gives its default again.
     */
    fun saveValue(key: String, value: Int?) {
        if (value == null) sp.edit().remove(key).apply() else sp.edit().putInt(key, value).apply()
    }

    fun saveValue(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    fun getInt(key: String, default: Int): Int = sp.getInt(key, default)

    fun getString(key: String): String? = sp.getString(key, null)

    fun clear() {
        sp.edit().clear().apply()
    }
}
