/*
 * Shows a list of strings as a floating menu beside an anchor view, inside a transparent dialog
 * that fills the window. onCreate builds one row per string, then posts a step that moves the card
 * next to the anchor once layout is done and reveals it. Tapping a row sends its text to the
 * callback and cancels; tapping the surrounding container only cancels.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bravevik.qxt.R
import kotlinx.android.synthetic.main.dialog_friends_context_menu.*

class ContextMenuDialog constructor(context: Context,
                                    val view: View,
                                    val menus: List<String>,
                                    val callback: ((String) -> Unit)? = null) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_friends_context_menu)

        // INVISIBLE rather than GONE keeps the card measured, so its size is known, while hiding
        // it at its default spot until it is moved.
        cvMenu.visibility = View.INVISIBLE
        window?.attributes?.gravity = Gravity.TOP or Gravity.LEFT
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.dimAmount = 0f
        window?.setBackgroundDrawable(null)
        setCanceledOnTouchOutside(true)
        llMenuContainer.removeAllViews()

        menus.forEach {
            val textView = TextView(ContextThemeWrapper(context, R.style.MenuItem))
            textView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(44f).toInt())
            textView.text = it
            llMenuContainer.addView(textView)
            textView.setOnClickListener(menuItemClickedListener)
        }


        (cvMenu.parent as? ViewGroup)?.setOnClickListener {
            cancel()
        }
        // Centre the menu horizontally on the anchor view; move it above the anchor if it would run past the window bottom
        cvMenu.post {
            val screenLocation = IntArray(2)
            view.getLocationInWindow(screenLocation)
            // Example: anchor left 100, anchor width 200, card width 120 gives x = 100 + 40 = 140;
            // a card wider than the anchor gets a smaller x, possibly negative.
            var x = screenLocation[0] + (view.measuredWidth - cvMenu.measuredWidth) / 2
            var y = screenLocation[1]
            val rect = Rect()
            window?.decorView?.getGlobalVisibleRect(rect)
            // Example: anchor top 1800, card height 300, visible window height 1920; 2100 > 1920,
            // so y becomes 1500 and the card sits above that point.
            if (y + cvMenu.measuredHeight > rect.height()) {
                y -= cvMenu.height
            }
            (cvMenu.layoutParams as? FrameLayout.LayoutParams)?.apply {
                leftMargin = x
                topMargin = y
                cvMenu.layoutParams = this
            }
            cvMenu.visibility = View.VISIBLE
        }
    }

    private fun dp2px(dp: Float) = context.resources.displayMetrics.density * dp + 0.5f

    private val menuItemClickedListener: View.OnClickListener = View.OnClickListener {
        (it as? TextView)?.let {
            callback?.invoke(it.text.toString())
            cancel()
        }
    }
}
