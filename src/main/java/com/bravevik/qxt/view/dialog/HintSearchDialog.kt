/*
 * Shows one styled text entry as a floating hint card beside an anchor view, inside a transparent
 * full-window dialog. onCreate puts the spannable into a single row, then a posted step positions
 * the card after layout and makes it visible. Tapping the row passes its text to the callback and
 * cancels; tapping elsewhere in the container only cancels.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Spannable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bravevik.qxt.R
import kotlinx.android.synthetic.main.dialog_search_hint.*

class HintSearchDialog constructor(context: Context,
                                   val view: View,
                                   val menus: Spannable,
                                   val callback: ((String) -> Unit)? = null) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_search_hint)

        cvMenu.visibility = View.INVISIBLE
        window?.attributes?.gravity = Gravity.TOP or Gravity.LEFT
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.dimAmount = 0f
        window?.setBackgroundDrawable(null)
        setCanceledOnTouchOutside(true)
        llMenuContainer.removeAllViews()

            // Only one row is built, and it holds the whole spannable with its styling.
            val textView = TextView(ContextThemeWrapper(context, R.style.MenuItem))
            textView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(44f).toInt())
            textView.text = menus
            llMenuContainer.addView(textView)
            textView.setOnClickListener(menuItemClickedListener)



        (cvMenu.parent as? ViewGroup)?.setOnClickListener {
            cancel()
        }
        // Centre the menu horizontally on the anchor view; move it above the anchor if it would run past the window bottom
        cvMenu.post {
            val screenLocation = IntArray(2)
            view.getLocationInWindow(screenLocation)
            // Example: anchor left 50, anchor width 300, card width 200 gives x = 50 + 50 = 100.
            var x = screenLocation[0] + (view.measuredWidth - cvMenu.measuredWidth) / 2
            var y = screenLocation[1]
            val rect = Rect()
            window?.decorView?.getGlobalVisibleRect(rect)
            // Measured against the decor view's visible height: anchor top 1000, card 400, window
            // 1300 gives 1400 > 1300, so y drops to 600.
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

    // Adding 0.5 makes the later toInt round: at density 2.75, 44dp gives 121.5, which is stored
    // as 121.
    private fun dp2px(dp: Float) = context.resources.displayMetrics.density * dp + 0.5f

    private val menuItemClickedListener: View.OnClickListener = View.OnClickListener {
        (it as? TextView)?.let {
            // toString drops the spans, so the callback receives plain characters only.
            callback?.invoke(it.text.toString())
            cancel()
        }
    }
}
