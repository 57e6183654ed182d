/*
 * Drives the group chat info screen by forwarding each request to a ChatGroupModel and reporting
 * results back to the View. Replies are routed by handleEvent, which picks a handler by the
 * ChatGroupModel sub-type. Every handler unwraps an ApiResponse and calls the View's success
 * callback when the code is 200, or its failure callback with the response message otherwise.
 * Loading and editing share one Disposable field, while the other requests keep no handle.
 * Throwables passed to handleError become a bare onApiException.
 */
package com.bravevik.qxt.ui.chat.groupchatinfo

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ChatGroupModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class ChatGroupInfoPresenter : BasePresenterImpl<ChatGroupInfoConstract.View>(),
    ChatGroupInfoConstract.Presenter {

    /**
     * Holds the call last started by loadChatGroup or editChatGroup, and is handed to release
     * before either one starts a new call.
     */
    private var disposable: Disposable? = null
    private val chatGroupModel = ChatGroupModel()

    override fun loadChatGroup(id: Int) {
        chatGroupModel.release(disposable)
        disposable = chatGroupModel.getChatGroupById(id)
    }

    override fun editChatGroup(group: ChatGroup) {
        chatGroupModel.release(disposable)
        disposable = chatGroupModel.editChatGroup(group)
    }

    override fun deleteChatGroup(id: Int) {
        chatGroupModel.deleteChatGroup(id)
    }

    override fun exitChatGroup(group: ChatGroup) {
        chatGroupModel.exitChatGroup(group)
    }

    override fun loadMembers(id: Int) {
        // The fixed arguments 1 and 10 are passed on every call, so repeated calls send the same
        // request.
        chatGroupModel.getChatGroupMembers(id, 1, 10)
    }

    override fun setChatGroupUserRemark(remark: String, groupId: Int) {
        chatGroupModel.setChatGroupUserRemark(remark, groupId)
    }

    override fun handleEvent(event: Event) {

        // Sub-types with no branch are ignored, and because this when is a statement it needs no
        // else.
        when (event.subType) {
            ChatGroupModel.SubType.TYPE_GET_CHAT_GROUP -> handleChatGroupLoad(
                event
            )
            ChatGroupModel.SubType.TYPE_EDIT_CHAT_GROUP -> handleChatGroupEdit(
                event
            )
            ChatGroupModel.SubType.TYPE_DELETE_CHAT_GROUP -> handleChatGroupDelete(
                event
            )
            ChatGroupModel.SubType.TYPE_EXIT_CHAT_GROUP -> handleChatGroupExit(
                event
            )
            ChatGroupModel.SubType.TYPE_GET_CHAT_GROUP_MEMBERS -> handleMembersLoad(
                event
            )
            ChatGroupModel.SubType.TYPE_SET_CHATGROUP_USER_REMARK -> handleChatGroupUserRemark(
                event
            )
        }
    }

    /**
     * Every throwable becomes the same callback, and the View gets no message; if mView is null
     * nothing happens.
     */
    override fun handleError(throwable: Throwable) {
        mView?.onApiException()
    }

    private fun handleChatGroupLoad(event: Event) {
        // The safe cast checks only that content is an ApiResponse, because the type argument is
        // erased. Any other content makes the handler return without telling the View, and only a
        // code of exactly 200 counts as success.
        val apiResponse = event.content as? ApiResponse<ChatGroup> ?: return
        if (apiResponse.code != 200) {
            mView?.onChatGroupLoadFailed(apiResponse.msg)
        } else {
            mView?.onChatGroupLoad(apiResponse.data)
        }
    }

    private fun handleChatGroupEdit(event: Event) {
        val apiResponse = event.content as? ApiResponse<ChatGroup> ?: return
        if (apiResponse.code != 200) {
            mView?.onChatGroupEditFailed(apiResponse.msg)
        } else {
            mView?.onChatGroupEdit()
        }
    }

    private fun handleChatGroupDelete(event: Event) {
        val apiResponse = event.content as? ApiResponse<Nothing?> ?: return
        if (apiResponse.code != 200) {
            mView?.onChatGroupDeleteFailed(apiResponse.msg)
        } else {
            mView?.onChatGroupDelete()
        }
    }

    private fun handleChatGroupExit(event: Event) {
        val apiResponse = event.content as? ApiResponse<Nothing?> ?: return
        if (apiResponse.code != 200) {
            mView?.onChatGroupExitFailed(apiResponse.msg)
        } else {
            mView?.onChatGroupExit()
        }
    }

    private fun handleMembersLoad(event: Event) {
        val apiResponse = event.content as? ApiResponse<Page<Friend>> ?: return
        if (apiResponse.code != 200) {
            mView?.onMemebersLoadFailed(apiResponse.msg)
        } else {
            mView?.onMemebersLoad(apiResponse.data)
        }
    }

    private fun handleChatGroupUserRemark(event: Event) {
        val apiResponse = event.content as? ApiResponse<Nothing?> ?: return
        if (apiResponse.code != 200) {
            mView?.onUserRemarkSetFailed(apiResponse.msg)
        } else {
            mView?.onUserRemarkSet()
        }
    }
}
