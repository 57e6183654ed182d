package com.bravevik.qxt.company

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonParser
import kotlin.concurrent.thread
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.click
import com.bravevik.qxt.AppDriver.next
import com.bravevik.qxt.AppDriver.settle
import com.bravevik.qxt.AppDriver.text
import com.bravevik.qxt.AppDriver.type
import com.bravevik.qxt.AppDriver.waitUntil
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.ui.mine.companyedit.CompanyIntroEditActiivity
import com.bravevik.qxt.ui.mine.createcompany.CompanyManagerActiivity
import com.bravevik.qxt.ui.mine.createcompany.CreateCompanyActivity
import com.bravevik.qxt.ui.mine.joincompany.ApplyJoinActivity
import com.bravevik.qxt.ui.mine.joincompany.CompanyJoinActivity
import com.bravevik.qxt.ui.mine.teamapply.TeamApplyDetailsActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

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
        // The server takes the refusal and the list's reloads only once the tap is done, in any order.
        synchronized(StubServer.store()) { click(details, R.id.tvRefuse) }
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

    @Test
    fun inviteAFriendToMyCompany() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        AppDriver.company(owner, "星辰科技")
        val phones = listOf(FRIEND, "13800000006")
        val friends = phones.map { AppDriver.smsLogin(it) }
        for (friend in friends) AppDriver.api("/api/user/follow", owner, mapOf("launchId" to idOf(owner), "acceptId" to idOf(friend)), method = "GET")
        val select = openVisitPicker(friends.size)
        val list = select.findViewById<RecyclerView>(R.id.rvFriendsList)
        waitUntil("my friends in the list") { phones.all { rowOf(list, it) >= 0 } }
        for (phone in phones) AppDriver.tapRow(list, rowOf(list, phone))
        // The server takes the invitations only once the tap is done, as over a slow network: the picker waits for them.
        synchronized(StubServer.store()) { click(select, R.id.btFinish) }
        for (friend in friends) {
            val session = AppDriver.imSession(AppDriver.api("/api/user/aboutMe", friend)["data"].asJsonObject["imName"].asString)
            var invitation: com.google.gson.JsonObject? = null
            waitUntil("the invitation to reach my friend") {
                invitation = AppDriver.api("/im/poll", params = mapOf("token" to session), method = "GET")["data"].asJsonArray
                        .map { it.asJsonObject.getAsJsonObject("message") }.firstOrNull { it?.get("type")?.asString == "TXT" }
                invitation != null
            }
            assertEquals(1, invitation!!["attributes"].asJsonObject["SELFDEF_MSG"].asInt)
            val body = JsonParser.parseString(invitation!!["body"].asJsonObject["message"].asString).asJsonObject
            assertEquals("星辰科技", body["companyName"].asString)
            val pending = AppDriver.api("/api/employeeApproval/getUserEmployeeApprovalPages", friend,
                    mapOf("uId" to idOf(friend), "pageNum" to 1, "pageSize" to 10), method = "GET")["data"].asJsonObject["records"].asJsonArray
            assertEquals(body["aId"].asInt, pending.single().asJsonObject["id"].asInt)
        }
        waitUntil("the picker closed") { select.isDestroyed }
    }

    /** Logs the owner in, waits for the app to pull [count] friends, and opens the picker of 添加员工 → 邀请. */
    private fun openVisitPicker(count: Int): Activity {
        val main = AppDriver.login()
        click(main, R.id.tvFriendsTab)
        AppDriver.runServices()
        var pulled = 0
        waitUntil("my friends pulled") { thread { pulled = DaoManager.getInstance().friendDao().getFriendsCount() }.join(); pulled == count }
        val organization = openManager(main, R.id.rl_organization)
        click(organization, R.id.tvAddEmployee)
        click(next(), R.id.tvVisit)
        return next()
    }

    @Test
    fun inviteAFriendWhoIsAlreadyAnEmployee() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val companyId = AppDriver.company(owner, "星辰科技")
        val friend = employ(owner, companyId, FRIEND)
        AppDriver.api("/api/user/follow", owner, mapOf("launchId" to idOf(owner), "acceptId" to friend), method = "GET")
        val select = openVisitPicker(1)
        val list = select.findViewById<RecyclerView>(R.id.rvFriendsList)
        waitUntil("my friend in the list") { rowOf(list, FRIEND) >= 0 }
        AppDriver.tapRow(list, rowOf(list, FRIEND))
        click(select, R.id.btFinish)
        // The server refuses the invitation: the picker says why and closes.
        waitUntil("the picker closed") { select.isDestroyed }
        assertEquals("已是该企业的员工", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun acceptAnInvitationFromTheChat() {
        val me = AppDriver.signUp(AppDriver.PHONE)
        val owner = AppDriver.signUp(OWNER)
        val companyId = AppDriver.company(owner, "星辰科技")
        val aId = AppDriver.api("/api/employeeApproval/insertSelective", owner,
                json = """{"cId":$companyId,"type":2,"uId":${idOf(me)}}""")["data"].asJsonObject["id"].asInt
        val ownerIm = AppDriver.api("/api/user/aboutMe", owner)["data"].asJsonObject["imName"].asString
        val myIm = AppDriver.api("/api/user/aboutMe", me)["data"].asJsonObject["imName"].asString
        val body = """{\"fromUsername\":\"$ownerIm\",\"fromNickname\":\"老板\",\"toUsername\":\"$myIm\",""" +
                """\"toNickname\":\"我\",\"companyName\":\"星辰科技\",\"companyId\":$companyId,\"aId\":$aId}"""
        AppDriver.api("/im/send?token=" + AppDriver.imSession(ownerIm), json = """{"msgId":"m1","type":"TXT","chatType":"Chat",""" +
                """"to":"$myIm","msgTime":${System.currentTimeMillis()},"body":{"message":"$body"},"attributes":{"SELFDEF_MSG":1}}""")
        val main = AppDriver.login()
        click(main, R.id.tvChatTab)
        val chats = main.findViewById<RecyclerView>(R.id.rvChatList)
        waitUntil("the chat with the invitation") { chats.childCount == 4 }
        AppDriver.tapRow(chats, chats.getChildAdapterPosition(chats.getChildAt(3)))
        val chat = next()
        var status: View? = null
        waitUntil("the invitation in the chat") { status = viewWithText(chat.window.decorView, "点击查看"); status != null }
        click(generateSequence(status) { it.parent as? View }.first { it.hasOnClickListeners() })
        val invite = next()
        assertEquals("星辰科技", text(invite, R.id.tv_name))
        type(invite, R.id.et_name, "王五")
        click(invite, R.id.btn_ok)
        waitUntil("the invitation accepted") { invite.isFinishing }
        val companies = AppDriver.api("/api/company/getUserCompanyInfoPages", me, mapOf("pageNum" to 1, "pageSize" to 10),
                method = "GET")["data"].asJsonObject["records"].asJsonArray
        assertEquals("星辰科技", companies.single().asJsonObject["companyName"].asString)
        waitUntil("the invitation shown as answered") { viewWithText(chat.window.decorView, "已处理") != null }
    }

    @Test
    fun editTheCompanyIntro() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val companyId = AppDriver.company(owner, "星辰科技")
        val main = AppDriver.login()
        val edit = openManager(main, R.id.rl_intro_edit)
        for ((entry, content) in listOf(R.id.fl_about to "做软件", R.id.fl_address to "北京")) {
            click(edit, entry)
            val entryEdit = next()
            type(entryEdit, R.id.et_content, content)
            click(entryEdit, R.id.tv_send_title1)
            AppDriver.returnResult(entryEdit, edit)
        }
        assertEquals("关于我们 总部地址", text(edit, R.id.tv_about) + " " + text(edit, R.id.tv_address))
        // The server answers a new entry without its id: the screen loads the entries again, and a second edit changes the first.
        waitUntil("the entries loaded again") { (edit as CompanyIntroEditActiivity).companyDictionaryList?.size == 2 }
        click(edit, R.id.fl_about)
        val again = next()
        assertEquals("做软件", text(again, R.id.et_content))
        type(again, R.id.et_content, "做硬件")
        click(again, R.id.tv_send_title1)
        AppDriver.returnResult(again, edit)
        assertEquals(listOf("做硬件", "北京"), AppDriver.api("/api/companyDictionary/getCompanyDictionarysByCompany", owner,
                mapOf("cId" to companyId), method = "GET")["data"].asJsonArray.map { it.asJsonObject["content"].asString })
        fun banner(slot: Int, action: Int) {
            click(edit, slot)
            click(shadowOf(AppDriver.app).latestPopupWindow.contentView.findViewById(action))
            if (action == R.id.tv_repalce) AppDriver.pickPicture(edit)
            AppDriver.settle()
        }
        fun banners() = AppDriver.api("/api/company/getCompanyById/$companyId", owner)["data"].asJsonObject["adversUrl"]
                ?.takeUnless { it.isJsonNull }?.asString?.split(",") ?: listOf()
        banner(R.id.iv_advers1, R.id.tv_repalce)
        banner(R.id.iv_advers2, R.id.tv_repalce)
        val two = banners()
        assertEquals(2, two.size)
        banner(R.id.iv_advers1, R.id.tv_repalce)
        val replaced = banners()
        assertEquals(listOf(two[1]), replaced.drop(1))
        assertTrue(replaced[0] != two[0])
        banner(R.id.iv_advers2, R.id.tv_delete)
        assertEquals(replaced.take(1), banners())
    }

    @Test
    fun addEmployeesToAProfession() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val companyId = AppDriver.company(owner, "星辰科技")
        val employee = employ(owner, companyId, FRIEND)
        AppDriver.api("/api/major/insertSelective", owner, json = """{"cId":$companyId,"major":"研发部"}""")
        val organization = openManager(AppDriver.login(), R.id.rl_organization)
        val rows = organization.findViewById<RecyclerView>(R.id.rvEmployees)
        waitUntil("the profession listed") { rowOf(rows, "研发部") == 0 }
        AppDriver.tapRow(rows, 0)
        waitUntil("the profession opened, with nobody in it") {
            organization.findViewById<View>(R.id.llProfession).visibility == View.VISIBLE && rows.adapter!!.itemCount == 0
        }
        assertEquals("研发部", text(organization, R.id.tvProfessionName))
        click(organization, R.id.tvAddEmployee)
        val select = next()
        val list = select.findViewById<RecyclerView>(R.id.rvFriendsList)
        waitUntil("the company's employees") { rowOf(list, FRIEND) >= 0 && list.adapter!!.itemCount == 2 }
        AppDriver.tapRow(list, rowOf(list, FRIEND))
        assertEquals("完成(1)", text(select, R.id.btFinish))
        click(select, R.id.btFinish)
        AppDriver.returnResult(select, organization)
        waitUntil("the employee under the profession") { rows.adapter!!.itemCount == 1 && rowOf(rows, FRIEND) == 0 }
        val professionId = professions(owner, companyId).single()["id"].asInt
        assertEquals(listOf(employee), AppDriver.api("/api/major/getUsersByMajor", owner, mapOf("mId" to professionId, "pageNum" to 1,
                "pageSize" to 10), method = "GET")["data"].asJsonObject["records"].asJsonArray.map { it.asJsonObject["id"].asInt })
    }

    @Test
    fun searchEmployees() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val companyId = AppDriver.company(owner, "星辰科技")
        employ(owner, companyId, FRIEND)
        val organization = openManager(AppDriver.login(), R.id.rl_organization)
        click(organization, R.id.llSearchBar)
        val search = next()
        val list = search.findViewById<RecyclerView>(R.id.rvEmployees)
        waitUntil("all the employees") { list.childCount == 2 }
        type(search, R.id.etSearch, FRIEND.takeLast(4))
        waitUntil("the one employee found") { list.adapter!!.itemCount == 1 && rowOf(list, FRIEND) == 0 }
        type(search, R.id.etSearch, "月亮")
        waitUntil("nobody found") { list.adapter!!.itemCount == 0 && search.findViewById<View>(R.id.llNullDataView).visibility == View.VISIBLE }
    }

    @Test
    fun changeAnEmployeesProfessionsAndRemoveThem() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val companyId = AppDriver.company(owner, "星辰科技")
        val employee = employ(owner, companyId, FRIEND)
        for (name in listOf("研发部", "测试部")) AppDriver.api("/api/major/insertSelective", owner, json = """{"cId":$companyId,"major":"$name"}""")
        val (research, testing) = professions(owner, companyId).map { it["id"].asInt }
        AppDriver.api("/api/major/addOrUpdateUserMajorBatch", owner, mapOf("uIds" to employee, "newMId" to research))
        val organization = openManager(AppDriver.login(), R.id.rl_organization)
        val rows = organization.findViewById<RecyclerView>(R.id.rvEmployees)
        waitUntil("the professions and the employees") { rows.adapter!!.itemCount == 4 && rowOf(rows, FRIEND) > 0 }
        click(rows.findViewHolderForAdapterPosition(rowOf(rows, FRIEND))!!.itemView.findViewById(R.id.ivEdit))
        val edit = next()
        waitUntil("the employee's professions") { text(edit, R.id.tvProfessions) == "研发部" }
        click(edit, R.id.llProfessions)
        val select = next()
        val choices = select.findViewById<RecyclerView>(R.id.rvProfessions)
        waitUntil("the professions, the employee's checked") { choices.adapter!!.itemCount == 3 && text(select, R.id.btFinish) == "完成(1)" }
        AppDriver.tapRow(choices, 1)
        AppDriver.tapRow(choices, 2)
        click(select, R.id.btFinish)
        waitUntil("the professions saved") { select.isFinishing }
        waitUntil("the employee's new professions") { text(edit, R.id.tvProfessions) == "测试部" }
        assertEquals(listOf(testing), AppDriver.api("/api/major/getUserMajorsByCompany", owner, mapOf("uId" to employee, "cId" to companyId,
                "pageNum" to 1, "pageSize" to 10), method = "GET")["data"].asJsonObject["records"].asJsonArray.map { it.asJsonObject["id"].asInt })
        click(edit, R.id.tvDeleteFromCompany)
        click((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        waitUntil("the employee removed") { edit.isFinishing }
        assertEquals(listOf(idOf(owner)), AppDriver.api("/api/company/getUsersByCompany", owner, mapOf("id" to companyId, "pageNum" to 1,
                "pageSize" to 10), method = "GET")["data"].asJsonObject["records"].asJsonArray.map { it.asJsonObject["id"].asInt })
        waitUntil("the employee gone from the list") { rows.adapter!!.itemCount == 3 && rowOf(rows, FRIEND) < 0 }
    }

    @Test
    fun organizeProfessions() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val companyId = AppDriver.company(owner, "星辰科技")
        val organization = openManager(AppDriver.login(), R.id.rl_organization)
        val rows = organization.findViewById<RecyclerView>(R.id.rvEmployees)
        // The company's people load after its professions, and their answer would drop a reload asked for in between.
        waitUntil("the company's people") { viewWithText(rows, AppDriver.PHONE) != null }
        click(organization, R.id.tvAddProfession)
        input("研发部")
        var row: View? = null
        waitUntil("the new profession listed") { row = viewWithText(rows, "研发部"); row != null }
        AppDriver.tapRow(rows, rows.getChildAdapterPosition(generateSequence(row) { it.parent as? View }.first { it.parent === rows }))
        click(organization, R.id.tvAddProfession)
        val settings = next()
        waitUntil("the profession loaded") { text(settings, R.id.tvProfessionName) == "研发部" }
        click(settings, R.id.rlProfessionName)
        input("测试部")
        // Each change is sent at once: the next waits for the server to have the last, as requests may overtake each other.
        waitUntil("the new name saved") { professions(owner, companyId).single()["major"].asString == "测试部" }
        click(settings, R.id.rlIntroduction)
        input("写测试")
        waitUntil("the description saved") { professions(owner, companyId).single()["description"]?.toString() == "\"写测试\"" }
        click(settings, R.id.rlProfessionHiden)
        click(settings, R.id.tvFinish)
        waitUntil("the settings saved") { settings.isFinishing }
        waitUntil("the profession hidden") { professions(owner, companyId).single().let { "${it["major"].asString} ${it["hidden"].asBoolean}" } == "测试部 true" }
        click(organization, R.id.tvAddProfession)
        val again = next()
        waitUntil("the profession loaded again") { text(again, R.id.tvProfessionName) == "测试部" }
        click(again, R.id.tvDeleteProfession)
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        waitUntil("the profession deleted") { professions(owner, companyId).isEmpty() }
        AppDriver.returnResult(again, organization)
        waitUntil("the company's list without it") { rows.childCount == 1 && viewWithText(rows, AppDriver.PHONE) != null }
    }

    private fun viewWithText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { viewWithText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Types text into the input dialog shown last and commits it. */
    private fun input(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.etInput).text = text
        click(dialog.findViewById<View>(R.id.tvCommit))
    }

    /** The adapter position of the row of list that shows text, or -1. */
    private fun rowOf(list: RecyclerView, text: String) = AppDriver.rows(list).indexOfFirst { text in it }

    private fun professions(token: String, companyId: Int) = AppDriver.api("/api/major/getMajorPages/$companyId", token,
            mapOf("pageNum" to 1, "pageSize" to 10), method = "GET")["data"].asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    /** The user of phone applies to join the company and its owner agrees; returns the user's id. */
    private fun employ(owner: String, companyId: Int, phone: String): Int {
        val token = AppDriver.smsLogin(phone)
        val aId = AppDriver.api("/api/employeeApproval/insertSelective", token,
                json = """{"cId":$companyId,"type":1,"realName":"$phone","message":"想加入"}""")["data"].asJsonObject["id"].asInt
        AppDriver.api("/api/employeeApproval/pass", owner, mapOf("id" to aId))
        return idOf(token)
    }

    private fun idOf(token: String) = AppDriver.api("/api/user/aboutMe", token)["data"].asJsonObject["id"].asInt

    /** From the main screen, the mine page's company manager, and the screen that its entry entry opens. */
    private fun openManager(main: Activity, entry: Int): Activity {
        click(main, R.id.tvMineTab)
        waitUntil("the manager entry") { main.findViewById<View>(R.id.ll_manager).visibility == View.VISIBLE }
        click(main, R.id.ll_manager)
        val manager = next()
        waitUntil("my company in the manager") { text(manager, R.id.tv_name).isNotEmpty() }
        click(manager, entry)
        return next()
    }

    companion object {
        const val FRIEND = "13800000005"
        const val OWNER = "13800000002"
    }
}
