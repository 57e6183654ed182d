/*
 * Shows a full-width dialog offering five payment time spans: 0, 10, 20, 30 and 60. When the
 * dialog starts, the icon equal to value is marked as selected. A tap closes the dialog and passes
 * the tapped span to the callback.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import butterknife.OnClick

import com.bravevik.qxt.R

class PaymentTimeSpanDialog(context: Context, val value: Int?, val callback: ((Int)->Unit)? = null) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_payment_timespan)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun onStart() {
        super.onStart()
        updateView()
    }

    fun updateView() {
        // A null value, or one outside the five options, leaves every icon unselected.
        findViewById<ImageView>(R.id.ivTimeSpan0).isSelected   = value == 0
        findViewById<ImageView>(R.id.ivTimeSpan10).isSelected  = value == 10
        findViewById<ImageView>(R.id.ivTimeSpan20).isSelected  = value == 20
        findViewById<ImageView>(R.id.ivTimeSpan30).isSelected  = value == 30
        findViewById<ImageView>(R.id.ivTimeSpan60).isSelected  = value == 60
    }

    @OnClick(R.id.flTimeSpan0, R.id.flTimeSpan10, R.id.flTimeSpan20, R.id.flTimeSpan30, R.id.flTimeSpan60)
    fun onTimeSpanItemClicked(view: View) {
        // This starts at 0 so that a tap on flTimeSpan0, which has no branch below, reports 0.
        var time = 0
        when(view.id) {
            R.id.flTimeSpan10 -> time = 10

            R.id.flTimeSpan20 -> time = 20

            R.id.flTimeSpan30 -> time = 30

            R.id.flTimeSpan60 -> time = 60
        }

        this.cancel()
        callback?.invoke(time)
    }
}
