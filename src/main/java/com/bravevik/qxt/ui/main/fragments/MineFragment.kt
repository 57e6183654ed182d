/*
 * Builds the signed-in user's profile screen: avatar and name, identity-check badge, company name
 * and role, a manager entry and a new-apply dot. After the view exists, onActivityCreated
 * registers the fragment with EventManager.eventBus and the default EventBus, creates the three
 * models, and getData fires the identity and approval-status requests. Model answers come back as
 * events that handleEvent routes by sender and subType to handlers that update views and the
 * static CompanyModel.userCompanyName. An approval status can chain further requests, such as
 * company info or approval pages. Two screens are started for a result so that onActivityResult
 * can re-query status or hide the dot, and onDestroyView unregisters everything and releases the
 * models.
 */
package com.bravevik.qxt.ui.main.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.CompanyApproval
import com.bravevik.qxt.beans.CompanyUserInfo
import com.bravevik.qxt.beans.EmployeeApproval
import com.bravevik.qxt.beans.Identity
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.event.NoticeEvent
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.CompanyApprovalModel
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.models.IdentityModel
import com.bravevik.qxt.ui.dynamic.person.MinedynamicActiivity
import com.bravevik.qxt.ui.mine.MineCardActiivity
import com.bravevik.qxt.ui.mine.MineInfoActiivity
import com.bravevik.qxt.ui.mine.SettingActiivity
import com.bravevik.qxt.ui.mine.certification.MineCertificationActiivity
import com.bravevik.qxt.ui.mine.collect.MineCollectActiivity
import com.bravevik.qxt.ui.mine.createcompany.CompanyManagerActiivity
import com.bravevik.qxt.ui.mine.joincompany.CompanyJoinActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.NetworkStateUtils
import com.bravevik.qxt.utils.NoticeMessageUtils
import com.bravevik.qxt.utils.PreferencesUtil
import com.bravevik.qxt.utils.ToastUtils

import java.lang.reflect.Type

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as an EventReceiver: the models it owns report results through handleEvent, and it also
 * subscribes to NoticeEvent on the default EventBus.
 */
class MineFragment : Fragment(), EventReceiver {

    var viewUnbinder: Unbinder? = null
    /**
     * The three models are assigned in onActivityCreated; any method that reads them earlier,
     * including onDestroyView, throws UninitializedPropertyAccessException.
     */
    lateinit var companyModel: CompanyModel
    lateinit var companyApprovalModel:CompanyApprovalModel
    lateinit var identityModel: IdentityModel
    /**
     * Request code for CompanyJoinActivity; when it returns, onActivityResult asks for the
     * approval status again.
     */
    val TYPE_REFRESH = 16
    /**
     * Request code for CompanyManagerActiivity; any return with this code hides the dot, whatever
     * the resultCode.
     */
    var REQUEST_CREATE_DOT=144

