/*
 * Declares the presenter and view contract for account security; neither side adds any methods.
 */
package com.bravevik.qxt.ui.mine.accountsecurity

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class AccountSecurityConstract {
    interface Presenter : BasePresenter<View>{

    }

    interface View : BaseView{

    }
}
