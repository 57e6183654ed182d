package com.bravevik.qxt.home

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.click
import com.bravevik.qxt.AppDriver.next
import com.bravevik.qxt.AppDriver.rows
import com.bravevik.qxt.AppDriver.text
import com.bravevik.qxt.AppDriver.waitUntil
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.ui.dynamic.addTrends.AddDynamicActivity
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.ui.dynamic.allcompany.DynamicAllActiivity
import com.bravevik.qxt.ui.dynamic.person.MinedynamicActiivity
import com.bravevik.qxt.ui.mine.companymanager.DynamicManagerActiivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.notices.addleavemessage.AddLeaveMessageActivity
import com.bravevik.qxt.ui.notices.addleavemessage.SelectProfessionActivity
import com.bravevik.qxt.ui.notices.leavemesagedetails.LeaveMessageDetailsActivity
import com.bravevik.qxt.ui.notices.notice.SystemNoticesActivity
import com.bravevik.qxt.view.PushToRefreshView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    @Before
    fun setUp() = AppDriver.reset()

    @Test
    fun companyIntroFollowsTheCompanyChosenInTheMenu() {
        val other = AppDriver.signUp(OWNER)
        val otherId = AppDriver.company(other, "乙公司")
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val cId = AppDriver.company(owner, "甲公司")
        for ((token, id, about) in listOf(Triple(owner, cId, "做软件"), Triple(other, otherId, "卖电脑"))) {
            AppDriver.api("/api/companyDictionary/insertSelective", token, json = """{"cId":$id,"title":"公司简介","content":"$about","reorder":1}""")
        }
        AppDriver.api("/api/companyDictionary/insertSelective", owner, json = """{"cId":$cId,"title":"地址","content":"北京","reorder":2}""")
        AppDriver.api("/api/company/editCompanyInfo", owner, mapOf("id" to cId, "adversUrl" to "a.png,b.png"))
        val main = AppDriver.login()
        waitUntil("my company's intro") { text(main, R.id.tv_address) == "北京" }
        assertEquals(listOf("公司简介", "做软件", "地址"), listOf(R.id.tv_about_label, R.id.tv_about, R.id.tv_address_label).map { text(main, it) })
        val banner = main.findViewById<View>(R.id.banner_view)
        val pictures = banner.javaClass.getDeclaredField("bannerUrlList").apply { isAccessible = true }.get(banner) as List<*>
        assertEquals(listOf("a.png", "b.png"), pictures.map { it.toString().substringAfterLast("/") })
        click(main, R.id.tvCompanyMenu)
        val menu = main.findViewById<RecyclerView>(R.id.rvCompanyList)
        click(menu.findViewHolderForAdapterPosition(rows(menu).indexOf(listOf("乙公司")))!!.itemView)
        waitUntil("the other company's intro") { text(main, R.id.tv_about) == "卖电脑" && text(main, R.id.tv_address) == "" }
        assertEquals(emptyList<Any>(), pictures)
    }

    @Test
    fun companyTrendsLikedAndPostedWithAPicture() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val cId = AppDriver.company(owner, "甲公司")
        AppDriver.api("/api/trends/addTrends", owner, mapOf("cId" to cId, "content" to "开业了"))
        val main = AppDriver.login()
        val list = main.findViewById<RecyclerView>(R.id.rvDynamicList)
        waitUntil("the trend") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("甲公司", "开业了"), rows(list).single().take(2))
        // The page loads its lists again as the chosen company settles: a reload answered before a tap would undo what it shows.
        AppDriver.settle()
        click(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.tv_like))
        val me = ApiManager.token!!.additionalInformation!!.id.toString()
        waitUntil("the like on the server") { trends(owner, cId)[0]["likeuids"].asString == me }
        waitUntil("the like shown") { rows(list).single().contains("已赞 1") }
        click(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.tv_like))
        waitUntil("the like taken back") { trends(owner, cId)[0]["likeuids"].asString == "" }

        click(main, R.id.tvChatTab)
        AppDriver.tapRow(main.findViewById(R.id.rvChatList), 0)
        val all = next() as DynamicAllActiivity
        val allList = all.findViewById<RecyclerView>(R.id.rvDynamicList)
        waitUntil("all companies' trends") { allList.adapter!!.itemCount == 1 }
        click(all, R.id.btnAdd)
        val add = next() as AddDynamicActivity
        add.findViewById<EditText>(R.id.et_content).setText("新品上市")
        click(add.findViewById<RecyclerView>(R.id.recycler).getChildAt(0))
        AppDriver.pickPicture(add)
        click(add, R.id.tvSend)
        AppDriver.returnResult(add, all)
        waitUntil("the new trend first") { allList.adapter!!.itemCount == 2 && rows(allList)[0].contains("新品上市") }
        assertEquals(1, trends(owner, cId)[0]["imageUrls"].asString.split(",").size)
        val again = AppDriver.start().findViewById<RecyclerView>(R.id.rvDynamicList)
        waitUntil("both trends on the home page opened again") { again.adapter!!.itemCount == 2 && rows(again)[0].contains("新品上市") }
    }

    @Test
    fun myCompanysTrendsManagedAndMyOwnListed() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val cId = AppDriver.company(owner, "甲公司")
        AppDriver.api("/api/trends/addTrends", owner, mapOf("cId" to cId, "content" to "开业了"))
        AppDriver.api("/api/trends/addTrends", owner, mapOf("cId" to cId, "content" to "招聘"))
        val main = AppDriver.login()
        click(main, R.id.tvMineTab)
        waitUntil("the manager entry") { main.findViewById<View>(R.id.ll_manager).visibility == View.VISIBLE }
        click(main, R.id.ll_manager)
        val manager = next()
        waitUntil("my company in the manager") { text(manager, R.id.tv_name).isNotEmpty() }
        click(manager, R.id.rl_dynamic_manager)
        val manage = next() as DynamicManagerActiivity
        val list = manage.findViewById<RecyclerView>(R.id.rvDynamicList)
        waitUntil("my company's trends") { list.adapter!!.itemCount == 2 }
        click(row(list, 0).findViewById(R.id.tv_delete))
        waitUntil("the trend deleted") { trends(owner, cId).map { it["content"].asString } == listOf("开业了") }
        post(manage, R.id.iv_more, "新品上市")
        waitUntil("the new trend listed") { rows(list).map { it[1] } == listOf("新品上市", "开业了") }

        click(AppDriver.back(AppDriver.back(manage)!!)!!, R.id.tv_dynamic)
        val mine = next() as MinedynamicActiivity
        val mineList = mine.findViewById<RecyclerView>(R.id.rv_dynamic_list)
        waitUntil("my trends") { rows(mineList).map { it.last() } == listOf("新品上市", "开业了") }
        post(mine, R.id.iv_add_dynamic, "周末休息")
        waitUntil("my new trend listed") { mineList.adapter!!.itemCount == 3 && rows(mineList)[0].contains("周末休息") }
    }

    @Test
    fun trendsFooterPulledWithoutACompanySpringsBack() {
        val main = AppDriver.login()
        val labels = ArrayList<View>()
        main.findViewById<View>(R.id.tlHome).findViewsWithText(labels, "动态", View.FIND_VIEWS_WITH_TEXT)
        click(labels.single().parent as View)
        val pull = main.findViewById<PushToRefreshView>(R.id.ptDynamic)
        // A finger drags the empty list up past its footer and lets go.
        val x = pull.width / 2f
        val bottom = pull.height - 10f
        val top = bottom - 4 * pull.getChildAt(pull.childCount - 1).height
        val down = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to bottom, MotionEvent.ACTION_MOVE to bottom - 1, MotionEvent.ACTION_MOVE to top,
                MotionEvent.ACTION_UP to top)) pull.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        assertTrue(pull.isReachMaxPushFoot)
        waitUntil("the footer back") { !pull.isReachMaxPushFoot }
    }

    /** Opens the trend editor from screen's button, posts text and hands the result back to screen. */
    private fun post(screen: android.app.Activity, button: Int, text: String) {
        click(screen, button)
        val add = next() as AddDynamicActivity
        add.findViewById<EditText>(R.id.et_content).setText(text)
        click(add, R.id.tvSend)
        AppDriver.returnResult(add, screen)
    }

    private fun trends(token: String, cId: Int) = AppDriver.api("/api/trends/getTrendsPages", token,
            mapOf("id" to cId, "type" to 0, "pageNum" to 1, "pageSize" to 10), method = "GET")["data"].asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    @Test
    fun professionsShowTheirConsultantsToOpenOrChatWith() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val cId = AppDriver.company(owner, "甲公司")
        val bob = employee(owner, cId, "13900000002", "鲍勃")
        AppDriver.api("/api/major/insertSelective", owner, json = """{"cId":$cId,"major":"销售","description":"卖东西"}""")
        AppDriver.api("/api/major/insertSelective", owner, json = """{"cId":$cId,"major":"技术"}""")
        AppDriver.api("/api/major/addOrUpdateUserMajorBatch", owner, mapOf("newMId" to 1, "uIds" to bob))
        val main = AppDriver.login()
        val professions = main.findViewById<RecyclerView>(R.id.rvProfessionList)
        val consultants = main.findViewById<RecyclerView>(R.id.rvConsultationList)
        // The people's names come from the shared name lookup, tested with the lists that show friends; here the rows are counted.
        waitUntil("the professions and the first one's people") { professions.adapter!!.itemCount == 2 && consultants.adapter!!.itemCount == 2 && rows(consultants)[0] == listOf("卖东西") }
        assertEquals(listOf(listOf("销售"), listOf("技术")), rows(professions))
        click(row(professions, 1))
        waitUntil("nobody in the second") { consultants.adapter!!.itemCount == 0 }
        click(row(professions, 0))
        waitUntil("the first one's people again") { consultants.adapter!!.itemCount == 2 }
        AppDriver.tapRow(consultants, 1)
        assertEquals(FriendsDetailsActivity::class.java, next().javaClass)
        click(row(consultants, 1).findViewById(R.id.ic_more))
        AppDriver.menu("免费咨询")
        val chat = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(ExEMChatActivity::class.java.name, chat.component!!.className)
        assertEquals(bob, chat.getIntExtra("user_id", 0))
        AppDriver.api("/api/major/insertSelective", owner, json = """{"cId":$cId,"major":"客服"}""")
        val again = AppDriver.start().findViewById<RecyclerView>(R.id.rvProfessionList)
        waitUntil("the three professions on the home page opened again") { rows(again) == listOf(listOf("销售"), listOf("技术"), listOf("客服")) }
    }

    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        AppDriver.settle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A user of phone who applied to company cId and was let in by its owner; returns the user's id. */
    private fun employee(owner: String, cId: Int, phone: String, name: String): Int {
        AppDriver.api("/api/employeeApproval/insertSelective", AppDriver.smsLogin(phone),
                json = """{"cId":$cId,"type":1,"realName":"$name","message":"想加入"}""")
        val request = AppDriver.api("/api/employeeApproval/getEmployeeApprovalPages", owner, mapOf("cId" to cId, "pageNum" to 1,
                "pageSize" to 10), method = "GET")["data"].asJsonObject["records"].asJsonArray.last().asJsonObject
        AppDriver.api("/api/employeeApproval/pass", owner, mapOf("id" to request["id"].asInt))
        return request["uId"].asInt
    }

    @Test
    fun leaveAMessageAboutAProfessionWithAPicture() {
        val owner = AppDriver.signUp(OWNER)
        val cId = AppDriver.company(owner, "甲公司")
        for (name in listOf("销售", "技术")) AppDriver.api("/api/major/insertSelective", owner, json = """{"cId":$cId,"major":"$name"}""")
        val main = AppDriver.login()
        val list = main.findViewById<RecyclerView>(R.id.rvLeaveList)
        waitUntil("the send button") { main.findViewById<View>(R.id.ivSend).visibility == View.VISIBLE }
        click(main, R.id.ivSend)
        val add = next() as AddLeaveMessageActivity
        waitUntil("the company's professions") { add.professionList.size == 2 }
        for (choice in 0..1) {
            click(add, R.id.rl_profession)
            val select = next() as SelectProfessionActivity
            click(select.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(choice))
            AppDriver.returnResult(select, add)
        }
        assertEquals("技术", text(add, R.id.tv_profession_name))
        add.findViewById<EditText>(R.id.et_content).setText("请问价格")
        click(add.findViewById<RecyclerView>(R.id.recycler).getChildAt(0))
        AppDriver.pickPicture(add)
        click(add, R.id.tv_send)
        AppDriver.returnResult(add, main)
        waitUntil("my message in the list") { list.adapter!!.itemCount == 1 && rows(list).single().containsAll(listOf("技术", "请问价格")) }
        assertEquals(1, messages(owner, cId).single()["imageUrl"].asString.split(",").size)
        click(row(list, 0))
        val message = (next() as LeaveMessageDetailsActivity).findViewById<RecyclerView>(R.id.rvApply)
        waitUntil("the message with its picture") { row(message, 0).findViewById<ViewGroup>(R.id.nglImg).childCount == 1 }
        assertEquals("请问价格", (row(message, 0).findViewById<TextView>(R.id.tvContent)).text.toString())
    }

    @Test
    fun staffReadAndReplyToALeaveMessage() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val cId = AppDriver.company(owner, "甲公司")
        AppDriver.api("/api/leaveMessage/saveOrUpdateMessage", AppDriver.smsLogin(OWNER), mapOf("cId" to cId, "content" to "请问价格"))
        val main = AppDriver.login()
        val list = main.findViewById<RecyclerView>(R.id.rvLeaveList)
        waitUntil("the unread message") { list.adapter!!.itemCount == 1 && row(list, 0).findViewById<View>(R.id.viewDot).visibility == View.VISIBLE }
        click(row(list, 0))
        val details = next() as LeaveMessageDetailsActivity
        val replies = details.findViewById<RecyclerView>(R.id.rvApply)
        waitUntil("the message and the reply button") { rows(replies).flatten().contains("请问价格") && details.findViewById<View>(R.id.tvApply).visibility == View.VISIBLE }
        waitUntil("the message read for the company") { messages(owner, cId).single()["readed"].asBoolean }
        click(details, R.id.tvApply)
        details.findViewById<EditText>(R.id.etApply).setText("一百元")
        click(details, R.id.ivSendApply)
        waitUntil("the reply shown") { rows(replies).flatten().contains("一百元") }
        assertEquals(false, messages(owner, cId).single()["replyReaded"].asBoolean)
        click(details, R.id.ivBack)
        AppDriver.returnResult(details, main)
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.viewDot).visibility)
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.tvRepliedNo).visibility)
        assertEquals("已回复", row(list, 0).findViewById<TextView>(R.id.tvRepliedNo).text.toString())
        AppDriver.api("/api/leaveMessage/saveOrUpdateMessage", AppDriver.smsLogin(OWNER), mapOf("cId" to cId, "content" to "还在吗"))
        val again = AppDriver.start().findViewById<RecyclerView>(R.id.rvLeaveList)
        fun shown(text: String, id: Int) = (0 until again.adapter!!.itemCount).any { position ->
            again.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            again.findViewHolderForAdapterPosition(position)?.itemView?.let {
                it.findViewById<TextView>(R.id.tvLeaveMessage).text.toString() == text && it.findViewById<View>(id).visibility == View.VISIBLE } == true
        }
        waitUntil("the new message unread and the first one replied, on the home page opened again") {
            again.adapter!!.itemCount == 2 && shown("还在吗", R.id.viewDot) && shown("请问价格", R.id.tvRepliedNo) }
    }

    @Test
    fun noticesCentreShowsMyRepliedMessageAndAPushedNotice() {
        val owner = AppDriver.signUp(OWNER)
        val cId = AppDriver.company(owner, "甲公司")
        AppDriver.api("/api/leaveMessage/saveOrUpdateMessage", AppDriver.signUp(AppDriver.PHONE), mapOf("cId" to cId, "content" to "请问价格"))
        val main = AppDriver.login()
        click(main, R.id.tvChatTab)
        val chats = main.findViewById<RecyclerView>(R.id.rvChatList)
        waitUntil("the notices entry") { rows(chats).getOrNull(1) == listOf("系统通知") }
        assertEquals(View.GONE, row(chats, 1).findViewById<View>(R.id.ivIsNew).visibility)
        AppDriver.api("/operator/systemNotice", params = mapOf("content" to "系统维护", "uId" to ApiManager.token!!.additionalInformation!!.id))
        val notifications = shadowOf(AppDriver.app.getSystemService(NotificationManager::class.java))
        fun notified() = notifications.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
        waitUntil("the notification and the red dot") { notified() == listOf("系统维护") && row(chats, 1).findViewById<View>(R.id.ivIsNew).visibility == View.VISIBLE }
        val mId = messages(owner, cId).single()["id"].asInt
        AppDriver.api("/api/leaveMessageReply/insertSelective", owner, json = """{"mId":$mId,"content":"一百元"}""")
        waitUntil("the reply's notification") { notified() == listOf("甲公司评论了你的留言") }

        AppDriver.tapRow(chats, 1)
        val centre = next() as SystemNoticesActivity
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.vNewLeaveMessages, R.id.vNewSystemNotices).map { centre.findViewById<View>(it).visibility })
        val mine = centre.findViewById<View>(R.id.vpNotices).findViewById<RecyclerView>(R.id.rvLeaveList)
        waitUntil("my message, replied") { mine.adapter!!.itemCount == 1 && row(mine, 0).findViewById<View>(R.id.tvRepliedNo).visibility == View.VISIBLE }
        click(row(mine, 0))
        val details = next() as LeaveMessageDetailsActivity
        waitUntil("the reply read") { messages(owner, cId).single()["replyReaded"].asBoolean && rows(details.findViewById(R.id.rvApply)).flatten().contains("一百元") }
        // Not an admin of the company, but the message's author, whom the server lets reply.
        waitUntil("the reply button") { details.findViewById<View>(R.id.tvApply).visibility == View.VISIBLE }
        click(details, R.id.tvApply)
        details.findViewById<EditText>(R.id.etApply).setText("能便宜吗")
        click(details, R.id.ivSendApply)
        waitUntil("my reply shown") { rows(details.findViewById(R.id.rvApply)).flatten().contains("能便宜吗") }
        centre.findViewById<ViewPager>(R.id.vpNotices).currentItem = 1
        assertEquals(View.GONE, centre.findViewById<View>(R.id.vNewSystemNotices).visibility)
        val notices = centre.findViewById<RecyclerView>(R.id.rvSystemNotices)
        waitUntil("the notice listed") { rows(notices).map { it.first() } == listOf("系统维护") }
    }

    private fun messages(token: String, cId: Int) = AppDriver.api("/api/leaveMessage/getLeaveMessagePages", token,
            mapOf("cId" to cId, "pageNum" to 1, "pageSize" to 10), method = "GET")["data"].asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    companion object {
        const val OWNER = "13800000002"
    }
}
