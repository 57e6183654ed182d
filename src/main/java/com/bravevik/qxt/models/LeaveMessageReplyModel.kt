/*
 * Posts and pages replies to a leave message through ILeaveMessageReplyService. Both results go to
 * LeaveMessageDetailsPresenter, which tells them apart by SubType code.
 */
package com.bravevik.qxt.models

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.ILeaveMessageReplyService
import com.bravevik.qxt.beans.LeaveMessageReply
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.models.builder.JsonRequestBodyBuilder
import com.bravevik.qxt.ui.notices.leavemesagedetails.LeaveMessageDetailsPresenter

class LeaveMessageReplyModel : BaseModel() {
    protected val service = ApiManager.retrofit.create(ILeaveMessageReplyService::class.java)

    fun insertSelective(leaveMessageReply: LeaveMessageReply) {
        // The reply object is sent as a JSON body from JsonRequestBodyBuilder rather than as form
        // pairs.
        service.insertSelective(JsonRequestBodyBuilder(leaveMessageReply).build()).asApi(this) {
            EventManager.post(Event(this, LeaveMessageDetailsPresenter::class.java, SubType.TYPE_INSERT_SELECTIVE, it))
        }
    }

    fun getLeaveMessageReplyPagesByMId(mId: Int, pageNum: Int, pageSize: Int) {
        service.getLeaveMessageReplyPagesByMId(mId, pageNum, pageSize).asApi(this) {
            EventManager.post(Event(this, LeaveMessageDetailsPresenter::class.java, SubType.GET_LEAVEMESSAGE_REPLY_PAGES_BY_MID, it))
        }
    }

    /**
     * LeaveMessageDetailsPresenter also receives LeaveMessageModel's CHANGE_READ_STATUS (0x03),
     * which neither of these codes reuses.
     */
    object SubType : BaseModel.SubType() {
        val TYPE_INSERT_SELECTIVE = 0x01
        val GET_LEAVEMESSAGE_REPLY_PAGES_BY_MID = 0x02
    }
}
