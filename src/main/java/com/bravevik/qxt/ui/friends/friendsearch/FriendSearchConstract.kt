/*
 * Defines the friend search contract: the presenter starts searches and follows, and reports each
 * outcome back through paired success and failure callbacks on the View.
 */
package com.bravevik.qxt.ui.friends.friendsearch

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class FriendSearchConstract {
    interface View: BaseView {

        fun onSearchSuccess(list: Page<Friend>)
        fun onSearchFailed(msg: String?)

        fun onFollowToSuccess(friendId: Int)
        fun onFollowToFailed(msg: String?)

        /**
         * Signals a thrown error rather than a non-200 response.
         */
        fun onApiException()
    }

    interface Presenter: BasePresenter<View> {
        fun searchUser(keywords: String, pageNum: Int, pageSize: Int)
        fun cancelSearch()
        fun followToUser(friend: Friend)
    }
}
