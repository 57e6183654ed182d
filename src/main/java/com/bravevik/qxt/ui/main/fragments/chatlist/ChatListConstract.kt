package com.bravevik.qxt.ui.main.fragments.chatlist

import com.bravevik.qxt.beans.ConversationWrapper
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.SystemNotice
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class ChatListConstract {
    interface View : BaseView {
        fun onCompanyLoaded(companyId: Int?, companyName: String)
        fun onConversationListLoad(conversationList: List<ConversationWrapper>)
        fun onSystemNoticesLoad(page: Page<SystemNotice>)
    }

    interface Presenter : BasePresenter<View> {
        fun loadConversationList()
        fun loadSystemNotices()
        fun getUserCompanyInfoPages(pageNum: Int, pageSize: Int)
    }
}
