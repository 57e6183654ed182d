/*
 * Shows one employee of a company and lets the user open profession selection for them or remove
 * them from the company. The employee and company ids come from the launching intent, and the
 * screen closes at once if either is missing. Each time the screen starts or is pulled down to
 * refresh, it reloads the avatar and asks EmployeeEditPresenter for the employee's professions.
 * The presenter answers through the View callbacks, which join the result into one line or show a
 * toast. A confirmed delete also goes through the presenter, and success closes the screen.
 */
package com.bravevik.qxt.ui.organizations.employeeedit

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.ui.organizations.professionselect.ProfessionSelectActivity
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PushToRefreshHelper

class EmployeeEditActivity: MVPBaseActivity<EmployeeEditContract.View, EmployeeEditPresenter>(), EmployeeEditContract.View, PushToRefreshHelper.IListener {
    private lateinit var pushHelper: PushToRefreshHelper

    /**
     * Set from intent extras in onCreate; -1 means the extra was absent, which onCreate rejects
     * before anything else uses these ids.
     */
    private var mUserId: Int = -1
    private var mCompanyId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_edit)
        mUserId = intent.getIntExtra("FRIEND_USERID", -1)
        mCompanyId = intent.getIntExtra("COMPANY_ID", -1)

        if (mUserId < 0 || mCompanyId < 0) {
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }

        // The current user cannot remove themselves from the company
        val selfUserId = ApiManager.getToken()?.additionalInformation?.id
        // The comparison happens only when a token with user details exists; otherwise the delete
        // entry stays visible.
        if (selfUserId != null && mUserId == selfUserId) {
            findViewById<TextView>(R.id.tvDeleteFromCompany).visibility = View.GONE
        }

        pushHelper = PushToRefreshHelper(findViewById(R.id.pvContent), true, false, this)
    }

    /**
     * Runs again when returning from ProfessionSelectActivity, so changes made there show up
     * without a manual refresh.
     */
    override fun onStart() {
        super.onStart()
        updateView()
        mPresenter.loadProfessionList(mUserId, mCompanyId)
    }

    @OnClick(R.id.ivBack)
    fun onBack() {
        finish()
    }

    @OnClick(R.id.tvFinish)
    fun onFinish() {
        finish()
    }

    @OnClick(R.id.llProfessions)
    fun onProfessions() {
        val intent = Intent(this, ProfessionSelectActivity::class.java)
        intent.putExtra("COMPANY_ID", mCompanyId)
        intent.putExtra("FRIEND_USERID", mUserId)
        startActivity(intent)
    }

    @OnClick(R.id.tvDeleteFromCompany)
    fun onDeleteEmployeeClicked() {
        // Deletion is requested only from the positive button; the negative button has no listener
        // and just dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("您确定要删除该员工吗？删除之后不可恢复")
            .setNegativeButton("取消", null)
            .setPositiveButton("删除") { _, _ ->
                mPresenter.deleteEmployee(mUserId, mCompanyId)
            }
            .show()
    }

    override fun onHeadRefreshed() {
        updateView()
        mPresenter.loadProfessionList(mUserId, mCompanyId)
    }

    override fun onFootRefreshed() {
    }

    fun updateView() {
        Avatar.with(this).loadByUserId(mUserId).into(findViewById<TextView>(R.id.tvName))
    }

    override fun onProfessionListLoad(page: Page<Profession>) {
        pushHelper.release()

        // Joins majors with the enumeration mark: majors A and B give "A、B", while null or empty
        // records leave the text blank.
        val builder = StringBuilder()
        page.records?.forEach {
            if (builder.isNotEmpty()) {
                builder.append("、")
            }
            builder.append(it.major)
        }
        findViewById<TextView>(R.id.tvProfessions).text = builder.toString()
    }

    override fun onProfessionListLoadFailed(msg: String?) {
        ToastUtils.showToast("加载失败 $msg")
        pushHelper.release()
    }

    override fun onDeleteEmployee() {
        ToastUtils.showToast("删除成功")
        finish()
    }

    override fun onDeleteEmployeeFailed(msg: String?) {
        ToastUtils.showToast("删除失败 $msg")
    }

    override fun onApiException() {
        pushHelper.release()
    }
}
