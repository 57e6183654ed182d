package com.bravevik.qxt.friends

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.api
import com.bravevik.qxt.AppDriver.click
import com.bravevik.qxt.AppDriver.menu
import com.bravevik.qxt.AppDriver.rows
import com.bravevik.qxt.AppDriver.waitUntil
import com.bravevik.qxt.R
import androidx.appcompat.app.AlertDialog
import com.previewlibrary.GPreviewActivity
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.ui.chat.chatgrouplist.ChatGroupListActivity
import com.bravevik.qxt.ui.friends.details.DisplayImageActivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.friends.fanslist.FansListActivity
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.main.fragments.friends.FriendsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import stubserver.StubServer
import java.util.concurrent.CountDownLatch

/** The jobs of the address book, user search, fans, profiles, trends and the people picker, from the start. */
@RunWith(RobolectricTestRunner::class)
class FriendsJobsTest {

    @Before
    fun setUp() = AppDriver.reset()

    /** Another user, made as the app makes one, with a nickname; returns its token. */
    private fun user(phone: String, nickName: String): String {
        val token = AppDriver.signUp(phone)
        api("/api/user/editUserBaseInfo", token, json = """{"nickName":"$nickName"}""")
        return token
    }

    private fun id(token: String) = api("/api/user/aboutMe", token)["data"].asJsonObject["id"].asInt

    private val myToken get() = ApiManager.token!!.value!!
    private val myId get() = ApiManager.token!!.additionalInformation!!.id!!

    private fun follow(token: String, acceptId: Int) =
            api("/api/user/follow", token, mapOf("launchId" to id(token), "acceptId" to acceptId), method = "GET")

