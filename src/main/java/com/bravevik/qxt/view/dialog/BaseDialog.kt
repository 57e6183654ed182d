/*
 * Binds ButterKnife to the dialog's own views on each start, after subclasses have set their
 * content in onCreate, and unbinds on stop.
 */
package com.bravevik.qxt.view.dialog

import android.app.Dialog
import android.content.Context
import butterknife.ButterKnife
import butterknife.Unbinder

open class BaseDialog : Dialog {

    protected var unbinder: Unbinder? = null

    constructor(context: Context) : super(context)

    override fun onStart() {
        super.onStart()
        unbinder = ButterKnife.bind(this)
    }

    override fun onStop() {
        super.onStop()
        unbinder?.unbind()
    }


}
