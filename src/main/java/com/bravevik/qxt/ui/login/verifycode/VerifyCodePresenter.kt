/*
 * Forwards send requests to AuthModel and turns its outcomes into view callbacks. Results arrive
 * as events through handleEvent, where only the send-verify-code subtype is acted on, while thrown
 * errors come through handleError. Both paths dismiss the progress dialog before calling the view,
 * which may be null.
 */
package com.bravevik.qxt.ui.login.verifycode

import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.AuthModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class VerifyCodePresenter : BasePresenterImpl<VerifyCodeContract.View>(), VerifyCodeContract.Presenter {
    val model = AuthModel()

    override fun sendSmsCode(phone: String, type: String) {
        model.sendSmsVerifyCode(phone, type)
    }

    override fun handleEvent(event: Event) {
        when (event.subType) {
            AuthModel.SubType.TYPE_SEND_VERIFY_CODE -> onVerifyCodeSentResponse(event)
        }
    }

    /**
     * Dismisses the dialog and reports the failure to the view.
     */
    override fun handleError(throwable: Throwable) {
        MProgressDialog.dismissProgress()
        // Falls back to toString when the throwable has no localized message.
        mView?.onVerifyCodeSendFailed(throwable.localizedMessage ?: throwable.toString())
    }


    private fun onVerifyCodeSentResponse(event: Event) {
        MProgressDialog.dismissProgress()
        // Content that is not an ApiResponse yields null here, so neither callback fires. Code 200
        // counts as success; any other code passes the response msg on as the failure text.
        val response = event.content as? ApiResponse<*>

        response?.let {
            if (it.code != 200) {
                mView?.onVerifyCodeSendFailed(it.msg)
            } else {
                mView?.onVerifyCodeSendSuccess()
            }
        }
    }
}
