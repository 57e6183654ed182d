/*
 * Presenter with no logic of its own; all behavior comes from BasePresenterImpl.
 */
package com.bravevik.qxt.ui.login.loginByPhone

import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class LoginPhonePresenter: BasePresenterImpl<LoginPhoneContract.View>(), LoginPhoneContract.Presenter {
}
