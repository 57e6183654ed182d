/*
 * On API 23 and above, colours the activity's status bar with backgroundGray and turns on
 * light-status-bar mode so its icons draw dark. Assigning the flag replaces any other
 * systemUiVisibility flags; older versions are left unchanged.
 */
package com.bravevik.qxt.utils

import android.app.Activity
import android.os.Build
import android.view.View
import com.bravevik.qxt.R

object StatusBarUtils {
    fun setDarkFontStatusBar(context: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = context.window
            window.statusBarColor =
                context.resources.getColor(R.color.backgroundGray, null) //状态栏颜色
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR //白色状态栏 让暗色字体显示在上面
        }
    }
}
