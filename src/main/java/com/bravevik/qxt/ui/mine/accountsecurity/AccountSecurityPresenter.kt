/*
 * Binds the account security view to the base MVP presenter and adds no behaviour.
 */
package com.bravevik.qxt.ui.mine.accountsecurity

import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class AccountSecurityPresenter : BasePresenterImpl<AccountSecurityConstract.View>(), AccountSecurityConstract.Presenter {

}
