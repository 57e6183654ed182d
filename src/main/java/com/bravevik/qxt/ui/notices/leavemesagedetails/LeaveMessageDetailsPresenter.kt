/*
 * Presenter for the message details screen: each request method only forwards its arguments to one
 * of three models and returns nothing. Results arrive later through handleEvent, which matches the
 * event's subType and turns the ApiResponse into View callbacks or a toast. View calls go through
 * mView?, so they are skipped when no View is attached.
 */
package com.bravevik.qxt.ui.notices.leavemesagedetails

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.LeaveMessageReply
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.CompanyApprovalModel
import com.bravevik.qxt.models.LeaveMessageModel
import com.bravevik.qxt.models.LeaveMessageReplyModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl
import com.bravevik.qxt.utils.ToastUtils

class LeaveMessageDetailsPresenter : BasePresenterImpl<LeaveMessageDetailsConstract.View>(),
    LeaveMessageDetailsConstract.Presenter {

    /**
     * Serves both the paged reply reads and reply inserts.
     */
    protected var leaveMessageModel = LeaveMessageReplyModel()

    protected var companyApprovalModel = CompanyApprovalModel()

    protected var leaveModel = LeaveMessageModel()

    override fun changeApplyReadStatus(mId: Int) {
        leaveModel.changeApplyReadStatus(mId)
    }

    override fun changeReadStatus(mId: Int) {
        leaveModel.changeReadStatus(mId)
    }

    override fun getLeaveMessageReplyPagesByMId(mId: Int, pageNum: Int, pageSize: Int) {
        leaveMessageModel.getLeaveMessageReplyPagesByMId(mId, pageNum, pageSize)
    }

    override fun getCompanyRole(companyId: Int, uId: Int) {
        companyApprovalModel.getRoleByCompanyUsers(companyId, uId)
    }

    override fun insertSelective(leaveMessageReply: LeaveMessageReply) {
        leaveMessageModel.insertSelective(leaveMessageReply)
    }

    /**
     * Base handling runs first, then the subType picks one branch; unmatched subTypes get no
     * further handling here.
     */
    override fun handleEvent(event: Event) {
        super.handleEvent(event)
        if (event.subType == LeaveMessageModel.SubType.TYPE_INSERT_SELECTIVE) {
            val apiResponse = event.content as? ApiResponse<*>
            apiResponse?.run {
                // Code 200 calls addSuccess, any other code hands the server's msg to addFailed;
                // content that is not an ApiResponse is ignored.
                if (code != 200) {
                    mView?.addFailed(msg)
                } else {
                    mView?.addSuccess()
                }
            }
        } else if (event.subType == CompanyApprovalModel.SubType.TYPE_ROLE_BY_COMPANY_USERS) {
            val response = (event.content as? ApiResponse<List<String>>)!!
            if (response.code == 200) {
                val data = response.data!!
                // e.g. a role list of ["member", "owner"] gives getRole(true); a non-200 code
                // sends no callback at all.
                if (data.contains("manager") || data.contains("owner")) {
                    mView?.getRole(true)
                } else {
                    mView?.getRole(false)
                }
            }
        } else if (event.subType == LeaveMessageReplyModel.SubType.GET_LEAVEMESSAGE_REPLY_PAGES_BY_MID) {
            val response = (event.content as? ApiResponse<*>)!!
            // On 200 the data is read as a ListPages and its records go to the View; any other
            // code shows a toast instead.
            if (response.code == 200) {
                mView?.getLeaveMessageReply((response.data as ListPages<LeaveMessageReply>).records!!)
            } else {
                ToastUtils.showToast("获取留言回复失败")
            }
        }
    }

}
