/*
 * Declares the contract between the member-delete screen and its presenter. Presenter methods
 * start a load, a search or a deletion, and results come back through the matching View callbacks.
 */
package com.bravevik.qxt.ui.chat.chatgroupmemberdelete

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class ChatGroupMemberDeleteConstract {

    interface View : BaseView {
        fun onMembersLoad(page: Page<Friend>)

        fun onMembersLoadFailed(msg: String?)

        fun onDeleteMembers()

        fun onDeleteMembersFailed(msg: String?)

        fun onApiException()
    }

    interface Presenter : BasePresenter<View> {
        fun loadMembers(groupId: Int, pageNum: Int, pageSize: Int)

        fun searchMembers(groupId: Int, keywords: String?, pageNum: Int, pageSize: Int)

        fun deleteMembers(groupId: Int, memberIds: List<Int>)
    }
}
