/*
 * Pairs the set-password screen's result callbacks with a presenter that receives the hashed new
 * password.
 */
package com.bravevik.qxt.ui.login.setpasswd

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class SetPasswdContract {
    interface View: BaseView {
        fun onPasswdSetSuccess()
        fun onPasswdSetFailed(msg: String?)
        fun onResponseException(t: Throwable)
    }

    interface Presenter: BasePresenter<View> {
        fun setPasswd(newPasswd: String)
    }

}
