/*
 * Shows a toast when a conference subscribe call succeeds or fails, and ignores the returned value
 * and the error details.
 */
package com.bravevik.qxt.exhx.ui

import com.hyphenate.EMValueCallBack
import com.bravevik.qxt.utils.ToastUtils

class ConferenceSubscribeCallback internal constructor() : EMValueCallBack<String> {
    override fun onSuccess(p0: String?) {
        ToastUtils.showToast("成功")
    }

    override fun onError(p0: Int, p1: String?) {
        ToastUtils.showToast("失败")
    }

}
