/*
 * Loads a chat group's members page by page through ChatGroupModel and passes the result to the
 * attached view. The model answers with events, so handleEvent filters on their source and subtype
 * before handleMembersLoad unpacks the ApiResponse.
 */
package com.bravevik.qxt.ui.chat.chatgroupmembers

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ChatGroupModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class ChatGroupMembersPresenter: BasePresenterImpl<ChatGroupMembersConstract.View>(),
    ChatGroupMembersConstract.Presenter {

    private val chatGroupModel = ChatGroupModel()
    private var disposable: Disposable? = null

    override fun loadMembers(groupId: Int, pageNum: Int, pageSize: Int) {
        // Releases the previous request's disposable before storing the new one, so each call
        // replaces the earlier load.
        chatGroupModel.release(disposable)
        disposable = chatGroupModel.getChatGroupMembers(groupId, pageNum, pageSize)
    }

    override fun handleEvent(event: Event) {
        if (event.from != chatGroupModel) return
        if (event.subType == ChatGroupModel.SubType.TYPE_GET_CHAT_GROUP_MEMBERS) {
            handleMembersLoad(event)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleMembersLoad(event: Event) {
        // Content that is not an ApiResponse is dropped without telling the view. Any code other
        // than 200 goes to onMembersLoadFailed with the server's message.
        val apiResponse = event.content as? ApiResponse<*> ?: return
        if (apiResponse.code != 200) {
            mView?.onMembersLoadFailed(apiResponse.msg)
            return
        }
        mView?.onMembersLoad(apiResponse.data as Page<Friend>)
    }

}
