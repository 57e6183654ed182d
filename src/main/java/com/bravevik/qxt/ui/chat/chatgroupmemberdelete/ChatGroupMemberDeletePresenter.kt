/*
 * Forwards the screen's requests to ChatGroupModel and turns the model's events back into View
 * callbacks. Loads and searches share one disposable, and each new request passes the previous one
 * to release first. Deletion keeps no handle. A response with a code other than 200 goes to the
 * failure callback with its msg; otherwise its data is passed on.
 */
package com.bravevik.qxt.ui.chat.chatgroupmemberdelete

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ChatGroupModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class ChatGroupMemberDeletePresenter : BasePresenterImpl<ChatGroupMemberDeleteConstract.View>(),
        ChatGroupMemberDeleteConstract.Presenter {

    private var disposable: Disposable? = null

    private val chatGroupModel = ChatGroupModel()

    override fun loadMembers(groupId: Int, pageNum: Int, pageSize: Int) {
        chatGroupModel.release(disposable)
        disposable = chatGroupModel.getChatGroupMembers(groupId, pageNum, pageSize)
    }

    override fun searchMembers(groupId: Int, keywords: String?, pageNum: Int, pageSize: Int) {
        chatGroupModel.release(disposable)
        disposable = chatGroupModel.searchChatGroupMembers(groupId, keywords, pageNum, pageSize)
    }

    override fun deleteMembers(groupId: Int, memberIds: List<Int>) {
        chatGroupModel.deleteUsersFromChatGroup(memberIds, groupId)
    }

    override fun handleEvent(event: Event) {
        // Events whose source is another object, or whose subtype is not one of the three handled
        // here, are ignored.
        if (event.from == chatGroupModel) {
            val subType = event.subType
            if (subType == ChatGroupModel.SubType.TYPE_GET_CHAT_GROUP_MEMBERS
                    || subType == ChatGroupModel.SubType.TYPE_SEARCH_CHATGROUP_MEMBERS) {
                handleChatGroupMembersLoad(event)
            } else if (subType == ChatGroupModel.SubType.TYPE_DELETE_USERS_FROM_CHATGROUP) {
                handleChatGroupMembersDelete(event)
            }
        }
    }

    /**
     * Any error reported here only triggers onApiException, which on this screen just releases the
     * refresh helper.
     */
    override fun handleError(throwable: Throwable) {
        mView?.onApiException()
    }

    private fun handleChatGroupMembersLoad(event: Event) {
        // The generic type cannot be checked at runtime, and if the content is not an ApiResponse
        // the cast gives null and no View callback is made.
        val response = event.content as? ApiResponse<Page<Friend>>
        response?.let {
            if (it.code != 200) {
                mView?.onMembersLoadFailed(it.msg)
            } else {
                mView?.onMembersLoad(it.data)
            }
        }
    }

    private fun handleChatGroupMembersDelete(event: Event) {
        val response = event.content as? ApiResponse<String>
        response?.let {
            if (it.code != 200) {
                mView?.onDeleteMembersFailed(it.msg)
            } else {
                mView?.onDeleteMembers()
            }
        }
    }
}
