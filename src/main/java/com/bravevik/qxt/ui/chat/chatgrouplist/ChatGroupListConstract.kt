/*
 * Pairs the chat-group list view callbacks with the presenter's single paged load request. The
 * View reports the outcome of each request through exactly one of its three methods.
 */
package com.bravevik.qxt.ui.chat.chatgrouplist

import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class ChatGroupListConstract {
    interface View : BaseView {
        fun onChatGroupListLoad(page: Page<ChatGroup>)
        fun onChatGroupListLoadFailed(msg: String?)
        fun onApiException()
    }
    interface Presenter : BasePresenter<View> {
        fun loadChatGroup(pageNum: Int, pageSize: Int)
    }
}
