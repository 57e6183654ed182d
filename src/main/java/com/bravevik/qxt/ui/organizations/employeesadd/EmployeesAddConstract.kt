/*
 * Groups the empty view and presenter interfaces of the add-employees screen's MVP pair.
 */
package com.bravevik.qxt.ui.organizations.employeesadd

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class EmployeesAddConstract {
    interface Presenter: BasePresenter<View> {

    }

    interface View: BaseView {

    }
}
