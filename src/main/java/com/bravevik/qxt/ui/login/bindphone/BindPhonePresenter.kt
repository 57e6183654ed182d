/*
 * Presenter for the bind-phone screen, adding nothing to the base implementation.
 */
package com.bravevik.qxt.ui.login.bindphone

import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class BindPhonePresenter : BasePresenterImpl<BindPhoneContract.View>(),
    BindPhoneContract.Presenter {
}
