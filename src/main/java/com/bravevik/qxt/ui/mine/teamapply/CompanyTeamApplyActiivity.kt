/*
 * Shows a company's join-team applications in a paged list and lets each one be approved or
 * refused. Pages of 10 come from the presenter into getListData, which replaces the list on page 1
 * and appends on later pages, while the refresh helper's head and foot callbacks move currentPage.
 * Tapping an item opens the details screen, and its result comes back through onActivityResult as
 * a pass or refuse call to the presenter.
 */
package com.bravevik.qxt.ui.mine.teamapply

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.OnClick

import com.google.gson.Gson
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.EmployeeApproval
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.PreferencesUtil
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PushToRefreshHelper

import kotlinx.android.synthetic.main.activity_company_team_apply.*

class CompanyTeamApplyActiivity : MVPBaseActivity<CompanyTeamApplyConstract.View, CompanyTeamApplyPresenter>(), CompanyTeamApplyConstract.View, PushToRefreshHelper.IListener, CompanyTeamAdapter.IpassClick {
    var companyTeamAdapter: CompanyTeamAdapter? = null
    // Filled in place by getListData, which clears it only when page 1 arrives.
    var data: ArrayList<EmployeeApproval>? = ArrayList<EmployeeApproval>()
    var cid: Int? = null
    var pushHelper: PushToRefreshHelper? = null
    var KEY_DETAILS = 0x00000010
    // Must equal the result code TeamApplyDetailsActivity sets, or onActivityResult ignores every
    // decision made there.
    var KEY_DETAILS_RESULT = 0x00000020
    var REQUEST_CREATE_DOT = 0x00000090
    var lastPosition: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_team_apply)
        iv_more.setImageDrawable(null)
        tv_title.setText("加入团队申请")
        // A missing extra gives company id 0, which is still sent to the presenter.
        cid = intent.getIntExtra("COMPANY_ID", 0)
        setRecyleview()
        mPresenter.getList(cid!!, currentPage, 10)
        //把通知清空
        var util = PreferencesUtil(this);
        util.saveValue("notice_new_apply",false)
    }

    fun setRecyleview() {
        var mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvTeamList.layoutManager = mLayoutManager
        companyTeamAdapter = CompanyTeamAdapter(this)
        companyTeamAdapter?.data = data
        rvTeamList.adapter = companyTeamAdapter
        companyTeamAdapter?.setPassClick(this)
        // Registers this activity as the listener, so the helper can call back onHeadRefreshed and
        // onFootRefreshed.
        pushHelper = PushToRefreshHelper(ptTeam, true, true, this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 1 on every return to this screen, including right after
        // onCreate and after the details screen closes.
        cid?.let {
            currentPage = 1
            mPresenter.getList(cid!!, currentPage, 10)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    @OnClick(R.id.iv_back)
    fun onBackClicked() {
        finish()
    }

    override fun passClck(id: Int, isPass: Boolean) {
        if (isPass)
            mPresenter.pass(id)
    }

    fun refuse(id: Int) {
        mPresenter.refuse(id)
    }

    override fun itemClick(employeeApproval: EmployeeApproval, position: Int) {

        var bundle = Bundle()
        var json = Gson().toJson(employeeApproval)
        bundle.putString("EMPLOYEE_APPROVAL", json)
        // Only the result code is checked when this screen returns, not the request code.
        JumperUtils.jumpToForResult(this, TeamApplyDetailsActivity().javaClass, KEY_DETAILS, bundle)
        lastPosition = position
    }

    override fun getListData(list: MutableList<EmployeeApproval>?) {
        // Runs for every answer, even a null list, before any other step.
        pushHelper?.release()
        // An empty page after the first is asked for again by the next load-more.
        lastPageEmpty = currentPage > 1 && list.isNullOrEmpty()
        if (list != null) {
            // Only a non-empty first page sets the result and stores its first record's
            // createTime, e.g. a refresh returning 3 records saves the createTime of the first of
            // them.
            if (currentPage == 1 && list.size > 0) {
                setResult(REQUEST_CREATE_DOT)
                var util = PreferencesUtil(this);
                util.saveValue("teamApplyCreateTime",list[0].createTime!!)
            }

            if (currentPage == 1) {
                data?.clear()
                data?.addAll(list)
            } else
                data?.addAll(list)
            companyTeamAdapter?.notifyDataSetChanged()
        }
        // Checked on the whole list, so an empty later page keeps the rows shown, an empty first
        // page shows the empty view, and a null answer leaves the earlier rows in place.
        if (data.isNullOrEmpty()) {
            llNullDataView.visibility = View.VISIBLE
            ptTeam.visibility = View.GONE
        } else {
            llNullDataView.visibility = View.GONE
            ptTeam.visibility = View.VISIBLE
        }
    }

    override fun editCompanyInfoFailed(msg: String) {
        ToastUtils.showToast(msg)
    }

    // Starts at 1, e.g. two foot refreshes that both return records ask for pages 2 then 3, and
    // onHeadRefreshed or onResume set it back to 1.
    var currentPage = 1
    private var lastPageEmpty = false

    override fun onFootRefreshed() {
        // The counter advances before the request, unless the page last asked for came back empty.
        if (!lastPageEmpty) currentPage++
        mPresenter.getList(cid!!, currentPage, 10)
    }

    override fun onHeadRefreshed() {
        currentPage = 1
        mPresenter.getList(cid!!, currentPage, 10)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no Intent, or any other result code such as the cancel from a back press,
        // changes nothing.
        if (resultCode == KEY_DETAILS_RESULT) {
            if (data != null) {
                var isPass = data.getBooleanExtra("isPass", false)
                if (isPass)
                    // An id missing from the result is sent as 0.
                    passClck(data.getIntExtra("id", 0), true)
                else
                    refuse(data.getIntExtra("id", 0))
            }
        }
    }

}
