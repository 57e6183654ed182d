package com.bravevik.qxt.home

import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.text
import com.bravevik.qxt.AppDriver.waitUntil
import com.bravevik.qxt.R
import com.bravevik.qxt.AppDriver.click
import com.bravevik.qxt.AppDriver.next
import com.bravevik.qxt.apis.ApiManager
import android.app.NotificationManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.robolectric.Shadows.shadowOf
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
        val companyId = AppDriver.company(owner, "星辰科技")
        for ((order, entry) in listOf("公司简介" to "做软件", "地址" to "北京").withIndex()) {
            AppDriver.api("/api/companyDictionary/insertSelective", owner,
                    json = """{"cId":$companyId,"title":"${entry.first}","content":"${entry.second}","reorder":${order + 1}}""")
        }
        val main = AppDriver.login()
        waitUntil("the intro on the home page") { text(main, R.id.tv_address) == "北京" }
        assertEquals("公司简介 做软件 地址", listOf(R.id.tv_about_label, R.id.tv_about, R.id.tv_address_label).joinToString(" ") { text(main, it) })
    }

    @Test
    fun aSystemNoticeRaisesANotificationAndShowsInTheNoticesCentre() {
        val main = AppDriver.login()
        AppDriver.api("/operator/systemNotice", params = mapOf("content" to "系统维护", "uId" to ApiManager.token!!.additionalInformation!!.id))
        val notifications = shadowOf(AppDriver.app.getSystemService(NotificationManager::class.java))
        waitUntil("the notification") { notifications.allNotifications.isNotEmpty() }
        click(main, R.id.tvChatTab)
        val chats = main.findViewById<RecyclerView>(R.id.rvChatList)
        waitUntil("the chat list") { chats.childCount >= 2 }
        AppDriver.tapRow(chats.getChildAt(1))
        val centre = next()
        centre.findViewById<ViewPager>(R.id.vpNotices).currentItem = 1
        val list = centre.findViewById<RecyclerView>(R.id.rvSystemNotices)
        waitUntil("the notice listed") { list.childCount == 1 }
        assertEquals("系统维护", (list.getChildAt(0).findViewById<TextView>(R.id.tvMessage)).text.toString())
    }
}
