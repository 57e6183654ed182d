/*
 * Wraps the company-approval and company REST calls. Each public method builds a request and runs
 * it through asApi with this model as subscriber. When the response arrives, the method posts it
 * on the event bus to one fixed UI receiver class, tagged with a SubType code. Callers get no
 * return value, so they must listen on EventManager under their receiver class and tell results
 * apart by type. insertSelective is the only method whose receiver depends on its arguments.
 */
package com.bravevik.qxt.models

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.ICompanyApprovalService
import com.bravevik.qxt.apis.ICompanyService
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.CompanyApproval
import com.bravevik.qxt.beans.EmployeeApproval
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.exhx.beans.MsgCompanyVisitBody
import com.bravevik.qxt.models.builder.FileUploadBodyBuilder
import com.bravevik.qxt.models.builder.JsonRequestBodyBuilder
import com.bravevik.qxt.ui.friends.friendselect.action.SendCompanyVisitAction
import com.bravevik.qxt.ui.main.fragments.MineFragment
import com.bravevik.qxt.ui.mine.createcompany.CreateCompanyPresenter
import com.bravevik.qxt.ui.mine.joincompany.ApplyJoinActivity
import com.bravevik.qxt.ui.mine.joincompany.InviteJoinCompanyActivity
import com.bravevik.qxt.ui.mine.teamapply.CompanyTeamApplyPresenter
import com.bravevik.qxt.ui.notices.leavemesagedetails.LeaveMessageDetailsPresenter
import java.io.File

/**
 * 保存公司审批记录
 */
class CompanyApprovalModel : BaseModel() {
    /**
     * Receivers branch on these codes. All ten values are distinct, running from 1 to 10. A
     * duplicate would make a receiver such as MineFragment, which gets two kinds of result,
     * mistake one for the other.
     */
    object SubType : BaseModel.SubType() {
        val TYPE_GET_ADD_COMPANY = 0x01
        val TYPE_INSERT_SELECTIVE = 0x02
        val TYPE_USER_EMPLOYEE_APPROVAL_PAGES= 0x03
        val TYPE_ROLE_BY_COMPANY_USERS= 0x04
        val TYPE_GET_EMPLOYEE_APPROVAL_PAGES= 0x05
        val TYPE_PASS= 0x06
        val TYPE_REFUSE= 0x07
        val TYPE_PASS_INVITE= 0x08
        val TYPE_REFUSE_INVITE= 0x09
        val TYPE_USER_APPROVAL_STATUS= 10
    }

    /**
     * Both service proxies are created when the model is constructed, so ApiManager.retrofit must
     * be usable before any instance exists.
     */
    protected val companyApprovalService: ICompanyApprovalService = ApiManager.retrofit.create(ICompanyApprovalService::class.java)
    protected  val companyService: ICompanyService = ApiManager.retrofit.create(ICompanyService::class.java)

    //保存公司
    fun addCompanyApproval(fileMap: Map<String, File>, map: Map<String, Any>) {
        // The files and the plain fields go into a single upload body built by
        // FileUploadBodyBuilder. The Boolean result reaches CreateCompanyPresenter as
        // TYPE_GET_ADD_COMPANY.
        asApi(companyApprovalService.addCompanyApproval(FileUploadBodyBuilder(fileMap, map = map).build()), subscriber = this) { result: ApiResponse<Boolean> ->
            EventManager.post(Event(sender = this@CompanyApprovalModel, receiver = CreateCompanyPresenter::class.java, type = SubType.TYPE_GET_ADD_COMPANY, obj = result))
        }
    }

    //申请加入公司
    fun insertSelective(employee: EmployeeApproval,msg:MsgCompanyVisitBody?=null,imName:String?=null) {
        // The employee is sent as a JSON body. If a visit message is given, the result goes to
        // SendCompanyVisitAction; otherwise it goes to ApplyJoinActivity. Both use the same type
        // code, so only the receiver class tells the two paths apart.
        asApi(
                companyApprovalService.insertSelective(JsonRequestBodyBuilder(employee).build()),
                subscriber = this
        ) { result: ApiResponse<CompanyApproval> ->
            if (null != msg) {
                // The new approval id is copied into the visit message before it is sent, so the
                // message points at the approval just created. A refused insert carries no approval.
                if (result.code == 200) {
                    msg.aId = result.data.id
                    result.data.msgCompany = msg
                    // imName is stored as passed, including null.
                    result.data.imName = imName
                }
                // This post also happens when code is not 200. In that case msg.aId keeps its old
                // value, and SendCompanyVisitAction must check the code itself.
                modelPost(this, SendCompanyVisitAction::class.java, SubType.TYPE_INSERT_SELECTIVE, result)
            } else {
                modelPost(sender = this@CompanyApprovalModel, receiver = ApplyJoinActivity::class.java, subType = SubType.TYPE_INSERT_SELECTIVE, obj = result)
            }
        }
    }

