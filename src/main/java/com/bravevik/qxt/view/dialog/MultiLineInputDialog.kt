/*
 * Shows a full-width dialog with a title and a multi-line text field. A formatter built by
 * onPrepared loads the starting value into the field and reads it back. On commit, the value it
 * reads goes to the callback and the dialog closes. The formatter is created in onStart, so
 * onOkClicked depends on onStart having run first.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import butterknife.OnClick

import com.bravevik.qxt.R

import org.belrino.dietitianhelper.ui.inputformater.InputFormater

class MultiLineInputDialog<T, I: InputFormater<T>>(context: Context
                                                   , val value: T
                                                   , val title: String? = "输入"
                                                   , val onPrepared: (EditText) -> I
                                                   , val callback: ((T)->Unit)? = null
) : BaseDialog(context) {

    /**
     * This is rebuilt by onPrepared on each onStart. Reading it before the dialog has started
     * throws, because it is lateinit.
     */
    lateinit var formatter: I

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_multi_input)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    override fun onStart() {
        super.onStart()
        findViewById<EditText>(R.id.etInput).let {
            formatter = onPrepared(it)
            formatter.value = value
        }
    }

    @OnClick(R.id.tvCommit)
    fun onOkClicked() {
        callback?.invoke(formatter.value)
        cancel()
    }

    @OnClick(R.id.ivClose)
    fun onCancelClicked() {
        cancel()
    }
}
