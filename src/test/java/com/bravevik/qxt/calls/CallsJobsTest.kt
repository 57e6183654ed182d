package com.bravevik.qxt.calls

import android.app.Activity
import android.app.AlertDialog
import android.app.KeyguardManager
import android.content.DialogInterface
import android.telephony.TelephonyManager
import android.content.Intent
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.ViewGroup
import android.widget.TextView
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.caches.friends.ACTION_PULL_FRIENDS
import com.bravevik.qxt.caches.friends.FriendsPullService
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.exhx.PhoneStateManager
import com.bravevik.qxt.exhx.WhiteBoardImgUtils
import com.bravevik.qxt.exhx.WhiteBoardStrokeUtils
import com.bravevik.qxt.exhx.ui.EmplyService
import com.bravevik.qxt.exhx.ui.RemoteWhiteBoardActivity
import com.bravevik.qxt.exhx.ui.SelectIPActivity
import com.bravevik.qxt.live555.RemoteIpcManager
import com.bravevik.qxt.exhx.ui.VideoCallActivity
import com.bravevik.qxt.exhx.ui.conference.ConferenceActivity
import com.bravevik.qxt.exhx.ui.conference.ConferenceMemberView
import com.bravevik.qxt.exhx.ui.VoiceCallActivity
import com.bravevik.qxt.view.WhiteBoardImgView
import com.bravevik.qxt.view.WhiteBoardView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.net.URL
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast

/** Calls, conferences and whiteboards, from the program's start; the other party is a second user over the relay. */
@RunWith(RobolectricTestRunner::class)
class CallsJobsTest {
    private lateinit var friendToken: String
    private lateinit var friendIm: String
    private lateinit var session: String
    private lateinit var main: Activity
    private val myIm get() = EMClient.getInstance().currentUser

    @Before
    fun setUp() {
        AppDriver.reset()
        // The phone-state singleton outlives a test's application in this JVM; a process starts without one.
        PhoneStateManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // So does the one-session guard, which an earlier test's screen, left in a call, still holds.
        CallingUtils.exitCalling()
        // A locked phone, as an incoming call finds it; the call screen asks to dismiss the lock screen.
        shadowOf(AppDriver.app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        friendToken = AppDriver.signUp("13800000002")
        friendIm = AppDriver.api("/api/user/aboutMe", friendToken)["data"].asJsonObject["imName"].asString
        main = AppDriver.login()
        session = AppDriver.imSession(friendIm)
    }

    /** The chat with the friend, opened as the friends list opens it. */
    private fun chat(): Activity = AppDriver.build(Intent(AppDriver.app, ExEMChatActivity::class.java)
            .putExtra("ex_user_id", friendIm).putExtra("nickName", "friend")).also { AppDriver.settle(); lastChat = it }

    private lateinit var lastChat: Activity

    /** Taps the chat's extend-menu item named nameRes. */
    private fun tapMenu(chat: Activity, nameRes: Int) {
        val name = chat.getString(nameRes)
        fun find(v: View): View? = if (v is ViewGroup) (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
                ?.let { if (it is TextView && it.text == name) v else it } else if (v is TextView && v.text == name) v else null
        fun menu(v: View): View? = if (v is EaseChatExtendMenu) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { menu(g.getChildAt(it)) }.firstOrNull() }
        AppDriver.click(find(menu(chat.window.decorView)!!)!!)
    }

    /** The friend's next relay event of this kind and action. */
    private fun signal(action: String, kind: String = "call"): JsonObject {
        var found: JsonObject? = null
        AppDriver.waitUntil("the friend to get $action", 30_000) {
            found = AppDriver.api("/im/poll?token=$session")["data"].asJsonArray.map { it.asJsonObject }
                    .firstOrNull { it["kind"].asString == kind && it["action"].asString == action }
            found != null
        }
        return found!!
    }

    private fun conference(body: String) = AppDriver.api("/im/conference?token=$session", json = body)["data"]

    private fun send(callId: String, action: String, type: String = "voice") {
        AppDriver.api("/im/call?token=$session", json = """{"to":"$myIm","callId":"$callId","action":"$action","type":"$type","ext":"{}"}""")
    }

    /** Dials the friend from the chat's call item, the phone on mobile data (the chat asks first), by the dialog's button. */
    private fun dial(button: Int, from: Activity = chat()): Activity {
        tapMenu(from, R.string.easechat_video_call)
        AppDriver.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById<View>(button))
        return AppDriver.next()
    }

