package com.bravevik.qxt.utils

import android.content.Context

object PackageUtils {
    /**
     * The app's label, the name the update server files its versions under.
     */
    @JvmStatic
    fun getAppName(context: Context): String? {
        return context.packageManager.getApplicationLabel(context.applicationInfo)?.toString()
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }
}
