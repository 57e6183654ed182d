/*
 * Lists the calls the employee-edit screen makes on its presenter and the callbacks the presenter
 * sends back: loaded or failed professions, a completed or failed delete, and an API error.
 */
package com.bravevik.qxt.ui.organizations.employeeedit

import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class EmployeeEditContract {
    interface Presenter: BasePresenter<EmployeeEditContract.View> {
        fun loadProfessionList(employeeId: Int, companyId: Int)

        fun deleteEmployee(employeeId: Int, companyId: Int)
    }

    interface View: BaseView {
        fun onProfessionListLoad(page: Page<Profession>)

        fun onProfessionListLoadFailed(msg: String?)

        fun onDeleteEmployee()

        fun onDeleteEmployeeFailed(msg: String?)

        fun onApiException()
    }
}
