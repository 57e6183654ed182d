/*
 * Shows a chat group's settings screen and lets the user change it. Each time the screen starts,
 * or on pull-to-refresh, it asks the presenter for both the group and its member list, then draws
 * the name, the user's nickname, the mute switch and a horizontal strip of member tiles. Taps open
 * input dialogs, confirmation dialogs or other screens; edit, leave and dissolve requests go to
 * the presenter, which answers through the View callbacks below. mChatGroup stays null until the
 * first group load, and most actions refuse to run before then. Every successful edit, dissolve or
 * exit is ORed into the activity result, so the caller learns of all changes made during the
 * visit.
 */
package com.bravevik.qxt.ui.chat.groupchatinfo

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.hyphenate.chat.EMClient
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader
import com.bravevik.qxt.exhx.ExEaseSettingProvider
import com.bravevik.qxt.ui.chat.chatgroupmemberdelete.ChatGroupMemberDeleteActivity
import com.bravevik.qxt.ui.chat.chatgroupmembers.ChatGroupMembersActivity
import com.bravevik.qxt.ui.chat.chatgroupqrcode.ChatGroupQrCodeActivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.AddUsersToChatGroupAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.dialog.SingleLineInputDialog
import kotlinx.android.synthetic.main.activity_chat_group_info.*
import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class ChatGroupInfoActivity : MVPBaseActivity<ChatGroupInfoConstract.View, ChatGroupInfoPresenter>(),
    ChatGroupInfoConstract.View, PushToRefreshHelper.IListener,
    RecyclerViewClickHelper.OnRecyclerViewItemClicked {

    /**
     * Each constant is its own bit (1, 2, 4), so several outcomes can share one result value.
     */
    companion object {
        const val RESULT_GROUP_EDIT = 1;
        const val RESULT_GROUP_DELETE = 2
        const val RESULT_GROUP_EXIT = 4
    }

    /**
     * Bit flags ORed together here; setResult gets the combined value of all flags added so far.
     */
    private var resultCode : Int = 0
    /**
     * setResult runs on every call, so the result already holds all events when the activity
     * finishes. For example, an edit followed by a dissolve gives 1, then 3, then 7.
     */
    private fun addResultCode(result : Int) {
        resultCode = resultCode or result
        setResult(resultCode)
    }

    /**
     * Request codes passed to startActivityForResult when opening the member removal and member
     * add screens.
     */
    val REQ_CODE_REMOVE_MEMBERS = 1
    val REQ_CODE_ADD_MEMBERS = 0
    private lateinit var pushHelper: PushToRefreshHelper
    /**
     * Stays -1 until onCreate reads the extra, and onCreate closes the screen if it is still
     * negative.
     */
    private var mChatGroupId: Int = -1
    private var mUserId: Int = -1;
    private var mIsGroupManager: Boolean = false
    /**
     * Set when a name edit is sent and cleared once the presenter reports success.
     */
    private var mChatGroupModified: Boolean = false
    /**
     * Null until the user sets a nickname or the receiver in updateView stores the loaded one.
     * Once it is non-null, updateView writes it straight to the view.
     */
    private var mGroupNickname : String? = null
    private var mChatGroup : ChatGroup? = null;
    private val mMembers : MutableList<Friend> = ArrayList()
    private val membersAdapter : ChatGroupMemberAdapter by lazy {
        ChatGroupMemberAdapter(context, mChatGroupId)
    }

    /**
     * Runs at construction, so the user id comes from the token held by ApiManager at that moment.
     * A missing token gives -1, which onCreate rejects.
     */
    init {
        mChatGroupId = -1
        mUserId = ApiManager.token?.additionalInformation?.id?: -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_group_info)
        if (mUserId < 0) {
            ToastUtils.showToast("缺少参数");
            finish()
            return
        }
        // The group id must come from the launching intent under "CHATGROUP_ID", since -1 also
        // ends the screen.
        mChatGroupId = intent.getIntExtra("CHATGROUP_ID", -1);
        if (mChatGroupId < 0) {
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }
        // pushHelper is lateinit and is only created after both checks pass. The load callbacks
        // call release on it to end the refresh.
        pushHelper = PushToRefreshHelper(pvContent, true, false, this)
        RecyclerViewClickHelper(baseContext, rvGroupMembers, 0, this)
        rvGroupMembers.layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL, false)
        rvGroupMembers.adapter = membersAdapter
        // post waits until the list has been laid out, so measuredWidth is real. For example, 1080
        // px at density 3 gives 64 * 3 + 0.5 = 192.5, which toInt makes 192, so 1080 / 192 = 5
        // tiles fit.
        rvGroupMembers.post {
            val singleSize : Int = dp2px(64F).toInt()
            membersAdapter.maxCount = rvGroupMembers.measuredWidth / singleSize
        }
    }

    /**
     * Reloading in onStart also refreshes the data after returning from the member, QR code or
     * details screens.
     */
    override fun onStart() {
        super.onStart()
        loadGroup()
    }

    @OnClick(R.id.btnBack)
    fun onBack() {
        finish()
    }

    @OnClick(R.id.tvMoreGroupMembers)
    fun onMoreGroupMembers() {
        if (!checkDataLoaded()) return;
        val intent = Intent(this, ChatGroupMembersActivity::class.java)
        intent.putExtra("IS_CHAT_GROUP_MANAGER", mIsGroupManager)
        intent.putExtra("CHATGROUP_ID", mChatGroupId)
        intent.putExtra("CONVERSATION_ID", mChatGroup!!.imGroupId)
        startActivity(intent)
    }

    @OnClick(R.id.llGroupName)
    fun onChatGroupName() {
        if (!checkDataLoaded()) return;
        // Only the group's creator may rename it. A missing createBy is refused as well.
        if (mChatGroup?.createBy == null || mChatGroup?.createBy != mUserId) {
            ToastUtils.showToast("只有群主可以修改群名称")
            return
        }
        // The dialog starts from the current name, or empty text, and wraps the field with
        // StringInputFormater using 20. The entered text goes to doEditGroupName.
        SingleLineInputDialog(this, mChatGroup?.name ?: "", "群名称", { editText -> StringInputFormater(editText, 20)}) {
            doEditGroupName(it)
        }.show()
    }

    @OnClick(R.id.vChatSilence)
    fun onChatSilence() {
        if (!checkDataLoaded()) return;
        // Toggles the mute setting stored for the group's IM conversation. updateView then syncs
        // the selected state of vChatSilence.
        if (ExEaseSettingProvider.isConversationSilence(mChatGroup?.imGroupId)) {
            ExEaseSettingProvider.clearConversationSilence(mChatGroup?.imGroupId)
        } else {
            ExEaseSettingProvider.setConversationSilence(mChatGroup?.imGroupId)
        }
        updateView()
    }

    @OnClick(R.id.llGroupNickname)
    fun onChatGroupNickname() {
        if (!checkDataLoaded()) return;
        SingleLineInputDialog(this, mGroupNickname ?: "", "群昵称", { editText -> StringInputFormater(editText, 20) }) {
            doSetGroupNickname(it)
        }.show()
    }

    @OnClick(R.id.llClearConversation)
    fun onClearConversation() {
        if (!checkDataLoaded()) return;
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("您却对要删除该会话的所有消息记录吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("清空") { dialog, which ->
                val builder = EMClient.getInstance().chatManager().getConversation(mChatGroup?.imGroupId);
                // If no local conversation is found for the IM id, the safe call skips the
                // clearing.
                builder?.clearAllMessages();
            }.show()
    }

    @OnClick(R.id.llGroupQrCode)
    fun onQrCodeClicked() {
        if (!checkDataLoaded()) return;
        val intent = Intent(this, ChatGroupQrCodeActivity::class.java)
        intent.putExtra("CHATGROUP_ID", mChatGroupId)
        intent.putExtra("CHATGROUP_NAME", mChatGroup!!.name)
        startActivity(intent)
    }

    @OnClick(R.id.btnDeleteChatGroup)
    fun onDeleteGroupClicked() {
        if (mChatGroup == null) {
            ToastUtils.showToast("数据未加载")
            return
        }
        // The creator dissolves the group, and any other member leaves it.
        if (mIsGroupManager) {
            doDeleteChatGroup()
        } else {
            doExitChatGroup()
        }
    }

    private fun doExitChatGroup() {
        if (mChatGroup == null) {
            ToastUtils.showToast("数据未加载")
            return
        }
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("您确定要退出该聊天群吗?")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { dialog, which ->
                mPresenter.exitChatGroup(mChatGroup!!)
            }.show()
    }

    private fun doDeleteChatGroup() {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("您确定要解散该群聊天吗?")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { dialog, which ->
                mPresenter.deleteChatGroup(mChatGroupId)
                // The group avatar cache is cleared as soon as the dissolve request is sent,
                // without waiting for its result.
                Avatar.with(this).loadByImGroupId(mChatGroup!!.imGroupId!!).clearCaches()
            }.show()
    }

    override fun onHeadRefreshed() {
        loadGroup()
    }

    override fun onFootRefreshed() {

    }

    override fun onItemClicked(
        itemView: View,
        position: Int,
        x: Int,
        y: Int,
        parent: RecyclerView
    ) {
        if (mChatGroup == null) {
            ToastUtils.showToast("数据未加载")
            return
        }
        // The view type decides the action. The add and delete tiles open their screens, and any
        // other tile treats position as an index into mMembers.
        val type = membersAdapter.getItemViewType(position)
        when (type) {
            ChatGroupMemberAdapter.TYPE_DELETE_MEMBER -> {
                val intent = Intent(this, ChatGroupMemberDeleteActivity::class.java)
                intent.putExtra("CHATGROUP_ID", mChatGroupId)
                intent.putExtra("CONVERSATION_ID", mChatGroup!!.imGroupId)
                startActivityForResult(intent, REQ_CODE_REMOVE_MEMBERS)
            }
            ChatGroupMemberAdapter.TYPE_ADD_MEMBER -> {
                val intent = Intent(this, FriendSelectActivity::class.java)
                intent.putExtra("ACTION", AddUsersToChatGroupAction(mChatGroupId, mChatGroup!!.imGroupId!!))
                intent.putExtra("TITLE", "添加群成员")
                startActivityForResult(intent, REQ_CODE_ADD_MEMBERS)
            }
            else -> {
                val intent = Intent(this, FriendsDetailsActivity::class.java)
                intent.putExtra("FRIEND_USERID", mMembers[position].id)
                startActivity(intent)
            }
        }
    }

    override fun onChatGroupLoad(chatGroup: ChatGroup) {
        this.mChatGroup = chatGroup
        // The manager flag compares createBy with the token's current user id.
        mIsGroupManager = mChatGroup?.createBy == ApiManager.token?.additionalInformation?.id
        // The members may have loaded first; their tiles follow the role known now.
        membersAdapter.isGroupManager = mIsGroupManager
        membersAdapter.notifyDataSetChanged()
        updateView()
        // Either load callback may end the refresh indicator, whichever finishes first.
        pushHelper.release()
    }

    override fun onChatGroupLoadFailed(msg: String?) {
        ToastUtils.showToast("加载失败: " + msg)
    }

    override fun onApiException() {
        pushHelper.release()
    }

    override fun onChatGroupEdit() {
        ToastUtils.showToast("群修改成功")
        addResultCode(RESULT_GROUP_EDIT)
        mChatGroupModified = false
    }

    override fun onChatGroupEditFailed(msg: String?) {
        ToastUtils.showToast("修改失败: " + msg)
    }

    override fun onChatGroupDelete() {
        ToastUtils.showToast("群删除成功")
        addResultCode(RESULT_GROUP_DELETE)
        // Dissolving also counts as leaving, so the caller gets 2 | 4 = 6, or 7 if an edit came
        // earlier.
        addResultCode(RESULT_GROUP_EXIT)
        finish()
    }

    override fun onChatGroupDeleteFailed(msg: String?) {
        ToastUtils.showToast("群删除失败: " + msg)
    }

    override fun onChatGroupExit() {
        ToastUtils.showToast("退群成功")
        addResultCode(RESULT_GROUP_EXIT)
        finish()
    }

    override fun onChatGroupExitFailed(msg: String?) {
        ToastUtils.showToast("退群失败: " + msg)
    }

    override fun onMemebersLoad(page: Page<Friend>) {
        // Each member's cached avatar is cleared before the tiles are shown, so their avatars are
        // loaded again.
        page.records?.forEach { Avatar.with(this).loadByUserId(it.id!!).clearCaches() }
        Log.e("members", "load members " + page.records!!.size)
        mMembers.clear()
        mMembers.addAll(page.records!!)
        // If the group has not loaded yet, the flag is still false. onChatGroupLoad later sends
        // the real role.
        membersAdapter.isGroupManager = mIsGroupManager
        membersAdapter.data = mMembers
        pushHelper.release()
    }

    override fun onMemebersLoadFailed(msg: String?) {
        ToastUtils.showToast("获取群成员失败: " + msg)
        pushHelper.release()
    }

    override fun onUserRemarkSet() {
        ToastUtils.showToast("设置群昵称成功")
        // The user's own cached entry is dropped so the new nickname is fetched next time.
        Avatar.with(this).loadByUserId(mUserId).clearCaches()
    }

    override fun onUserRemarkSetFailed(msg: String?) {
        ToastUtils.showToast("设置群昵称失败")
    }

    private fun doEditGroupName(name : String) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("群名称不能为空")
            return
        }
        // The name is changed on the local object first, because editChatGroup sends that whole
        // object. The group cache is then cleared and tvGroupName reloaded.
        mChatGroup?.name = name
        mChatGroup?.imGroupId?.let { Avatar.with(this).loadByImGroupId(it).clearCaches().into(tvGroupName) }
        mChatGroupModified = true
        mPresenter.editChatGroup(mChatGroup!!)
    }

    private fun doSetGroupNickname(name: String) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("群昵称不能为空")
            return
        }
        // Stored before the request so updateView shows the new nickname at once, whatever the
        // server answers.
        mGroupNickname = name
        updateView()
        mPresenter.setChatGroupUserRemark(name, mChatGroupId)
    }

    private fun updateView() {
        // The group name text is filled by the avatar loader, looked up by the numeric group id.
        Avatar.with(this)
            .loadByGroupId(mChatGroupId)
            .into(tvGroupName)
        // Without a known nickname, the loader fills tvGroupNickname by user id and group id. The
        // receiver stores the result, so later calls take the else branch.
        if (mGroupNickname == null) {
            Avatar.with(this)
                .loadByUserId(mUserId)
                .loadByGroupId(mChatGroupId)
                .into(tvGroupNickname)
                .into(object : AvatarLoader.Receiver {
                    override fun onAvatarReceived(
                        nickname: String?,
                        headerUrl: String?,
                        userId: Int?,
                        userName: String?,
                        imUser: String?,
                        groupId: Int?,
                        imGroupId: String?
                    ) {
                        mGroupNickname = nickname
                    }
                })
        } else {
            tvGroupNickname.text = mGroupNickname
        }
        // Before the group loads, the IM id is null, and that null is what gets passed to the mute
        // lookup.
        vChatSilence.isSelected = ExEaseSettingProvider.isConversationSilence(mChatGroup?.imGroupId)
    }

    private fun loadGroup() {
        // Both requests are sent without waiting for each other, and their callbacks may arrive in
        // either order.
        mPresenter.loadChatGroup(mChatGroupId)
        mPresenter.loadMembers(mChatGroupId);
    }

    private fun dp2px(dp : Float) : Float {
        // Adding 0.5 makes the later toInt round to the nearest pixel rather than cut off.
        return dp * context.resources.displayMetrics.density + 0.5f
    }

    /**
     * Used as a guard by taps that would otherwise dereference mChatGroup with !! or read its
     * fields.
     */
    private fun checkDataLoaded(): Boolean {
        if (mChatGroup == null) {
            ToastUtils.showToast("数据未加载")
            return false
        }
        return true;
    }
}
