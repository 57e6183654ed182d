/*
 * Defines the contract between the friends list screen and its presenter: the presenter loads
 * friend pages or fans, and the view receives success, failure, exception or reload callbacks.
 */
package com.bravevik.qxt.ui.main.fragments.friends

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class FriendsConstract {

    interface View : BaseView {

        fun reloadFriends()

        fun onLoadFriendsSuccess(page: Page<Friend>)

        fun onLoadFriendsFailed(msg: String?)

        fun onResponseException()

        fun onFansLoad(page: Page<Friend>)

        fun onFansLoadFailed()

    }

    interface Presenter : BasePresenter<View> {

        fun loadFriends(pageNum: Int, pageSize: Int)

        fun loadMyFans()

    }

}
