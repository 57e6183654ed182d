/*
 * Declares both sides of the profession selection screen: the requests the presenter accepts and
 * the callbacks the view receives. Each presenter request has a matching success callback and
 * failure callback, and failures carry the server message as a nullable string. onApiException is
 * a separate hook that takes no arguments.
 */
package com.bravevik.qxt.ui.organizations.professionselect

import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class ProfessionSelectConstract {

    interface View : BaseView {
        fun onProfessionsLoad(page: Page<Profession>)
        fun onProfessionLoadFailed(msg: String?)
        fun onProfessionAdd()
        fun onProfessionAddFailed(msg: String?)
        fun onEmployeeProfessionListLoad(page: Page<Profession>)
        fun onEmployeeProfessionListLoadFailed(msg: String?)
        fun onEmployeeProfressionListEdit()
        fun onEmployeeProfessionListEditFailed(msg: String?)
        fun onApiException()
    }

    interface Presenter : BasePresenter<View> {
        fun loadProfessionList(companyId: Int, pageNum: Int, pageSize: Int)
        fun addProfession(profession: Profession)
        fun loadEmployeeProfessionList(employeeId: Int, companyId: Int)
        fun editEmployeeProfessionList(employeeId: Int, companyId: Int, professionIds: List<Int>)
    }

}
