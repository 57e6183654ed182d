/*
 * Pairs the presenter requests for loading, searching and releasing friend pages with the view
 * callbacks that receive their paged results or failures.
 */
package com.bravevik.qxt.ui.organizations.employeeselect

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

/**
 * @desc 好友选择 约束
 */
class EmployeeSelectConstract {

    interface Presenter : BasePresenter<View> {
        fun loadFriends(pageNum: Int, pageSize: Int)
        fun searchFriends(keywords: String, pageNum: Int, pageSize: Int)
        fun releaseSearch()
    }


    /**
     * onSearchFriendsFailed carries the server's message, which may be null; onApiException covers
     * errors that were thrown.
     */
    interface View : BaseView {
        fun onLoadFriendsSuccess(page: Page<Friend>)
        fun onSearchFriendsSuccess(page: Page<Friend>)
        fun onSearchFriendsFailed(msg: String?)
        fun onApiException()
    }
}
