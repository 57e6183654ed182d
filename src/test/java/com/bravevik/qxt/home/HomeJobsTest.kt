package com.bravevik.qxt.home

import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.text
import com.bravevik.qxt.AppDriver.waitUntil
import com.bravevik.qxt.R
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
}
