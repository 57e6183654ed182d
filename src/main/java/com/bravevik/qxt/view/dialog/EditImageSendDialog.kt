/*
 * Offers three fixed choices and reports the matching string from menus through the callback after
 * closing.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import butterknife.OnClick
import com.bravevik.qxt.R

class EditImageSendDialog(context: Context,
                          val menus: List<String>,
                          val callback: ((String) -> Unit)? = null) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_edit_image_send)
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * ButterKnife attaches this handler in BaseDialog.onStart; menus needs at least three entries,
     * or the lookup throws IndexOutOfBoundsException.
     */
    @OnClick(R.id.item1, R.id.item2, R.id.item3)
    fun onTimeSpanItemClicked(view: View) {
        // Any id other than item1 and item2 maps to the third entry.
        val result = when (view.id) {
            R.id.item1 -> {
                menus[0]
            }
            R.id.item2 -> menus[1]
            else -> menus[2]
        }
        cancel()
        callback?.invoke(result)
    }
}
