/*
 * View and presenter roles for phone login, adding no members to the MVP bases.
 */
package com.bravevik.qxt.ui.login.loginByPhone

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class LoginPhoneContract {
    interface View: BaseView
    interface Presenter: BasePresenter<View>
}
