package com.bravevik.qxt.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports taps and long presses on the rows of recyclerView. The position handed on is the
 * adapter position less headerOffset, so the rows before the first item get negative positions
 * (-headerOffset .. -1); with ignoreHeader they are not reported. x and y are the touch point
 * inside the row.
 */
class RecyclerViewClickHelper(
        context: Context,
        val recyclerView: RecyclerView,
        val headerOffset: Int,
        val clicked: OnRecyclerViewItemClicked?,
        val longClicked: OnRecyclerViewItemLongClicked? = null,
        val ignoreHeader: Boolean = false
) : RecyclerView.SimpleOnItemTouchListener() {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val clicked = clicked ?: return false
            return dispatch(e) { view, position, x, y -> clicked.onItemClicked(view, position, x, y, recyclerView) }
        }

        override fun onLongPress(e: MotionEvent) {
            val longClicked = longClicked ?: return
            dispatch(e) { view, position, x, y -> longClicked.onItemLongClicked(view, position, x, y, recyclerView) }
        }
    })

    init {
        recyclerView.addOnItemTouchListener(this)
    }

    private fun dispatch(e: MotionEvent, callback: (View, Int, Int, Int) -> Unit): Boolean {
        val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return false
        val adapterPosition = recyclerView.getChildAdapterPosition(child)
        if (adapterPosition == RecyclerView.NO_POSITION) return false
        val position = adapterPosition - headerOffset
        if (ignoreHeader && position < 0) return false
        callback(child, position, (e.x - child.left).toInt(), (e.y - child.top).toInt())
        return true
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Only watches the gesture; the row's own views still get every touch.
        gestureDetector.onTouchEvent(e)
        return false
    }

    interface OnRecyclerViewItemClicked {
        fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView)
    }

    interface OnRecyclerViewItemLongClicked {
        fun onItemLongClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView)
    }
}
