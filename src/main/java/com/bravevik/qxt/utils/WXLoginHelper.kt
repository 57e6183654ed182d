package com.bravevik.qxt.utils

import android.app.Application

/**
 * Stand-in for the WeChat sign-in helper. WeChat sign-in is an outside sign-in service that is not
 * rebuilt here: init registers the app with nothing, and the WeChat login buttons stay "暂未开放".
 */
object WXLoginHelper {
    fun init(application: Application) {
    }
}
