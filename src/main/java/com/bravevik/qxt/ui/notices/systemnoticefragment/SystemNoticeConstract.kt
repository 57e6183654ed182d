/*
 * Pairs the notice screen with its presenter: the presenter loads a numbered page of a given size,
 * and the view receives either that page, a failure message or an API-exception signal.
 */
package com.bravevik.qxt.ui.notices.systemnoticefragment

import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.SystemNotice
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class SystemNoticeConstract {

    interface View : BaseView {
        fun onSystemNoticesLoad(page: Page<SystemNotice>)
        fun onSystemNoticesLoadFailed(msg: String?)
        fun onApiException()
    }

    interface Presenter : BasePresenter<View> {
        fun loadSystemNotices(pageNum: Int, pageSize: Int)
    }
}
