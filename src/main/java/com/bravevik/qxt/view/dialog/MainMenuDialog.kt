/*
 * Shows a list of strings as a menu pinned to the top-right of the window, with no dimming and no
 * anchor view. Each tap on a row sends its text to the callback and cancels the dialog.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bravevik.qxt.R
import kotlinx.android.synthetic.main.dialog_friends_menu.*

class MainMenuDialog(context: Context,
                     val menus: List<String>,
                     val callback: ((String) -> Unit)? = null) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_friends_menu)
        // Only the height is forced to MATCH_PARENT; the width is left unchanged here, so the menu
        // stays against the right edge.
        window?.attributes?.gravity = Gravity.TOP or Gravity.RIGHT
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
    }

    private fun dp2px(dp: Float) = context.resources.displayMetrics.density * dp + 0.5f

    // Built during construction, before onCreate assigns it to rows; a click from anything other
    // than a TextView is ignored.
    private val menuItemClickedListener: View.OnClickListener = View.OnClickListener {
        (it as? TextView)?.let {
            callback?.invoke(it.text.toString())
            cancel()
        }
    }
}
