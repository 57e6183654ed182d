/*
 * Defines the two sides of the company search: the view receives a page, a failure message or an
 * API error, and the presenter starts or cancels a paged search.
 */
package com.bravevik.qxt.ui.mine.joincompany

import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class CompanyJoinConstract {

    interface View : BaseView{
        fun onSearchSuccess(list: Page<Company>)
        fun onSearchFailed(msg: String?)
        fun onApiException()
    }

    interface Presenter : BasePresenter<View> {
        fun searchCompany(keywords: String, pageNum: Int, pageSize: Int)
        fun cancelSearch()
    }

}
