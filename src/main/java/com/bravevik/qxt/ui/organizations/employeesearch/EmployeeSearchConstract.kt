/*
 * Defines the two-way contract for employee search: the view asks for one page by company, keyword
 * and size, and the presenter answers with a page, a server message or a connection error.
 */
package com.bravevik.qxt.ui.organizations.employeesearch

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class EmployeeSearchConstract {
    interface Presenter : BasePresenter<EmployeeSearchConstract.View>{

        //搜索员工
        fun searchEmployees(companyId: Int, keywords: String?, pageNum: Int, pageSize: Int)
    }

    interface View : BaseView{

        //搜索到员工JSON数据
        fun onEmployeesSearch(page: Page<Friend>)

        //搜索员工失败
        fun onEmployeesSearchFailed(msg: String?)

        //网络连接错误
        fun onApiException()
    }
}
