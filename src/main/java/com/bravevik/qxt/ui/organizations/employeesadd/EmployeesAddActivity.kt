/*
 * Opens the add-employees screen for one company. Tapping visit starts FriendSelectActivity with
 * an action carrying the company id and name. The company id comes from the launching intent; a
 * missing one shows a toast and finishes the screen.
 */
package com.bravevik.qxt.ui.organizations.employeesadd

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.SendCompanyVisitAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.ToastUtils

class EmployeesAddActivity: MVPBaseActivity<EmployeesAddConstract.View, EmployeesAddPresenter>(), EmployeesAddConstract.View {
    private var companyId: Int = -1
    private var companyName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employees_add)
        companyId = intent.getIntExtra("COMPANY_ID", -1)
        companyName = intent.getStringExtra("COMPANY_NAME")
        if (companyId < 0) {
            ToastUtils.showToast("缺少参数")
            finish()
        }
    }

    @OnClick(R.id.ivBack)
    fun onBackClicked() {
        finish()
    }

    @OnClick(R.id.tvVisit)
    fun onVisit() {
        // Ignores repeated quick taps, so only one selection screen is started.
        if (ClickUtil.isFastClick()) {
            return
        }
        val intent = Intent(this, FriendSelectActivity::class.java)
        intent.putExtra("TITLE", "选择")
        // The Parcelable cast makes putExtra use its Parcelable overload for the action.
        intent.putExtra("ACTION", SendCompanyVisitAction(companyId, companyName!!) as Parcelable)
        startActivity(intent)
    }
}
