/*
 * Reset-password exchange: the presenter takes the code, hashed password and phone, and the view
 * receives a success or failure callback.
 */
package com.bravevik.qxt.ui.login.resetpasswd

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class ResetPasswdContract {
    interface View: BaseView {
        fun onPasswordFindSuccess()
        fun onPasswordFindFailed(msg: String?)
    }
    interface Presenter: BasePresenter<View>{
        fun findPassword(smsCode: String, newPasswd: String?, phone: String?)
    }

}
