/*
 * Groups the empty view and presenter interfaces of the company-visit screen's MVP pair.
 */
package com.bravevik.qxt.ui.organizations.companyvisit

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class CompanyVisitConstract {
    interface View: BaseView {

    }

    interface Presenter: BasePresenter<View> {

    }
}
