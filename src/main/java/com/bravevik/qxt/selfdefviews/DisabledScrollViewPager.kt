/*
 * A ViewPager whose touch handling depends on scrollDisabled. While the flag is false, as both
 * constructors leave it, both touch methods return false, so the pager neither intercepts nor
 * consumes touches. When it is true, ViewPager's own handling runs.
 */
package com.bravevik.qxt.selfdefviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class DisabledScrollViewPager : ViewPager {

    var scrollDisabled: Boolean = false
        private set

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.scrollDisabled = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (!scrollDisabled) false else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (scrollDisabled) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }
}
