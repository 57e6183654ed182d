/*
 * Declares empty view and presenter interfaces that pair the find-password screen with its
 * presenter.
 */
package com.bravevik.qxt.ui.login.findpasswd

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class FindPasswdContract {
    interface View : BaseView {

    }

    interface Presenter : BasePresenter<View> {

    }
}
