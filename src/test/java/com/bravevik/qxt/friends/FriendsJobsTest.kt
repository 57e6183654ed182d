package com.bravevik.qxt.friends

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravevik.qxt.AppDriver
import com.bravevik.qxt.AppDriver.api
import com.bravevik.qxt.AppDriver.click
import com.bravevik.qxt.AppDriver.waitUntil
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.ui.chat.chatgrouplist.ChatGroupListActivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.friends.fanslist.FansListActivity
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.main.fragments.friends.FriendsFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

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

    /** The visible texts of the rows of list, row by row, each scrolled into view. */
    private fun rows(list: RecyclerView): List<List<String>> = (0 until list.adapter!!.itemCount).map {
        list.scrollToPosition(it)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(it)?.let { holder -> texts(holder.itemView) } ?: emptyList()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Taps the entry named text in the dialog shown last. */
    private fun menu(text: String) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val views = ArrayList<View>()
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        click(views.first { (it as TextView).text == text })
    }

    /** Opens the friends tab of the main screen; returns its view. */
    private fun friendsTab(main: Activity): View {
        click(main, R.id.tvFriendsTab)
        return (main as MainActivity).supportFragmentManager.fragments.first { it is FriendsFragment }.view!!
    }

    private fun started(): android.content.Intent = shadowOf(AppDriver.app).nextStartedActivity

    @Test
    fun addressBookListsWhomIFollowAndOpensThem() {
        val li = user("13800000002", "李四")
        val zhao = user("13800000003", "Zhao")
        val main = AppDriver.login()
        follow(myToken, id(zhao))
        follow(myToken, id(li))
        val tab = friendsTab(main)
        AppDriver.runServices()
        val list = tab.findViewById<RecyclerView>(R.id.rvFriendsList)
        waitUntil("two friends listed") { rows(list).drop(2).map { it.last() } == listOf("李四", "Zhao") }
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
}