    /**
     * Fires independent requests whose answers arrive later in handleEvent, then sets the dot from
     * preferences at once; when there is no token, only the dot is updated.
     */
    private fun getData() {
        ApiManager.token?.additionalInformation?.id?.let {
            identityModel.getIdentityByUId(it)
        }
        ApiManager.token?.additionalInformation?.id?.let {
            // Inside let the id is already non-null, so this test passes only when the id differs
            // from 0.
            if (null==ApiManager.token?.additionalInformation?.id||0!=ApiManager.token?.additionalInformation?.id)
                //查看个人相关的入职信息
                companyApprovalModel.getUserApprovalStatus( ApiManager.token?.additionalInformation?.id!!)
        }
        // Runs whether or not a token exists, because the dot depends only on a stored preference.
        setDotState()
    }
    /**
     * Draws from the cached static company state, so it needs only the view and can run before the
     * models exist.
     */
    fun setInitData() {
        // Both null and "" count as empty and show the placeholder text along with the
        // certification link.
        if (TextUtils.isEmpty(CompanyModel.userCompanyName)) {
            requireView().findViewById<TextView>(R.id.tv_company).text="还未进行企业认证"
            requireView().findViewById<TextView>(R.id.tv_goto_certification).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_company).text= CompanyModel.userCompanyName
        }
        // A cached CompanyUserInfo overrides the text set above and may reveal the manager entry
        // through setCompanyName.
        CompanyModel.myCompanyUserInfo?.let { setCompanyName(it) }
    }

    /**
     * 获取公司角色状态存储
     */
    fun getCompanyAndApproval(status:Int){
        // The status argument is passed to both requests; setCertificationStatus calls this with
        // 0, and the answers come back as TYPE_USER_EMPLOYEE_APPROVAL_PAGES and
        // TYPE_USER_COMPANY_APPROVAL events.
        if (null != ApiManager.token?.additionalInformation?.id) {
            if (null==ApiManager.token?.additionalInformation?.id||0!=ApiManager.token?.additionalInformation?.id)
            //查看个人相关的入职信息
            companyApprovalModel.getUserEmployeeApprovalPages( ApiManager.token?.additionalInformation?.id!!,status)
        }
        //获取用户公司对应的审批状态
        companyModel.getUserCompanyApproval(status)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater.inflate(R.layout.fragment_mine, container, false)
        // Binding wires the @OnClick methods below to views in the inflated layout.
        viewUnbinder = ButterKnife.bind(this, mView)
        return mView
    }

    /**
     * The order matters: setInitData needs the view from onCreateView, and the models must exist
     * before the default EventBus registration on the next lines, because a sticky NoticeEvent is
     * delivered during register and can call getData at once.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.register(this)
        }
        setInitData()
        companyApprovalModel= CompanyApprovalModel()
        companyModel = CompanyModel()
        identityModel = IdentityModel()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        getData()
    }

    /**
     * Keeps the EventReceiver default.
     */
    override fun getMainType(): Type {
        return super.getMainType()
    }

    /**
     * Runs on the main thread, so the handlers reached from here may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    /**
     * Reloads the avatar and name each time the fragment starts, not only when it is first
     * created.
     */
    override fun onStart() {
        super.onStart()
        setData()
    }

    @OnClick(R.id.tv_goto_certification, R.id.vUserDetailsTouchableRight,R.id.ll_manager, R.id.ll_certification, R.id.ll_collect, R.id.iv_setting, R.id.tv_my_card
            , R.id.tv_dynamic)
    fun click(view: View) {
        // A rapid repeated tap is dropped, so a double tap cannot open two screens.
        if (ClickUtil.isFastClick()) {
            return;
        }
        when(view.id) {
            R.id.ll_certification -> {
                // The unchecked cast to Class<Any> only matches the parameter type of jumpAct.
                jumpAct(MineCertificationActiivity().javaClass as Class<Any>)
            }
            R.id.ll_collect -> {
                jumpAct(MineCollectActiivity().javaClass as Class<Any>)
            }
            R.id.ll_manager -> {//企业管理员
                val intent = Intent()
                val dot=requireView().findViewById<View>(R.id.mineViewDot)
                // The value 0 is View.VISIBLE, so the manager screen receives true exactly when
                // the dot is currently shown.
                intent.putExtra("show_dot", dot.visibility==0)
                intent.setClass(activity, CompanyManagerActiivity().javaClass)
                startActivityForResult(intent, REQUEST_CREATE_DOT)
            }
            R.id.iv_setting -> {
                jumpAct(SettingActiivity().javaClass as Class<Any>)
            }
            R.id.tv_my_card -> {
                //我的名片
                val bundle = Bundle()
                bundle.putString("COMPANY_NAME", CompanyModel.userCompanyName)
                // Passes the cached company name, which may be null; activity!! throws if the
                // fragment is detached.
                JumperUtils.jumpTo(activity!!, MineCardActiivity().javaClass,bundle);
            }
            R.id.tv_goto_certification,R.id.vUserDetailsTouchableRight -> {//跳转到公司认证页面
                val intent = Intent()
                intent.setClass(activity, CompanyJoinActivity().javaClass)
                // Started for a result so that, on return, onActivityResult re-queries the
                // approval status.
                startActivityForResult(intent, TYPE_REFRESH)
            }
            R.id.tv_dynamic -> {
                //我的动态
                jumpAct(MinedynamicActiivity().javaClass as Class<Any>)
            }
        }
    }

    //查看我的资料详情
    @OnClick(R.id.tv_mine_info,R.id.viewPlaceholder,R.id.iv_edit)
    fun openMineInfo(){
        // The same fast-click guard as in click applies to the three profile views bound here.
        if (ClickUtil.isFastClick()) {
            return;
        }
        jumpAct(MineInfoActiivity().javaClass as Class<Any>)
    }

    /**
     * Opens the activity directly with no extras.
     */
    fun jumpAct(clazz: Class<Any>) {
        startActivity(Intent(activity, clazz))
    }

    override fun handleError(throwable: Throwable) {
        TODO("not implemented")
    }

    /**
     * Routing compares sender identity against this fragment's own model instances, so events from
     * any other sender, or with an unlisted subType, are ignored.
     */
    override fun handleEvent(event: Event) {
        if (event.from == companyModel) {
            when (event.subType) {
                CompanyModel.SubType.GET_USER_COMPANY_INFO_PAGES -> handleGetCompanyRoles(event)
                CompanyModel.SubType.TYPE_USER_COMPANY_APPROVAL-> handleGetCreateCompany(event)
            }
        }else if (event.from==identityModel){
            when(event.subType){
                IdentityModel.SubType.GET_IDENTITY_BY_UID->{
                    handleSaveIdentity(event)
                }
            }
        }else if (event.from==companyApprovalModel){

            when(event.subType){
                CompanyApprovalModel.SubType.TYPE_USER_EMPLOYEE_APPROVAL_PAGES->{
                    // The content must be an ApiResponse, because a failed cast gives null and
                    // getUserEmployeeApprovalResult then throws on !!.
                    getUserEmployeeApprovalResult(event.content as? ApiResponse<ListPages<EmployeeApproval>>)
                }
                CompanyApprovalModel.SubType.TYPE_USER_APPROVAL_STATUS->{
                    val response = event.content as? ApiResponse<*>
                    // Only code 200 is used; data must be a Number, so a JSON value of 3.0 becomes
                    // 3, and setCertificationStatus(3) then loads the company info.
                    if (response!!.code==200){
                    val status=(response.data as Number).toInt()
                    setCertificationStatus(status)}
                }
            }
        }
    }

    /**
     * 处理实名认证的信息
     */
    fun handleSaveIdentity(event: Event) {
        // A null content is ignored silently, while a non-200 code shows a failure toast.
        val result=event.content as? ApiResponse<*>
        if (result!=null){
            if (result.code!=200){
                ToastUtils.showToast("获取身份认证信息失败")
            }else{
                val identity=result.data as? Identity
                if (identity!=null){
                    // Status 0 shows "under review" and 2 shows "not passed", both on a red shape;
                    // 1 shows "verified" with blue text and a blue shape; any other value leaves
                    // the badge unchanged.
                    when(identity.status){
                        0->{
                            requireView().findViewById<TextView>(R.id.tvStatus).text="审核中"
                            requireView().findViewById<TextView>(R.id.tvStatus).background= ContextCompat.getDrawable(activity!!,R.drawable.bg_circle_red_shape)
                        }
                        1->{
                            requireView().findViewById<TextView>(R.id.tvStatus).text="已认证"
                            requireView().findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(activity!!,R.color.textBlue))
                            requireView().findViewById<TextView>(R.id.tvStatus).background= ContextCompat.getDrawable(activity!!,R.drawable.bg_blue_circle_shape)
                        }
                        2->{
                            requireView().findViewById<TextView>(R.id.tvStatus).text="未通过"
                            requireView().findViewById<TextView>(R.id.tvStatus).background= ContextCompat.getDrawable(activity!!,R.drawable.bg_circle_red_shape)
                        }
                    }
                }
            }
        }
    }

    //获取公司创建状态
    fun handleGetCreateCompany(event: Event) {
        // Only the first record is read; a null or empty list leaves the view untouched.
        val result = (event.content as? ApiResponse<*> )?.data as ListPages<CompanyApproval>?
        val records=result?.records as? List<CompanyApproval>
        if (records.isNullOrEmpty()) return
        // Any approvalStatus other than 2 shows that record's name and caches it in the static
        // name; 2 brings back the "go certify" link and makes the details area tappable.
        if (records.get(0).approvalStatus!=2){
            requireView().findViewById<TextView>(R.id.tv_company).text=records.get(0).name
            CompanyModel.userCompanyName=records.get(0).name
        }else{
            requireView().findViewById<TextView>(R.id.tv_goto_certification).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_goto_certification).text="去认证"
            requireView().findViewById<View>(R.id.vUserDetailsTouchableRight).isClickable=true
        }
    }

    /**
     * A null code covers both a failed cast and a missing response and is ignored; codes other
     * than 200 and -1 are ignored as well.
     */
    fun handleGetCompanyRoles(event: Event) {
        val result = event.content as? ApiResponse<ListPages<CompanyUserInfo>>
        when(result?.code) {
            null -> {
            }
            200 -> {
                //获取权限列表成功
                val comUserInfo = result.data?.records
                if (comUserInfo!=null){
                    // With records, only the first one is applied; an empty list instead shows the
                    // certification link, unless it already reads "passed".
                    if (comUserInfo.size>0){
                        setCompanyName(comUserInfo[0])
                    }else{
                        Log.i("tv_goto_certification","View.VISIBLE-----------------------")
                        if (!requireView().findViewById<TextView>(R.id.tv_goto_certification).text.equals("已通过")){
                            requireView().findViewById<TextView>(R.id.tv_goto_certification).visibility = View.VISIBLE
                        }
                        requireView().findViewById<View>(R.id.vUserDetailsTouchableRight).isClickable=true
                    }
                }
            }
            -1 -> ToastUtils.showToast("获取用户角色失败")
        }
    }

    /**
     * The name is always shown, and the branch below applies only to roles other than "member", a
     * null role included.
     */
    private fun setCompanyName(comUserInfo: CompanyUserInfo) {
        requireView().findViewById<TextView>(R.id.tv_company).text=comUserInfo.companyName
        if ( "member" != comUserInfo.role ) {
            requireView().findViewById<RelativeLayout>(R.id.ll_manager).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_company).text=comUserInfo.companyName
            requireView().findViewById<View>(R.id.vUserDetailsTouchableRight).isClickable=false
            val drawable = activity?.resources?.getDrawable(R.drawable.my_certification_label)
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size here or the label would not appear.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            requireView().findViewById<TextView>(R.id.tv_company).setCompoundDrawables(null, null, drawable, null)
        }

    }

    /**
     * Does nothing without a user id; both branches bind the name and the logo for that id, and
     * the offline branch also calls getRecordByUserId.
     */
    fun setData() {
        val id = ApiManager.token?.additionalInformation?.id
        id?.apply {
            val context: Context = requireView().findViewById<ImageView>(R.id.iv_logo).getContext()
            if (NetworkStateUtils.isNetworkConnected(context)) {
                Avatar.with(this@MineFragment).loadByUserId(this).into(requireView().findViewById<TextView>(R.id.tv_mine_name)).into(requireView().findViewById<ImageView>(R.id.iv_logo))
            } else {
                Avatar.with(this@MineFragment).loadByUserId(this).into(requireView().findViewById<TextView>(R.id.tv_mine_name)).into(requireView().findViewById<ImageView>(R.id.iv_logo)).getRecordByUserId()
            }
        }
    }

    /**
     * 查看我的企业邀请
     */
    fun getUserEmployeeApprovalResult(response: ApiResponse<ListPages<EmployeeApproval>>?) {
        // A null response throws; any non-200 code shows a toast, and a 200 with null or empty
        // records changes nothing.
        when (response!!.code){
            200 -> {
                response.data?.records?.takeIf { it.isNotEmpty() }?.apply {
                    requireView().findViewById<TextView>(R.id.tv_company).text=get(0).companyName
                    CompanyModel.userCompanyName=get(0).companyName
                    // Asks for the user's role in the first inviting company; cId and the token id
                    // must both be non-null or !! throws.
                    companyApprovalModel.getRoleByCompanyUsers(get(0).cId!!, ApiManager.token?.additionalInformation?.id!!)
                }
            }
            else -> ToastUtils.showToast("查看我的企业邀请失败")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 注意butterknife的解绑
        viewUnbinder?.unbind()
        // Both buses are unregistered so that no event reaches this fragment after its view is
        // gone.
        EventBus.getDefault().removeStickyEvent(this)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.unregister(this)
        }
        // The models are released last, after the buses are unregistered.
        companyModel.releaseAll()
        companyApprovalModel.releaseAll()
        identityModel.releaseAll()
    }

    /**
     * 设置认证状态
     */
    fun setCertificationStatus(status:Int) {
        // Status 1 resets the screen to uncertified and clears the cached name; 2 shows "pending
        // approval" with taps disabled and fetches approval data with status 0; 3 requests company
        // info; any other value changes nothing.
        when(status){
           1->{
               //重新认证
               requireView().findViewById<TextView>(R.id.tv_goto_certification).visibility=View.VISIBLE
               requireView().findViewById<TextView>(R.id.tv_goto_certification).text="去认证"
               requireView().findViewById<View>(R.id.vUserDetailsTouchableRight).isClickable=true
               requireView().findViewById<TextView>(R.id.tv_company).text="还未进行企业认证"
               CompanyModel.userCompanyName=null
           }
            2->{
                requireView().findViewById<TextView>(R.id.tv_goto_certification).visibility=View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_goto_certification).text="待审批"
                requireView().findViewById<TextView>(R.id.tv_goto_certification).isClickable=false
                requireView().findViewById<View>(R.id.vUserDetailsTouchableRight).isClickable=false
                requireView().findViewById<TextView>(R.id.tv_goto_certification).setCompoundDrawables(null, null, null, null)
                requireView().findViewById<View>(R.id.viewPlaceholder).visibility=View.GONE
                getCompanyAndApproval(0)
            }
           3->{
               //通过，获取公司信息
               ApiManager.token?.additionalInformation?.id?.let {
                   //获取公司信息
                   companyModel.getUserCompanyInfoPages(1,10)
                   // Page 1 with size 10 asks for the first ten company records; the answer
                   // arrives as GET_USER_COMPANY_INFO_PAGES and is handled by
                   // handleGetCompanyRoles.
                   requireView().findViewById<View>(R.id.vUserDetailsTouchableRight).isClickable=false
               }
           }
       }
    }

    /**
     * resultCode is not checked, so backing out of CompanyJoinActivity also triggers the status
     * query.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==TYPE_REFRESH){
            Log.i("xuad","TYPE_REFRESH------------")
            if (null != ApiManager.token?.additionalInformation?.id) {
                // The first test cannot hold inside the outer null check, so the request runs only
                // for a non-zero id.
                if (null==ApiManager.token?.additionalInformation?.id||0!=ApiManager.token?.additionalInformation?.id){
                    Log.i("xuad","TYPE_REFRESH------------request")
                    //获取个人审核信息
                   companyApprovalModel.getUserApprovalStatus(ApiManager.token?.additionalInformation?.id!!)
                }
            }
        }else if (REQUEST_CREATE_DOT == requestCode) {
            requireView().findViewById<View>(R.id.mineViewDot).visibility=View.GONE
        }
    }

    /**
     * Being sticky, a notice posted before registration is still delivered when onActivityCreated
     * registers, and only employee-approval notices refresh the data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun notice(noticeEvent: NoticeEvent) {
        if (NoticeMessageUtils.TYPE_MESSAGE_EMPLOYEE_APPROVAL == noticeEvent.typeMessage) {
            getData()
        }
    }
    /**
     * Reads the "notice_new_apply" flag with a default of false, so a missing key hides the dot;
     * activity!! throws if the fragment is detached.
     */
    fun setDotState(){
        if (PreferencesUtil(activity!!).getBoolean("notice_new_apply",false)) requireView().findViewById<View>(R.id.mineViewDot).visibility=View.VISIBLE else requireView().findViewById<View>(R.id.mineViewDot).visibility=View.GONE
    }

}
