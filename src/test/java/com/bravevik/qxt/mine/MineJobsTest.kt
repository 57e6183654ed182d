package com.bravevik.qxt.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.api
import com.bravevik.qxt.AppDriver.click
import com.bravevik.qxt.AppDriver.menu
import com.bravevik.qxt.AppDriver.rows
import com.bravevik.qxt.AppDriver.text
import com.bravevik.qxt.AppDriver.waitUntil
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.entity.CollectEntity
import com.bravevik.qxt.service.CollectIntentService
import com.bravevik.qxt.ui.chat.chatselect.ChatSelectActivity
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.main.fragments.MineFragment
import com.bravevik.qxt.ui.mine.MineCardActiivity
import com.bravevik.qxt.ui.mine.MineInfoActiivity
import com.bravevik.qxt.ui.mine.SettingActiivity
import com.bravevik.qxt.ui.mine.certification.MineCertificationActiivity
import com.bravevik.qxt.ui.mine.collect.MineCollectActiivity
import com.bravevik.qxt.ui.mine.createcompany.CompanyManagerActiivity
import com.bravevik.qxt.utils.FileStorageUtils
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The jobs of the mine page: my profile, certification, my card and favourites, from the start. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {

    @Before
    fun setUp() = AppDriver.reset()

    private val png = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0)

    private val myId get() = ApiManager.token!!.additionalInformation!!.id!!
    private val myToken get() = ApiManager.token!!.value!!

    /** Me, signed up before the app starts, with a nickname; returns my token. */
    private fun me(nickName: String): String {
        val token = AppDriver.signUp(AppDriver.PHONE)
        api("/api/user/editUserBaseInfo", token, json = """{"nickName":"$nickName"}""")
        return token
    }

    /** Opens the mine tab of the main screen; returns its view. */
    private fun mineTab(main: Activity): View {
        click(main, R.id.tvMineTab)
        return (main as MainActivity).supportFragmentManager.fragments.first { it is MineFragment }.view!!
    }

    private fun shown(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun started(): Intent = shadowOf(AppDriver.app).nextStartedActivity

    /** Types text into the input dialog shown last and commits it. */
    private fun input(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.etInput).text = text
        click(dialog.findViewById(R.id.tvCommit))
    }

    @Test
    fun minePageShowsMeMyCompanyAndCertificationAndItsEntries() {
        val token = me("张三")
        AppDriver.company(token, "张氏集团")
        val identity = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("identityName", "张三").addFormDataPart("identityNumber", "110101199001011234")
                .addFormDataPart("frontal", "f.png", RequestBody.create(MediaType.parse("image/png"), png))
                .addFormDataPart("reverse", "r.png", RequestBody.create(MediaType.parse("image/png"), png)).build()
        OkHttpClient().newCall(Request.Builder().url("${ApiManager.baseUrl}/api/identity/saveOrUpdateIdentity")
                .header("Authorization", "bearer $token").post(identity).build()).execute().close()
        api("/operator/identity/pass", params = mapOf("uId" to api("/api/user/aboutMe", token)["data"].asJsonObject["id"].asInt))
        val mine = mineTab(AppDriver.login())
        waitUntil("my details") {
            shown(mine, R.id.tv_mine_name) == "张三" && shown(mine, R.id.tv_company) == "张氏集团" && shown(mine, R.id.tvStatus) == "已认证"
        }
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.ll_manager).visibility)
        mapOf(R.id.ll_certification to MineCertificationActiivity::class.java, R.id.tv_my_card to MineCardActiivity::class.java,
                R.id.ll_collect to MineCollectActiivity::class.java, R.id.iv_setting to SettingActiivity::class.java,
                R.id.tv_mine_info to MineInfoActiivity::class.java, R.id.ll_manager to CompanyManagerActiivity::class.java)
                .forEach { (entry, screen) ->
                    click(mine.findViewById(entry))
                    assertEquals(screen.name, started().component!!.className)
                }
    }

    @Test
    fun minePageShowsACompanyAwaitingApproval() {
        val token = me("张三")
        api("/api/companyApproval/addCompanyApproval", token, mapOf("name" to "张氏集团"))
        val mine = mineTab(AppDriver.login())
        waitUntil("the application") { shown(mine, R.id.tv_goto_certification) == "待审批" && shown(mine, R.id.tv_company) == "张氏集团" }
        assertEquals(View.GONE, mine.findViewById<View>(R.id.ll_manager).visibility)
        assertEquals("未认证", shown(mine, R.id.tvStatus))
    }

    @Test
    fun minePageOfAMemberOffersNoCompanyManagement() {
        val owner = AppDriver.signUp("13800000009")
        val company = AppDriver.company(owner, "张氏集团")
        val application = api("/api/employeeApproval/insertSelective", me("张三"), json = """{"cId":$company,"type":1,"realName":"张三"}""")
        api("/api/employeeApproval/pass", owner, mapOf("id" to application["data"].asJsonObject["id"].asInt))
        val mine = mineTab(AppDriver.login())
        waitUntil("my company") { shown(mine, R.id.tv_company) == "张氏集团" }
        AppDriver.settle()
        assertEquals(View.GONE, mine.findViewById<View>(R.id.ll_manager).visibility)
    }

    @Test
    fun profileEditsReachTheServerAndTheMinePage() {
        api("/api/user/editUserBaseInfo", AppDriver.signUp(AppDriver.PHONE), json = """{"sex":"男"}""")
        val mine = mineTab(AppDriver.login())
        click(mine.findViewById(R.id.iv_edit))
        val info = AppDriver.next()
        waitUntil("my details") { text(info, R.id.tv_sex) == "男" }
        click(info, R.id.rl_sex)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.flWoman))
        waitUntil("the sex saved") { ShadowToast.getTextOfLatestToast() == "修改成功" }
        assertEquals("女", text(info, R.id.tv_sex))
        ShadowToast.reset()
        click(info, R.id.rl_signature)
        input("热爱生活")
        waitUntil("the signature saved") { ShadowToast.getTextOfLatestToast() == "修改成功" }
        ShadowToast.reset()
        click(info, R.id.rl_nickname)
        input("张三")
        waitUntil("the nickname saved") { ShadowToast.getTextOfLatestToast() == "修改成功" }
        ShadowToast.reset()
        click(info, R.id.iv_rec)
        AppDriver.pickPicture(info)
        waitUntil("the avatar saved") { ShadowToast.getTextOfLatestToast() == "修改成功" }
        val user = api("/api/user/aboutMe", myToken)["data"].asJsonObject
        assertEquals(listOf("女", "热爱生活", "张三"), listOf("sex", "description", "nickName").map { user[it].asString })
        assertTrue(user["headUrl"].asString.isNotEmpty())
        AppDriver.back(info)
        waitUntil("the new name on the mine page") { shown(mine, R.id.tv_mine_name) == "张三" }
    }

    /** Picks both sides of the ID card on the form and sends it. */
    private fun sendWithPictures(form: Activity) {
        click(form, R.id.clSelectFrontal)
        AppDriver.pickPicture(form, "front.png")
        click(form, R.id.clSelectReverse)
        AppDriver.pickPicture(form, "back.png")
        click(form, R.id.btnSend)
        waitUntil("the certification sent") { form.isFinishing }
    }

    @Test
    fun idCardCertificationIsSubmittedAndShowsUnderReview() {
        val mine = mineTab(AppDriver.login())
        click(mine.findViewById(R.id.ll_certification))
        val status = AppDriver.next()
        waitUntil("no certification yet") { status.findViewById<View>(R.id.include1).visibility == View.VISIBLE }
        click(status, R.id.iv_wx)
        val idCard = AppDriver.next()
        AppDriver.type(idCard, R.id.etRealName, "张三")
        AppDriver.type(idCard, R.id.etIdCard, "110101199001011234")
        click(idCard, R.id.btnSend)
        assertEquals("身份证正面没有上传", ShadowToast.getTextOfLatestToast())
        sendWithPictures(idCard)
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        val identity = api("/api/identity/getIdentityByUId/$myId", myToken)["data"].asJsonObject
        assertEquals(listOf("张三", "110101199001011234", "0"), listOf("identityName", "identityNumber", "status").map { identity[it].asString })
        assertTrue(identity["frontalUrl"].asString.isNotEmpty() && identity["reverseUrl"].asString.isNotEmpty())
        val again = AppDriver.build(Intent(AppDriver.app, MineCertificationActiivity::class.java))
        waitUntil("under review") { text(again, R.id.tvStatusMessage) == "已提交，个人实名认证审核中" }

        // Refused by the operator, it is made again from 重新认证 and is under review again.
        api("/operator/identity/refuse", params = mapOf("uId" to myId, "remark" to "照片不清晰"))
        val refused = AppDriver.build(Intent(AppDriver.app, MineCertificationActiivity::class.java))
        waitUntil("refused") { text(refused, R.id.tvStatusMessage) == "很抱歉，个人实名认证失败" }
        click(refused, R.id.tvAgain)
        val form = AppDriver.next()
        AppDriver.type(form, R.id.etRealName, "张三")
        AppDriver.type(form, R.id.etIdCard, "110101199001011235")
        sendWithPictures(form)
        val second = api("/api/identity/getIdentityByUId/$myId", myToken)["data"].asJsonObject
        assertEquals(listOf("110101199001011235", "0"), listOf("identityNumber", "status").map { second[it].asString })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun myCardShowsMeWithTheQrCodeAndIsSaved() {
        AppDriver.company(me("张三"), "张氏集团")
        val mine = mineTab(AppDriver.login())
        waitUntil("my company") { shown(mine, R.id.tv_company) == "张氏集团" }
        click(mine.findViewById(R.id.tv_my_card))
        val card = AppDriver.next()
        waitUntil("my card") {
            text(card, R.id.tv_name) == "张三" && card.findViewById<android.widget.ImageView>(R.id.iv_code).drawable != null
        }
        assertEquals("张氏集团", text(card, R.id.tv_card_company))
        ShadowToast.reset()
        click(card, R.id.tvSave)
        waitUntil("the card saved") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("保存成功，请到相册中查看", ShadowToast.getTextOfLatestToast())
        assertEquals(1, File(FileStorageUtils.getNameCardSavingPath()).listFiles()!!.size)
    }

    /** What the chat screen collects from a message, saved through the app's collect service. */
    private fun collect(type: Int, content: String, fromName: String) {
        val entity = CollectEntity(type = type, createTime = System.currentTimeMillis(), saveTime = System.currentTimeMillis(),
                fromName = fromName, typeContentJson = content, userId = myId)
        AppDriver.app.startService(Intent(AppDriver.app, CollectIntentService::class.java).putExtra("collect", Gson().toJson(entity)))
        AppDriver.runServices()
        Thread.sleep(5)
    }

    @Test
    fun favouritesAreListedSearchedFilteredOpenedRemarkedForwardedAndDeleted() {
        val mine = mineTab(AppDriver.login())
        val report = File(AppDriver.app.cacheDir, "report.pdf").apply { writeText("%PDF-1.4") }
        collect(4, """{"content":"会议纪要"}""", "李四")
        collect(3, Gson().toJson(mapOf("fileName" to "report.pdf", "localUrl" to report.path, "totalSize" to 8)), "李四")
        collect(4, """{"content":"午餐"}""", "王五")
        click(mine.findViewById(R.id.ll_collect))
        val favourites = AppDriver.next()
        val list = favourites.findViewById<RecyclerView>(R.id.rvCollectList)
        waitUntil("my favourites") { rows(list).size == 3 }
        assertEquals(listOf("午餐", "report.pdf", "会议纪要"), rows(list).map { it[0] })

        click(favourites, R.id.iv_more)
        AppDriver.type(favourites, R.id.etSearch, "会议")
        click(favourites, R.id.tvSearch)
        waitUntil("the search result") { rows(list).map { it[0] } == listOf("会议纪要") }

        click(favourites, R.id.tv_file)
        val files = AppDriver.next()
        assertEquals("文件", text(files, R.id.tv_title))
        waitUntil("the files") { rows(files.findViewById(R.id.rvCollectList)).map { it[0] } == listOf("report.pdf") }
        AppDriver.tapRow(files.findViewById(R.id.rvCollectList), 0)
        val file = AppDriver.next()
        assertEquals("report.pdf", text(file, R.id.tv_file_name))
        click(file, R.id.mine_file)
        val open = started()
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("content", open.data!!.scheme)
        assertTrue(open.data!!.path!!.endsWith("report.pdf"))

        AppDriver.tapRow(list, 0)
        val details = AppDriver.next()
        assertEquals("会议纪要", text(details, R.id.mine_text))
        click(details, R.id.iv_more)
        menu("备注")
        input("重要")
        assertEquals("重要", text(details, R.id.tv_remark))
        click(details, R.id.iv_more)
        menu("转发")
        val forward = started()
        assertEquals(ChatSelectActivity::class.java.name, forward.component!!.className)
        assertTrue(forward.hasExtra("ACTION"))

        AppDriver.tapRow(list, 0, long = true)
        menu("删除")
        assertEquals(0, list.adapter!!.itemCount)
        val again = AppDriver.build(Intent(AppDriver.app, MineCollectActiivity::class.java)).findViewById<RecyclerView>(R.id.rvCollectList)
        waitUntil("what is left") { rows(again).map { it[0] } == listOf("午餐", "report.pdf") }
    }
}
