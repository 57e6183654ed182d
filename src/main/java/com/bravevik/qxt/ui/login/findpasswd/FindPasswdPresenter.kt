/*
 * Presenter for the find-password screen, adding nothing to the base implementation.
 */
package com.bravevik.qxt.ui.login.findpasswd

import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class FindPasswdPresenter : BasePresenterImpl<FindPasswdContract.View>(),
    FindPasswdContract.Presenter {
}
