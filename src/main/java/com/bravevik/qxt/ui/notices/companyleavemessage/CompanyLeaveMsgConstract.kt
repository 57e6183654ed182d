/*
 * Pairs a view that receives one page of leave messages and its page number with a presenter that
 * asks for a page by cId, page number and page size.
 */
package com.bravevik.qxt.ui.notices.companyleavemessage

import com.bravevik.qxt.beans.entity.LeaveMessage
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class CompanyLeaveMsgConstract {
    interface View : BaseView {
        fun getList(list: List<LeaveMessage>, currentPage: Int)
    }

    interface Presenter : BasePresenter<View> {
        fun getLeaveMessagePages(cId: Int, pageNum: Int, pageSize: Int)
    }
}
