/*
 * Contract between the friend selection screen and its presenter. The presenter loads or searches
 * pages of Friend and answers through the View callbacks, one success and one failure callback for
 * each kind of request. The setModel methods set the mode their own comments describe, and Model
 * names the five modes.
 */
package com.bravevik.qxt.ui.friends.friendselect

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

/**
 * @description 选择朋友的契约类
 */
class FriendSelectConstract {
    interface View : BaseView{
        /**
         * Called with the page asked for by loadFriends.
         */
        fun onFriendsLoad(page: Page<Friend>)

        /**
         * msg may be null, so the view must handle a failure that has no text.
         */
        fun onFriendsLoadFailed(msg: String?)

        fun onFriendsSearched(page: Page<Friend>)

        fun onFriendsSearchedFailed(msg: String?)
    }

    interface Presenter : BasePresenter<View>{
        fun loadFriends(pageNum: Int, pageSize: Int)

        /**
         * Results come back through onFriendsSearched or onFriendsSearchedFailed, kept apart from
         * plain loads.
         */
        fun searchFriends(keywords: String, pageNum: Int, pageSize: Int)

        /**
         * 设置模式为加载朋友
         */
        fun setModelFriends()

        /**
         * 设置模式为加载员工
         */
        fun setModelEmployees(companyId: Int)

        /**
         * 设置模式为加载员工,并指定加载某个of某部门
         */
        fun setModelEmployeesWithProfession(companyId: Int, professionId: Int)


        /**
         * 设置模式为加载朋友,并指定加载某个of某群
         */
        fun setModelFriendsWithChatGroup(chatGroupId: Int)

        /**
         * 设置模式为加载 "所有朋友及群" 类型的数据
         */
        fun setModelAllFriendsGroup(chatGroupId: Int)
    }

    enum class Model{
        MODEL_FRIENDS,
        MODEL_EMPLOYEES,
        MODEL_FRIENDS_WITH_GROUP_INFO,
        MODEL_EMPLOYEES_WITH_PROFESSION,
        MODEL_FRIENDS_GROUP
    }
}
