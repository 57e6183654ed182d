/*
 * Fetches one page of system notices for a user and broadcasts the same response to three
 * presenters, so the notice screens and the chat list are fed from one request.
 */
package com.bravevik.qxt.models

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.ISystemNoticeService
import com.bravevik.qxt.ui.main.fragments.chatlist.ChatListPresenter
import com.bravevik.qxt.ui.notices.notice.SystemNoticesPresenter
import com.bravevik.qxt.ui.notices.systemnoticefragment.SystemNoticePresenter

class SystemNoticeModel : BaseModel() {
    private val systemNoticeService = ApiManager.retrofit.create(ISystemNoticeService::class.java)

    object SubType: BaseModel.SubType() {
        //获取系统消息
        const val TYPE_GET_SYSTEM_NOTICES = 1
    }


    /**
     * 获取系统通知
     */
    fun getSystemNotices(uId:Int, pageNum:Int, pageSize:Int): ApiSubscriber<*>? {
        // The three zero arguments and the true flag are fixed for every call; only the user id,
        // page number and page size vary.
        return systemNoticeService.getSystemNotices(uId,0,0,0,true,pageNum,pageSize)
        .asApi(this){
            modelPost(this, SystemNoticePresenter::class.java, SubType.TYPE_GET_SYSTEM_NOTICES, it)
            modelPost(this, SystemNoticesPresenter::class.java, SubType.TYPE_GET_SYSTEM_NOTICES, it)
            modelPost(this, ChatListPresenter::class.java, SubType.TYPE_GET_SYSTEM_NOTICES, it)
        }
    }

}
