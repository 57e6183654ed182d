/*
 * Asks LeaveMessageModel for pages of leave messages and passes the results to the view. The
 * request and the reply are separate steps: getLeaveMessagePages returns nothing, and the reply
 * arrives later in handleEvent as an event holding an ApiResponse. Only events whose sender is
 * this presenter's own model are handled. On a non-200 code a toast is shown; a successful
 * GET_LEAVE_MESSAGE_PAGES reply passes its records and current page to the view.
 */
package com.bravevik.qxt.ui.notices.companyleavemessage

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.entity.LeaveMessage
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.LeaveMessageModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl
import com.bravevik.qxt.utils.ToastUtils

class CompanyLeaveMsgPresenter: BasePresenterImpl<CompanyLeaveMsgConstract.View>(),CompanyLeaveMsgConstract.Presenter {
    override fun getLeaveMessagePages(cId: Int, pageNum: Int, pageSize: Int) {
        leaveMessageModel.getLeaveMessagePages(cId,pageNum,pageSize)
    }


    /**
     * Compared with event.from in handleEvent, so only this instance's replies reach the view.
     */
    protected var leaveMessageModel = LeaveMessageModel()


    override fun handleEvent(event: Event) {
        super.handleEvent(event)
        if(event.content is ApiResponse<*>){
            val apiResponse = event.content as ApiResponse<*>
            // A non-200 ApiResponse from this presenter's model shows the toast.
            if(event.from == leaveMessageModel && apiResponse.code != 200){
                ToastUtils.showToast("获取失败")
                return
            }
            // Reached only with code 200, because non-200 replies from this model have already
            // returned.
            if(event.from == leaveMessageModel){
                if(event.subType == LeaveMessageModel.SubType.GET_LEAVE_MESSAGE_PAGES){
                    // The records and the current page number are passed on only if a view is
                    // attached, through mView?.
                    mView?.getList((apiResponse.data as ListPages<LeaveMessage>).records!!,(apiResponse.data as ListPages<LeaveMessage>).current!!)
                }
            }
        }
    }



}
