/*
 * Defines the contract between the friend details screen and its presenter. The presenter
 * interface lists the requests the screen can make, and the view interface lists the callbacks
 * through which results come back. Loading, remarking, following and unfollowing each have a
 * success and a failure callback, and failures pass a message that may be null.
 */
package com.bravevik.qxt.ui.friends.details

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class FriendsDetailsContract {
    interface View : BaseView {
        /**
         * 加载好友信息
         */
        fun onLoadFriendSuccess(friend: Friend)

        fun onLoadFriendFailed(msg: String?)

        /**
         * 备注好友
         */
        fun onRemarkFriendSuccess(remark: String)

        fun onRemarkFriendFailed(msg: String?)

        /**
         * 添加关注
         */
        fun onAddFollowToSuccess(friendId: Int)

        fun onAddFollowToFailed(msg: String?)

        fun onDeleteFollowFromSuccess(friendId: Int)

        fun onDeleteFollowFailed(msg: String?)

        fun getCompnayByUidSuccess(companyName:String)

        /**
         * Trend results arrive as a list that may be null, with the total given as a nullable
         * string rather than a number.
         */
        fun getTrendList(chatBeanList: List<Trends>?, total: String?)
    }

    interface Presenter : BasePresenter<View> {

        /**
         * 加载好友信息
         */
        fun loadFriendById(friendId: Int)

        /**
         * 备注好友
         */
        fun remarkFriend(friend: Friend, remark: String)

        /**
         * 添加关注
         */
        fun addFollowTo(friend: Friend)

        fun deleteFollowFrom(friend: Friend)

        fun getUserCompanyInfoPagesWithUId(uId: Int, currentPage: Int, pageSize: Int)

        fun getTrendsPages(currentPage: Int, pageSize: Int, id: Int, type: Int)

        fun loadList(chatId: String)
    }
}
