/*
 * Connects the leave-message view to a LeaveMessageModel. A page request from the view is
 * forwarded to the model, and the resulting event is filtered and unwrapped into a mutable list
 * handed to the view's getList.
 */
package com.bravevik.qxt.ui.notices.leavemessagefragment

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.entity.LeaveMessage
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.LeaveMessageModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl
import com.bravevik.qxt.utils.ToastUtils

class LeaveMessagePresenter : BasePresenterImpl<LeaveMessageConstract.View>(), LeaveMessageConstract.Presenter {
    override fun handleEvent(event: Event) {
        super.handleEvent(event)
        val model = event.content
        val result = model as? ApiResponse<*>?
        if (result != null) {
            // Any ApiResponse with a code other than 200 shows a toast, before the event's source
            // and subtype are checked.
            if (result.code!=200){
                ToastUtils.showToast("获取失败")
            }else{
                if (event.from == leaveMessageModel &&
                        event.subType == LeaveMessageModel.SubType.GET_LEAVE_MESSAGE_PAGES_USER) {
                    mView?.apply {
                        // Assumes data is a ListPages of LeaveMessage with non-null records; null
                        // records throws.
                        getList((result.data as ListPages<LeaveMessage>).records!!.toMutableList())
                    }
                }


            }
        }
    }

    protected var leaveMessageModel = LeaveMessageModel()

    override fun getLeaveMessagePagesUser(uId: Int, pageNum: Int, pageSize: Int) {

        leaveMessageModel.getLeaveMessagePagesUser(uId, pageNum, pageSize)
    }

}
