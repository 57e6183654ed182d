package com.bravevik.qxt.company

import android.view.View
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.click
import com.bravevik.qxt.AppDriver.next
import com.bravevik.qxt.AppDriver.settle
import com.bravevik.qxt.AppDriver.text
import com.bravevik.qxt.AppDriver.type
import com.bravevik.qxt.AppDriver.waitUntil
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.ui.mine.createcompany.CompanyManagerActiivity
import com.bravevik.qxt.ui.mine.createcompany.CreateCompanyActivity
import com.bravevik.qxt.ui.mine.joincompany.ApplyJoinActivity
import com.bravevik.qxt.ui.mine.joincompany.CompanyJoinActivity
import com.bravevik.qxt.ui.mine.teamapply.TeamApplyDetailsActivity
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompanyJobsTest {
    @Before
    fun setUp() = AppDriver.reset()

    @Test
    fun createCompanyPendingUntilTheOperatorApproves() {
        val main = AppDriver.login()
        click(main, R.id.tvMineTab)
        click(main, R.id.tv_goto_certification)
        val join = next() as CompanyJoinActivity
        click(join, R.id.tv_create)
        val create = next() as CreateCompanyActivity
        type(create, R.id.et_company_name, "星辰科技")
        click(create, R.id.iv_license)
        AppDriver.pickPicture(create)
        click(create, R.id.bt_submit)
        AppDriver.returnResult(create, join)
        assertTrue(join.isFinishing)
        val approval = AppDriver.api("/api/companyApproval/getUserCompanyApproval", ApiManager.token!!.value,
                mapOf("pageNum" to 1, "pageSize" to 1))["data"].asJsonObject["records"].asJsonArray.single().asJsonObject
        assertEquals(0, approval["approvalStatus"].asInt)
        assertTrue(approval["licenseUrl"].asString.isNotEmpty())

        val pending = AppDriver.start()
        click(pending, R.id.tvMineTab)
        waitUntil("the pending company on the mine page") { text(pending, R.id.tv_company) == "星辰科技" }
        assertEquals(View.GONE, pending.findViewById<View>(R.id.ll_manager).visibility)

        AppDriver.api("/operator/companyApproval/pass", params = mapOf("id" to approval["id"].asInt))
        val owner = AppDriver.start()
        click(owner, R.id.tvMineTab)
        waitUntil("the manager entry") { owner.findViewById<View>(R.id.ll_manager).visibility == View.VISIBLE }
        click(owner, R.id.ll_manager)
        val manager = next() as CompanyManagerActiivity
        waitUntil("my company in the manager") { text(manager, R.id.tv_name) == "星辰科技" }
    }

    @Test
    fun searchCompaniesAndApplyToJoin() {
        val owner = AppDriver.signUp(OWNER)
        val companyId = AppDriver.company(owner, "星辰科技")
        val main = AppDriver.login()
        click(main, R.id.tvMineTab)
        click(main, R.id.tv_goto_certification)
        val join = next() as CompanyJoinActivity
        type(join, R.id.etSearch, "月亮")
        waitUntil("the hint that nothing matches") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        type(join, R.id.etSearch, "星辰")
        val list = join.findViewById<RecyclerView>(R.id.rvSearchResult)
        waitUntil("the company found") { list.childCount == 1 }
        assertEquals("星辰科技", (list.getChildAt(0).findViewById<TextView>(R.id.tvName)).text.toString())
        click(list.getChildAt(0))
        val apply = next() as ApplyJoinActivity
        type(apply, R.id.et_name, "李四")
        type(apply, R.id.et_reason, "想加入")
        click(apply, R.id.bt_apply)
        waitUntil("the application sent") { apply.findViewById<View>(R.id.ll_success).visibility == View.VISIBLE }
        click(apply, R.id.bt_apply)
        AppDriver.returnResult(apply, join)
        assertTrue(join.isFinishing)
        val requests = AppDriver.api("/api/employeeApproval/getEmployeeApprovalPages", owner,
                mapOf("cId" to companyId, "pageNum" to 1, "pageSize" to 10), method = "GET")["data"].asJsonObject["records"].asJsonArray
        assertEquals("李四 想加入 0", requests.single().asJsonObject.let { "${it["realName"].asString} ${it["message"].asString} ${it["status"].asInt}" })
    }

    @Test
    fun approveAndRefuseJoinRequests() {
        val owner = AppDriver.signUp(OWNER)
        val companyId = AppDriver.company(owner, "星辰科技")
        val applicants = listOf("13800000003", "13800000004").map { phone ->
            AppDriver.smsLogin(phone).also { AppDriver.api("/api/employeeApproval/insertSelective", it,
                    json = """{"cId":$companyId,"type":1,"realName":"$phone","message":"想加入"}""") }
        }
        val main = AppDriver.login(OWNER)
        click(main, R.id.tvMineTab)
        waitUntil("the manager entry") { main.findViewById<View>(R.id.ll_manager).visibility == View.VISIBLE }
        click(main, R.id.ll_manager)
        val manager = next()
        waitUntil("my company in the manager") { text(manager, R.id.tv_name) == "星辰科技" }
        click(manager, R.id.rl_manager_identification)
        val requests = next()
        val list = requests.findViewById<RecyclerView>(R.id.rvTeamList)
        waitUntil("the two requests") { list.childCount == 2 }
        click(list.getChildAt(0).findViewById<View>(R.id.tv_agree))
        click(list.getChildAt(1))
        val details = next() as TeamApplyDetailsActivity
        click(details, R.id.tvRefuse)
        AppDriver.returnResult(details, requests)
        waitUntil("the decisions shown") {
            (0..1).map { list.getChildAt(it)?.findViewById<TextView>(R.id.tv_agree)?.text?.toString() }.toSet() == setOf("已同意", "已拒绝")
        }
        val companies = applicants.map { token ->
            AppDriver.api("/api/company/getUserCompanyInfoPages", token, mapOf("pageNum" to 1, "pageSize" to 10), method = "GET")["data"]
                    .asJsonObject["records"].asJsonArray.map { it.asJsonObject["companyName"].asString }
        }
        assertEquals(setOf(listOf("星辰科技"), listOf()), companies.toSet())
    }

    companion object {
        const val OWNER = "13800000002"
    }
}
