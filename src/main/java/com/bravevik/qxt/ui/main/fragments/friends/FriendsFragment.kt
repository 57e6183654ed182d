/*
 * Shows the friend list below two header rows, loading it page by page through FriendsPresenter
 * and merging each returned page into friendsList. Every load goes through doLoadFriends, whether
 * it comes from onStart, pull-to-refresh, pre-loading near the bottom, a returning screen or a
 * presenter-driven reload. currentPage and pageCount come from the last successful response and
 * stop paging at the last page. Taps open group chats, fans or friend details, and the letter
 * index scrolls to the first matching friend.
 */
package com.bravevik.qxt.ui.main.fragments.friends

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.event.NoticeEvent
import com.bravevik.qxt.caches.friends.FriendsPullService
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.qrcode.QrCodeExtractor
import com.bravevik.qxt.ui.chat.chatgrouplist.ChatGroupListActivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.friends.fanslist.FansListActivity
import com.bravevik.qxt.ui.friends.friendsearch.FriendSearchActivity
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.StartGroupChatAction
import com.bravevik.qxt.ui.mvp.MVPBaseFragment
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.PreferencesUtil
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.utils.addWithDuplicateRemoval
import com.bravevik.qxt.view.PrePushLoadHelper
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.dialog.ContextMenuDialog
import com.bravevik.qxt.view.dialog.MainMenuDialog

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_friends.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 好友通讯录页面
 * 负责加载好友列表数据、好友详情
 * 查找好友
 */
