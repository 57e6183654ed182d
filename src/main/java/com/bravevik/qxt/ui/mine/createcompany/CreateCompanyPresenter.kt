package com.bravevik.qxt.ui.mine.createcompany

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.CompanyApprovalModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import java.io.File

class CreateCompanyPresenter : BasePresenterImpl<CreateCompanyActivity>() {

    private val companyApprovalModel = CompanyApprovalModel()

    fun addCompanyApproval(fileMap: Map<String, File>, map: Map<String, Any>) {
        companyApprovalModel.addCompanyApproval(fileMap, map)
    }

    override fun handleEvent(event: Event) {
        if (event.from == companyApprovalModel && event.subType == CompanyApprovalModel.SubType.TYPE_GET_ADD_COMPANY) {
            val response = event.content as? ApiResponse<*> ?: return
            if (response.code == 200) {
                mView?.onAddCompanyApproval()
            } else {
                mView?.onAddCompanyApprovalFailed(response.msg)
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        mView?.onApiException()
    }
}
