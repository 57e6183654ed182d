/*
 * Add-employees presenter, adding nothing to the inherited base presenter behaviour.
 */
package com.bravevik.qxt.ui.organizations.employeesadd

import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class EmployeesAddPresenter : BasePresenterImpl<EmployeesAddConstract.View>(),
    EmployeesAddConstract.Presenter {
}
