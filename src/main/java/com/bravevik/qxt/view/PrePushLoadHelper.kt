/*
 * Calls the callback once each time scrolling brings the bottom of the list within the last few
 * adapter items, so the next page can be loaded early.
 */
package com.bravevik.qxt.view

import androidx.recyclerview.widget.RecyclerView

/**
 * Description: 分页加载提前加载
 */
class PrePushLoadHelper(val recyclerView :RecyclerView, val callback: (() -> Unit)? = null){

    private var reachBottom: Boolean = false

    init {

        recyclerView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        recyclerView.adapter ?: return
                        // Takes the child under the bottom-left corner of the list, which is the
                        // lowest visible item, and does nothing if no child is there.
                        val childView = recyclerView.findChildViewUnder(0f, recyclerView.measuredHeight.toFloat()) ?: return
                        val pos = recyclerView.getChildAdapterPosition(childView)
                        // With 20 items, reach becomes true once the bottom position is 16 or
                        // more, because the test is pos > 15.
                        val reach = pos > recyclerView.adapter!!.itemCount - 5
                        // Fires only on the false-to-true change, so further scrolling inside the
                        // zone does not repeat it; scrolling back out re-arms it.
                        if (reachBottom != reach) {
                            reachBottom = reach
                            if (reach) callback?.invoke()
                        }
                    }
                })
    }
}
