/*
 * Pairs the fans-list view and presenter: the presenter takes paged load requests, and the view
 * receives a loaded page, a failure message or an exception notice.
 */
package com.bravevik.qxt.ui.friends.fanslist

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class FansListConstract {
    interface View: BaseView {
        fun onFansListLoadSuccess(page: Page<Friend>)
        fun onFansListLoadFailed(msg: String?)
        fun onApiException()
    }
    interface Presenter: BasePresenter<FansListConstract.View> {
        fun loadFansList(pageNum: Int,pageSize: Int)
    }
}
