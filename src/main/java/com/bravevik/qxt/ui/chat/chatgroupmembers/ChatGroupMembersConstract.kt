/*
 * Links the members screen to its presenter: the view asks for one page of a group's members and
 * gets back a loaded page, a failure message or an API error.
 */
package com.bravevik.qxt.ui.chat.chatgroupmembers

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class ChatGroupMembersConstract {
    interface Presenter: BasePresenter<ChatGroupMembersConstract.View> {
        fun loadMembers(groupId: Int, pageNum: Int, pageSize: Int)
    }
    interface View: BaseView {
        fun onMembersLoad(page: Page<Friend>)
        fun onMembersLoadFailed(msg: String?)
        fun onApiException()
    }
}
