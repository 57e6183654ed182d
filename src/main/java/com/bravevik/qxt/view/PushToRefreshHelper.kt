/*
 * Adds a spinning circle header, a "pull up to load more" text footer, or both to a
 * PushToRefreshView and forwards its refresh events to an IListener. The constructor builds these
 * views with the tags "head" and "foot". It registers a PushListener only when at least one of
 * them is enabled, and it hooks detach for cleanup. Pull progress drives the header's progress
 * bar, and a finished head refresh starts a rotation animator. release() cancels that animator and
 * posts releaseHold to the view; it runs on detach and whenever pull progress returns to zero.
 */
package com.bravevik.qxt.view

import android.animation.ValueAnimator
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Description: 下拉刷新帮助类
 */
class PushToRefreshHelper(val pushView: PushToRefreshView, val refreshHead : Boolean = false
                          ,val refreshFoot : Boolean = false, val listener: IListener? = null) {

    var cbHead : CircleProgressBar? = null
    var tvFoot : TextView? = null

    /**
     * Holds the header spin; it is replaced on each head refresh and cancelled by release.
     */
    var animator: ValueAnimator? = null

    init {
        // 视图从窗口分离时释放
        pushView.addOnAttachStateChangeListener(DetectorAttachListener())

        if (refreshHead) {
            val frameLayout = FrameLayout(pushView.context)
            frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val circleProgressBar = CircleProgressBar(pushView.context)
            // A 40dp circle with 20dp margins above and below, centred horizontally.
            val flParams = FrameLayout.LayoutParams(dp2px(40f).toInt(), dp2px(40f).toInt())
            flParams.topMargin = dp2px(20f).toInt()
            flParams.bottomMargin = dp2px(20f).toInt()
            flParams.gravity = Gravity.CENTER_HORIZONTAL
            circleProgressBar.layoutParams = flParams
            frameLayout.addView(circleProgressBar)
            frameLayout.tag = "head"
            pushView.addView(frameLayout)
            cbHead = circleProgressBar
        }

        if (refreshFoot) {
            val frameLayout = FrameLayout(pushView.context)
            frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(40f).toInt())
            val textView = TextView(pushView.context)
            val flParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            flParams.gravity = Gravity.CENTER_HORIZONTAL
            textView.layoutParams = flParams
            // The size is given in pixels because dp2px has already scaled it by density.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(12f))
            textView.setTextColor(0xFF727272.toInt())
            textView.text = "上拉加载更多"
            frameLayout.addView(textView)
            frameLayout.tag = "foot"
            pushView.addView(frameLayout)
            tvFoot = textView
        }

        if (refreshHead || refreshFoot) {
            pushView.setPushListener(PushListener())
        }
    }

    fun release() {
        // releaseHold goes through the view's message queue, while the animator is cancelled at
        // once.
        pushView.post { pushView.releaseHold() }
        animator?.cancel()
    }

    private fun dp2px(dp: Float) : Float {
        val density = pushView.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel when callers truncate with toInt. For example, at
        // density 2.75, 40dp gives 110.5 and becomes 110.
        return dp * density + 0.5f
    }

    interface IListener {

        fun onHeadRefreshed()

        fun onFootRefreshed()
    }

    inner class PushListener : PushToRefreshView.OnPushRefreshedListener {

        override fun onHeadRefreshed() {
            listener?.onHeadRefreshed()
            // Cancels any running spin first so that repeated head refreshes do not stack
            // animators.
            animator?.cancel()
            // Sweeps 0 to 359 degrees every 2000 ms and restarts up to 1000 times, so it spins for
            // about 2000 seconds unless cancelled.
            animator = ValueAnimator.ofInt(0, 359)
            animator?.apply {
                duration = 2000
                repeatCount = 1000
                repeatMode = ValueAnimator.RESTART
                addUpdateListener {
                    // Switches the bar to sweeping mode, then turns it to the current animated
                    // angle.
                    cbHead?.setSweeped(true)
                    cbHead?.rotation = (it.animatedValue as Int).toFloat()
                }
                start()
            }
        }

        override fun onFootRefreshed() {
            listener?.onFootRefreshed()
        }

        override fun onHeadPushed(progress: Int) {
            // At progress 0 the pull has fully retracted, so release stops the spinner and lets
            // the view drop its hold before the bar is reset.
            if (progress == 0) release()
            cbHead?.setSweeped(false)
            cbHead?.setProgress(progress)
        }

        override fun onFootPushed(progress: Int) {
            if (progress == 0) release()
        }
    }

    inner class DetectorAttachListener : View.OnAttachStateChangeListener {

        override fun onViewDetachedFromWindow(v: View?) {
            release()
            // The listener removes itself, so this cleanup runs only on the first detach.
            v?.removeOnAttachStateChangeListener(this)
        }

        override fun onViewAttachedToWindow(v: View?) {
        }
    }
}
