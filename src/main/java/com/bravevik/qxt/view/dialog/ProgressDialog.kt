/*
 * Shows a progress dialog with its title text taken from the constructor; touching outside the
 * dialog does not close it.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.bravevik.qxt.R

class ProgressDialog(context: Context, val title: String) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.tvTitle).text = title
    }
}
