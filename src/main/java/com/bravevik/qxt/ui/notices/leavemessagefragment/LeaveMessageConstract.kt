/*
 * Declares the contract for the leave-message list: the presenter fetches one page of messages,
 * and the view receives that page as a list.
 */
package com.bravevik.qxt.ui.notices.leavemessagefragment

import com.bravevik.qxt.beans.entity.LeaveMessage
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

object LeaveMessageConstract {


    interface View : BaseView {
        fun getList(list: MutableList<LeaveMessage>)
    }

    interface Presenter : BasePresenter<View> {
        fun getLeaveMessagePagesUser(cId: Int, pageNum: Int, pageSize: Int)
    }
}