    private fun names(list: RecyclerView, position: Int): String {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.tvName)?.text?.toString() ?: ""
    }

    /** Opens the friends tab of the main screen; returns its view. */
    private fun friendsTab(main: Activity): View {
        click(main, R.id.tvFriendsTab)
        tab = (main as MainActivity).supportFragmentManager.fragments.first { it is FriendsFragment }.view!!
        return tab
    }

    private lateinit var tab: View

    /** The ids of the users that the user of token follows, as the server keeps them. */
    private fun followed(token: String): List<Int> =
            api("/api/user/getUserRelationPages/${id(token)}", token, mapOf("pageNum" to 1, "pageSize" to 20, "type" to 0),
                    method = "GET")["data"].asJsonObject["records"].asJsonArray.map { it.asJsonObject["id"].asInt }

    /** A trend posted by the user of token, as the app posts one (multipart, one part per picture). */
    private fun postTrend(token: String, content: String, pictures: Int = 0) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", content)
        val png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0)
        repeat(pictures) { body.addFormDataPart("files", "p$it.png", RequestBody.create(MediaType.parse("image/png"), png)) }
        val request = Request.Builder().url("${ApiManager.baseUrl}/api/trends/addTrends")
                .header("Authorization", "bearer $token").post(body.build()).build()
        OkHttpClient().newCall(request).execute().use { assertEquals(200, it.code()) }
    }

    /** Logs in, follows each user of tokens, opens the address book and lets it pull them; returns its list. */
    private fun addressBook(vararg tokens: String): RecyclerView {
        val main = AppDriver.login()
        tokens.forEach { follow(myToken, id(it)) }
        val list = friendsTab(main).findViewById<RecyclerView>(R.id.rvFriendsList)
        AppDriver.runServices()
        waitUntil("the friends listed") {
            list.adapter!!.itemCount == 2 + tokens.size && (2 until list.adapter!!.itemCount).all { names(list, it).isNotEmpty() }
        }
        return list
    }

    private fun started(): android.content.Intent = shadowOf(AppDriver.app).nextStartedActivity

    @Test
    fun addressBookListsWhomIFollowAndOpensThem() {
        val li = user("13800000002", "李四")
        val zhao = user("13800000003", "Zhao")
        val list = addressBook(zhao, li)
        assertEquals(listOf("L", "李四"), rows(list)[2])
        assertEquals(listOf("Z", "Zhao"), rows(list)[3])
        assertEquals("好友(2)", tab.findViewById<TextView>(R.id.tvTitle).text)

        AppDriver.tapRow(list, 2)
        val profile = started()
        assertEquals(FriendsDetailsActivity::class.java.name, profile.component!!.className)
        assertEquals(id(li), profile.getIntExtra("FRIEND_USERID", -1))

        AppDriver.tapRow(list, 3, long = true)
        menu("发起会话")
        val chat = started()
        assertEquals(ExEMChatActivity::class.java.name, chat.component!!.className)
        assertEquals(api("/api/user/aboutMe", zhao)["data"].asJsonObject["imName"].asString, chat.getStringExtra("ex_user_id"))

        AppDriver.tapRow(list, 0)
        assertEquals(FansListActivity::class.java.name, started().component!!.className)
        AppDriver.tapRow(list, 1)
        assertEquals(ChatGroupListActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun searchListsEveryoneElseAndFollowsOne() {
        val li = user("13800000002", "李四")
        user("13800000003", "Zhao")
        val main = AppDriver.login()
        click(friendsTab(main).findViewById(R.id.etSearchValue))
        val search = AppDriver.next()
        val results = search.findViewById<RecyclerView>(R.id.rvSearchResult)
        // An empty keyword lists every other user.
        waitUntil("everyone but me") { rows(results) == listOf(listOf("李四", "关注"), listOf("Zhao", "关注")) }
        AppDriver.type(search, R.id.etSearch, "李")
        waitUntil("the match") { rows(results) == listOf(listOf("李四", "关注")) }
        click(results.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.btFollow))
        waitUntil("followed") { rows(results) == listOf(listOf("李四", "已关注")) }
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(id(li)), followed(myToken))
        AppDriver.type(search, R.id.etSearch, "nobody")
        waitUntil("no match") { search.findViewById<View>(R.id.llNullDataView).visibility == View.VISIBLE }
    }

    @Test
    fun fansListShowsNewestFirstAndClearsTheNewMark() {
        val li = user("13800000002", "李四")
        val zhao = user("13800000003", "Zhao")
        // Both follow notices wait for my first poll, so they arrive together.
        val me = id(AppDriver.signUp(AppDriver.PHONE))
        follow(li, me)
        follow(zhao, me)
        val list = friendsTab(AppDriver.login()).findViewById<RecyclerView>(R.id.rvFriendsList)
        val mark = { list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivIsNew).visibility }
        waitUntil("the new-fans mark") { mark() == View.VISIBLE }
        AppDriver.settle()
        AppDriver.tapRow(list, 0)
        val fans = AppDriver.next().findViewById<RecyclerView>(R.id.rvFans)
        waitUntil("my fans, newest first") { rows(fans).map { it.first() } == listOf("Zhao", "李四") }
        val isNew = { (0..1).map { fans.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.ivIsNew).visibility } }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), isNew())
        waitUntil("the mark cleared") { mark() == View.GONE }
        // Read once, no fan is new any more.
        val again = AppDriver.build(Intent(AppDriver.app, FansListActivity::class.java)).findViewById<RecyclerView>(R.id.rvFans)
        waitUntil("my fans again") { rows(again).size == 2 }
        assertEquals(listOf(View.GONE, View.GONE), (0..1).map { again.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.ivIsNew).visibility })
    }

    @Test
    fun profileShowsTrendsAndCompanyFollowsAndRemarks() {
        val li = user("13800000002", "李四")
        AppDriver.company(li, "李氏商行")
        postTrend(li, "开业了", pictures = 2)
        val list = addressBook(li)
        // On a slow network (the server holds its answers back), a tap before the details are there gets the screen's own answer.
        val holding = CountDownLatch(1)
        val release = CountDownLatch(1)
        Thread { synchronized(StubServer.store()) { holding.countDown(); release.await() } }.apply { isDaemon = true; start() }
        holding.await()
        val profile = try {
            AppDriver.tapRow(list, 2)
            AppDriver.next().also { early ->
                val head = early.findViewById<RecyclerView>(R.id.rv_dynamic_list).findViewHolderForAdapterPosition(0)!!.itemView
                listOf<View>(early.findViewById(R.id.tv_cancel), head.findViewById(R.id.tvAddFollowTo), early.findViewById(R.id.tv_jt)).forEach {
                    ShadowToast.reset()
                    click(it)
                    assertEquals("数据未加载", ShadowToast.getTextOfLatestToast())
                }
                assertTrue(!early.isFinishing)
            }
        } finally {
            release.countDown()
        }
        val trends = profile.findViewById<RecyclerView>(R.id.rv_dynamic_list)
        val head = { rows(trends)[0] }
        waitUntil("the profile") { head().containsAll(listOf("李四", "李氏商行", "已关注", "动态 1")) && rows(trends).size == 2 }
        assertEquals(listOf("开业了", "共2张"), rows(trends)[1].drop(1))

        click(profile, R.id.tv_cancel)
        menu("取消关注")
        waitUntil("unfollowed") { "关注" in head() }
        assertEquals(emptyList<Int>(), followed(myToken))
        click(trends.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.tvAddFollowTo))
        waitUntil("followed") { "已关注" in head() }
        assertEquals(listOf(id(li)), followed(myToken))

        click(profile, R.id.tv_cancel)
        menu("添加备注")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.etInput).text = "小李"
        click(dialog.findViewById(R.id.tvCommit))
        waitUntil("the remark saved") { ShadowToast.getTextOfLatestToast() == "备注成功" }
        assertEquals("小李", api("/api/user/getUserDetailInfo/${id(li)}", myToken)["data"].asJsonObject["remark"].asString)

        click(trends.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.iv_logo))
        val avatar = started()
        assertEquals(DisplayImageActivity::class.java.name, avatar.component!!.className)
        assertEquals(id(li), avatar.getIntExtra("FRIEND_USERID", -1))
        click(profile, R.id.tv_jt)
        val chat = started()
        assertEquals(ExEMChatActivity::class.java.name, chat.component!!.className)
        assertEquals("小李", chat.getStringExtra("nickName"))
    }

    @Test
    fun trendShowsTextAndPictures() {
        val li = user("13800000002", "李四")
        postTrend(li, "新品上市", pictures = 3)
        val list = addressBook(li)
        AppDriver.tapRow(list, 2)
        val trends = AppDriver.next().findViewById<RecyclerView>(R.id.rv_dynamic_list)
        waitUntil("the trend") { rows(trends).size == 2 }
        AppDriver.tapRow(trends, 1)
        val trend = AppDriver.next()
        waitUntil("the author") { AppDriver.text(trend, R.id.tv_name) == "李四" }
        assertEquals("新品上市", AppDriver.text(trend, R.id.tv_content))
        val grid = trend.findViewById<ViewGroup>(R.id.ngl_image_details)
        assertEquals(3, grid.childCount)
        assertEquals(View.GONE, trend.findViewById<View>(R.id.iv_more).visibility)
        click(grid.getChildAt(1))
        val preview = started()
        assertEquals(GPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(1, preview.getIntExtra("currentIndex", -1))
    }

    @Test
    fun myOwnTrendIsDeleted() {
        val main = AppDriver.login()
        postTrend(myToken, "旧动态")
        click(main, R.id.tvMineTab)
        click(main, R.id.tv_dynamic)
        val list = AppDriver.next().findViewById<RecyclerView>(R.id.rv_dynamic_list)
        waitUntil("my trend") { list.adapter!!.itemCount == 1 }
        AppDriver.tapRow(list, 0)
        val trend = AppDriver.next()
        assertEquals("旧动态", AppDriver.text(trend, R.id.tv_content))
        click(trend, R.id.iv_more)
        menu("删除")
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        waitUntil("the trend deleted") { trend.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(0, api("/api/trends/getTrendsPages", myToken, mapOf("id" to myId, "type" to 1, "pageNum" to 1, "pageSize" to 10),
                method = "GET")["data"].asJsonObject["records"].asJsonArray.size())
    }

    @Test
    fun pickerSendsNameCardsOfTheChosenPeople() {
        val li = user("13800000002", "李四")
        val zhao = user("13800000003", "Zhao")
        val wang = user("13800000004", "王五")
        val list = addressBook(li, zhao, wang)
        AppDriver.tapRow(list, 2)
        val profile = AppDriver.next()
        waitUntil("the profile") { "已关注" in rows(profile.findViewById(R.id.rv_dynamic_list))[0] }
        click(profile, R.id.tv_cancel)
        menu("发送名片")
        val picker = AppDriver.next()
        assertEquals("发送名片", AppDriver.text(picker, R.id.tvTitle))
        val friends = picker.findViewById<RecyclerView>(R.id.rvFriendsList)
        waitUntil("my friends") { rows(friends).map { it.last() } == listOf("李四", "王五", "Zhao") }
        AppDriver.tapRow(friends, 2)
        AppDriver.tapRow(friends, 1)
        assertEquals("完成(2)", AppDriver.text(picker, R.id.btFinish))
        val bar = picker.findViewById<RecyclerView>(R.id.rvSearchBar)
        AppDriver.tapRow(bar, 1)
        assertEquals("完成(1)", AppDriver.text(picker, R.id.btFinish))
        AppDriver.tapRow(bar, 1)
        bar.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.etSearch).text = "王"
        val found = picker.findViewById<RecyclerView>(R.id.rvSearchResult)
        waitUntil("the search result") { rows(found).map { it.last() } == listOf("王五") }
        AppDriver.tapRow(found, 0)
        assertEquals("完成(2)", AppDriver.text(picker, R.id.btFinish))
        click(picker, R.id.btFinish)
        assertEquals("发送名片成功", ShadowToast.getTextOfLatestToast())
        assertTrue(picker.isFinishing)

        val liImName = api("/api/user/aboutMe", li)["data"].asJsonObject["imName"].asString
        val session = AppDriver.imSession(liImName)
        val cards = mutableListOf<Int>()
        waitUntil("the cards to reach 李四") {
            api("/im/poll?token=$session")["data"].asJsonArray.map { it.asJsonObject }.filter { it["kind"].asString == "message" && it["message"].asJsonObject["type"].asString == "TXT" }
                    .forEach { cards.add(JsonParser.parseString(it["message"].asJsonObject["body"].asJsonObject["message"].asString).asJsonObject["id"].asInt) }
            cards.size == 2
        }
        assertEquals(listOf(id(zhao), id(wang)), cards)
    }

    @Test
    fun remarkOnlyForSomeoneIFollowAndNeverEmpty() {
        val li = user("13800000002", "李四")
        val main = AppDriver.login()
        click(friendsTab(main).findViewById(R.id.etSearchValue))
        val results = AppDriver.next().findViewById<RecyclerView>(R.id.rvSearchResult)
        waitUntil("the user") { rows(results).size == 1 }
        AppDriver.tapRow(results, 0)
        val profile = AppDriver.next()
        val trends = profile.findViewById<RecyclerView>(R.id.rv_dynamic_list)
        waitUntil("the profile loaded") { rows(trends)[0].containsAll(listOf("昵称： 李四", "关注")) }
        click(profile, R.id.tv_cancel)
        menu("添加备注")
        assertEquals("非好友关系不能修改备注!", ShadowToast.getTextOfLatestToast())
        click(profile, R.id.tv_cancel)
        menu("关注")
        waitUntil("followed") { "已关注" in rows(trends)[0] }
        click(profile, R.id.tv_cancel)
        menu("添加备注")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.etInput).text = ""
        click(dialog.findViewById(R.id.tvCommit))
        assertTrue(ShadowToast.showedToast("好友备注不能为空"))
        assertTrue(dialog.isShowing)
        AppDriver.settle()
        assertEquals(null, api("/api/user/getUserDetailInfo/${id(li)}", myToken)["data"].asJsonObject["remark"])
    }

    /** Drags view down from its top as a finger pulls a list to refresh it. */
    private fun pullDown(view: View) {
        val start = SystemClock.uptimeMillis()
        val x = view.width / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10f, 0))
        (1..30).forEach { view.dispatchTouchEvent(MotionEvent.obtain(start, start + it * 16L, MotionEvent.ACTION_MOVE, x, 10f + it * 40f, 0)) }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 500, MotionEvent.ACTION_UP, x, 1210f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addressBookPullsOnceADayUnlessPulledDown() {
        val li = user("13800000002", "李四")
        val zhao = user("13800000003", "Zhao")
        val list = addressBook(li)
        follow(myToken, id(zhao))
        // Back on the tab from a profile, the pull is asked for again but not made.
        AppDriver.tapRow(list, 2)
        AppDriver.back(AppDriver.next())
        AppDriver.runServices()
        AppDriver.settle()
        assertEquals(3, list.adapter!!.itemCount)
        pullDown(tab.findViewById(R.id.pvFriendsList))
        AppDriver.runServices()
        waitUntil("the new friend") { list.adapter!!.itemCount == 4 }
    }
}
