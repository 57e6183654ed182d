/*
 * Shows a full-width dialog with two options and marks the item matching value as selected when it
 * starts. A tap closes the dialog and passes the chosen item string to the callback.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import butterknife.OnClick

import com.bravevik.qxt.R

class SelectSexDialog(context: Context, val value: String?, val callback: ((String)->Unit)? = null) : BaseDialog(context) {
    private val ITEM_MAN = "男"

    private val ITEM_WOMAN = "女"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_sex)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun onStart() {
        super.onStart()
        updateView()
    }

    fun updateView() {
        // A non-null value matching neither constant leaves both icons unselected.
        findViewById<ImageView>(R.id.ivMan).isSelected   = value == ITEM_MAN
        // with no value yet, the woman item is shown as selected
        findViewById<ImageView>(R.id.ivWoman).isSelected  = value == ITEM_WOMAN || value == null
    }

    @OnClick(R.id.flMan, R.id.flWoman)
    fun onTimeSpanItemClicked(view: View) {
        // Ids other than the two bound ones fall back to the man item, so the callback only ever
        // receives one of the two strings.
        val item = when (view.id) {
            R.id.flMan      -> ITEM_MAN
            R.id.flWoman    -> ITEM_WOMAN
            else            -> ITEM_MAN
        }

        this.cancel()
        callback?.invoke(item)
    }
}
