package com.bravevik.qxt.qr

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.ui.chat.chatgroupqrcode.ChatGroupQrCodeActivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.main.fragments.chatlist.ChatListFragment
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.uuzuche.lib_zxing.activity.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/** QR codes from the program's start: the group's code, and scanning name cards and group cards made by the server. */
@RunWith(RobolectricTestRunner::class)
class QrJobsTest {
    private lateinit var friendToken: String
    private lateinit var friend: JsonObject
    private lateinit var main: Activity
    private val week = 7L * 24 * 3600 * 1000

    @Before
    fun setUp() {
        AppDriver.reset()
        friendToken = AppDriver.signUp("13800000002")
        friend = AppDriver.api("/api/user/aboutMe", friendToken)["data"].asJsonObject
        main = AppDriver.login()
    }

    /** A chat group made by the friend, with me in it or not; returns it. */
    private fun group(withMe: Boolean): JsonObject {
        val ids = if (withMe) "[${ApiManager.token!!.additionalInformation!!.id}]" else "[]"
        return AppDriver.api("/api/chatGroup/addGroup", friendToken, json = """{"chatGroup":{"name":"项目群"},"ids":$ids}""")["data"].asJsonObject
    }

    /** The text of the QR picture the server draws for the friend with these parameters. */
    private fun qr(query: String): String {
        val connection = URL("http://${StubServer.HOST}:${StubServer.PORT}/api/QrCode/generator?$query").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "bearer $friendToken")
        val image = connection.inputStream.use { ImageIO.read(it) }
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))),
                mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    private fun fragments(fragments: List<Fragment>): List<Fragment> = fragments + fragments.flatMap { fragments(it.childFragmentManager.fragments) }

    private fun find(v: View, text: String): View? = if (v is ViewGroup) (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
            else v.takeIf { it is TextView && it.text == text }

    /** Scan from the chat list's menu; the camera reads text. */
    private fun scan(text: String) {
        val chatList = fragments((main as FragmentActivity).supportFragmentManager.fragments).first { it is ChatListFragment }
        AppDriver.click(chatList.requireView().findViewById<View>(R.id.ivMenus))
        AppDriver.click(find(ShadowDialog.getLatestDialog().window!!.decorView, "扫一扫")!!)
        AppDriver.settle()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
        shadowOf(AppDriver.app).nextStartedActivity
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("result_type", 1).putExtra("result_string", text))
    }

    @Test
    fun groupQrCodeShowsTheServersPictureForAWeek() {
        val group = group(true)
        val screen = AppDriver.build(Intent(AppDriver.app, ChatGroupQrCodeActivity::class.java)
                .putExtra("CHATGROUP_ID", group["id"].asInt).putExtra("CHATGROUP_NAME", group["name"].asString))
        AppDriver.waitUntil("the QR picture") { screen.findViewById<ImageView>(R.id.ivQrcode).drawable != null }
        assertTrue(AppDriver.text(screen, R.id.tvMessage).startsWith("该二维码7天内"))
    }

    @Test
    fun scanningANameCardOpensTheProfile() {
        scan(qr("scene=namecard&timeOut=${System.currentTimeMillis() + week}&uId=${friend["id"].asInt}"))
        val profile = AppDriver.next()
        assertTrue(profile is FriendsDetailsActivity)
        assertEquals(friend["id"].asInt, profile.intent.getIntExtra("FRIEND_USERID", -1))
    }

    @Test
    fun scanningAGroupCardJoinsAndOpensItsChat() {
        val group = group(false)
        scan(qr("scene=chatgroup&timeOut=${System.currentTimeMillis() + week}&gId=${group["id"].asInt}"))
        val chat = AppDriver.next()
        assertTrue(chat is ExEMChatActivity)
        assertEquals(group["imGroupId"].asString, chat.intent.getStringExtra("ex_user_id"))
        assertTrue(AppDriver.api("/api/chatGroup/isAlreadyInGroup", friendToken, mapOf("gId" to group["id"].asInt,
                "uId" to ApiManager.token!!.additionalInformation!!.id), method = "GET")["data"].asBoolean)
        assertEquals("加群成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun expiredOrWronglySignedCodesAreRefused() {
        scan(qr("scene=namecard&timeOut=${System.currentTimeMillis() - 1000}&uId=${friend["id"].asInt}"))
        AppDriver.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "二维码已失效" }
        val forged = qr("scene=namecard&timeOut=${System.currentTimeMillis() + week}&uId=${friend["id"].asInt}").replace("uId=", "uId=1")
        scan(forged)
        AppDriver.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "扫码失败 无效二维码" }
        assertEquals(null, shadowOf(AppDriver.app).nextStartedActivity)
    }
}