class FriendsFragment : MVPBaseFragment<FriendsConstract.View, FriendsPresenter>(), FriendsConstract.View,
        PushToRefreshHelper.IListener, RecyclerViewClickHelper.OnRecyclerViewItemClicked, RecyclerViewClickHelper.OnRecyclerViewItemLongClicked {

    /**
     * Each label string is both shown in a dialog and compared in that dialog's callback, so it
     * also serves as the item's identity.
     */
    private val MENU_START_GROUP_CHAT = "发起群聊"
    private val MENU_SCAN_QR = "扫一扫"

    private val CONTEXT_MENU_MARK_START_CHAT = "发起会话"

    /**
     * Backing list for the adapter; click callbacks use a non-negative position directly as an
     * index here, while onAlphaBetaChanged adds two for the header rows.
     */
    private val friendsList = ArrayList<Friend>()
    private lateinit var friendsLayoutManager: LinearLayoutManager
    private lateinit var friendsAdapter: FriendsAdapter
    lateinit var pushHelper: PushToRefreshHelper
    /**
     * currentPage and pageCount start at 0 and 1 so that a first next-page request is allowed;
     * each successful response overwrites both.
     */
    private var currentPage: Int = 0
    private var pageCount: Int = 1
    private var clearList: Boolean = false
    private var loadPageSize: Int = 20
    lateinit var unbinder: Unbinder
    val REQ_CODE_REFRESH_FRIEND_LIST = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_friends, container, false)
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both EventManager's bus and the default EventBus get this subscriber, each guarded so a
        // repeated call does not register twice, which EventBus rejects with an exception.
        if (!EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.register(this)
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        //初始化好友列表adapter
        this.friendsLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvFriendsList.layoutManager = this.friendsLayoutManager
        this.friendsAdapter = FriendsAdapter(context!!)
        rvFriendsList.adapter = this.friendsAdapter
        // pushHelper calls onHeadRefreshed and onFootRefreshed here; the success, failure and
        // exception paths all call pushHelper.release().
        pushHelper = PushToRefreshHelper(pvFriendsList, true, true, this)
        //预加载
        PrePushLoadHelper(rvFriendsList, {
            this.preFootRefreshed()
        })
        val recyclerViewClickedHelper = RecyclerViewClickHelper(context!!, rvFriendsList, 2, this, this)
        //监听索引点击事件
        alphaBetaView.setListener { index: Int, alpha: String -> this.onAlphaBetaChanged(alpha) }
        val prefs = PreferencesUtil(activity!!)
        // withNewFans follows the notice_new_follow preference, false when unset, and is read
        // again whenever a NoticeEvent arrives.
        this.friendsAdapter.withNewFans = prefs.getBoolean("notice_new_follow", false)
    }

    override fun onStart() {
        super.onStart()

        // Every start reloads page 1 at the default size and starts the pull service without
        // forcing it, so coming back to the screen always refreshes from the first page.
        doLoadFriends(1, true)
        doBindService(false)
    }

    fun doBindService(force: Boolean) {
        // The service is started by action name, and setPackage limits resolution to this app's
        // package; with force set, FriendsPullService.forceRefresh() runs before the start
        // request.
        var intent = Intent("com.bravevik.qxt.PullFriends")
        intent.setPackage(activity?.packageName)
        if (force) FriendsPullService.forceRefresh()
        activity?.startService(intent)
    }

    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        // Negative positions are the two header rows: -1 opens the group chat list and -2 the fans
        // list; any other position indexes friendsList directly.
        when (position) {
            -1 -> { //群聊
                startActivity(Intent(activity, ChatGroupListActivity::class.java))
            } //End of Group Chat
            -2 -> { //粉丝
                startActivity(Intent(activity, FansListActivity::class.java))
            } //End of 粉丝
            else -> {
                val intent = Intent(activity, FriendsDetailsActivity::class.java)
                val friend = friendsList[position]

                // The Serializable cast picks that putExtra overload; the details screen is
                // started for a result so a RESULT_OK answer reloads the list.
                intent.putExtra("FRIEND_USERID", friend.id as Serializable)
                startActivityForResult(intent, REQ_CODE_REFRESH_FRIEND_LIST)
            }
        } //End of 正常点击
    }

    override fun onItemLongClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        if (position >= 0) {
            val friend = friendsList[position]
            val dialog = ContextMenuDialog(context!!, itemView, listOf(CONTEXT_MENU_MARK_START_CHAT))
            { s ->
                if (s == CONTEXT_MENU_MARK_START_CHAT) {
                    val intent = Intent(activity, ExEMChatActivity::class.java)
                    intent.putExtra("user_id", friend.id as Serializable)
                    intent.putExtra("ex_user_id", friend.imName)
                    // The chat title uses the remark and falls back to the nickname only when the
                    // remark is null.
                    intent.putExtra("nickName", friend.remark ?: friend.nickName)
                    startActivity(intent)
                }
            }
            dialog.show()
        }
    }

    override fun onHeadRefreshed() {
        this.doLoadFriends(1, true)
        this.doBindService(true)
    }

    override fun onFootRefreshed() {
        // At the last page the helper is released here with a toast, because no request follows
        // that would release it.
        if (currentPage >= pageCount) {
            ToastUtils.showToast("已经滑动到底部")
            pushHelper.release()
            return
        }

        this.preFootRefreshed()
    }

    fun preFootRefreshed() {
        // Silent counterpart of onFootRefreshed used by pre-loading: it does nothing once
        // currentPage reaches pageCount, otherwise it asks for currentPage + 1 at the previous
        // request's page size.
        if (currentPage >= pageCount) return
        doLoadFriends(currentPage + 1, false, loadPageSize)
    }

    override fun reloadFriends() {
        // Reloads page 1 at a size of at least 20 and at least the current row count, so every row
        // already shown comes back in one page; with 57 friends loaded the request is page 1 of
        // size 57, and that size is then reused for next-page requests.
        this.doLoadFriends(1, true, Math.max(friendsList.size, 20))
    }

    override fun onFansLoad(page: Page<Friend>) {}

    override fun onFansLoadFailed() {}

    override fun onLoadFriendsSuccess(page: Page<Friend>) {
        pushHelper.release()
        // The response's own page number decides clearing, so a page-1 response
        // replaces the whole list.
        if (page.current == 1) friendsList.clear()
        this.currentPage = page.current!!
        this.pageCount = page.pages!!
        var i = friendsList.size
        val records = page.records!!
        //上一页刷新下来的，在当前页出现的删除掉，避免数据重复
        while (--i >= 0) {
            for (user in records) {
                if (friendsList[i].id == user.id) {
                    friendsList.removeAt(i) //重复的直接删掉
                    break
                }
            }
        }
        // The records are then merged using id equality as the duplicate test.
        friendsList.addWithDuplicateRemoval(records) { f1: Friend, f2: Friend -> f1.id == f2.id }
        this.friendsAdapter.friendsList = friendsList
        //设置标题，显示当前用户的人数
        tvTitle.text = if (this.friendsList.size > 0) "好友(" + friendsList.size + ")" else "好友"
    }

    override fun onLoadFriendsFailed(msg: String?) {
        ToastUtils.showToast("获取好友列表失败：$msg")
        pushHelper.release()
    }

    override fun onResponseException() {
        pushHelper.release()
    }

    @OnClick(R.id.ivMenu)
    fun onMenuClicked() {
        var dialog = MainMenuDialog(activity!!, listOf(MENU_START_GROUP_CHAT, MENU_SCAN_QR), this::onMenuClicked)
        dialog.show()
    }

    @OnClick(R.id.etSearchValue)
    fun onSearchClicked() {
        if (ClickUtil.isFastClick()) return
        // A tap is dropped when ClickUtil.isFastClick() returns true; search shares the details
        // screen's request code.
        startActivityForResult(Intent(context, FriendSearchActivity::class.java), REQ_CODE_REFRESH_FRIEND_LIST)
    }

    private fun onMenuClicked(menu: String) {
        if (menu == MENU_START_GROUP_CHAT) {
            val intent = Intent(activity, FriendSelectActivity::class.java)
            intent.putExtra("TITLE", "发起群聊")
            intent.putExtra("MODEL", 0)
            intent.putExtra("ACTION", StartGroupChatAction() as Parcelable?)
            startActivity(intent)
        } else if (menu == MENU_SCAN_QR) {
            QrCodeExtractor().startScan(this)
        }
    }

    fun onAlphaBetaChanged(alpha: String) {
        //拼音首字母，非字母开头的归为#
        val headLetter = { friend: Friend ->
            var c = '#'
            val pyName = friend.pyName
            if (!TextUtils.isEmpty(pyName)) {
                val upper = Character.toUpperCase(pyName!![0])
                if (Character.isLetter(upper)) c = upper
            }
            c
        }
        //特殊处理
        var selectedIdx: Int = if (alpha[0] == '↑') {
            0
        } else {
            var idx: Int = -1
            if (alpha[0] == '#') { //当点击#的时候，滚动到第一个非字母的地方
                idx = friendsList.indexOfFirst({ headLetter(it) == '#' })
            } //End of if
            else {
                //找出第一个不小于当前字母的位置
                idx = friendsList.indexOfFirst({ headLetter(it) >= alpha[0] })
            } //End of else
            idx + 2 //因为上面有两个分组，修正一下
        } //End of else
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rvFriendsList)
        recyclerView.scrollToPosition(selectedIdx)
        this.friendsLayoutManager.scrollToPositionWithOffset(selectedIdx, 0)
    } //End of onAlphaBetaChanged

    /**
     * The flag and page size are kept on the fragment; the next-page request reuses the size.
     */
    private fun doLoadFriends(pageNum: Int, clearList: Boolean, pageSize: Int = 20) {
        this.clearList = clearList
        this.loadPageSize = pageSize
        this.mPresenter.loadFriends(pageNum, pageSize)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK answer to the shared request code reloads, and it uses the default size
        // of 20.
        if (requestCode == REQ_CODE_REFRESH_FRIEND_LIST && resultCode == Activity.RESULT_OK) {
            doLoadFriends(1, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().removeStickyEvent(this)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notice(noticeEvent: NoticeEvent) {
        if (this.friendsAdapter != null) {
            val prefs = PreferencesUtil(activity!!)
            this.friendsAdapter.withNewFans = prefs.getBoolean("notice_new_follow", false)
        }
    }

} //End of FriendsFragment
