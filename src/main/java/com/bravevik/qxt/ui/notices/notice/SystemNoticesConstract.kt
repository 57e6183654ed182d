/*
 * Defines the view and presenter contract for system notices: loadSystemNotices on the presenter
 * leads to the view receiving a page through onSystemNoticesLoad.
 */
package com.bravevik.qxt.ui.notices.notice

import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.SystemNotice
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class SystemNoticesConstract {

    interface View : BaseView {
        fun onSystemNoticesLoad(page: Page<SystemNotice>)
    }

    interface Presenter : BasePresenter<View> {
        fun loadSystemNotices()
    }
}
