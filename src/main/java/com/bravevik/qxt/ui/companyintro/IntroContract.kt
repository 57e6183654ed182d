package com.bravevik.qxt.ui.companyintro

import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

/**
 * Contract between the company intro page and its presenter.
 */
class IntroContract {
    interface View : BaseView {
        fun switchCompany(i: Int)
        fun getCompanyById(company: Company?)
    }

    interface Presenter : BasePresenter<View> {
        fun getCompanyById(id: Int)
        fun loadList(chatId: String?)
    }
}
