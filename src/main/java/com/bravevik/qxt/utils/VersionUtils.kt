package com.bravevik.qxt.utils

import android.content.Context

object VersionUtils {
    @JvmStatic
    fun getVersionName(context: Context): String? {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
