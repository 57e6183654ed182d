/*
 * Contract for the ID card screen: the presenter takes the upload pairs, and the view receives
 * success or a failure message.
 */
package com.bravevik.qxt.ui.mine.certification.idcard

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class IDCardtificationConstract {
    interface View : BaseView {
        fun fail(msg: String)
        fun addSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun saveOrUpdateIdentity(part:List<Pair<String, Any>>)
    }
}