    /** The next message with a cmd action (or text) that the friend, or the user of im session who, gets from the relay. */
    private fun cmd(action: String, who: String = session): JsonObject {
        var found: JsonObject? = null
        AppDriver.waitUntil("the friend to get $action", 30_000) {
            found = AppDriver.api("/im/poll?token=$who")["data"].asJsonArray.map { it.asJsonObject }
                    .firstOrNull { it["kind"].asString == "message" && it.toString().contains(action) }
            found != null
        }
        return found!!
    }

    /** Room refuses the main thread. */
    private fun <T> offMain(read: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(read).get()

    private fun lastRecord(): EMMessage = EMClient.getInstance().chatManager().getConversation(friendIm).lastMessage

    @Test
    fun voiceCallFromTheChatIsAnsweredMutedOnSpeakerAndHungUpWithItsRecord() {
        val call = connectedVoiceCall()
        AppDriver.click(call, R.id.llSilence)
        AppDriver.click(call, R.id.llSpeakerOut)
        assertTrue(call.findViewById<View>(R.id.llSilence).isSelected && call.findViewById<View>(R.id.llSpeakerOut).isSelected)
        AppDriver.click(call, R.id.llHangup)
        signal("end")
        AppDriver.waitUntil("the screen to close") { call.isFinishing }
        assertEquals(3, lastRecord().getIntAttribute("SELFDEF_MSG", 0))
        assertTrue((lastRecord().body as EMTextMessageBody).message.startsWith("通话时长"))
    }

    @Test
    fun incomingVideoCallIsAnsweredAndEndedByTheFriend() {
        send("c2", "invite", "video")
        val call = AppDriver.next() as VideoCallActivity
        AppDriver.waitUntil("the incoming call") { call.findViewById<View>(R.id.llAccept).visibility == View.VISIBLE }
        AppDriver.click(call, R.id.llAccept)
        signal("answer")
        AppDriver.waitUntil("the call to connect") { call.findViewById<View>(R.id.llRecordVideo).visibility == View.VISIBLE }
        send("c2", "end", "video")
        AppDriver.waitUntil("the screen to close") { call.isFinishing }
        assertEquals(2, lastRecord().getIntAttribute("SELFDEF_MSG", 0))
        assertTrue((lastRecord().body as EMTextMessageBody).message.startsWith("通话时长"))
    }

    @Test
    fun incomingVoiceCallIsRejectedWithItsRecord() {
        send("c1", "invite")
        val call = AppDriver.next() as VoiceCallActivity
        AppDriver.waitUntil("the incoming call") { call.findViewById<View>(R.id.llAccept).visibility == View.VISIBLE }
        AppDriver.click(call, R.id.llReject)
        signal("reject")
        AppDriver.waitUntil("the screen to close") { call.isFinishing }
        assertEquals("您拒接了对方的实时通话", (lastRecord().body as EMTextMessageBody).message)
        assertEquals(EMMessage.Direct.RECEIVE, lastRecord().direct())
    }

    /** Whether the relay's batch with the friend's call signal action waits on the main thread, not yet handed to the app. */
    private fun queued(action: String): Boolean {
        val queue = Looper.getMainLooper().queue
        val next = Message::class.java.getDeclaredField("next").apply { isAccessible = true }
        val head = MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }
        return synchronized(queue) {
            generateSequence(head.get(queue) as Message?) { next.get(it) as Message? }.any { message ->
                message.callback?.javaClass?.declaredFields.orEmpty().any { field ->
                    (field.apply { isAccessible = true }.get(message.callback) as? JsonElement)?.toString()?.contains("\"action\":\"$action\"") == true
                }
            }
        }
    }

    @Test
    fun aCallHungUpBeforeItRingsOpensNoCallScreen() {
        send("c3", "invite")
        send("c3", "end")
        // The hang-up reaches the app before its main thread runs on again, as when both come in one poll.
        val deadline = System.nanoTime() + 15_000_000_000L
        while (!queued("end")) {
            check(System.nanoTime() < deadline) { "the hang-up never reached the app" }
            Thread.sleep(20)
        }
        AppDriver.settle()
        // The call is over before it rings: no call screen opens for it.
        assertEquals(null, shadowOf(AppDriver.app).nextStartedActivity)
    }

