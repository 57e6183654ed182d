/*
 * Shows the conversation list: a RecyclerView backed by ChatListAdapter, in which the dynamic
 * feed, system notices and video conference entries sit beside the cached conversations.
 * onActivityCreated builds the adapter, registers the fragment on EventManager.eventBus and the
 * default EventBus, and wires the click and pull-to-refresh helpers. onStart then asks the
 * presenter for conversations, notices and company info. The presenter's callbacks fill local
 * state and call updateView, which hands conversationList to the adapter. Taps map adapter
 * positions through getOffsetPosition: -3, -2 and -1 are the special entries, and any other value
 * indexes conversationList.
 */
package com.bravevik.qxt.ui.main.fragments.chatlist

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.ConversationWrapper
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.SystemNotice
import com.bravevik.qxt.beans.event.NoticeEvent
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.exhx.EMHelper
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.qrcode.QrCodeExtractor
import com.bravevik.qxt.ui.dynamic.allcompany.DynamicAllActiivity
import com.bravevik.qxt.ui.friends.friendsearch.FriendSearchActivity
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.StartConferenceAction
import com.bravevik.qxt.ui.friends.friendselect.action.StartGroupChatAction
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.mvp.MVPBaseFragment
import com.bravevik.qxt.ui.notices.notice.SystemNoticesActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.NetworkStateUtils
import com.bravevik.qxt.utils.NewMessageUtils
import com.bravevik.qxt.utils.PreferencesUtil
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.dialog.ContextMenuDialog
import com.bravevik.qxt.view.dialog.MainMenuDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 会话
 */