    /************************************************* 我的公司     start ****************************************************/
    //获取用户员工审批列表
    fun getUserEmployeeApprovalPages(uid:Int,state:Int? = null){
        // Page 1 with a page size of 10000 pulls the user's approvals in one request instead of
        // paging. state is forwarded unchanged, including null.
        asApi(companyApprovalService.getUserEmployeeApprovalPages(uid,1,10000,state),this){

            result: ApiResponse<ListPages<EmployeeApproval>> ->
            EventManager.post(Event(sender = this@CompanyApprovalModel,receiver = MineFragment::class.java,type = SubType.TYPE_USER_EMPLOYEE_APPROVAL_PAGES,obj = result))
        }
    }
    /**
     * 根据公司id与用户id获取身份信息
     * @param cid 公司id
     * @param uid 用户id
     */
    fun getRoleByCompanyUsers(cid: Int, uid: Int) {
        // The role names come back as a list of strings and are delivered to
        // LeaveMessageDetailsPresenter.
        asApi(companyService.getRoleByCompanyUsers(cId = cid, uId = uid), subscriber = this) { result: ApiResponse<List<String>> ->
            EventManager.post(Event(sender = this@CompanyApprovalModel,receiver = LeaveMessageDetailsPresenter::class.java,type = SubType.TYPE_ROLE_BY_COMPANY_USERS,obj = result))
        }
    }
    //正式员工申请列表
    fun getEmployeeApprovalPages(cId:Int,currentPage:Int,pageSize:Int) {
        // currentPage and pageSize are passed through without any range check. The caller is
        // responsible for valid paging values.
        asApi(companyApprovalService.getEmployeeApprovalPages(cId,currentPage,pageSize), this){
            result:ApiResponse<ListPages<EmployeeApproval>> ->
            EventManager.post(Event(sender = this@CompanyApprovalModel,receiver = CompanyTeamApplyPresenter::class.java,type = SubType.TYPE_GET_EMPLOYEE_APPROVAL_PAGES,obj = result))
        }
    }
    //通过
    fun pass(id:Int){
        // pass and refuse both report to CompanyTeamApplyPresenter, which separates them only by
        // TYPE_PASS (6) and TYPE_REFUSE (7).
        asApi(companyApprovalService.pass(id), this){
            result:ApiResponse<Boolean> ->
            EventManager.post(Event(sender = this@CompanyApprovalModel,receiver = CompanyTeamApplyPresenter::class.java,type = SubType.TYPE_PASS,obj = result))

        }
    }
    //拒绝
    fun refuse(id:Int){
        // The second argument is fixed here, so a caller of refuse cannot supply its own text.
        asApi(companyApprovalService.refuse(id,""), this){
            result:ApiResponse<Boolean> ->
            EventManager.post(Event(sender = this@CompanyApprovalModel,receiver = CompanyTeamApplyPresenter::class.java,type = SubType.TYPE_REFUSE,obj = result))
        }
    }
    /************************************************* 我的公司      end ****************************************************/

    /************************************************* 公司邀请用户     start ****************************************************/
    //同意邀请
    fun passInvite(id:Int,realName:String){
        // passInvite and refuseInvite both report to InviteJoinCompanyActivity and differ only by
        // type, 8 versus 9.
        asApi(companyApprovalService.passInvite(id,realName), this){
            result:ApiResponse<Boolean> ->
            EventManager.post(Event(sender = this@CompanyApprovalModel,receiver = InviteJoinCompanyActivity::class.java,type = SubType.TYPE_PASS_INVITE,obj = result))
        }
    }
    //拒绝邀请
    fun refuseInvite(id:Int,message:String){
        // The message is forwarded unchanged with the invite id.
        asApi(companyApprovalService.refuseInvite(id,message),this){
            result:ApiResponse<Boolean> ->
            EventManager.post(Event(sender = this@CompanyApprovalModel,receiver = InviteJoinCompanyActivity::class.java,type = SubType.TYPE_REFUSE_INVITE,obj = result))
        }
    }
    /************************************************* 公司邀请用户     end ****************************************************/

    //获取审核状态
    fun getUserApprovalStatus(id:Int){
        // MineFragment also receives the approval pages as type 3, so it must check for type 10
        // before treating the result as an Int status.
        asApi(companyApprovalService.getUserApprovalStatus(id), this){
            result:ApiResponse<Int> ->
            EventManager.post(Event(sender = this@CompanyApprovalModel,receiver = MineFragment::class.java,type = SubType.TYPE_USER_APPROVAL_STATUS,obj = result))
        }
    }
}
