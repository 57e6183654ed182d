package com.bravevik.qxt.home

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.click
import com.bravevik.qxt.AppDriver.next
import com.bravevik.qxt.AppDriver.rows
import com.bravevik.qxt.AppDriver.waitUntil
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.ui.dynamic.addTrends.AddDynamicActivity
import com.bravevik.qxt.ui.dynamic.allcompany.DynamicAllActiivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    @Before
    fun setUp() = AppDriver.reset()

    @Test
    fun companyIntroShowsTheChosenCompanysEntries() {
        val owner = AppDriver.signUp(AppDriver.PHONE)
        val cId = AppDriver.company(owner, "甲公司")
        AppDriver.api("/api/companyDictionary/insertSelective", owner, json = """{"cId":$cId,"title":"公司简介","content":"做软件"}""")
        AppDriver.api("/api/companyDictionary/insertSelective", owner, json = """{"cId":$cId,"title":"地址","content":"北京"}""")
        val main = AppDriver.login()
        waitUntil("the address") { main.findViewById<TextView>(R.id.tv_address)?.text?.toString() == "北京" }
        assertEquals("做软件", main.findViewById<TextView>(R.id.tv_about).text.toString())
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
        click(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.tv_like))
        val me = ApiManager.token!!.additionalInformation!!.id.toString()
        waitUntil("the like on the server") { trends(owner, cId)[0]["likeuids"].asString == me }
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
}
