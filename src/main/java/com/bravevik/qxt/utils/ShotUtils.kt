package com.bravevik.qxt.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.util.DisplayMetrics

/**
 * 截屏：拿屏幕录制授权的结果（setData），startScreenShot 交给 ScreenShotHelper 截一帧，
 * 存入相册后打开 ScreenShotActivity 预览和发送
 */
class ShotUtils(private val activity: Activity?) {

    private var data: Intent? = null
    private var isFullScreen = true

    /**
     * @param data 屏幕录制授权返回的 Intent
     * @param isFullScreen true 截整个屏幕，false 只截当前窗口的大小
     */
    fun setData(data: Intent?, isFullScreen: Boolean) {
        this.data = data
        this.isFullScreen = isFullScreen
    }

    /**
     * @param callback 开始截屏后调用
     */
    fun startScreenShot(callback: (() -> Unit)?) {
        val activity = activity ?: return
        val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val projection = data?.let { manager.getMediaProjection(Activity.RESULT_OK, it) }
        if (projection == null) {
            ToastUtils.showToast("截屏失败!")
            return
        }
        val metrics = DisplayMetrics()
        if (isFullScreen) activity.windowManager.defaultDisplay.getRealMetrics(metrics)
        else activity.windowManager.defaultDisplay.getMetrics(metrics)
        ScreenShotHelper.printScreen(activity, projection, metrics.widthPixels, metrics.heightPixels, metrics.densityDpi)
        callback?.invoke()
    }
}
