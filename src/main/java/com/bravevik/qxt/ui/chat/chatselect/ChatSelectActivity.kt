/*
 * Lists the local chat client's conversations and lets the user pick one or several, then hands
 * the chosen conversation IDs to the ChatSelectAction passed in the launching intent. The list is
 * reloaded from EMClient's chat manager on every start and on pull-to-refresh, filtered, sorted
 * newest first, and pushed to the adapter together with the checked IDs and mode flag through
 * updateView. In single mode, a tap or a conversation returned from the friend-select screen runs
 * the action at once. In multi mode, taps toggle entries in checkedConversationIds and returned
 * conversations are added to it. The action gets doCreate in onCreate and doDestroy in onDestroy,
 * and its callback closes the screen only on success.
 */
package com.bravevik.qxt.ui.chat.chatselect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.OnClick
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.bravevik.qxt.R
import com.bravevik.qxt.ui.chat.chatselect.action.ChatSelectAction
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.CreateChatAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.view.PushToRefreshHelper
import kotlinx.android.synthetic.main.activity_chat_select.*

class ChatSelectActivity : MVPBaseActivity<ChatSelectConstract.View, ChatSelectPresenter>()
    , ChatSelectConstract.View, PushToRefreshHelper.IListener,
    RecyclerViewClickHelper.OnRecyclerViewItemClicked {

    // Request code for the friend-select screen, so onActivityResult can tell that result from
    // others.
    private val REQ_START_CHAT = 1

    private lateinit var pushHelper: PushToRefreshHelper
    private val conversationList = mutableListOf<EMConversation>()
    // IDs picked in multi mode; both add paths check for an existing entry first, so each ID
    // appears at most once.
    private val checkedConversationIds = mutableListOf<String>()

    private lateinit var chatSelectAdapter: ChatCheckableAdapter
    // False means single mode, where a pick runs the action immediately.
    private var isMultiChecked = false
    // Null when the intent carries no ACTION extra; every call through it is then skipped without
    // error.
    private var mAction: ChatSelectAction? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_select)

        tvTitle.text = intent.getStringExtra("TITLE")
        mAction = intent.getParcelableExtra("ACTION")
        rvChatList.layoutManager = LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false)
        chatSelectAdapter = ChatCheckableAdapter(baseContext)
        rvChatList.adapter = chatSelectAdapter
        pushHelper = PushToRefreshHelper(pvChatList, true, false, this)
        RecyclerViewClickHelper(baseContext, rvChatList, 0, this)

        // Runs only after the views and adapter are set up, so the action can use them.
        mAction?.doCreate(this)
    }

    override fun onStart() {
        super.onStart()
        // Reloading here picks up conversations created while another screen was in front.
        refreshConversationList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_START_CHAT){
            // A cancelled pick or a result without CONVERSATION_ID is ignored.
            if (resultCode != Activity.RESULT_OK) return
            val mConversationId = data?.getStringExtra("CONVERSATION_ID") ?: return
            // In multi mode the new conversation joins the selection instead of triggering the
            // action; with [a] checked, returning b gives [a, b] and the button shows a count of
            // 2.
            if (isMultiChecked){
                if (checkedConversationIds.none { it == mConversationId }) checkedConversationIds.add(mConversationId)
                updateView()
            }else {
                doAction(listOf(mConversationId))
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mAction?.doDestroy(this)
    }

    @OnClick(R.id.ivBack)
    fun onBackClicked(){
        finish()
    }

    @OnClick(R.id.ivNewChat)
    fun onCreateConversation(){
        startActivityForResult(
            Intent(this, FriendSelectActivity::class.java).apply {
                putExtra("TITLE", "新建聊天")
                putExtra("ACTION", CreateChatAction())
            },
            REQ_START_CHAT
        )
    }

    @OnClick(R.id.btFinish)
    fun onFinishedClicked(){

        // Acts as a three-way toggle: single becomes multi, multi with nothing checked returns to
        // single, and multi with checks runs the action.
        if (isMultiChecked){
            if (checkedConversationIds.size == 0){
                isMultiChecked = false
                updateView()
            }else {
                // Passes a copy, so later edits to the selection do not reach the action.
                doAction(checkedConversationIds.toList())
            }
        }else{
            isMultiChecked = true
            updateView()
        }
    }

    override fun onHeadRefreshed() {
        refreshConversationList()
    }

    override fun onFootRefreshed() {

    }

    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        // Position indexes conversationList, which is the same list that updateView hands to the
        // adapter.
        val mConversation = conversationList[position]
        if (isMultiChecked){
            if (isChecked(mConversation)){
                (checkedConversationIds.indices.reversed()).forEach {
                    if (checkedConversationIds[it] == mConversation.conversationId()){
                        checkedConversationIds.removeAt(it)
                    }
                }
            }else {
                checkedConversationIds += mConversation.conversationId()
            }
            updateView()
        }else{
            doAction(listOf(mConversation.conversationId()))
        }
    }

    fun refreshConversationList(){
        pushHelper.release()
        conversationList.clear()
        EMClient.getInstance().chatManager().allConversations.values
                .forEach { mConversation ->

                    // skip group chats whose last message marks the group as deleted
                    if (mConversation.type != EMConversation.EMConversationType.GroupChat ||
                            mConversation.lastMessage == null ||  //最后一条消息
                            !mConversation.lastMessage!!.getBooleanAttribute("CHAT_GROUP_DELETED", false)) {
                        conversationList += mConversation
                    }
                }
        // Sorts in descending order of last-message time, and a missing last message counts as
        // Long.MIN_VALUE; for example, times 300, null and 100 sort as 300, 100, null.
        conversationList.sortWith(Comparator { p0, p1 ->
            val mTime1 = p0?.lastMessage?.msgTime ?: Long.MIN_VALUE
            val mTime2 = p1?.lastMessage?.msgTime ?: Long.MIN_VALUE
            when {
                mTime1 > mTime2 -> -1
                mTime1 < mTime2 -> 1
                else -> 0
            }
        })
        updateView()
    }

    fun doAction(conversationIds: List<String>){
        // The action reports back through onCallback.
        mAction?.doAction(this@ChatSelectActivity, conversationIds, this::onCallback)
    }

    fun onCallback(isSuccess: Boolean){
        if (isSuccess){
            finish()
        }
    }

    private fun isChecked(conversation: EMConversation):Boolean{
        return checkedConversationIds.any { it == conversation.conversationId() }
    }

    private fun updateView(){
        // The label reflects the mode and the selection count.
        btFinish.text = when {
            isMultiChecked && checkedConversationIds.size > 0 -> "选择(${checkedConversationIds.size})"
            isMultiChecked -> "单选"
            else -> "多选"
        }
        chatSelectAdapter.setCheckedIds(checkedConversationIds)
        chatSelectAdapter.isMultiChecked = isMultiChecked
        chatSelectAdapter.data = conversationList
    }
}
