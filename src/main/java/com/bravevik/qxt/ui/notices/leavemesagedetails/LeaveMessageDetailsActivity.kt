/*
 * Shows one leave message with its paged list of replies, and lets a user whose role allows it
 * post a new reply. onCreate first reads the intent extras into leaveMessage and a reusable reply
 * template, then builds the list adapter and pull-to-refresh helper, and finally asks the
 * presenter for the company role and the first page of replies. The presenter answers through
 * getRole, getLeaveMessageReply, addSuccess and addFailed. leaveMessageReplyList is shared with
 * the adapter and pageNum tracks paging, so both refresh callbacks and the reply callback must
 * keep them in step.
 */
package com.bravevik.qxt.ui.notices.leavemesagedetails

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.google.gson.Gson
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.LeaveMessageReply
import com.bravevik.qxt.beans.entity.LeaveMessage
import com.bravevik.qxt.ui.dynamic.SpacesItemDecoration
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.Constants
import com.bravevik.qxt.utils.DensityUtil
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PushToRefreshHelper

import kotlinx.android.synthetic.main.activity_leave_message_details.*

import java.util.ArrayList

class LeaveMessageDetailsActivity : MVPBaseActivity<LeaveMessageDetailsConstract.View, LeaveMessageDetailsPresenter>(), LeaveMessageDetailsConstract.View, PushToRefreshHelper.IListener, RecyclerViewClickHelper.OnRecyclerViewItemClicked {

    lateinit var pushHelper: PushToRefreshHelper
    lateinit var adpater: LeaveMessageDetailsAdapter
    lateinit var leaveMessage: LeaveMessage
    lateinit var leaveMessageReply: LeaveMessageReply
    lateinit var imm: InputMethodManager
    /**
     * Current reply page, requested 10 at a time; reset to 1 by onHeadRefreshed and incremented by
     * onFootRefreshed.
     */
    var pageNum = 1
    /**
     * This same instance is handed to the adapter, so it is only mutated in place and then
     * notified, never reassigned.
     */
    var leaveMessageReplyList: ArrayList<LeaveMessageReply> = arrayListOf()
    var leaveMessageStatus: Boolean = false  // 留言    已读/未读
    var applyStatus: Boolean = false  // 回复留言    已读/未读
    /**
     * Filled by getIntentdata; mId and cId are force-unwrapped later, so that method must run
     * first.
     */
    var acceptuid: Int? = null
    var mId: Int? = null
    var cId: Int? = null
    /**
     * Gate for showing tvApply and for both reply paths; set only in getRole.
     */
    var role: Boolean = false

