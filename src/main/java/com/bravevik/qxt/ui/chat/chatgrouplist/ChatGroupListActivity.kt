/*
 * Shows the user's chat groups as a paged list and opens a group's chat when a row is tapped. Each
 * load goes through the presenter, and the result comes back through onChatGroupListLoad or one of
 * the two failure callbacks. All three callbacks release the pull-to-refresh helper. Pulling down,
 * or returning to the screen, reloads page one and replaces the list. Pulling up, or the pre-push
 * helper, loads the next page and appends it. currentPage, totalPages and clearList are shared
 * between the request methods and the response callback.
 */
package com.bravevik.qxt.ui.chat.chatgrouplist

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.StartGroupChatAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PrePushLoadHelper
import com.bravevik.qxt.view.PushToRefreshHelper

import kotlinx.android.synthetic.main.activity_chat_group_list.*

class ChatGroupListActivity: MVPBaseActivity<ChatGroupListConstract.View, ChatGroupListPresenter>(),
    ChatGroupListConstract.View,
    PushToRefreshHelper.IListener,
    RecyclerViewClickHelper.OnRecyclerViewItemClicked {
    private val chatGroupList = mutableListOf<ChatGroup>()
    private lateinit var chatGroupAdapter: ChatGroupListAdapter
    private lateinit var pushHelper: PushToRefreshHelper
    // Set by each request and read when the response arrives, so the latest request decides
    // whether the list is cleared or appended to; a page-one response always replaces the list.
    private var clearList: Boolean = false
    // Stays 0 until the first response arrives. Because 0 < totalPages (1), an early pre-push
    // still requests page 1.
    private var currentPage: Int = 0
    // Taken from the server's page count. The next page is requested only while currentPage <
    // totalPages.
    private var totalPages: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_group_list)
        pushHelper = PushToRefreshHelper(pvChatGroupList, true, true, this)
        RecyclerViewClickHelper(baseContext, rvChatGroupList, 0, this)
        // Given onPreFootPushed as its callback, so it can load more through the same page guard
        // as the footer pull.
        PrePushLoadHelper(rvChatGroupList, this::onPreFootPushed)
        chatGroupAdapter = ChatGroupListAdapter(baseContext)
        rvChatGroupList.layoutManager = LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false)
        rvChatGroupList.adapter = chatGroupAdapter
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the activity becomes visible again, so the list is rebuilt from page one
        // rather than kept from the last visit.
        loadChatGroup(1, true)
    }

    @OnClick(R.id.tvBack)
    fun onBack() {
        finish()
    }

    @OnClick(R.id.tvAddChatGroup)
    fun onAddChatGroup() {
        val i = Intent(baseContext, FriendSelectActivity::class.java)
        i.putExtra("TITLE", "发起群聊")
        i.putExtra("MODEL", 0)
        i.putExtra("ACTION", StartGroupChatAction())
        startActivity(i)
    }

    override fun onHeadRefreshed() {
        loadChatGroup(1, true)
    }

    override fun onFootRefreshed() {
        // Example: with currentPage 3 and totalPages 3, this shows a toast and ends the footer
        // indicator instead of requesting page 4.
        if(currentPage >= totalPages) {
            ToastUtils.showToast("已经滑动到底部")
            pushHelper.release()
            return
        } else {
            onPreFootPushed()
        }
    }

    fun onPreFootPushed() {
        // The same guard as in onFootRefreshed, but silent, because this path can run without the
        // user pulling the footer.
        if(currentPage >= totalPages) {
            return
        }
        loadChatGroup(currentPage + 1, false)
    }

    override fun onChatGroupListLoad(page: Page<ChatGroup>) {
        pushHelper.release()
        // Page one replaces the list even if a later request set clearList to false, so a
        // refreshed first page is never appended to stale rows.
        if(clearList || page.current == 1) {
            chatGroupList.clear()
        }
        chatGroupList.addAll(page.records!!)
        currentPage = page.current!!
        totalPages = page.pages!!
        // The same MutableList instance is handed over every time. The adapter setter still runs
        // notifyDataSetChanged, so the rows redraw.
        chatGroupAdapter.chatGroupList = chatGroupList
    }

    override fun onChatGroupListLoadFailed(msg: String?) {
        pushHelper.release()
        ToastUtils.showToast("获取群列表失败 $msg")
    }

    override fun onApiException() {
        pushHelper.release()
    }

    override fun onItemClicked(
        itemView: View,
        position: Int,
        x: Int,
        y: Int,
        parent: RecyclerView
    ) {
        val intent = Intent(this, ExEMChatActivity::class.java)
        // The adapter shows this same list, so the clicked position indexes the matching group.
        intent.putExtra("ex_user_id", chatGroupList[position].imGroupId)
        intent.putExtra("chat_type", 2)
        intent.putExtra("group_id", chatGroupList[position].id)
        startActivity(intent)
    }

    private fun loadChatGroup(pageNum: Int, clearList: Boolean) {
        // Stored before the request so that onChatGroupListLoad knows whether to clear or append.
        // Pages are fixed at 20 items.
        this.clearList = clearList
        mPresenter.loadChatGroup(pageNum, 20)
    }
}
