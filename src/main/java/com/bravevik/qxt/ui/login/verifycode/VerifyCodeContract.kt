/*
 * Pairs view callbacks for SMS-code send success or failure with a presenter that requests a code
 * for a phone and type.
 */
package com.bravevik.qxt.ui.login.verifycode

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class VerifyCodeContract {
    interface View : BaseView {
        fun onVerifyCodeSendSuccess()
        fun onVerifyCodeSendFailed(msg: String)
    }

    interface Presenter : BasePresenter<View> {
        fun sendSmsCode(phone: String, type: String)
    }
}
