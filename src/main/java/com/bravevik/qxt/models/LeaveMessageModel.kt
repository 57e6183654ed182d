/*
 * Wraps ILeaveMessageService calls for creating, paging and marking leave messages, each reporting
 * its result as an Event addressed to one presenter. Only the company page query also writes the
 * fetched records into the local database through DaoManager before posting. Paging takes pageNum
 * and pageSize as given.
 */
package com.bravevik.qxt.models

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.ILeaveMessageService
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.models.builder.SimpleFileUploadBodyBuilder
import com.bravevik.qxt.ui.notices.addleavemessage.AddLeaveMessagePresenter
import com.bravevik.qxt.ui.notices.companyleavemessage.CompanyLeaveMsgPresenter
import com.bravevik.qxt.ui.notices.leavemesagedetails.LeaveMessageDetailsPresenter
import com.bravevik.qxt.ui.notices.leavemessagefragment.LeaveMessagePresenter

class LeaveMessageModel : BaseModel() {
    protected val service = ApiManager.retrofit.create(ILeaveMessageService::class.java)

    fun insertSelective(pairList: List<Pair<String, *>>) {
        service.insertSelective(SimpleFileUploadBodyBuilder(pairList).build()).asApi(this) {
            EventManager.post(Event(this, AddLeaveMessagePresenter::class.java, SubType.TYPE_INSERT_SELECTIVE, it))
        }
    }

    fun getLeaveMessagePages(cId: Int, pageNum: Int, pageSize: Int) {
        service.getLeaveMessagePages(cId, pageNum, pageSize).asApi(this) {
            // When the response has data with records, they go to leaveMessageDao().insertList;
            // null data or records skips the insert, yet the event below is still posted.
            it.data?.records?.let {
                DaoManager.getInstance().leaveMessageDao().insertList(it)
            }
            // Outside the let block, it is again the whole response, not the records list.
            EventManager.post(Event(this, CompanyLeaveMsgPresenter::class.java, SubType.GET_LEAVE_MESSAGE_PAGES, it))
        }
    }

    /**
     * The per-user page query posts to LeaveMessagePresenter and stores nothing locally.
     */
    fun getLeaveMessagePagesUser(uId: Int, pageNum: Int, pageSize: Int) {
        service.getLeaveMessagePagesUser(uId, pageNum, pageSize).asApi(this) {
            EventManager.post(Event(this, LeaveMessagePresenter::class.java, SubType.GET_LEAVE_MESSAGE_PAGES_USER, it))
        }
    }

    fun changeReadStatus(mId: Int) {
        service.changeReadStatus(mId).asApi(this) {
            EventManager.post(Event(this, LeaveMessageDetailsPresenter::class.java, SubType.CHANGE_READ_STATUS, it))
        }
    }

    fun changeApplyReadStatus(mId: Int) {
        // Uses the same presenter and CHANGE_READ_STATUS code as changeReadStatus, so both replies
        // arrive with the same code.
        service.changeApplyReadStatus(mId).asApi(this) {
            EventManager.post(Event(this, LeaveMessageDetailsPresenter::class.java, SubType.CHANGE_READ_STATUS, it))
        }
    }

    object SubType : BaseModel.SubType() {
        val TYPE_INSERT_SELECTIVE = 0x01
        val GET_LEAVE_MESSAGE_PAGES = 0x02
        val CHANGE_READ_STATUS = 0x03
        val GET_LEAVE_MESSAGE_PAGES_USER = 0x04
    }
}