    @Test
    fun videoCallRecordsTakesAScreenshotAndSharesAWhiteboardStroke() {
        val call = dial(R.id.flVideoCall) as VideoCallActivity
        val invite = signal("invite")
        assertEquals("video", invite["type"].asString)
        send(invite["callId"].asString, "answer", "video")
        AppDriver.waitUntil("the call to connect") { call.findViewById<View>(R.id.llRecordVideo).visibility == View.VISIBLE }
        AppDriver.click(call, R.id.llSwitchCamera)
        AppDriver.click(call, R.id.llRecordVideo)
        assertEquals("停止录像", AppDriver.text(call, R.id.tvRecordState))
        AppDriver.click(call, R.id.llRecordVideo)
        assertEquals("录像", AppDriver.text(call, R.id.tvRecordState))
        // The screenshot asks Android for the screen capture (the capture itself is a device's).
        AppDriver.click(call, R.id.llScreenShot)
        assertEquals(2, shadowOf(call).nextStartedActivityForResult.requestCode and 0xffff)

        AppDriver.click(call, R.id.btnShowWhiteBoard)
        val board = ShadowDialog.getLatestDialog().findViewById<WhiteBoardView>(R.id.vWhiteBoard)
        AppDriver.settle()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_UP to 90f).forEach { (action, at) ->
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0))
        }
        val stroke = cmd("com.bravevik.qxt.whiteboard.stroke")["message"].asJsonObject
        AppDriver.waitUntil("the stroke kept") { offMain { WhiteBoardStrokeUtils.getStrokesByConversationId(friendIm).size } == 1 }
        // The friend draws back the same line, later: it shows on this board too.
        stroke.addProperty("msgId", "s2"); stroke.addProperty("to", myIm); stroke.addProperty("msgTime", System.currentTimeMillis())
        val drawn = WhiteBoardView::class.java.getDeclaredField("strokes").apply { isAccessible = true }
        val before = (drawn.get(board) as List<*>).size
        AppDriver.api("/im/send?token=$session", json = stroke.toString())
        AppDriver.waitUntil("the friend's stroke drawn") { (drawn.get(board) as List<*>).size > before }

        ShadowDialog.getLatestDialog().dismiss()
        AppDriver.click(call, R.id.llHangup)
        signal("end")
        AppDriver.waitUntil("the screen to close") { call.isFinishing }
        assertEquals(2, lastRecord().getIntAttribute("SELFDEF_MSG", 0))
    }

    @Test
    fun conferenceInvitationIsJoinedMembersComeAndGoAndILeave() {
        val confId = conference("""{"action":"create","password":"pw1"}""").asJsonObject["confId"].asString
        conference("""{"action":"publish","confId":"$confId","audioOff":false,"videoOff":false}""")
        AppDriver.api("/im/send?token=$session", json = """{"msgId":"inv1","type":"TXT","chatType":"Chat","to":"$myIm",
            "msgTime":${System.currentTimeMillis()},"body":{"message":"视频会议"},
            "attributes":{"SELFDEF_MSG":8,"conference_id":"$confId","conference_passwd":"pw1"}}""")
        AppDriver.waitUntil("the invitation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1))
        val screen = AppDriver.next() as ConferenceActivity
        val members = screen.findViewById<ViewGroup>(R.id.ccMemberContainer)
        fun friendShown() = (0 until members.childCount).any { (members.getChildAt(it) as? ConferenceMemberView)?.userImName == friendIm }
        AppDriver.waitUntil("the friend's view") { friendShown() }
        signal("streamAdded", "conference")
        conference("""{"action":"exit","confId":"$confId"}""")
        AppDriver.waitUntil("the friend's view gone") { !friendShown() }
        AppDriver.click(screen, R.id.ivHangUp)
        AppDriver.waitUntil("the screen to close") { screen.isFinishing }
    }

    /** A voice call placed from the chat and answered by the friend. */
    private fun connectedVoiceCall(): VoiceCallActivity {
        val call = dial(R.id.flVoiceCall) as VoiceCallActivity
        send(signal("invite")["callId"].asString, "answer")
        AppDriver.waitUntil("the call to connect") { call.findViewById<View>(R.id.llRecordVoice).visibility == View.VISIBLE }
        return call
    }

    @Test
    fun thePhoneGoingOffHookEndsTheCall() {
        val call = connectedVoiceCall()
        shadowOf(AppDriver.app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        signal("end")
        AppDriver.waitUntil("the screen to close") { call.isFinishing }
    }

    private var emply: ServiceController<EmplyService>? = null

    /** The process ends with the test: a service left running must not hear a later test's events. */
    @After
    fun tearDown() {
        emply?.destroy()
    }

    /** The float window that a call screen has just asked for. The screen binds the window's service and starts EmplyService, which Android runs (one instance takes every start, destroyed once it stops itself) and Robolectric only records. */
    private fun shownWindow(): View {
        generateSequence { shadowOf(AppDriver.app).nextStartedService }.filter { it.component?.className == EmplyService::class.java.name }.forEach { start ->
            emply?.takeIf { shadowOf(it.get()).isStoppedBySelf }?.let { stopped -> stopped.destroy(); emply = null }
            emply = (emply ?: Robolectric.buildService(EmplyService::class.java).create()).withIntent(start).startCommand(0, 1)
        }
        AppDriver.waitUntil("the float window") { window() != null }
        return window()!!
    }

    /** The float window on the screen, if any: the overlay over every app. */
    private fun window(): View? = Shadow.extract<ShadowWindowManagerImpl>(AppDriver.app.getSystemService(WindowManager::class.java)).views
            .firstOrNull { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    @Test
    fun voiceCallGoesToTheFloatWindowAndBack() {
        val call = connectedVoiceCall()
        ShadowSettings.setCanDrawOverlays(true)
        // The call goes behind the app; calling again from the chat brings the running screen back, and the window goes.
        AppDriver.click(call, R.id.ivTurningToFloatWindow)
        shownWindow()
        assertSame(call, dial(R.id.flVoiceCall, lastChat))
        assertTrue(ShadowToast.showedToast("返回语音通话"))
        AppDriver.waitUntil("the float window to go") { window() == null }
        // The window's close icon brings it back too; hung up, the call keeps one record.
        AppDriver.click(call, R.id.ivTurningToFloatWindow)
        AppDriver.click(shownWindow().findViewById<View>(R.id.ivClose))
        assertSame(call, AppDriver.next())
        AppDriver.waitUntil("the float window to go") { window() == null }
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.llRecordVoice).visibility)
        AppDriver.click(call, R.id.llHangup)
        signal("end")
        AppDriver.waitUntil("the screen to close") { call.isFinishing }
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(friendIm).allMessages.count { it.getIntAttribute("SELFDEF_MSG", 0) == 3 })
    }

    @Test
    fun whiteboardConferenceFromTheChatIsJoinedAndDrawnOnBothSides() {
        tapMenu(chat(), R.string.easechat_whiteboard)
        val screen = AppDriver.next() as RemoteWhiteBoardActivity
        val invitation = cmd("白板会议邀请")["message"].asJsonObject["attributes"].asJsonObject
        assertEquals(10, invitation["SELFDEF_MSG"].asInt)
        val confId = invitation["conference_id"].asString
        conference("""{"action":"join","confId":"$confId","password":"${invitation["conference_passwd"].asString}"}""")
        val board = screen.findViewById<WhiteBoardImgView>(R.id.whiteBoardView)
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_UP to 90f).forEach { (action, at) ->
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0))
        }
        val stroke = cmd("com.bravevik.qxt.whiteboard.img")["message"].asJsonObject
        assertEquals(confId, stroke["attributes"].asJsonObject["conferenceId"].asString)
        // The friend draws back the same line, later: it is shown here and kept with the conference.
        stroke.addProperty("msgId", "w2"); stroke.addProperty("to", myIm); stroke.addProperty("msgTime", System.currentTimeMillis())
        val drawn = WhiteBoardImgView::class.java.getDeclaredField("strokes").apply { isAccessible = true }
        val before = (drawn.get(board) as List<*>).size
        AppDriver.api("/im/send?token=$session", json = stroke.toString())
        AppDriver.waitUntil("the friend's stroke drawn") { (drawn.get(board) as List<*>).size > before }
        AppDriver.waitUntil("the strokes kept") { offMain { WhiteBoardImgUtils.getWhiteBoardImgList(friendIm, confId).size } == 2 }
        // Shrunk to its float window, the board comes back by the window, and the window goes.
        ShadowSettings.setCanDrawOverlays(true)
        AppDriver.click(screen, R.id.ivShrink)
        AppDriver.click(shownWindow().findViewById<View>(R.id.ivClose))
        assertSame(screen, AppDriver.next())
        AppDriver.waitUntil("the float window to go") { window() == null }
    }

    @Test
    fun videoCallWithTheUsbCameraGoesOnWithoutOne() {
        val call = dial(R.id.flVideoCallWithUsbCamera) as VideoCallActivity
        assertEquals("USB", call.intent.getStringExtra("ipc_url"))
        send(signal("invite")["callId"].asString, "answer", "video")
        AppDriver.waitUntil("the call to connect") { call.findViewById<View>(R.id.llRecordVideo).visibility == View.VISIBLE }
        // Back → 浮窗 puts the call behind the app; calling again from the chat brings the running screen back, and the window goes.
        ShadowSettings.setCanDrawOverlays(true)
        AppDriver.back(call)
        AppDriver.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        shownWindow()
        assertSame(call, dial(R.id.flVideoCall, lastChat))
        assertTrue(ShadowToast.showedToast("返回视频通话"))
        AppDriver.waitUntil("the float window to go") { window() == null }
        AppDriver.click(call, R.id.llHangup)
        signal("end")
    }

    /** The app user follows the users of tokens, and the app's friends pull keeps them; returns their im names. */
    private fun befriend(vararg tokens: String): List<String> = tokens.map { token ->
        val info = AppDriver.api("/api/user/aboutMe", token)["data"].asJsonObject
        AppDriver.api("/api/user/follow", ApiManager.token!!.value, mapOf("launchId" to ApiManager.token!!.additionalInformation!!.id,
                "acceptId" to info["id"].asInt), method = "GET")
        info["imName"].asString
    }.also {
        FriendsPullService.forceRefresh()
        AppDriver.app.startService(Intent(ACTION_PULL_FRIENDS).setPackage(AppDriver.app.packageName))
        AppDriver.runServices()
    }

    /** Picks the rows showing names on the friend select screen and finishes. */
    private fun select(screen: Activity, vararg names: String) {
        val list = screen.findViewById<RecyclerView>(R.id.rvFriendsList)
        names.forEach { name ->
            var index = -1
            AppDriver.waitUntil("a row with $name") { index = AppDriver.rows(list).indexOfFirst { row -> row.any { it.contains(name) } }; index >= 0 }
            AppDriver.tapRow(list, index)
        }
        AppDriver.click(screen, R.id.btFinish)
    }

    @Test
    fun conferenceIsStartedWithAFriendMoreAreInvitedAndAudioAndVideoToggle() {
        val carolIm = befriend(friendToken, AppDriver.signUp("13800000003"))[1]
        AppDriver.click(main, R.id.tvChatTab)
        val list = main.findViewById<RecyclerView>(R.id.rvChatList)
        AppDriver.waitUntil("the conference row") { list.adapter!!.itemCount >= 3 }
        AppDriver.tapRow(list, 2)
        // The host's network is mobile data, where the conference row asks first.
        AppDriver.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        select(AppDriver.next(), "13800000002")
        val screen = AppDriver.next() as ConferenceActivity
        val invitation = cmd("会议邀请")["message"].asJsonObject["attributes"].asJsonObject
        assertEquals(8, invitation["SELFDEF_MSG"].asInt)
        val confId = invitation["conference_id"].asString
        conference("""{"action":"join","confId":"$confId","password":"${invitation["conference_passwd"].asString}"}""")
        val friendStream = conference("""{"action":"publish","confId":"$confId","audioOff":false,"videoOff":false}""").asString
        val members = screen.findViewById<ViewGroup>(R.id.ccMemberContainer)
        fun views(im: String) = (0 until members.childCount).mapNotNull { members.getChildAt(it) as? ConferenceMemberView }.filter { it.userImName == im }
        AppDriver.waitUntil("the friend's view") { views(friendIm).size == 1 }

        AppDriver.click(screen, R.id.llInviteFriends)
        select(AppDriver.next(), "13800000003")
        val carol = AppDriver.imSession(carolIm)
        assertEquals(confId, cmd("会议邀请", carol)["message"].asJsonObject["attributes"].asJsonObject["conference_id"].asString)

        AppDriver.click(screen, R.id.llVoiceTransfer)
        assertTrue(signal("streamUpdate", "conference")["stream"].asJsonObject["audioOff"].asBoolean)
        AppDriver.click(screen, R.id.llVideoTransfer)
        assertTrue(signal("streamUpdate", "conference")["stream"].asJsonObject["videoOff"].asBoolean)
        assertEquals("开启音频", AppDriver.text(screen, R.id.tvVoiceTransfer))
        assertTrue(views(myIm).single().isVideoOff)
        conference("""{"action":"update","confId":"$confId","streamId":"$friendStream","audioOff":true,"videoOff":false}""")
        AppDriver.waitUntil("the friend's audio off") { views(friendIm).single().getAudioOff() }
        AppDriver.click(screen, R.id.ivHangUp)
        AppDriver.waitUntil("the screen to close") { screen.isFinishing }
    }

    @Test
    fun whiteboardConferenceTakesAPictureThatTheFriendSeesWithTheStrokesOnIt() {
        tapMenu(chat(), R.string.easechat_whiteboard)
        val screen = AppDriver.next() as RemoteWhiteBoardActivity
        val confId = cmd("白板会议邀请")["message"].asJsonObject["attributes"].asJsonObject["conference_id"].asString
        val board = screen.findViewById<WhiteBoardImgView>(R.id.whiteBoardView)
        AppDriver.click(board.findViewById<View>(R.id.ivImg))
        AppDriver.pickPicture(screen)
        AppDriver.waitUntil("the picture placed") { board.findViewById<View>(R.id.llImgOk).visibility == View.VISIBLE }
        AppDriver.click(board.findViewById<View>(R.id.tvImgSend))
        AppDriver.runServices()
        // The friend's next message with a stroke of this type on this conference's board.
        fun stroke(type: Int): JsonObject {
            var found: JsonObject? = null
            AppDriver.waitUntil("the friend to get a stroke of type $type") {
                found = AppDriver.api("/im/poll?token=$session")["data"].asJsonArray.mapNotNull { it.asJsonObject["message"]?.asJsonObject }
                        .firstOrNull { it["attributes"].asJsonObject.get("conferenceId")?.asString == confId &&
                                JsonParser.parseString(it["attributes"].asJsonObject["WHITEBOARD_IMG"].asString).asJsonObject["type"].asInt == type }
                found != null
            }
            return found!!
        }
        val message = stroke(4)
        val picture = JsonParser.parseString(message["attributes"].asJsonObject["WHITEBOARD_IMG"].asString).asJsonObject
        val shown = WhiteBoardImgView::class.java.getDeclaredField("strokes").apply { isAccessible = true }.get(board) as List<*>
        assertTrue(shown.any { (it as WhiteBoardImgView.Stroke).type == 4 })
        // The friend fetches the picture that was picked, as the server keeps it.
        val pic = picture["pic"].asJsonObject
        assertTrue(URL(ApiManager.baseUrl + "/" + pic["url"].asString).readBytes().contentEquals(File(pic["localUrl"].asString).readBytes()))
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_UP to 90f).forEach { (action, at) ->
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0))
        }
        stroke(0)
        AppDriver.waitUntil("both kept") { offMain { WhiteBoardImgUtils.getWhiteBoardImgList(friendIm, confId).size } == 2 }

        // The friend puts the picture on the board again, later: this side draws it, downloads it first.
        picture.addProperty("time", System.currentTimeMillis()); pic.remove("localUrl")
        message.addProperty("msgId", "p2"); message.addProperty("to", myIm); message.addProperty("msgTime", System.currentTimeMillis())
        message["attributes"].asJsonObject.addProperty("WHITEBOARD_IMG", picture.toString())
        AppDriver.api("/im/send?token=$session", json = message.toString())
        AppDriver.waitUntil("the friend's picture added") { shown.count { (it as WhiteBoardImgView.Stroke).type == 4 } == 2 }
        board.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(board.width, board.height, android.graphics.Bitmap.Config.ARGB_8888)))
        AppDriver.runServices()
        AppDriver.waitUntil("the picture downloaded") { shown.any { (it as WhiteBoardImgView.Stroke).pic?.localUrl?.contains("editimage") == true } }
        val downloaded = shown.map { (it as WhiteBoardImgView.Stroke).pic?.localUrl }.first { it?.contains("editimage") == true }
        assertTrue(File(downloaded!!).readBytes().contentEquals(URL(ApiManager.baseUrl + "/" + pic["url"].asString).readBytes()))
    }

    @Test
    fun aPictureFromTheFriendLeavesTheWhiteboardDrawing() {
        tapMenu(chat(), R.string.easechat_whiteboard)
        val screen = AppDriver.next() as RemoteWhiteBoardActivity
        val confId = cmd("白板会议邀请")["message"].asJsonObject["attributes"].asJsonObject["conference_id"].asString
        // The friend sends a picture in the chat, uploaded to the relay first as the chat does.
        val png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0)
        val upload = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "p.png", RequestBody.create(MediaType.parse("image/png"), png)).build()
        val path = OkHttpClient().newCall(Request.Builder().url("${ApiManager.baseUrl}/im/file?token=$session").post(upload).build()).execute()
                .use { JsonParser.parseString(it.body()!!.string()).asJsonObject["data"].asString }
        AppDriver.api("/im/send?token=$session", json = """{"msgId":"img1","type":"IMAGE","chatType":"Chat","to":"$myIm",
            "msgTime":${System.currentTimeMillis()},"body":{"fileName":"p.png","remoteUrl":"${ApiManager.baseUrl}$path"},"attributes":{}}""")
        AppDriver.waitUntil("the picture received") { lastRecord().type == EMMessage.Type.IMAGE }
        // The board goes on: a line drawn here still reaches the friend.
        val board = screen.findViewById<WhiteBoardImgView>(R.id.whiteBoardView)
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_UP to 90f).forEach { (action, at) ->
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0))
        }
        assertEquals(confId, cmd("com.bravevik.qxt.whiteboard.img")["message"].asJsonObject["attributes"].asJsonObject["conferenceId"].asString)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun ipCameraScanFindsNoneSoTheCallGoesOnWithTheBuiltInCameraOrAChosenOne() {
        tapMenu(chat(), R.string.easechat_video_call)
        AppDriver.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        val dialog = ShadowDialog.getLatestDialog()
        val ipc = dialog.findViewById<TextView>(R.id.flVideoCallWithIpCamera)
        AppDriver.waitUntil("the camera service") { ipc.text.startsWith("无外部摄像头") }
        AppDriver.click(ipc)
        AppDriver.waitUntil("the scan to end", 60_000) { !RemoteIpcManager.isScanning && ipc.text.startsWith("无外部摄像头") }
        assertEquals(null, shadowOf(AppDriver.app).nextStartedActivity)
        AppDriver.click(dialog.findViewById<View>(R.id.flVideoCall))
        val call = AppDriver.next() as VideoCallActivity
        assertEquals(null, call.intent.getStringExtra("ipc_url"))
        signal("invite")
        AppDriver.click(call, R.id.llHangup)
        AppDriver.waitUntil("the screen to close") { call.isFinishing }

        // Two cameras found would be listed by their addresses, and the one chosen is called with.
        val cameras = listOf("127.0.0.2", "127.0.0.23").map { "rtsp://admin:PASSWORD_PLACEHOLDER@$it/h264/ch1/main/av_stream" }
        val select = AppDriver.build(Intent(AppDriver.app, SelectIPActivity::class.java).putExtra("to_user_id", friendIm)
                .putExtra("from_user_id", myIm).putExtra("KEY_IP_LIST", com.google.gson.Gson().toJson(cameras)))
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf(listOf("127.0.0.2"), listOf("127.0.0.23")), AppDriver.rows(list))
        AppDriver.click(list.findViewHolderForAdapterPosition(0)!!.itemView)
        val ipCall = AppDriver.next() as VideoCallActivity
        assertEquals(cameras[0], ipCall.intent.getStringExtra("ipc_url"))
        send(signal("invite")["callId"].asString, "answer", "video")
        AppDriver.waitUntil("the call to connect") { ipCall.findViewById<View>(R.id.llRecordVideo).visibility == View.VISIBLE }
        AppDriver.click(ipCall, R.id.llHangup)
        signal("end")
    }
}