    /**
     * Tapping any reply row closes the input bar and keyboard.
     */
    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        llInput.visibility = View.GONE
        hideKeyboard()
    }


    /**
     * Appends rather than replaces, so footer loads extend the list; onHeadRefreshed clears it
     * beforehand when starting over.
     */
    override fun getLeaveMessageReply(list: List<LeaveMessageReply>) {
        leaveMessageReplyList.addAll(list)
        adpater.notifyDataSetChanged()
        pushHelper.release()
        Log.i("ddd", "-getLeaveMessageReply--------------------------------------")
    }

    /**
     * Re-enables the send button that ivSendApply disabled while the request was pending.
     */
    override fun addFailed(msg: String?) {
        ivSendApply.isEnabled = true
        ToastUtils.showToast("回复留言失败")
    }

    /**
     * Reloads from page 1 so the new reply appears, and marks the result so the caller knows the
     * data changed.
     */
    override fun addSuccess() {
        ivSendApply.isEnabled = true
        onHeadRefreshed()
        setResult(Constants.KEY_RESULT_UPDATE)
        ToastUtils.showToast("回复留言成功")
    }

    /**
     * For example, after page 1 is shown, a footer pull requests page 2 with size 10.
     */
    override fun onFootRefreshed() {
        pageNum++
        mPresenter.getLeaveMessageReplyPagesByMId(mId!!, pageNum, 10)
    }

    override fun onHeadRefreshed() {
        // Clearing before the request keeps page 1 from being appended twice.
        leaveMessageReplyList.clear()
        adpater.notifyDataSetChanged()
        pageNum = 1
        mPresenter.getLeaveMessageReplyPagesByMId(mId!!, pageNum, 10)
    }

    /**
     * The server result decides whether tvApply is shown. The creator of the message is also
     * allowed to reply, and that is set before the visibility step, so it also shows tvApply.
     */
    override fun getRole(role: Boolean) {
        this.role = role
        if (leaveMessage.createBy == ApiManager.getToken()?.additionalInformation?.id) {
            this.role = true
        }
        if (this.role) {
            tvApply.visibility = View.VISIBLE
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_message_details)
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Order matters: setAdapter needs leaveMessage and the list, and the presenter calls below
        // use mId and cId set here.
        getIntentdata()
        setAdapter()
        Log.i("ddd", "---------------------------------------")
        // Requires a stored token with an id; the force-unwrap throws otherwise.
        mPresenter.getCompanyRole(cId!!, ApiManager.getToken()?.additionalInformation?.id!!)
        mPresenter.getLeaveMessageReplyPagesByMId(mId!!, pageNum, 10)
        // Only one read-status call is made; when the message flag is set, the reply flag is
        // ignored.
        if (leaveMessageStatus) {
            mPresenter.changeReadStatus(leaveMessage.id!!)
            setResult(Constants.KEY_RESULE_READED)
        } else if (applyStatus) {
            mPresenter.changeApplyReadStatus(leaveMessage.id!!)
        }
        // Routes item clicks on rvApply to onItemClicked.
        RecyclerViewClickHelper(getContext()!!, rvApply, 0, this, null, true)

    }

    fun getIntentdata() {
        leaveMessageReply = LeaveMessageReply()
        leaveMessage = Gson().fromJson(intent.getStringExtra("leaveMessage"), LeaveMessage().javaClass)
        leaveMessage.companyName = intent.getStringExtra("COMPANY_NAME")
        leaveMessageStatus = intent.getBooleanExtra("leave_message_read_status", false)
        applyStatus = intent.getBooleanExtra("leave_message_apply_read_status", false)
        acceptuid = leaveMessage.createBy
        mId = leaveMessage.id
        // Falls back to 0 when the extra is absent.
        cId = intent.getIntExtra("COMPANY_ID", 0)
        // One reply object is reused for every send; only its content is overwritten each time.
        leaveMessageReply.mId = mId
        leaveMessageReply.createBy = ApiManager.getToken()?.additionalInformation?.id
    }


    /**
     * 显示输入法
     */
    @OnClick(R.id.tvApply)
    fun showSoft() {

        if (!role) {
            ToastUtils.showToast("您不是管理员，不能回复该留言")
            return
        }
        llInput.visibility = View.VISIBLE
        etApply.requestFocus()
        // The 100 ms delay lets focus settle before the keyboard is requested.
        etApply.postDelayed({
            imm.showSoftInput(etApply!!, 0)
        }, 100)
    }


    /**
     * 返回
     */
    @OnClick(R.id.ivBack)
    fun back() {
        finish()
    }


    /**
     * 留言回复
     */
    @OnClick(R.id.ivSendApply)
    fun ivSendApply() {

        // The bar and keyboard close even when validation then rejects the reply.
        llInput.visibility = View.GONE
        hideKeyboard()
        if (TextUtils.isEmpty(etApply.text.toString())) {
            ToastUtils.showToast("您的回复内容为空")
            return
        }
        if (!role) {
            ToastUtils.showToast("您不是管理员，不能回复该留言")
            return
        }
        leaveMessageReply.content = etApply.text.toString()
        // Stays disabled until addSuccess or addFailed, which blocks repeated sends.
        ivSendApply.isEnabled = false
        Log.e("xuad", Gson().toJson(leaveMessageReply))
        mPresenter.insertSelective(leaveMessageReply)
    }

    fun setAdapter() {
        rvApply.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adpater = LeaveMessageDetailsAdapter(this, leaveMessageReplyList, leaveMessage)
        rvApply.addItemDecoration(SpacesItemDecoration(DensityUtil.dp2px(this, 5f)))
        rvApply.adapter = adpater
        // This activity is passed as the IListener, so head and foot pulls call onHeadRefreshed
        // and onFootRefreshed.
        pushHelper = PushToRefreshHelper(ptApply, true, true, this)
    }

    fun ShowKeyboard(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)
    }

    /*
    * 隐藏软键盘
    * */
    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(ivSendApply.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any keyboard still open for the input field as the screen goes away.
        imm.hideSoftInputFromWindow(etApply.windowToken, 0)
    }
}