class ChatListFragment : MVPBaseFragment<ChatListConstract.View, ChatListPresenter>(), ChatListConstract.View,
        PushToRefreshHelper.IListener, RecyclerViewClickHelper.OnRecyclerViewItemClicked, RecyclerViewClickHelper.OnRecyclerViewItemLongClicked {

    private var rootView: View? = null

    // 视图绑定
    private var viewUnbinder: Unbinder? = null

    // 适配器
    private lateinit var chatListAdapter: ChatListAdapter

    // 下拉刷新助手
    private var pushHelper: PushToRefreshHelper? = null

    // 菜单
    private val MENU_START_GROUP_CHAT = "发起群聊"
    /**
     * These labels are both shown in the menu and compared in onMenuClicked(menu), so editing one
     * string changes both display and dispatch.
     */
    private val MENU_SCAN_QR = "扫一扫"
    private val MENU_IGNORE_ALL_UNREAD = "忽略未读消息"

    // 会话菜单
    private val CONTEXT_MENU_REMOVE_CHAT = "删除该对话"
    /**
     * Offered only when the conversation has unread messages; see the menu choice in
     * onItemLongClicked.
     */
    private val CONTEXT_MENU_MARK_TO_READED = "标为已读"

    private var companyName: String? = null

    /**
     * companyName is always overwritten, but companyId and a redraw happen only when a non-null id
     * arrives.
     */
    override fun onCompanyLoaded(companyId: Int?, companyName: String) {
        this.companyName = companyName

        if (companyId != null) {
            this.companyId = companyId
            updateView()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_chat_list, container, false)
        // The Unbinder is kept in viewUnbinder; the @OnClick methods only fire after this bind.
        viewUnbinder = ButterKnife.bind(this, rootView!!)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Guarded because the view can be recreated and onActivityCreated run again while the
        // fragment is still registered.
        if (!EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.register(this)
        }

        // 创建适配器
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvChatList).layoutManager = layoutManager
        // chatListAdapter is lateinit and first assigned here, so code reached earlier must check
        // ::chatListAdapter.isInitialized, as notice() does.
        chatListAdapter = ChatListAdapter(requireContext())

        requireView().findViewById<RecyclerView>(R.id.rvChatList).apply {
            this.adapter = chatListAdapter
        }
        // The sticky NoticeEvent of a pushed notice comes on the default bus.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        // 布局点击监听
        RecyclerViewClickHelper(
                requireContext(),
                requireView().findViewById(R.id.rvChatList),
                0,
                this,
                this
        )

        // 下拉刷新
        pushHelper = PushToRefreshHelper(requireView().findViewById(R.id.pvChatList), true, false, this)
    }

    /**
     * Runs on every start, so returning to the screen reloads conversations, notices and company
     * info (arguments 1 and 10). updateView draws the cached list at once, before the callbacks
     * arrive.
     */
    override fun onStart() {
        super.onStart()

        // 加载会话列表
        mPresenter.loadConversationList()

        // 加载系统公告
        mPresenter.loadSystemNotices()

        // 获取公司信息
        mPresenter.getUserCompanyInfoPages(1, 10)

        // 刷新视图
        updateView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // 取消下拉刷新助手
        pushHelper?.release()

        if (EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.unregister(this)
        }

        EventBus.getDefault().removeStickyEvent(this)
        // Mirrors the default-bus registration in onActivityCreated, so notice() stops reaching a
        // destroyed view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 事件媒介执行的方法
     *
     * @param event 事件对象
     */
    override fun handleEvent(event: Event) {
        // 监听来自EMHelper的事件
        if (event.from == EMHelper && isAdded) {
            // 刷新当前会话列表
            mPresenter.loadConversationList()
        }
    }

    // 公司ID
    private var companyId = -1

    /**
     * 下拉刷新
     */
    override fun onHeadRefreshed() {
        // 加载会话列表
        mPresenter.loadConversationList()
        // A pull refresh reloads conversations and notices but not company info. The refresh
        // indicator is ended by pushHelper.release() in onConversationListLoad.
        mPresenter.loadSystemNotices()
    }

    /**
     * 上拉刷新
     */
    override fun onFootRefreshed() {

    }

    /**
     * 加号菜单
     */
    @OnClick(R.id.ivMenus)
    fun onMenuClicked() {
        // 创建菜单
        val cmd = MainMenuDialog(activity!!, listOf(MENU_START_GROUP_CHAT, MENU_SCAN_QR, MENU_IGNORE_ALL_UNREAD)) { onMenuClicked(it) }

        // 显示菜单
        cmd.show()
    }

    /**
     * 搜索
     *
     */
    @OnClick(R.id.ivSearch)
    fun onSearchClicked() {
        // Debounces repeated taps so only one search screen opens.
        if (ClickUtil.isFastClick()) return
        startActivity(Intent(context, FriendSearchActivity::class.java))
    }

    /**
     * 菜单项点击
     *
     * @param menu    被点击的菜单
     */
    private fun onMenuClicked(menu: String) {
        // 发起群聊
        if (menu == MENU_START_GROUP_CHAT) {
            // 跳转到选择同事页面
            val intent = Intent(activity as Context, FriendSelectActivity::class.java).apply {
                putExtra("TITLE", "发起群聊")
                putExtra("MODEL", 0)
                // The StartGroupChatAction travels as a Parcelable extra; FriendSelectActivity
                // receives it with TITLE and MODEL 0.
                putExtra("ACTION", StartGroupChatAction() as Parcelable)
            }

            startActivity(intent)
        } else if (menu == MENU_SCAN_QR) {
            // 打开二维码解析器，开启扫描
            QrCodeExtractor().startScan(this)
        } else if (menu == MENU_IGNORE_ALL_UNREAD) {
            // 将所有会话都标记为已读
            conversationList.forEach {
                // Only conversations in the last loaded conversationList are marked; ones the
                // presenter has not yet returned stay unread.
                it.conversation.markAllMessagesAsRead()
            }


            // Clearing sp_notice removes one of the two flags that turn on the system-notice badge
            // in onSystemNoticesLoad and notice().
            PreferencesUtil(requireContext()).saveValue("sp_notice", false)

            (context as MainActivity).refreshNewMessageCount()
            // 刷新会话列表
            mPresenter.loadConversationList()
        }
    }

    /**
     * 列表项点击
     */
    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        // 获取偏移位置
        val offsetPosition = chatListAdapter.getOffsetPosition(position)



        // 动态、系统公告、视频会议项，其余打开对话
        if (offsetPosition == -3) {
            JumperUtils.jumpTo(activity!!, DynamicAllActiivity().javaClass)
        } else if (offsetPosition == -2) {
            startActivity(Intent(context, SystemNoticesActivity::class.java))
        } else if (offsetPosition == -1) {

            // Kept in a lambda so the cellular warning's "continue" button and the direct path
            // start the same selection screen.
            val openSelect = {
                // 跳转到选择同事页面
                val action = StartConferenceAction()
                val intent = Intent(context, FriendSelectActivity::class.java).apply {
                    putExtra("ACTION", action as Parcelable)
                }

                startActivity(intent)
            }

            activity?.let {
                // On mobile data the user must confirm first; the negative button has no listener,
                // so it only closes the dialog. With a null activity nothing opens.
                if (NetworkStateUtils.isCellular(it)) {
                    AlertDialog.Builder(it)
                            .setTitle("提醒")
                            .setMessage("您当前为数据流量，视频会议将会产生较高流量费用")
                            .setPositiveButton("继续") { dialog, which ->
                                openSelect()
                            }
                            .setNegativeButton("取消", null)
                            .show()
                } else {
                    openSelect()
                }
            }

        } else {
            // 获取对话项
            val item = conversationList[offsetPosition]

            // 打开对话页面
            val intent = Intent(context, ExEMChatActivity::class.java)
            // Every chat gets ex_user_id from the wrapper. Group chats also get im_group_id from
            // the EM conversation and chat_type 2; single chats get no chat_type extra.
            intent.putExtra("ex_user_id", item.conversationId)

            if (item.conversation.type == EMConversation.EMConversationType.GroupChat) {
                intent.putExtra("im_group_id", item.conversation.conversationId())
                intent.putExtra("chat_type", 2)
            }

            startActivity(intent)
        }
    }

    /**
     * 列表项长按
     */
    override fun onItemLongClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        // 获取偏移位置
        val offsetPosition = chatListAdapter.getOffsetPosition(position)

        // 动态、系统公告、视频会议项没有会话菜单
        if (offsetPosition == -3 || offsetPosition == -2 || offsetPosition == -1) {
            // The special entries have no context menu, so a long press on them does nothing.
            return
        } else {
            // 获取对话项
            val item = conversationList[offsetPosition]
            // For example, unreadMsgCount 0 gives only the remove item, while 3 gives remove and
            // mark-as-read.
            val menuItems = if (item.unreadMsgCount == 0) listOf(CONTEXT_MENU_REMOVE_CHAT) else listOf(CONTEXT_MENU_REMOVE_CHAT, CONTEXT_MENU_MARK_TO_READED)

            // 创建菜单对话框
            val contextMenuDialog = ContextMenuDialog(requireContext(), itemView, menuItems) {
                if (it == CONTEXT_MENU_REMOVE_CHAT) {
                    doRemoveConversation(item.conversation)
                } else if (it == CONTEXT_MENU_MARK_TO_READED) {
                    // After marking read, MainActivity's unread count and the list are both
                    // refreshed so badges agree.
                    item.conversation.markAllMessagesAsRead()
                    (context as MainActivity).refreshNewMessageCount()
                    mPresenter.loadConversationList()
                }
            }
            contextMenuDialog.show()
        }
    }

    /**
     * 删除会话
     *
     * @param conversation 会话
     */
    fun doRemoveConversation(conversation: EMConversation) {
        // Deletion needs confirmation; "取消" has no listener and just dismisses.
        AlertDialog.Builder(context).apply {
            setTitle("提示")
            setMessage("您确定要删除该会话及会话记录吗？")
            setNegativeButton("取消", null)
            setPositiveButton("删除") { dialog, which ->
                EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true)
                // Reloading afterwards drops the row and updates the count in the title.
                mPresenter.loadConversationList()
            }
            show()
        }
    }

    /**
     * Cached conversations; non-negative offsets from getOffsetPosition index into this list,
     * which updateView passes to the adapter as its data.
     */
    private val conversationList: MutableList<ConversationWrapper> = ArrayList()

    /**
     * 加载会话列表
     */
    override fun onConversationListLoad(conversationList: List<ConversationWrapper>) {
        // 停止加载
        pushHelper?.release()

        // Rebuilt from scratch on each load, keeping the first entry for each conversationId.
        // Incoming [A, B, A'] where A' has A's id yields [A, B]. Each item is checked with a
        // linear find, so cost grows with the square of the list size.
        this.conversationList.clear()

        conversationList.forEach {
            val item = this.conversationList.find { this_ ->
                this_.conversationId == it.conversationId
            }

            if (item == null) {
                this.conversationList.add(it)
            }
        }

        // 刷新视图
        updateView()
    }

    /**
     * 加载系统公告的回调
     */
    override fun onSystemNoticesLoad(page: Page<SystemNotice>) {
        // 获取第一条最新的系统公告
        val notice = page.records?.firstOrNull()

        // 读取最后已读时间
        val lastReadTime = NewMessageUtils.getLastReadTime("SYSTEM_NOTICES", requireContext())

        val pref = PreferencesUtil(activity!!)
        val notice_mine_leave_message = pref.getBoolean("notice_mine_leave_message", false)
        val sp_notice = pref.getBoolean("sp_notice", false)

        // The badge depends only on the two preference flags: it shows when either
        // notice_mine_leave_message or sp_notice is true.
        chatListAdapter.setWithNewSystemNotices(notice_mine_leave_message || sp_notice)

    }

    /**
     * 更新视图
     */
    private fun updateView() {
        // Presenter callbacks can land after the fragment is detached, and requireView would then
        // throw; this guard skips the redraw. The title shows the count, for example "会话(5)" for
        // five conversations and plain "会话" when empty.
        if (!isAdded) return
        // 显示动态项
        chatListAdapter.setWithDynamicItem(true)

        // 复制会话列表
        chatListAdapter.setData(conversationList)

        // 标题
        requireView().findViewById<TextView>(R.id.tvTitle).text = if (conversationList.size > 0) "会话(${conversationList.size})" else "会话"
    }

    /**
     * Sticky, so a NoticeEvent posted before registration is still delivered on register; MAIN
     * keeps the adapter update on the UI thread. The event's payload is not read.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun notice(noticeEvent: NoticeEvent) {
        // 粘性事件可能在适配器创建前送达
        if (::chatListAdapter.isInitialized) {
            // Recomputes the badge from the same two preferences as onSystemNoticesLoad, so both
            // paths agree.
            val pref = PreferencesUtil(activity!!)
            val notice_mine_leave_message = pref.getBoolean("notice_mine_leave_message", false)
            val sp_notice = pref.getBoolean("sp_notice", false)

            chatListAdapter.setWithNewSystemNotices(notice_mine_leave_message || sp_notice)
        }
    }

}
