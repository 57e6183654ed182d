/*
 * Shows a full-width dialog with a title and a single-line field. The field's content is loaded
 * and read through a formatter that onPrepared builds in onStart. On commit, the formatter's value
 * goes to the callback on every tap. The dialog closes only when that value's string form is
 * non-empty; otherwise the title is shown as a toast.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.utils.ToastUtils

import org.belrino.dietitianhelper.ui.inputformater.InputFormater

class SingleLineInputDialog<T, I: InputFormater<T>>(context: Context
                                                    , val value: T
                                                    , val title: String? = "输入"
                                                    , val onPrepared: (EditText) -> I
                                                    , val callback: ((T)->Unit)? = null
                                                ) : BaseDialog(context) {

    /**
     * This is rebuilt on each onStart, so onOkClicked needs onStart to have run first.
     */
    lateinit var formatter: I

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_singleline_input)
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
        // This runs before the emptiness check, so the callback also receives empty values.
        callback?.invoke(formatter.value)
        // the dialog stays open while the input is empty
        if (!TextUtils.isEmpty(formatter.value.toString())) {
            this.cancel()
        } else {
            ToastUtils.showToast(title.toString())
        }

    }

    @OnClick(R.id.ivClose)
    fun onCancelClicked() {
        this.cancel()
    }
}
