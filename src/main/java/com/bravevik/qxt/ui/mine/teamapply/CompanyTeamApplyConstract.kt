/*
 * Pairs the view and presenter interfaces for the team-apply list: the presenter loads pages and
 * sends pass or refuse decisions, and the view receives page results or a failure message.
 */
package com.bravevik.qxt.ui.mine.teamapply

import com.bravevik.qxt.beans.EmployeeApproval
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class CompanyTeamApplyConstract {
    interface View : BaseView {
        fun getListData(list: MutableList<EmployeeApproval>?)
        fun editCompanyInfoFailed(msg: String)
    }
    interface Presenter : BasePresenter<View> {
        fun getList(cid: Int, currentPage: Int, pageSize: Int)
        fun pass(id : Int)
        fun refuse(id : Int)
    }
}
