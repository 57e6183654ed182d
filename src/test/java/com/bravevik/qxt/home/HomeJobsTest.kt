package com.bravevik.qxt.home

import android.widget.TextView
import com.bravevik.qxt.AppDriver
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
        val cId = AppDriver.company(owner, "甲公司")
        AppDriver.api("/api/companyDictionary/insertSelective", owner, json = """{"cId":$cId,"title":"公司简介","content":"做软件"}""")
        AppDriver.api("/api/companyDictionary/insertSelective", owner, json = """{"cId":$cId,"title":"地址","content":"北京"}""")
        val main = AppDriver.login()
        waitUntil("the address") { main.findViewById<TextView>(R.id.tv_address)?.text?.toString() == "北京" }
        assertEquals("做软件", main.findViewById<TextView>(R.id.tv_about).text.toString())
    }
}
