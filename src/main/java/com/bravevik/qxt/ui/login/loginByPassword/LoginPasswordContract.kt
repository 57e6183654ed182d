/*
 * Contract between the password login screen and its presenter: the view asks for a login and
 * receives one of three callbacks.
 */
package com.bravevik.qxt.ui.login.loginByPassword

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class LoginPasswordContract {
    interface View : BaseView {
        /**
         * 登录成功
         */
        fun onLoginSuccess()

        /**
         * 登录失败
         */
        fun onLoginFailed(msg: String)

        fun responseException()
    }

    /**
     * The activity passes passwd already hashed to an MD5 string.
     */
    interface Presenter : BasePresenter<View> {
        /**
         * 登录
         */
        fun loginByPasswd(phone: String, passwd: String, imageId: String, imageCode: String)
    }
}
