/*
 * Passes the team-apply screen's requests to CompanyApprovalModel and turns the model's answers
 * back into view calls. Answers arrive as Events in handleEvent and are kept only when they come
 * from this presenter's model. List answers reach the view, while pass and refuse answers show a
 * toast and then repeat the last list request held in reload.
 */
package com.bravevik.qxt.ui.mine.teamapply

import android.util.Log

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.EmployeeApproval
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.CompanyApprovalModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl
import com.bravevik.qxt.utils.ToastUtils

class CompanyTeamApplyPresenter : BasePresenterImpl<CompanyTeamApplyConstract.View>(), CompanyTeamApplyConstract.Presenter {
    private var model: CompanyApprovalModel = CompanyApprovalModel()
    // The list asked for last, asked again once a decision is stored.
    private var reload = {}
    override fun refuse(id: Int) {
        model.refuse(id)
    }

    override fun pass(id: Int) {
        model.pass(id)
    }

    override fun getList(cid: Int, currentPage: Int, pageSize: Int) {
        // Captures the arguments as given, e.g. getList(7, 2, 10) makes every later reload ask for
        // page 2 of company 7 with 10 rows.
        reload = { model.getEmployeeApprovalPages(cid, currentPage, pageSize) }
        reload()
    }

    override fun handleEvent(event: Event) {
        super.handleEvent(event)
        if (event.from == model) {
            if (event.subType == CompanyApprovalModel.SubType.TYPE_GET_EMPLOYEE_APPROVAL_PAGES) {
                var response = event.content as? ApiResponse<*>
                // Any code other than 200 sends the response's msg to the view instead of a list,
                // and a null records list reaches the view as null.
                if (response!!.code == 200)
                    mView?.getListData((response.data as ListPages<EmployeeApproval>).records?.toMutableList())
                else
                    mView?.editCompanyInfoFailed(response.msg!!)
            }
            else if (event.subType == CompanyApprovalModel.SubType.TYPE_REFUSE) {
                var response =  event.content as? ApiResponse<*>
                Log.i("refuse","-----------------------------------------------------------------------------2222")
                // Pass and refuse results show a toast, and the list is reloaded with their answer:
                // one asked for together with the decision may come back before it is stored.
                if (response!!.code == 200)
                    ToastUtils.showToast("拒绝成功")
                else
                    ToastUtils.showToast("拒绝失败")
                reload()
            }
            else if (event.subType == CompanyApprovalModel.SubType.TYPE_PASS) {
                var response =  event.content as? ApiResponse<*>
                if (response!!.code == 200)
                    ToastUtils.showToast("同意成功")
                else
                    ToastUtils.showToast("同意失败")
                reload()
            }
        }
    }
}
