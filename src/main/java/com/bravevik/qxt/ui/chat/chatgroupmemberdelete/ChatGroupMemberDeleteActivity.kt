/*
 * Shows a paged, searchable list of a group chat's members, lets the user check several, and asks
 * the presenter to remove them. After a successful delete it posts a group text message naming
 * them and closes. Every load goes through loadMembers, which picks a plain listing or a keyword
 * search from the search box. onMembersLoad merges the returned page into membersList and rebuilds
 * forceUncheckedList. updateView then hands all three lists to the adapter. systemMessage is
 * composed on the finish click and read in onDeleteMembers, so the message names the members
 * selected at that click.
 */
package com.bravevik.qxt.ui.chat.chatgroupmemberdelete

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick
import butterknife.OnTextChanged

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.utils.addWithDuplicateRemoval
import com.bravevik.qxt.view.PrePushLoadHelper
import com.bravevik.qxt.view.PushToRefreshHelper

import kotlinx.android.synthetic.main.activity_chat_group_member_delete.*

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

@SuppressLint("SetTextI18n")
class ChatGroupMemberDeleteActivity : MVPBaseActivity<ChatGroupMemberDeleteConstract.View, ChatGroupMemberDeletePresenter>(),
        ChatGroupMemberDeleteConstract.View,
        PushToRefreshHelper.IListener,
        RecyclerViewClickHelper.OnRecyclerViewItemClicked {

    /**
     * -1 means the extra was absent; onCreate finishes the activity when either id is missing.
     */
    private var mGroupId = -1
    private var mConversationId: String? = null

    private val PAGE_SIZE = 20
    /**
     * Rebuilt on every loaded page to hold only members whose id equals the logged-in user's id,
     * so the user cannot select themselves.
     */
    private val forceUncheckedList = mutableListOf<Friend>()
    private val membersList = mutableListOf<Friend>()
    /**
     * Matched by id rather than identity, so a member re-fetched on a later page still shows as
     * checked; it is not cleared on reload or search.
     */
    private val checkedList = mutableListOf<Friend>()

    private var currentPage = 0
    private var totalPages = 1
    /**
     * Stored as a field because the load result arrives later in onMembersLoad, which reads
     * whatever the most recent loadMembers call set.
     */
    private var clearList = false

    private lateinit var keywordsFormater: StringInputFormater
    private lateinit var membersAdapter: ChatGroupMembersAdapter
    private lateinit var pushHelper: PushToRefreshHelper

    private var systemMessage: String? = null //系统消息

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_group_member_delete)
        mGroupId = intent.getIntExtra("CHATGROUP_ID", -1)
        mConversationId = intent.getStringExtra("CONVERSATION_ID")
        if (mGroupId < 0 || mConversationId == null) {
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }
        keywordsFormater = StringInputFormater(etSearch, 50)
        membersAdapter = ChatGroupMembersAdapter(baseContext, mGroupId)

        // Each load outcome (success, failure or API exception) calls pushHelper.release().
        pushHelper = PushToRefreshHelper(pvGroupMembers, true, true, this)
        // The lambda requests the next page through the same last-page guard as onFootRefreshed,
        // but without the toast.
        PrePushLoadHelper(rvGroupMembers) {
            onPreFootRefreshed()
        }
        RecyclerViewClickHelper(baseContext, rvGroupMembers, 0, this)

        rvGroupMembers.layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false)
        rvGroupMembers.adapter = membersAdapter
    }

    /**
     * Runs each time the activity becomes visible, so returning to it reloads from page 1.
     */
    override fun onStart() {
        super.onStart()
        loadMembers(1, true)
    }

    @OnClick(R.id.btBack)
    fun doBack() {
        finish()
    }

    @OnClick(R.id.btFinish)
    fun onFinishClicked() {
        // Built here for later use by onDeleteMembers; e.g. nickNames "A" and "B" give "A、B
        // 被群主移出群聊". The id!! throws if a checked member has no id.
        systemMessage = checkedList.joinToString("、") { "${it.nickName}" } + " 被群主移出群聊"
        mPresenter.deleteMembers(mGroupId, checkedList.map { it.id!! })
    }

    @OnTextChanged(R.id.etSearch)
    fun doSearch() {
        loadMembers(1, true)
    }

    override fun onHeadRefreshed() {
        loadMembers(1, true)
    }

    override fun onFootRefreshed() {
        // Example: after page 3 of 3 has loaded, currentPage = 3 and totalPages = 3, so a pull at
        // the foot shows the toast instead of requesting page 4.
        if (currentPage >= totalPages) {
            ToastUtils.showToast("已经滑动到底部")
            pushHelper.release()
            return
        }
        onPreFootRefreshed()
    }

    private fun onPreFootRefreshed() {
        if (currentPage >= totalPages) return
        loadMembers(currentPage + 1, false)
    }

    /**
     * A tap toggles the member's checked state, except for force-unchecked entries, which ignore
     * taps.
     */
    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        val item = membersList[position]
        val isForceUncheckedList = isForceUncheckedList(item)
        if (isForceUncheckedList) return
        val isChecked = isChecked(item)
        if (isChecked) {
            // Walks backwards so removeAt does not shift entries not yet visited, and removes
            // every entry with the same id.
            var i = checkedList.size
            while (--i >= 0) {
                if (checkedList[i].id == item.id) {
                    checkedList.removeAt(i)
                }
            }
        } else {
            checkedList.add(item)
        }
        updateView()
    }

    override fun onMembersLoad(page: Page<Friend>) {
        pushHelper.release()
        // clearList is whatever the most recent loadMembers call set; page 1 always replaces the
        // list, and later pages append.
        if (clearList || page.current == 1) membersList.clear()
        if (page.current == null) throw NullPointerException()
        currentPage = page.current!!
        if (page.pages == null) throw NullPointerException()
        totalPages = page.pages!!
        if (page.records == null) throw NullPointerException()
        // Entries are compared by id through the lambda when merging the new records into the
        // existing list.
        membersList.addWithDuplicateRemoval(page.records!!) { a, b -> a.id == b.id }
        forceUncheckedList.clear()
        // ApiManager.token is read through safe calls, so myId is null when there is no token.
        val myId = ApiManager.token?.additionalInformation?.id
        forceUncheckedList.addAll(membersList.filter { it.id == myId })
        updateView()
    }

    override fun onMembersLoadFailed(msg: String?) {
        pushHelper.release()
        ToastUtils.showToast("加载失败 $msg")
    }

    override fun onDeleteMembers() {
        // Sent to the conversation as a group chat message and tagged with the SELFDEF_MSG
        // attribute; the toast and finish follow without waiting for the send result.
        val sendMessage = EMMessage.createTxtSendMessage(systemMessage, mConversationId)
        sendMessage.chatType = EMMessage.ChatType.GroupChat
        sendMessage.setAttribute("SELFDEF_MSG", 6)
        EMClient.getInstance().chatManager().sendMessage(sendMessage)
        ToastUtils.showToast("删除成功")
        finish()
    }

    override fun onDeleteMembersFailed(msg: String?) {
        ToastUtils.showToast("删除失败 $msg")
    }

    override fun onApiException() {
        pushHelper.release()
    }

    private fun isChecked(friend: Friend): Boolean {
        return checkedList.any { it.id == friend.id }
    }

    private fun isForceUncheckedList(friend: Friend): Boolean {
        return forceUncheckedList.any { it.id == friend.id }
    }

    /**
     * Passes the same mutable list objects to the adapter. Example: with 2 members checked, the
     * button is enabled and reads "删除(2)".
     */
    private fun updateView() {
        membersAdapter.keywords = keywordsFormater.value
        membersAdapter.data = membersList
        membersAdapter.checkedList = checkedList
        membersAdapter.forceUncheckedList = forceUncheckedList
        if (checkedList.size > 0) {
            btFinish.isEnabled = true
            btFinish.text = "删除(${checkedList.size})"
        } else {
            btFinish.isEnabled = false
            btFinish.text = "删除"
        }
    }

    /**
     * An empty search box requests the full member list; otherwise the same page number is
     * requested from the keyword search.
     */
    private fun loadMembers(pageNum: Int, clearList: Boolean) {
        this.clearList = clearList
        val keywords = keywordsFormater.value
        if (TextUtils.isEmpty(keywords)) {
            mPresenter.loadMembers(mGroupId, pageNum, PAGE_SIZE)
        } else {
            mPresenter.searchMembers(mGroupId, keywords, pageNum, PAGE_SIZE)
        }
    }
}
