package com.bravevik.qxt.home

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.click
import com.bravevik.qxt.AppDriver.next
import com.bravevik.qxt.AppDriver.rows
import com.bravevik.qxt.AppDriver.waitUntil
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.ui.dynamic.addTrends.AddDynamicActivity
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.ui.dynamic.allcompany.DynamicAllActiivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.notices.leavemesagedetails.LeaveMessageDetailsActivity
import org.junit.Assert.assertEquals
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
    fun staffReadAndReplyToALeaveMessage() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val cId = AppDriver.company(owner, "甲公司")
        AppDriver.api("/api/leaveMessage/saveOrUpdateMessage", AppDriver.smsLogin(OWNER), mapOf("cId" to cId, "content" to "请问价格"))
        val main = AppDriver.login()
        val list = main.findViewById<RecyclerView>(R.id.rvLeaveList)
        waitUntil("the unread message") { list.adapter!!.itemCount == 1 && list.getChildAt(0).findViewById<View>(R.id.viewDot).visibility == View.VISIBLE }
        click(list.getChildAt(0))
        val details = next() as LeaveMessageDetailsActivity
        waitUntil("the message read for the company") { messages(owner, cId).single()["readed"].asBoolean }
        waitUntil("the reply button") { details.findViewById<View>(R.id.tvApply).visibility == View.VISIBLE }
        click(details, R.id.tvApply)
        details.findViewById<EditText>(R.id.etApply).setText("一百元")
        click(details, R.id.ivSendApply)
        val replies = details.findViewById<RecyclerView>(R.id.rvApply)
        waitUntil("the reply shown") { rows(replies).flatten().contains("一百元") }
        assertEquals(false, messages(owner, cId).single()["replyReaded"].asBoolean)
        click(details, R.id.ivBack)
        AppDriver.returnResult(details, main)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.viewDot).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.tvRepliedNo).visibility)
    }

    private fun messages(token: String, cId: Int) = AppDriver.api("/api/leaveMessage/getLeaveMessagePages", token,
            mapOf("cId" to cId, "pageNum" to 1, "pageSize" to 10), method = "GET")["data"].asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    companion object {
        const val OWNER = "13800000002"
    }
}
