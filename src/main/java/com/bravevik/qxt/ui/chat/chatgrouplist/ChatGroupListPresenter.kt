/*
 * Starts paged chat-group requests through ChatGroupModel and turns the results into view
 * callbacks. The response does not come from the returned disposable. It arrives later as an Event
 * in handleEvent, and transport errors arrive in handleError. Calls to mView use safe calls, so a
 * result that arrives after the view is gone is dropped.
 */
package com.bravevik.qxt.ui.chat.chatgrouplist

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ChatGroupModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class ChatGroupListPresenter : BasePresenterImpl<ChatGroupListConstract.View>(),
    ChatGroupListConstract.Presenter {
    private val chatGroupModel = ChatGroupModel()
    private var disposable: Disposable? = null

    override fun loadChatGroup(pageNum: Int, pageSize: Int) {
        // The previous request's disposable goes to the model before a new request is made, so
        // only one disposable is held at a time.
        chatGroupModel.release(disposable)
        disposable = chatGroupModel.getChatGroupList(pageNum, pageSize)
    }

    override fun handleEvent(event: Event) {
        // Events carrying any other content are ignored. Only the ApiResponse type is checked at
        // runtime, not its generic Page argument.
        val content = event.content as? ApiResponse<Page<ChatGroup>>
            ?: return
        // Any code other than 200 is reported as a failure, along with the server's message.
        if(content.code != 200) {
            mView?.onChatGroupListLoadFailed(content.msg)
        } else {
            mView?.onChatGroupListLoad(content.data)
        }
    }

    override fun handleError(throwable: Throwable) {
        mView?.onApiException()
    }
}
