/*
 * Shows settings for a one-to-one chat: the peer's avatar and nickname, a mute toggle, a
 * clear-history action and a link to the friend's details. Only the IM user id from the intent is
 * required. The friend id and nickname are optional and can be filled in later by the avatar
 * loader, which calls onAvatarReceived, stores the user id and redraws. updateView re-reads the
 * mute state each time, so the toggle, a RESULT_OK return from the details screen and the loader
 * callback all call it again.
 */
package com.bravevik.qxt.ui.chat.chatinfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import butterknife.OnClick
import com.hyphenate.chat.EMClient
import com.bravevik.qxt.R
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader
import com.bravevik.qxt.exhx.ExEaseSettingProvider
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PushToRefreshHelper
import kotlinx.android.synthetic.main.activity_chat_info.*

class ChatInfoActivity : MVPBaseActivity<ChatInfoConstract.View, ChatInfoPresenter>(),
    ChatInfoConstract.View, PushToRefreshHelper.IListener, AvatarLoader.Receiver {

    private var conversationId: String? = null
    // -1 means the numeric user id is not known yet; onAvatarReceived replaces it once the loader
    // reports one.
    private var friendId: Int = -1
    private var nickname: String? = null
    private var imUser: String? = null
    private lateinit var pushHelper: PushToRefreshHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_info)
        conversationId = intent.getStringExtra("CONVERSATION_ID")
        friendId = intent.getIntExtra("FRIEND_USERID", -1)
        nickname = intent.getStringExtra("FRIEND_NICKNAME")
        imUser = intent.getStringExtra("CHAT_TO")
        // imUser is the only required extra because updateView and doLoadFromLocal force-unwrap
        // it.
        if (imUser == null) {
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }

        pushHelper = PushToRefreshHelper(pvReload, true, false, this)
        updateView()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible, so a missing id or nickname triggers
        // another lookup each time.
        if (friendId < 0 || nickname == null) {
            doLoadFromLocal()
        }
    }

    @OnClick(R.id.ivBack)
    fun onBackClicked() {
        finish()
    }

    @OnClick(R.id.btnFriendInfo)
    fun onFriendInfo() {
        // The lookup changes friendId only when onAvatarReceived fires, so the extra below carries
        // whatever value friendId holds at this moment.
        if (friendId < 0) {
            doLoadFromLocal()
        }

        val i = Intent(this, FriendsDetailsActivity::class.java)
        i.putExtra("FRIEND_USERID", friendId)
        startActivityForResult(i, 1)
    }

    @OnClick(R.id.vChatSilenceClickable)
    fun onChatSilenceClicked() {
        // Flips the stored mute flag for this conversation id, then redraws so the selected state
        // of ivChatSilence matches it.
        if (ExEaseSettingProvider.isConversationSilence(conversationId)) {
            ExEaseSettingProvider.clearConversationSilence(conversationId)
        } else {
            ExEaseSettingProvider.setConversationSilence(conversationId)
        }
        updateView()
    }

    @OnClick(R.id.vClearClickable)
    fun onClearConversation() {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("您却对要删除该会话的所有消息记录吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("清空") { _, _ ->
                EMClient.getInstance().chatManager().getConversation(conversationId)?.clearAllMessages()
            }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return redraws; any other result leaves the view as it is.
        if (resultCode == Activity.RESULT_OK) {
            updateView()
        }
    }

    override fun onHeadRefreshed() {
        // A pull-down reloads the avatar data with this activity as receiver, then releases the
        // refresh helper.
        doLoadFromLocal()
        pushHelper.release()
    }

    override fun onFootRefreshed() {

    }

    // tvName first shows the intent nickname, which may be null, until the avatar loader writes
    // its own value into it.
    fun updateView() {
        tvName.text = nickname
        Avatar.with(this).loadByImUser(imUser!!).into(ivAvatar).into(tvName)

        ivChatSilence.isSelected = ExEaseSettingProvider.isConversationSilence(conversationId)
    }

    fun doLoadFromLocal() {
        Avatar.with(this).loadByImUser(imUser!!).into(ivAvatar).into(tvName).into(this)
    }

    // Only userId is used; a null userId leaves friendId and the view unchanged.
    override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?,
        groupId: Int?, imGroupId: String?) {

        userId?.let {
            friendId = it
            updateView()
        }
    }
}
