/*
 * Declares the contract between the group chat info screen and its presenter. Each Presenter
 * request has a matching pair of success and failure callbacks on View, and the failure side
 * carries the server message, which may be null.
 */
package com.bravevik.qxt.ui.chat.groupchatinfo

import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class ChatGroupInfoConstract {

    interface View : BaseView {
        fun onApiException()
        fun onChatGroupLoad(chatGroup: ChatGroup)
        fun onChatGroupLoadFailed(msg: String?)
        fun onChatGroupEdit()
        fun onChatGroupEditFailed(msg: String?)
        fun onChatGroupDelete()
        fun onChatGroupDeleteFailed(msg: String?)
        fun onChatGroupExit()
        fun onChatGroupExitFailed(msg: String?)
        fun onMemebersLoad(page: Page<Friend>)
        fun onMemebersLoadFailed(msg: String?)
        fun onUserRemarkSet()
        fun onUserRemarkSetFailed(msg: String?)
    }

    /**
     * loadChatGroup, deleteChatGroup and loadMembers take only a group id, while editing and
     * exiting take the whole ChatGroup.
     */
    interface Presenter : BasePresenter<View> {
        fun loadChatGroup(id: Int)
        fun editChatGroup(group: ChatGroup)
        fun deleteChatGroup(id: Int)
        fun exitChatGroup(group: ChatGroup)
        fun loadMembers(id: Int)
        fun setChatGroupUserRemark(remark: String, groupId: Int)
    }
}
