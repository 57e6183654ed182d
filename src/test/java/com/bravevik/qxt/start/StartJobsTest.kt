package com.bravevik.qxt.start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.EditText
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.click
import com.bravevik.qxt.AppDriver.next
import com.bravevik.qxt.AppDriver.text
import com.bravevik.qxt.AppDriver.type
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.ui.login.findpasswd.FindPasswdActivity
import com.bravevik.qxt.ui.login.loginByPassword.LoginPasswordActivity
import com.bravevik.qxt.ui.login.loginByPhone.LoginPhoneActivity
import com.bravevik.qxt.ui.login.resetpasswd.ResetPasswdActivity
import com.bravevik.qxt.ui.login.setpasswd.SetPasswdActivity
import com.bravevik.qxt.ui.login.verifycode.VerifyCodeActivity
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.mine.DisclaimerActiivity
import com.bravevik.qxt.ui.splash.SplashActivity
import com.bravevik.qxt.ui.login.bindphone.BindPhoneActivity
import com.bravevik.qxt.ui.mine.SettingActiivity
import com.bravevik.qxt.ui.mine.accountsecurity.AccountSecurityActivity
import com.hyphenate.chat.EMClient
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bravevik.qxt.beans.event.CompanyEvent
import com.bravevik.qxt.ui.mine.AboutActiivity
import com.bravevik.qxt.utils.PreferencesUtil
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertFalse
import update.UpdateAppActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The start, the logins, the account screens, settings and the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    @Before
    fun setUp() = AppDriver.reset()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun <T : Activity> nextAs(cls: Class<T>): T = next().also { assertEquals(cls, it.javaClass) } as T

    /** Types the SMS code the server sent to phone into the verify screen and taps verify. */
    private fun verify(screen: VerifyCodeActivity, code: String) {
        (screen.findViewById<ViewGroup>(R.id.llEditTextContainer).getChildAt(0) as EditText).setText(code)
        AppDriver.settle()
        click(screen, R.id.btVerify)
    }

    /** The code of the SMS that the verify screen has just had sent to phone. */
    private fun smsCode(phone: String): String {
        AppDriver.waitUntil("the SMS to be sent") { toast() == "手机短信验证码发送成功，请注意查收" }
        return StubServer.lastSmsCode(phone)!!
    }

    @Test
    fun startShowsWelcomeAndOpensLoginOrWithSessionMain() {
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val splash = AppDriver.build(Intent(AppDriver.app, SplashActivity::class.java))
        assertNotNull(splash.findViewById<ViewGroup>(R.id.clRoot).background)
        // The splash has routed and gone: back on the login leaves the app.
        assertNull(AppDriver.back(nextAs(LoginPasswordActivity::class.java)))

        AppDriver.login()
        // A second start finds the saved session, logs into chat and opens the main screen.
        assertTrue(AppDriver.start() is MainActivity)
    }

    @Test
    fun deniedPermissionClosesSplash() {
        val splash = AppDriver.build(Intent(AppDriver.app, SplashActivity::class.java))
        val asked = shadowOf(splash).lastRequestedPermission
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loginByPasswordRemembersPhoneAndPasswordAndRejectsWrongCaptcha() {
        AppDriver.signUp(AppDriver.PHONE)
        val login = AppDriver.start() as LoginPasswordActivity
        val firstImage = login.imageId
        AppDriver.fillLogin(login, AppDriver.PHONE, AppDriver.PASSWORD, "0000")
        AppDriver.waitUntil("the login to fail") { text(login, R.id.tvWarning) == "图形验证码错误" }
        assertNotEquals(firstImage, login.imageId)
        assertTrue(text(login, R.id.etVerifyCode).isEmpty())

        // Started again, the screen fills in the last phone and password.
        val again = AppDriver.start() as LoginPasswordActivity
        assertEquals(AppDriver.PHONE, text(again, R.id.etAccount))
        assertEquals(AppDriver.PASSWORD, text(again, R.id.etPasswd))
        type(again, R.id.etVerifyCode, AppDriver.captcha(again))
        click(again, R.id.btLogin)
        nextAs(MainActivity::class.java)
    }

    @Test
    fun loginScreenChecksItsFieldsBeforeSending() {
        val login = AppDriver.start() as LoginPasswordActivity
        listOf("" to "请输入手机号码", "1380000" to "请输入输入正确的手机号").forEach { (phone, warning) ->
            type(login, R.id.etAccount, phone)
            click(login, R.id.btLogin)
            assertEquals(warning, toast())
        }
        type(login, R.id.etAccount, AppDriver.PHONE)
        type(login, R.id.etPasswd, "")
        click(login, R.id.btLogin)
        assertEquals("请输入密码", toast())
        type(login, R.id.etPasswd, AppDriver.PASSWORD)
        click(login, R.id.btLogin)
        assertEquals("请输入验证码", toast())
        assertNull(StubServer.store().userByImName("user1"))
    }

    @Test
    fun smsLoginSignsNewPhoneUpAndSetsPassword() {
        val login = AppDriver.start() as LoginPasswordActivity
        type(login, R.id.etAccount, AppDriver.PHONE)
        click(login, R.id.btJumpToLoginByPhone)
        val byPhone = nextAs(LoginPhoneActivity::class.java)
        assertEquals(AppDriver.PHONE, text(byPhone, R.id.etPhone))
        click(byPhone, R.id.btObtainVerifyCode)
        val verify = nextAs(VerifyCodeActivity::class.java)
        verify(verify, smsCode(AppDriver.PHONE))
        val setPasswd = nextAs(SetPasswdActivity::class.java)

        click(setPasswd, R.id.tvServiceTerms)
        val terms = nextAs(DisclaimerActiivity::class.java)
        assertEquals("服务条款", text(terms, R.id.tv_title))
        assertEquals(setPasswd, AppDriver.back(terms))
        type(setPasswd, R.id.etPasswd, "new12345")
        type(setPasswd, R.id.etPasswdAgain, "new12345")
        click(setPasswd, R.id.btCreateAccount)
        val main = nextAs(MainActivity::class.java)
        assertEquals(AppDriver.md5("new12345"), StubServer.store().userByImName("user1").password)
        // As after the password login, back on main leaves the app.
        assertNull(AppDriver.back(main))
    }

    @Test
    fun smsLoginOfAnAccountWithPasswordOpensMainAndAWrongCodeIsRefused() {
        AppDriver.signUp(AppDriver.PHONE)
        val byPhone = AppDriver.build(Intent(AppDriver.app, LoginPhoneActivity::class.java).putExtra("PHONE", AppDriver.PHONE))
        click(byPhone, R.id.btObtainVerifyCode)
        val verify = nextAs(VerifyCodeActivity::class.java)
        val code = smsCode(AppDriver.PHONE)
        verify(verify, if (code == "000000") "111111" else "000000")
        AppDriver.waitUntil("the refusal") { toast() == "登录失败 验证码错误" }
        assertTrue(verify.findViewById<android.view.View>(R.id.btVerify).isEnabled)

        verify(verify, code)
        nextAs(MainActivity::class.java)
    }

    @Test
    fun setPasswdChecksBothEntriesAndLength() {
        AppDriver.smsLogin(AppDriver.PHONE)
        val setPasswd = AppDriver.build(Intent(AppDriver.app, SetPasswdActivity::class.java))
        type(setPasswd, R.id.etPasswd, "new12345")
        type(setPasswd, R.id.etPasswdAgain, "new12346")
        assertEquals("两次输入密码不一致", text(setPasswd, R.id.tvWarning))
        click(setPasswd, R.id.btCreateAccount)
        assertEquals("两次密码不一致", toast())
        type(setPasswd, R.id.etPasswd, "short")
        type(setPasswd, R.id.etPasswdAgain, "short")
        click(setPasswd, R.id.btCreateAccount)
        assertEquals("密码为8-20位字符", toast())
        assertEquals(false, StubServer.store().userByImName("user1").havePassword)
    }

    @Test
    fun forgotPasswordSetsANewPasswordThatLogsIn() {
        AppDriver.signUp(AppDriver.PHONE)
        val login = AppDriver.start() as LoginPasswordActivity
        type(login, R.id.etAccount, AppDriver.PHONE)
        click(login, R.id.btNav2FindPasswd)
        val find = nextAs(FindPasswdActivity::class.java)
        click(find, R.id.btObtainVerifyCode)
        verify(nextAs(VerifyCodeActivity::class.java), smsCode(AppDriver.PHONE))
        val reset = nextAs(ResetPasswdActivity::class.java)
        type(reset, R.id.etNewPasswd, "short")
        type(reset, R.id.etNewPasswdAgain, "short")
        click(reset, R.id.btReset)
        assertEquals("请输入8-20位字符", toast())
        type(reset, R.id.etNewPasswd, "other123")
        type(reset, R.id.etNewPasswdAgain, "other124")
        click(reset, R.id.btReset)
        assertEquals("两次输入密码不一致", toast())
        type(reset, R.id.etNewPasswdAgain, "other123")
        click(reset, R.id.btReset)
        AppDriver.waitUntil("the reset") { reset.isFinishing }

        AppDriver.fillLogin(login, AppDriver.PHONE, "other123", AppDriver.captcha(login))
        nextAs(MainActivity::class.java)
    }

    private fun settings(): SettingActiivity {
        val main = AppDriver.login()
        click(main, R.id.tvMineTab)
        click(main, R.id.iv_setting)
        return nextAs(SettingActiivity::class.java)
    }

    private fun confirm() = click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))

    @Test
    fun changePasswordFromAccountSecurity() {
        click(settings(), R.id.flAccountSecurity)
        val security = nextAs(AccountSecurityActivity::class.java)
        assertEquals("138****0001", text(security, R.id.tvPhone))
        click(security, R.id.tvChangePasswd)
        verify(nextAs(VerifyCodeActivity::class.java), smsCode(AppDriver.PHONE))
        val reset = nextAs(ResetPasswdActivity::class.java)
        type(reset, R.id.etNewPasswd, "other123")
        type(reset, R.id.etNewPasswdAgain, "other123")
        click(reset, R.id.btReset)
        AppDriver.waitUntil("the reset") { reset.isFinishing }
        assertEquals(AppDriver.md5("other123"), StubServer.store().userByImName("user1").password)
    }

    @Test
    fun changeBoundPhoneFromAccountSecurity() {
        click(settings(), R.id.flAccountSecurity)
        click(nextAs(AccountSecurityActivity::class.java), R.id.tvBindPhone)
        val bind = nextAs(BindPhoneActivity::class.java)
        type(bind, R.id.etPhone, "13900000002")
        click(bind, R.id.btObtainVerifyCode)
        val verify = nextAs(VerifyCodeActivity::class.java)
        val code = smsCode("13900000002")
        // A wrong code is refused, and the progress goes with the answer, so that a second try can be made.
        verify(verify, if (code == "000000") "111111" else "000000")
        AppDriver.waitUntil("the refusal") { toast().startsWith("绑定失败") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        verify(verify, code)
        AppDriver.waitUntil("the new phone") { verify.isFinishing }
        assertEquals("绑定成功", toast())
        assertEquals("13900000002", StubServer.store().userByImName("user1").phoneNumber)
        assertEquals("13900000002", ApiManager.token?.additionalInformation?.phoneNumber)
    }

    @Test
    fun logoutFromSettingsClearsTheSession() {
        click(settings(), R.id.tvExit)
        confirm()
        nextAs(LoginPasswordActivity::class.java)
        assertNull(ApiManager.token)
        assertNull(EMClient.getInstance().currentUser)
        assertEquals("账号已退出", toast())
    }

    @Test
    fun rejectedRefreshTokenLogsOut() {
        AppDriver.signUp(AppDriver.PHONE)
        StubServer.store().accessTokenSeconds = 0
        StubServer.store().refreshTokenMillis = 0
        val login = AppDriver.start() as LoginPasswordActivity
        AppDriver.fillLogin(login, AppDriver.PHONE, AppDriver.PASSWORD, AppDriver.captcha(login))
        nextAs(MainActivity::class.java)
        // The main screen's first calls need a new access token; the server answers 6009.
        nextAs(LoginPasswordActivity::class.java)
        assertNull(ApiManager.token)
    }

    @Test
    fun mainShowsItsPagesAndTheCompanyChosenInTheLeftMenu() {
        val other = AppDriver.company(AppDriver.signUp("13900000009"), "甲公司")
        AppDriver.company(AppDriver.signUp(AppDriver.PHONE), "乙公司")
        val main = AppDriver.login()
        val pager = main.findViewById<ViewPager>(R.id.vpMain)
        listOf(R.id.tvChatTab to 1, R.id.tvFriendsTab to 2, R.id.tvMineTab to 3, R.id.tvHomeTab to 0).forEach { (tab, page) ->
            click(main, tab)
            assertEquals(page, pager.currentItem)
        }
        // The home page shows the company the user belongs to first.
        val menu = main.findViewById<RecyclerView>(R.id.rvCompanyList)
        AppDriver.waitUntil("the companies") { menu.adapter?.itemCount == 2 && text(main, R.id.tvCompanyName) == "乙公司" }
        click(main, R.id.tvCompanyMenu)
        click(menu.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals("甲公司", text(main, R.id.tvCompanyName))
        assertEquals(other, EventBus.getDefault().getStickyEvent(CompanyEvent::class.java).id)
    }

    @Test
    fun mainOpensThePageAndTheCompanyItIsAskedFor() {
        val id = AppDriver.company(AppDriver.signUp("13900000009"), "甲公司")
        AppDriver.login()
        val main = AppDriver.build(Intent(AppDriver.app, MainActivity::class.java)
                .putExtra("current_page", 3).putExtra("COMPANY_ID", id).putExtra("COMPANY_NAME", "甲公司"))
        assertEquals(3, main.findViewById<ViewPager>(R.id.vpMain).currentItem)
        assertEquals("甲公司", text(main, R.id.tvCompanyName))
        // A notice opens a page of the home page: the leave messages.
        val home = AppDriver.build(Intent(AppDriver.app, MainActivity::class.java).putExtra("home_current_page", 3))
        assertEquals(0, home.findViewById<ViewPager>(R.id.vpMain).currentItem)
        assertEquals(3, home.findViewById<ViewPager>(R.id.vpHome).currentItem)
    }

    @Test
    fun unreadMessagesAndConferenceInvitationsReachTheMainScreen() {
        val main = AppDriver.login()
        AppDriver.signUp("13900000002")
        val relay = AppDriver.imSession("user2")
        fun send(id: String, attributes: String) = AppDriver.api("/im/send?token=$relay", json = """{"msgId":"$id",
            "type":"TXT","chatType":"Chat","to":"user1","msgTime":${System.currentTimeMillis()},"body":{"message":"你好"},
            "attributes":$attributes}""")
        send("m1", "{}")
        AppDriver.waitUntil("the unread count") { text(main, R.id.tvUnreadCount) == "1" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvUnreadCount).visibility)
        // The conversation marked as read in the chat list: the badge shows what is still unread.
        click(main, R.id.tvChatTab)
        val list = main.findViewById<RecyclerView>(R.id.rvChatList)
        AppDriver.waitUntil("the conversation") { list.adapter!!.itemCount == 4 }
        AppDriver.tapRow(list, 3, long = true)
        AppDriver.menu("标为已读")
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvUnreadCount).visibility)
        send("m2", """{"SELFDEF_MSG":8,"conference_id":"c1","conference_passwd":"p1"}""")
        AppDriver.waitUntil("the invitation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("收到视频会议邀请，是否加入？",
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun aNewerVersionIsOfferedOnMainAndInSettings() {
        AppDriver.api("/operator/version", params = mapOf("appName" to "QXT", "versionCode" to 2,
                "versionName" to "2.0", "description" to "新功能", "address" to "files/qxt.apk"))
        val main = AppDriver.login()
        assertEquals("发现新版本2.0", nextAs(UpdateAppActivity::class.java).intent.getStringExtra("updateTitle"))
        click(main, R.id.tvMineTab)
        click(main, R.id.iv_setting)
        val settings = nextAs(SettingActiivity::class.java)
        assertEquals("1.0", text(settings, R.id.tvVersion))
        AppDriver.waitUntil("the new-version badge") { settings.findViewById<View>(R.id.ivHaveNew).visibility == View.VISIBLE }
        click(settings, R.id.flUpgrade)
        assertEquals("http://${StubServer.HOST}:${StubServer.PORT}/files/qxt.apk", nextAs(UpdateAppActivity::class.java).intent.getStringExtra("apkUrl"))
    }

    @Test
    fun settingsSetsNotificationModeClearsCacheAndOpensAboutAndDisclaimer() {
        val settings = settings()
        AppDriver.settle()
        click(settings, R.id.flUpgrade)
        assertEquals("已是最新版本", toast())
        assertEquals(View.GONE, settings.findViewById<View>(R.id.ivHaveNew).visibility)

        click(settings, R.id.flMessageNotification)
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.flVibrator))
        assertEquals("震动", text(settings, R.id.tvMessageNotification))
        assertEquals(1, PreferencesUtil(AppDriver.app).getInt("message_notification", 0))

        val cached = File(AppDriver.app.cacheDir, "picture.jpg").apply { writeBytes(ByteArray(4096)) }
        click(settings, R.id.flClearCache)
        confirm()
        assertEquals("清除缓存完成", toast())
        assertFalse(cached.exists())

        click(settings, R.id.flAbout)
        nextAs(AboutActiivity::class.java)
        click(settings, R.id.flDisclaimer)
        assertEquals("免责声明", text(nextAs(DisclaimerActiivity::class.java), R.id.tv_title))
    }
}
