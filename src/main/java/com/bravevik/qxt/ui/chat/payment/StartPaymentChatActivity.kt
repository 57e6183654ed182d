/*
 * Shows the screen for starting a paid chat. It sets its layout and handles three clicks: back
 * closes the screen, one opens a time-span dialog, and one opens a one-line input dialog for the
 * fee.
 */
package com.bravevik.qxt.ui.chat.payment

import android.os.Bundle

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.ui.inputformater.FloatInputFormatter
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.view.dialog.PaymentTimeSpanDialog
import com.bravevik.qxt.view.dialog.SingleLineInputDialog

class StartPaymentChatActivity : MVPBaseActivity<StartPaymentChatConstract.View, StartPaymentChatPresenter>(), StartPaymentChatConstract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_payment_chat)

    }

    @OnClick(R.id.back)
    fun onBackClicked() {
        finish()
    }

    @OnClick(R.id.time_span)
    fun showTimeSpan() {
        PaymentTimeSpanDialog(getContext()!!, 0).show()

    }

    @OnClick(R.id.expanses)
    fun showExpanses() {

        // The first lambda gets the dialog's EditText and attaches a FloatInputFormatter bounded
        // by 0 and 1000. The second lambda is empty.
        SingleLineInputDialog(getContext()!!, 1.2f, "咨询费用",
            { editText ->
                FloatInputFormatter(editText, 0f, 1000f, 2)
            },
            {
            })
            .show()

    }

}
