package com.bravevik.qxt.chat

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.click
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.caches.friends.ACTION_PULL_FRIENDS
import com.bravevik.qxt.caches.friends.FriendsPullService
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.exhx.ExEaseSettingProvider
import com.bravevik.qxt.exhx.ui.ChatFileDetailsActiivity
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.service.CollectIntentService
import com.bravevik.qxt.service.DownloadFileService
import com.bravevik.qxt.service.UploadIntentService
import com.bravevik.qxt.ui.chat.chatgroupmemberdelete.ChatGroupMemberDeleteActivity
import com.bravevik.qxt.ui.dynamic.allcompany.DynamicAllActiivity
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.mine.joincompany.InviteJoinCompanyActivity
import com.bravevik.qxt.ui.notices.notice.SystemNoticesActivity
import com.bravevik.qxt.ui.screenshot.ScreenShotActivity
import com.bravevik.qxt.utils.GlideUtils
import com.bravevik.qxt.view.dialog.PaymentTimeSpanDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.ui.EditImageActiivity
import com.hyphenate.easeui.ui.ExEaseShowBigImageActivity
import com.hyphenate.easeui.widget.EaseChatInputMenu
import com.hyphenate.easeui.widget.EaseChatMessageList
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.time.Duration
import java.util.concurrent.CompletableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Chat and groups: the conversation list, 1:1 and group chat, message actions, group management. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /** Another user, played over the server's HTTP API and the chat relay. */
    class Peer(val id: Int, val imName: String, val token: String, val imToken: String) {
        /** Sends a text message; returns its id. */
        fun send(to: String, text: String, attributes: JsonObject = JsonObject(), chatType: String = "Chat"): String {
            val msgId = "peer-" + System.nanoTime()
            val message = JsonObject().apply {
                addProperty("msgId", msgId)
                addProperty("type", "TXT")
                addProperty("chatType", chatType)
                addProperty("to", to)
                addProperty("msgTime", System.currentTimeMillis())
                add("body", JsonObject().apply { addProperty("message", text) })
                add("attributes", attributes)
            }
            AppDriver.api("/im/send?token=$imToken", json = message.toString())
            return msgId
        }

        /** The messages that reached this user since the last poll. */
        fun received(): List<JsonObject> = (AppDriver.api("/im/poll?token=$imToken")["data"] as JsonArray)
                .map { it.asJsonObject }.filter { it["kind"].asString == "message" }.map { it["message"].asJsonObject }

        private val inbox = mutableListOf<JsonObject>()

        /** Whether a message that matches has reached this user so far; the app runs on while the relay is asked. */
        fun got(match: (JsonObject) -> Boolean): Boolean {
            val poll = CompletableFuture.supplyAsync { received() }
            while (!poll.isDone) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)).also { Thread.sleep(20) }
            return inbox.apply { addAll(poll.get()) }.any(match)
        }
    }

    private fun JsonObject.text() = this["body"].asJsonObject["message"]?.asString
    private fun JsonObject.attribute(name: String) = this["attributes"]?.asJsonObject?.get(name)

    private fun peer(phone: String): Peer {
        AppDriver.api("/code/sms", params = mapOf("mobile" to phone, "type" to "登录确认"), method = "GET")
        val token = AppDriver.api("/authentication/mobile", params = mapOf("mobile" to phone,
                "smsCode" to StubServer.lastSmsCode(phone), "clientKey" to ApiManager.clientKey,
                "clientSecret" to ApiManager.clientSecret))["data"].asJsonObject
        val info = token["additionalInformation"].asJsonObject
        val login = JsonObject().apply { addProperty("username", info["imName"].asString); addProperty("password", info["imPassword"].asString) }
        val imToken = AppDriver.api("/im/login", json = login.toString())["data"].asJsonObject["token"].asString
        return Peer(info["id"].asInt, info["imName"].asString, token["value"].asString, imToken)
    }

    private val me get() = ApiManager.token!!.additionalInformation!!

    private fun texts(view: View): List<String> = if (view is TextView) listOf(view.text.toString())
    else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()

    private lateinit var main: Activity

    @Before
    fun setUp() {
        AppDriver.reset()
    }

    private fun chatList(): RecyclerView {
        click(main, R.id.tvChatTab)
        return main.findViewById(R.id.rvChatList)
    }

    @Test
    fun conversationListShowsNewestWithUnreadAndOpensChat() {
        val bob = peer("13900000002")
        main = AppDriver.login()
        bob.send(me.imName!!, "你好")
        val list = chatList()
        AppDriver.waitUntil("the conversation") { list.adapter!!.itemCount == 4 && texts(list.getChildAt(3) ?: list).contains("你好") }
        assertTrue(texts(list.getChildAt(3)).contains("1"))
        AppDriver.tapRow(list, 3)
        val chat = AppDriver.next()
        assertEquals(ExEMChatActivity::class.java, chat.javaClass)
        AppDriver.waitUntil("the message") { texts(chat.findViewById(R.id.ease_message_list)).contains("你好") }
    }

    /** Opens the chat with peer from the conversation list, after peer's first message arrived. */
    private fun openChatWith(peer: Peer, first: String): Activity {
        peer.send(me.imName!!, first)
        val list = chatList()
        // Another peer's conversation may stand above it when both messages came in the same moment.
        var row = -1
        AppDriver.waitUntil("the conversation") { row = AppDriver.rows(list).indexOfFirst { it.contains(first) }; row >= 3 }
        AppDriver.tapRow(list, row)
        return AppDriver.next()
    }

    private fun input(chat: Activity): EditText = (chat.findViewById<View>(R.id.ease_input_menu) as EaseChatInputMenu).primaryMenu.editText

    private fun all(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun labelled(root: View, label: String): View = all(root).first { it is TextView && it.text.toString() == label }

    private fun send(chat: Activity, text: String) {
        input(chat).setText(text)
        click(labelled(chat.findViewById(R.id.ease_input_menu), "发送"))
    }

    private fun extendItem(chat: Activity, label: String) = click(labelled(chat.findViewById(R.id.ease_input_menu), label).parent as View)

    /** The bubble of the last message row on the chat screen. */
    private fun lastBubble(chat: Activity): View {
        val rows = chat.findViewById<EaseChatMessageList>(R.id.ease_message_list).listView
        return all(rows.getChildAt(rows.childCount - 1)).first { it is FrameLayout && it.hasOnClickListeners() }
    }

    private fun picture(name: String): File = File(AppDriver.app.cacheDir, name).apply {
        FileOutputStream(this).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun oneToOneChatSendsTextPicturesAndAVideoAndKeepsDraft() {
        val bob = peer("13900000002")
        main = AppDriver.login()
        val chat = openChatWith(bob, "在吗")
        send(chat, "在的")
        AppDriver.waitUntil("bob to get the text") { bob.received().any { it["body"].asJsonObject["message"]?.asString == "在的" } }

        extendItem(chat, "相册")
        val pick = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("p.png"))))
        AppDriver.waitUntil("bob to get the picture") { bob.received().any { it["type"].asString == "IMAGE" } }

        // A video from the picker, whose frame the host's media retriever gives for the copy the picker makes, once made.
        extendItem(chat, "视频")
        val picker = AppDriver.next()
        var ask: Intent? = null
        AppDriver.waitUntil("the picker to ask for a video") { ask = shadowOf(AppDriver.app).nextStartedActivity; ask != null }
        val video = File(AppDriver.app.cacheDir, "v.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        var copy: String? = null
        while (copy == null) copy = File(app.cacheDir, "picture_selector").listFiles()?.firstOrNull { it.name.endsWith("_v.mp4") && it.length() == 2048L }?.path
                .also { Thread.sleep(20) }
        mapOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "8", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "8",
                MediaMetadataRetriever.METADATA_KEY_DURATION to "2000").forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(copy, key, value) }
        ShadowMediaMetadataRetriever.addFrame(copy, 1_000_000L, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        AppDriver.returnResult(picker, chat)
        AppDriver.waitUntil("bob to get the video") { bob.received().any { it["type"].asString == "VIDEO" } }

        // Text left in the input is kept as the conversation's draft.
        input(chat).setText("明天见")
        AppDriver.back(chat)
        val list = main.findViewById<RecyclerView>(R.id.rvChatList)
        AppDriver.waitUntil("the draft") { texts(list.getChildAt(3)).contains("[草稿] 明天见") }
    }

    @Test
    fun pictureIsEditedAndSentOnOrKeptAndScreenshotSent() {
        val bob = peer("13900000002")
        main = AppDriver.login()
        val chat = openChatWith(bob, "看图")
        extendItem(chat, "相册")
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(picture("p.png"))))
        AppDriver.waitUntil("bob to get the picture") { bob.received().any { it["type"].asString == "IMAGE" } }

        click(lastBubble(chat))
        val big = AppDriver.next()
        assertEquals(ExEaseShowBigImageActivity::class.java, big.javaClass)
        click(big, R.id.tvEdit)
        val edit = AppDriver.next() as EditImageActiivity
        val image = edit.findViewById<View>(R.id.image)
        image.layout(0, 0, 400, 300)
        val t = SystemClock.uptimeMillis()
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300f, 200f, 0))
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300f, 200f, 0))
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.llOpenMenu).visibility)

        click(edit, R.id.tvSend)
        AppDriver.menu("保存图片")
        assertEquals("已保存至相册", ShadowToast.getTextOfLatestToast())
        click(edit, R.id.tvSend)
        AppDriver.menu("转发")
        tapRowsWith(AppDriver.next().findViewById(R.id.rvChatList), BOB)
        AppDriver.waitUntil("bob to get the edited picture") { bob.received().any { it["type"].asString == "IMAGE" } }

        // The screenshot asks Android for the screen capture, then the shot is previewed and sent.
        click(chat, R.id.btnScreenShot)
        assertEquals(6, shadowOf(chat).nextStartedActivityForResult.requestCode and 0xffff)
        // Robolectric's legacy graphics cannot decode a file Uri, so the shot is written once its screen has opened.
        val shot = AppDriver.build(Intent(AppDriver.app, ScreenShotActivity::class.java).putExtra("FILE_PATH", File(AppDriver.app.cacheDir, "shot.png").path))
        picture("shot.png")
        click(shot, R.id.tvSend)
        tapRowsWith(AppDriver.next().findViewById(R.id.rvChatList), BOB)
        AppDriver.waitUntil("bob to get the screenshot") { bob.received().any { it["type"].asString == "IMAGE" } }
    }

    private val app get() = AppDriver.app

    /** The app user follows peers, and the app's PullFriends service pulls them into the friends cache. */
    /** Befriends peers and opens the friend picker that the chat list's menu offers for a new group chat. */
    private fun groupChatPicker(vararg peers: Peer): Activity {
        befriend(*peers)
        chatList()
        click(main, R.id.ivMenus)
        AppDriver.menu("发起群聊")
        return AppDriver.next()
    }

    private fun befriend(vararg peers: Peer) {
        peers.forEach {
            AppDriver.api("/api/user/follow", ApiManager.token!!.value, mapOf("launchId" to me.id, "acceptId" to it.id), method = "GET")
        }
        FriendsPullService.forceRefresh()
        app.startService(Intent(ACTION_PULL_FRIENDS).setPackage(app.packageName))
        AppDriver.runServices()
    }

    /** A query of the app's database, off the main thread as Room requires. */
    private fun <T> db(query: (DaoManager) -> T): T {
        var result: T? = null
        Thread { result = query(DaoManager.getInstance()) }.apply { start(); join() }
        return result!!
    }

    /** Runs the services the app starts, once it has started one. */
    private fun runServices(what: String) {
        AppDriver.waitUntil(what) { shadowOf(app).peekNextStartedService() != null }
        AppDriver.runServices()
    }

    /** Taps the rows of a list that show each of names (users' names are their phone numbers here). */
    private fun tapRowsWith(list: RecyclerView, vararg names: String) = names.forEach { name ->
        var index = -1
        AppDriver.waitUntil("a row with $name") { index = AppDriver.rows(list).indexOfFirst { row -> row.any { it.contains(name) } }; index >= 0 }
        AppDriver.tapRow(list, index)
    }

    /** Fills the app's one-line input dialog and commits it. */
    private fun inputDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etInput).setText(text)
        click(dialog.findViewById<View>(R.id.tvCommit))
    }

    /** Taps the positive button of the alert on top (the app uses both Android's and AndroidX's). */
    private fun confirm() = click(ShadowDialog.getLatestDialog().let {
        (it as? androidx.appcompat.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
                ?: (it as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
    })

    /** The bubble of the message row on the chat screen that shows text. */
    private fun bubble(chat: Activity, text: String): View {
        val rows = chat.findViewById<EaseChatMessageList>(R.id.ease_message_list).listView
        AppDriver.waitUntil("a row with $text") { (0 until rows.childCount).any { texts(rows.getChildAt(it)).contains(text) } }
        val row = rows.getChildAt((0 until rows.childCount).first { texts(rows.getChildAt(it)).contains(text) })
        return all(row).first { it is FrameLayout && it.hasOnClickListeners() }
    }

    private fun longPress(chat: Activity, text: String, menu: String) {
        bubble(chat, text).performLongClick()
        AppDriver.settle()
        AppDriver.menu(menu)
    }

    private fun messageTexts(chat: Activity) = texts(chat.findViewById(R.id.ease_message_list))

    private fun group(token: String, name: String, vararg memberIds: Int): JsonObject = AppDriver.api("/api/chatGroup/addGroup", token,
            json = """{"chatGroup":{"name":"$name"},"ids":[${memberIds.joinToString(",")}]}""")["data"].asJsonObject

    private fun members(groupId: Int): List<String> = AppDriver.api("/api/chatGroup/getChatGroupMembers", ApiManager.token!!.value,
            mapOf("gId" to groupId, "pageNum" to 1, "pageSize" to 50), method = "GET")["data"].asJsonObject["records"].asJsonArray
            .map { it.asJsonObject["nickName"].asString }

    private fun myGroups(): Int = AppDriver.api("/api/chatGroup/getUserChatGroupPages", ApiManager.token!!.value,
            mapOf("uId" to me.id, "pageNum" to 1, "pageSize" to 20), method = "GET")["data"].asJsonObject["records"].asJsonArray.size()

    /** Opens the chat of the group called name from the friends tab's group list. */
    private fun openGroup(name: String): Activity {
        click(main, R.id.tvFriendsTab)
        tapRowsWith(main.findViewById(R.id.rvFriendsList), "群聊")
        val groups = AppDriver.next()
        tapRowsWith(groups.findViewById(R.id.rvChatGroupList), name)
        return AppDriver.next()
    }

    @Test
    fun conversationListOpensFixedRowsMarksAllReadAndDeletes() {
        val bob = peer(BOB)
        main = AppDriver.login()
        bob.send(me.imName!!, "你好")
        val list = chatList()
        val unread = { list.layoutManager!!.findViewByPosition(3)?.findViewById<View>(R.id.tvUnread)?.visibility }
        AppDriver.waitUntil("the unread conversation") { list.adapter!!.itemCount == 4 && unread() == View.VISIBLE }
        listOf(DynamicAllActiivity::class.java, SystemNoticesActivity::class.java, FriendSelectActivity::class.java).forEachIndexed { row, screen ->
            AppDriver.tapRow(list, row)
            // The host's network is mobile data, where the video conference row asks first.
            if (row == 2) confirm()
            assertEquals(screen.name, shadowOf(app).nextStartedActivity?.component?.className)
        }
        click(main, R.id.ivMenus)
        AppDriver.menu("忽略未读消息")
        AppDriver.waitUntil("the unread count to go") { unread() == View.GONE }
        AppDriver.tapRow(list, 3, long = true)
        AppDriver.menu("删除该对话")
        confirm()
        AppDriver.waitUntil("the conversation to go") { list.adapter!!.itemCount == 3 }
        assertTrue(EMClient.getInstance().chatManager().allConversations.isEmpty())
    }

    @Test
    fun messageIsCopiedRecalledForwardedAndCollected() {
        val bob = peer(BOB)
        val carol = peer(CAROL)
        main = AppDriver.login()
        carol.send(me.imName!!, "我在")
        val chat = openChatWith(bob, "原话")
        send(chat, "说错了")
        AppDriver.waitUntil("bob to get it") { bob.got { it.text() == "说错了" } }
        longPress(chat, "说错了", "复制文本")
        assertEquals("说错了", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        val sent = EMClient.getInstance().chatManager().getConversation(bob.imName).allMessages.last()
        longPress(chat, "说错了", "撤回")
        AppDriver.waitUntil("bob to get the recall") { bob.got { it.attribute("SELFDEF_MSG")?.asInt == 5 && it.text()!!.contains(sent.msgId) } }
        AppDriver.waitUntil("the recall row") { messageTexts(chat).contains("你撤回了一条消息") && !messageTexts(chat).contains("说错了") }

        longPress(chat, "原话", "转发")
        tapRowsWith(AppDriver.next().findViewById(R.id.rvChatList), CAROL)
        AppDriver.waitUntil("carol to get the forwarded text") { carol.got { it.text() == "原话" } }

        longPress(chat, "原话", "收藏")
        runServices("the app to collect it")
        AppDriver.waitUntil("the collected text") {
            db { it.collectDao().getCollectAllList(1).blockingGet() }.any { it.type == 4 && it.typeContentJson!!.contains("原话") }
        }
    }

    @Test
    fun severalMessagesAreForwardedTogether() {
        val bob = peer(BOB)
        val carol = peer(CAROL)
        main = AppDriver.login()
        carol.send(me.imName!!, "我在")
        val chat = openChatWith(bob, "第一句")
        send(chat, "第二句")
        longPress(chat, "第一句", "多选")
        click(bubble(chat, "第一句"))
        click(bubble(chat, "第二句"))
        click(chat, R.id.tvRepostMuch)
        tapRowsWith(AppDriver.next().findViewById(R.id.rvChatList), CAROL)
        AppDriver.waitUntil("carol to get both") { carol.got { it.text() == "第一句" } && carol.got { it.text() == "第二句" } }
    }

    @Test
    fun groupChatIsCreatedFromFriendsListedAndMentionReachesEveryMember() {
        val bob = peer(BOB)
        val carol = peer(CAROL)
        main = AppDriver.login()
        val select = groupChatPicker(bob, carol)
        tapRowsWith(select.findViewById(R.id.rvFriendsList), BOB, CAROL)
        click(select, R.id.btFinish)
        inputDialog("项目组")
        AppDriver.waitUntil("both members to get the group's first message") {
            bob.got { it.text() == "${me.nickName} 发起群聊" } && carol.got { it.text() == "${me.nickName} 发起群聊" }
        }

        val chat = openGroup("项目组")
        input(chat).setText("@")
        val mention = AppDriver.next()
        tapRowsWith(mention.findViewById(R.id.rvFriendsList), BOB)
        click(mention, R.id.btFinish)
        assertEquals("@$BOB ", input(chat).text.toString())
        send(chat, input(chat).text.toString())
        AppDriver.waitUntil("both members to get the mention") {
            listOf(bob, carol).all { it.got { m -> m.text() == "@$BOB " && m.attribute("at_message") != null } }
        }
    }

    @Test
    fun groupOwnerRenamesSetsNicknameMutesAndClears() {
        val bob = peer(BOB)
        main = AppDriver.login()
        val group = group(ApiManager.token!!.value!!, "项目组", bob.id)
        val imGroupId = group["imGroupId"].asString
        val chat = openGroup("项目组")
        bob.send(imGroupId, "大家好", chatType = "GroupChat")
        AppDriver.waitUntil("the group message") { messageTexts(chat).contains("大家好") }
        click(chat, R.id.menuImg)
        val info = AppDriver.next()
        AppDriver.waitUntil("the group") { AppDriver.text(info, R.id.tvGroupName) == "项目组" }
        // The screen loads the group and its members more than once; an answer after a change would show the old values.
        AppDriver.settle()

        click(info, R.id.llGroupName)
        inputDialog("新项目组")
        AppDriver.waitUntil("the new name on the server") {
            AppDriver.api("/api/chatGroup/getChatGroupById/${group["id"].asInt}", bob.token)["data"].asJsonObject["name"].asString == "新项目组"
        }
        click(info, R.id.llGroupNickname)
        inputDialog("组长")
        AppDriver.waitUntil("the nickname to be set") { ShadowToast.getTextOfLatestToast() == "设置群昵称成功" }
        AppDriver.waitUntil("the nickname shown") { AppDriver.text(info, R.id.tvGroupNickname) == "组长" }

        click(info, R.id.vChatSilence)
        assertTrue(info.findViewById<View>(R.id.vChatSilence).isSelected && ExEaseSettingProvider.isConversationSilence(imGroupId))
        click(info, R.id.llClearConversation)
        confirm()
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(imGroupId).allMessages.size)
    }

    @Test
    fun groupOwnerAddsAndRemovesMembersThenDissolves() {
        val bob = peer(BOB)
        val carol = peer(CAROL)
        main = AppDriver.login()
        befriend(carol)
        val group = group(ApiManager.token!!.value!!, "项目组", bob.id)
        val id = group["id"].asInt
        val chat = openGroup("项目组")
        click(chat, R.id.menuImg)
        val info = AppDriver.next()
        val tiles = info.findViewById<RecyclerView>(R.id.rvGroupMembers)
        // As many tiles as fit: the members first, then the remove and add tiles.
        AppDriver.waitUntil("the group and its member tiles") {
            AppDriver.text(info, R.id.tvGroupName) == "项目组" && tiles.adapter!!.itemCount >= 3 && tiles.childCount == tiles.adapter!!.itemCount
        }
        val count = tiles.adapter!!.itemCount

        AppDriver.tapRow(tiles, count - 1)
        val add = AppDriver.next()
        tapRowsWith(add.findViewById(R.id.rvFriendsList), CAROL)
        click(add, R.id.btFinish)
        AppDriver.waitUntil("carol in the group") { members(id).contains(CAROL) }
        AppDriver.waitUntil("carol to get the group's notice") { carol.got { it["to"].asString == group["imGroupId"].asString } }

        AppDriver.tapRow(tiles, count - 2)
        val remove = AppDriver.next()
        assertEquals(ChatGroupMemberDeleteActivity::class.java, remove.javaClass)
        tapRowsWith(remove.findViewById(R.id.rvGroupMembers), BOB)
        click(remove, R.id.btFinish)
        AppDriver.waitUntil("bob out of the group") { !members(id).contains(BOB) }
        AppDriver.waitUntil("carol to get the removal notice") { carol.got { it.text() == "$BOB 被群主移出群聊" && it["chatType"].asString == "GroupChat" } }

        // Each member's tile of the full list, past the add and remove tiles, opens that member's profile.
        click(info, R.id.tvMoreGroupMembers)
        val all = AppDriver.next()
        val grid = all.findViewById<RecyclerView>(R.id.rvGroupMembers)
        AppDriver.waitUntil("every member's tile") { grid.adapter!!.itemCount == 4 && grid.childCount == 4 }
        listOf(me.id, carol.id).forEachIndexed { i, member ->
            AppDriver.tapRow(grid, 2 + i)
            assertEquals(member, shadowOf(app).nextStartedActivity?.getIntExtra("FRIEND_USERID", -1))
        }
        AppDriver.back(all)

        click(info, R.id.btnDeleteChatGroup)
        confirm()
        AppDriver.waitUntil("the group dissolved") { info.isFinishing }
        assertEquals(0, myGroups())
    }

    @Test
    fun chatSettingsShowTheFriendMuteAndClearHistory() {
        val bob = peer(BOB)
        main = AppDriver.login()
        val chat = openChatWith(bob, "你好")
        click(chat, R.id.menuImg)
        val info = AppDriver.next()
        AppDriver.waitUntil("the friend's name") { AppDriver.text(info, R.id.tvName) == BOB }
        click(info, R.id.btnFriendInfo)
        assertEquals(bob.id, shadowOf(app).nextStartedActivity.getIntExtra("FRIEND_USERID", -1))
        click(info, R.id.vChatSilenceClickable)
        assertTrue(info.findViewById<View>(R.id.ivChatSilence).isSelected && ExEaseSettingProvider.isConversationSilence(bob.imName))
        click(info, R.id.vClearClickable)
        confirm()
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(bob.imName).allMessages.size)
    }

    /** Opens the payment set-up from a chat with Bob. */
    private fun openPayment(): Activity {
        val bob = peer(BOB)
        main = AppDriver.login()
        click(openChatWith(bob, "你好"), R.id.imgStartPayment)
        return AppDriver.next()
    }

    @Test
    fun paymentChatSetUpOffersTimeSpanAndFee() {
        val payment = openPayment()
        click(payment, R.id.time_span)
        assertTrue(ShadowDialog.getLatestDialog() is PaymentTimeSpanDialog)
        click(payment, R.id.expanses)
        assertEquals("咨询费用", (ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle)).text.toString())
    }

    @Test
    fun paymentFeeAtItsMaximumKeepsItsValueWhenADotIsTypedInFront() {
        click(openPayment(), R.id.expanses)
        val fee = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etInput)
        fee.setText("1000")
        // The keyboard puts a "." before the first digit.
        fee.text.insert(0, ".")
        assertEquals("1000", fee.text.toString())
    }

    @Test
    fun fileIsUploadedShownDownloadedOpenedCollectedAndForwardedToANewChat() {
        val bob = peer(BOB)
        val carol = peer(CAROL)
        main = AppDriver.login()
        befriend(carol)
        val chat = openChatWith(bob, "发个文件")
        extendItem(chat, "文件")
        val picker = AppDriver.next()
        val doc = File(app.cacheDir, "报告.txt").apply { writeText("季度报告") }
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc)))
        AppDriver.waitUntil("the picker to finish") { picker.isFinishing }
        runServices("the upload")
        var sent: JsonObject? = null
        AppDriver.waitUntil("bob to get the file") { bob.got { m -> (m.attribute("SELFDEF_MSG")?.asInt == 7).also { if (it) sent = m } } }
        AppDriver.waitUntil("the sent file row") { messageTexts(chat).containsAll(listOf("报告.txt", "已发送")) }

        // Bob sends the file back; it is downloaded and opens in the file details screen.
        val content = JsonParser.parseString(sent!!.attribute("CONTENT_FILE")!!.asString).asJsonObject.apply { remove("localUrl") }
        bob.send(me.imName!!, "[文件]", JsonObject().apply { addProperty("SELFDEF_MSG", 7); addProperty("CONTENT_FILE", content.toString()) })
        runServices("the download")
        AppDriver.waitUntil("the file downloaded") { messageTexts(chat).contains("已下载") }
        click(bubble(chat, "已下载"))
        val details = AppDriver.next()
        assertEquals(ChatFileDetailsActiivity::class.java, details.javaClass)
        click(details, R.id.tv_opefile)
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)

        click(details, R.id.iv_more)
        AppDriver.menu("收藏")
        runServices("the app to collect the file")
        AppDriver.waitUntil("the collected file") {
            db { it.collectDao().getCollectAllList(1).blockingGet() }.any { it.type == 3 && it.typeContentJson!!.contains("报告.txt") }
        }

        click(details, R.id.iv_more)
        AppDriver.menu("转发")
        val select = AppDriver.next()
        click(select, R.id.ivNewChat)
        val friends = AppDriver.next()
        tapRowsWith(friends.findViewById(R.id.rvFriendsList), CAROL)
        click(friends, R.id.btFinish)
        AppDriver.returnResult(friends, select)
        AppDriver.waitUntil("carol to get the file") { carol.got { it.attribute("SELFDEF_MSG")?.asInt == 7 } }
    }

    @Test
    fun nameCardAndCompanyInvitationShowInTheirRowsAndOpen() {
        val bob = peer(BOB)
        val carol = peer(CAROL)
        main = AppDriver.login()
        befriend(carol)
        val chat = openChatWith(bob, "你好")
        extendItem(chat, "名片")
        val select = AppDriver.next()
        tapRowsWith(select.findViewById(R.id.rvFriendsList), CAROL)
        click(select, R.id.btFinish)
        AppDriver.waitUntil("bob to get carol's card") { bob.got { it.attribute("SELFDEF_MSG")?.asInt == 4 && it.text()!!.contains("${carol.id}") } }
        click(bubble(chat, "个人名片"))
        assertEquals(carol.id, shadowOf(app).nextStartedActivity.getIntExtra("FRIEND_USERID", -1))

        val companyId = AppDriver.company(bob.token, "蓝天公司")
        bob.send(me.imName!!, """{"fromUsername":"${bob.imName}","fromNickname":"$BOB","toUsername":"${me.imName}","toNickname":"$PHONE","companyName":"蓝天公司","companyId":$companyId}""",
                JsonObject().apply { addProperty("SELFDEF_MSG", 1) })
        click(bubble(chat, "${BOB}邀请您加入蓝天公司"))
        val invite = shadowOf(app).nextStartedActivity
        assertEquals(InviteJoinCompanyActivity::class.java.name, invite.component!!.className)
        assertEquals(companyId, invite.getIntExtra("COMPANY_ID", -1))
    }

    @Test
    fun recallReceivedRemovesOnlyTheSendersOwnMessage() {
        val bob = peer(BOB)
        main = AppDriver.login()
        val chat = openChatWith(bob, "你好")
        send(chat, "我的话")
        AppDriver.waitUntil("bob to get it") { bob.got { it.text() == "我的话" } }
        val mine = EMClient.getInstance().chatManager().getConversation(bob.imName).allMessages.last().msgId
        val recall = JsonObject().apply { addProperty("SELFDEF_MSG", 5) }
        bob.send(me.imName!!, """{"msgId":"$mine","content":""}""", recall)
        val his = bob.send(me.imName!!, "说错了")
        AppDriver.waitUntil("bob's text") { messageTexts(chat).contains("说错了") }
        bob.send(me.imName!!, """{"msgId":"$his","content":"说错了"}""", recall)
        AppDriver.waitUntil("bob's recall") { messageTexts(chat).contains("${BOB}撤回了一条消息") && !messageTexts(chat).contains("说错了") }
        assertTrue(messageTexts(chat).contains("我的话"))
    }

    @Test
    fun groupChatNeedsTwoFriendsAndAName() {
        val bob = peer(BOB)
        val carol = peer(CAROL)
        main = AppDriver.login()
        val select = groupChatPicker(bob, carol)
        tapRowsWith(select.findViewById(R.id.rvFriendsList), BOB)
        click(select, R.id.btFinish)
        assertEquals("群聊至少两个人", ShadowToast.getTextOfLatestToast())
        tapRowsWith(select.findViewById(R.id.rvFriendsList), CAROL)
        click(select, R.id.btFinish)
        inputDialog("")
        AppDriver.settle()
        assertTrue(ShadowToast.showedToast("群名称不能为空"))
        assertEquals(0, myGroups())
    }

    @Test
    fun groupMemberMayNotRenameAndLeavesInsteadOfDissolving() {
        val bob = peer(BOB)
        val carol = peer(CAROL)
        main = AppDriver.login()
        val group = group(bob.token, "项目组", carol.id, me.id!!)
        val chat = openGroup("项目组")
        click(chat, R.id.menuImg)
        val info = AppDriver.next()
        AppDriver.waitUntil("the group") { AppDriver.text(info, R.id.tvGroupName) == "项目组" }
        click(info, R.id.llGroupName)
        assertEquals("只有群主可以修改群名称", ShadowToast.getTextOfLatestToast())
        click(info, R.id.btnDeleteChatGroup)
        confirm()
        AppDriver.waitUntil("leaving the group") { info.isFinishing }
        assertEquals(listOf(BOB, CAROL), members(group["id"].asInt))
    }

    @Test
    fun fileOverTwentyMegabytesIsUploadedInChunks() {
        val bob = peer(BOB)
        main = AppDriver.login()
        val chat = openChatWith(bob, "发个大文件")
        extendItem(chat, "文件")
        val picker = AppDriver.next()
        val doc = File(app.cacheDir, "录像.bin").apply { writeBytes(ByteArray(21 * 1024 * 1024) { (it % 251).toByte() }) }
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc)))
        AppDriver.waitUntil("the picker to finish") { picker.isFinishing }
        runServices("the upload")
        var sent: JsonObject? = null
        AppDriver.waitUntil("bob to get the file", 60_000) { bob.got { m -> (m.attribute("SELFDEF_MSG")?.asInt == 7).also { if (it) sent = m } } }
        val url = JsonParser.parseString(sent!!.attribute("CONTENT_FILE")!!.asString).asJsonObject["fileUrl"].asString
        assertTrue(URL(GlideUtils.getFilePath(url)).readBytes().contentEquals(doc.readBytes()))
    }

    companion object {
        const val PHONE = AppDriver.PHONE
        const val BOB = "13900000002"
        const val CAROL = "13900000003"
    }
}
