/*
 * Sets up the chat SDK and its UI layer at startup and turns SDK callbacks into app events. init
 * stores the application context, wires the avatar and nickname loaders, builds the SDK options,
 * registers the incoming-call receiver and attaches connection, message, conversation and group
 * listeners. It must run before the other members, since exEaseNotifier is lateinit. Message
 * callbacks act on custom message types, store whiteboard command data, play a sound or vibrate,
 * and post refresh events through EventManager. Group callbacks insert local notice messages and
 * clear cached avatars, while login and draft storage are helpers that reuse the same refresh
 * event.
 */
package com.bravevik.qxt.exhx

import android.content.Context
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.hyphenate.EMCallBack
import com.hyphenate.EMConnectionListener
import com.hyphenate.EMConversationListener
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMOptions
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.ui.EaseGroupListener
import com.hyphenate.easeui.utils.EaseUserUtils
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.LogoutMainType
import com.bravevik.qxt.beans.WhiteBoardStrokeRecord
import com.bravevik.qxt.beans.entity.WhiteBoardStrokeImg
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.exhx.beans.DraftMessage
import com.bravevik.qxt.exhx.beans.MsgRecallBody
import com.bravevik.qxt.exhx.ui.ExEaseChatFragment
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.models.ChatGroupModel
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.main.fragments.chatlist.ChatListFragment
import com.bravevik.qxt.utils.NetworkStateUtils
import com.bravevik.qxt.utils.NoticeMessageUtils
import com.bravevik.qxt.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

object EMHelper {

    /**
     * Assigned in init; reading it before init has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var exEaseNotifier : ExEaseNotifier
    /**
     * Subtype codes on events posted to MainActivity, telling a conversation refresh (1) apart
     * from a conference invitation (2).
     */
    const val SUBTYPE_REFRESH_CONVERSATION = 1
    const val SUBTYPE_RECEIVE_CONFERENCE_INVITATION = 2
    /**
     * Set by init through this.appContext; inside init the parameter of the same name shadows it,
     * so the listeners there capture the non-null parameter instead.
     */
    private var appContext : Context? = null

    /**
     * Each call registers another broadcast receiver and another full set of SDK listeners, so
     * every callback below fires once per call made.
     */
    fun init(appContext: Context) {
        this.appContext = appContext
        exEaseNotifier = ExEaseNotifier(appContext)
        SoundUtils.init(appContext)
        EaseUserUtils.setAvatarLoader(object : EaseUserUtils.IAvatarLoader {
            override fun loadAvatar(username: String?, ivAvatar: ImageView?): Boolean {
                // Returns false only when the view or user name is null, and true in every other
                // case.
                if (ivAvatar == null || username == null) {
                    return false
                }

                // Both branches start the same load into the view; when offline the chain also
                // calls getRecordByImUser.
                if (NetworkStateUtils.isNetworkConnected(appContext)) {
                    Avatar.with(ivAvatar)
                            .loadByImUser(username)
                            .into(ivAvatar)

                } else {
                    Avatar.with(ivAvatar)
                            .loadByImUser(username)
                            .into(ivAvatar)
                            .getRecordByImUser()
                }
                return true
            }
        })

        EaseUserUtils.setNicknameLoader(object : EaseUserUtils.INicknameLoader {
            override fun loadNickname(username: String?, tvNickname: TextView?): Boolean {
                if (tvNickname == null || username == null) {
                    return false
                }
                // The nickname source depends on the chat screen's static state. A non-empty
                // imGroupId takes priority, then a groupId other than -1, and otherwise the plain
                // user lookup is used; e.g. imGroupId empty and groupId 12 resolves through
                // loadByGroupId(12).
                if (!TextUtils.isEmpty(ExEMChatActivity.imGroupId)) {
                    Avatar.with(appContext)
                            .loadByImUser(username)
                            .loadByImGroupId(ExEMChatActivity.imGroupId!!)
                            .into(tvNickname)
                } else if (ExEMChatActivity.groupId != -1) {
                    Avatar.with(appContext)
                            .loadByImUser(username)
                            .loadByGroupId(ExEMChatActivity.groupId)
                            .into(tvNickname)
                } else {
                    Avatar.with(tvNickname)
                            .loadByImUser(username)
                            .into(tvNickname)
                }
                return true
            }
        })

        // All options are set before EaseUI init, which receives this object.
        val options = EMOptions()
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.acceptInvitationAlways = false

        //选项：是否自动从服务器获取已读回执
        options.setRequireAck(true)
        //选项：是否自动从服务器获取消息送达回执

        options.setRequireDeliveryAck(true)

        // Messages of a group stay in local storage after the user leaves the group.
        options.setDeleteMessagesAsExitGroup(false)


        // The provider is initialized before it is installed in EaseUI; onMessageReceived later
        // queries it for the sound, vibration and silence settings.
        ExEaseSettingProvider.init(appContext)
        EaseUI.getInstance().settingsProvider = ExEaseSettingProvider


        // The call manager and the listeners below are obtained from EMClient only after this
        // init.
        EaseUI.getInstance().init(appContext, options)

        //注册一个监听电话通话状态的广播接收者
        val callManager = EMClient.getInstance().callManager()
        // The receiver is registered for the action string that the SDK's call manager supplies.
        val incomingCallBroadcastAction = callManager.incomingCallBroadcastAction

        val intentFilter = IntentFilter(incomingCallBroadcastAction)
        appContext.registerReceiver(InCommingCallReceiver(), intentFilter)




        EMClient.getInstance().addConnectionListener(object : EMConnectionListener  {
            override fun onConnected() {
            }

            override fun onDisconnected(reason: Int) {
                // Only disconnect reason 206 logs and posts a LogoutMainType event; every other
                // reason, like onConnected, does nothing.
                if (reason == 206) {
                    Log.e("EMHelper", "huangxin on disconnected......................................................")
                    EventManager.post(Event(this, LogoutMainType::class.java))
                }
            }
        })

        EMClient.getInstance().chatManager().addMessageListener(object : EMMessageListener{
            // Every callback in this listener posts a conversation refresh, so the chat list and
            // main screen redraw after any message change.
            override fun onMessageChanged(p0: EMMessage?, p1: Any?) {
                postConversationRefreshEvent()
            }

            override fun onCmdMessageReceived(msgs: MutableList<EMMessage>?) {
                // The batch is scanned three times by the body's action string: whiteboard
                // strokes, whiteboard images, and systemNotice messages, which are passed to
                // NoticeMessageUtils.
                postConversationRefreshEvent()
                if (msgs != null) refreshBoardDrawData(msgs)
                if (msgs != null) refreshBoardImgData(msgs)
                if (msgs != null) {
                    msgs.filter { (it.body as EMCmdMessageBody).action() == "systemNotice" }
                            .forEach {
                                NoticeMessageUtils().setEMMessageNotice(appContext, it)
                            }
                }

            }

            override fun onMessageReceived(msgs: MutableList<EMMessage>?) {
                // @-mention parsing runs over the whole batch before the per-message handling.
                ExEaseAtMessageHelper.parseMessages(msgs)

                msgs?.let {
                    for (msg in it) {
                        // Type 5 removes the message it recalls and type 8 posts a conference
                        // invitation carrying this message's id; all types, these included, then
                        // go on to the sound and notifier steps.
                        when (ExMessageType.getSelfDefMessageType(msg)) {
                            5 -> {
                                removeRecalledMessage(msg)
                            }
                            8 -> {
                                postConferenceInvitationEvent(msg.msgId)
                            }
                        }

                        // Sound takes priority over vibration, and a silenced conversation gets
                        // neither. E.g. sound allowed, vibration allowed, conversation silent:
                        // both checks require not silent, so nothing plays.
                        if (EaseUI.getInstance().settingsProvider.isMsgSoundAllowed(msg) && !ExEaseSettingProvider.isConversationSilence(msg.conversationId())) {
                            SoundUtils.playNotification()
                        } else if (EaseUI.getInstance().settingsProvider.isMsgVibrateAllowed(msg) && !ExEaseSettingProvider.isConversationSilence(msg.conversationId())) {
                            SoundUtils.playVibrator()
                        }

                        // The notifier is called for every received message, whatever its type or
                        // silence setting.
                        EaseUI.getInstance().notifier.notify(msg)
                    }
                }
                postConversationRefreshEvent()
            }


            override fun onMessageDelivered(msgs: MutableList<EMMessage>?) {
                msgs?.let {
                    for (msg in it) {
                        // Delivered messages are also checked for type 5, so recalls are applied
                        // on this path as well.
                        when (ExMessageType.getSelfDefMessageType(msg)) {
                            5 -> {
                                removeRecalledMessage(msg)
                            }
                        }
                    }
                }
                postConversationRefreshEvent()
            }

            override fun onMessageRead(msgs: MutableList<EMMessage>?) {
                postConversationRefreshEvent()
            }

            override fun onMessageRecalled(msgs: MutableList<EMMessage>?) {
                postConversationRefreshEvent()
            }
        })

        EMClient.getInstance().chatManager().addConversationListener(object : EMConversationListener {
            override fun onCoversationUpdate() {
                postConversationRefreshEvent()
            }
        })

        EMClient.getInstance().groupManager().addGroupChangeListener(object : EaseGroupListener() {
            override fun onGroupDestroyed(groupId: String?, groupName: String?) {
                // A local text message is built for the group and inserted, not sent, tagged
                // SELFDEF_MSG 6 and CHAT_GROUP_DELETED true; when no conversation exists, the ?.
                // call skips the insert.
                val msg = EMMessage.createTxtSendMessage("管理员已经解散该群聊", groupId)
                msg.setAttribute("SELFDEF_MSG", 6)
                msg.setAttribute("CHAT_GROUP_DELETED", true)

                val conversation = EMClient.getInstance().chatManager().getConversation(groupId)
                conversation?.insertMessage(msg)

                // The group's cached avatar data is dropped once the group is gone.
                Avatar.with(appContext)
                        .loadByImGroupId(groupId!!)
                        .clearCaches()

                postSystemMessageRefreshEvent()
            }

            override fun onUserRemoved(groupId: String?, groupName: String?) {
                // A removal within 20 seconds (1000 * 20 ms) of ChatGroupModel recording an exit
                // from this same group counts as the user's own exit. Any other removal is
                // reported as removal by an admin; e.g. exit recorded at t and callback at t+5000
                // ms gives the own-exit notice and toast.
                if ((ChatGroupModel.exitChatGroupId == groupId)
                        && (System.currentTimeMillis() - ChatGroupModel.exitChatGroupTime) < 1000 * 20) {
                    val msg = EMMessage.createTxtSendMessage("你主动退出该群聊", groupId)
                    msg.setAttribute("SELFDEF_MSG", 6)
                    msg.setAttribute("CHAT_GROUP_DELETED", true)

                    val conversation = EMClient.getInstance().chatManager().getConversation(groupId)
                    conversation?.insertMessage(msg)
                    ToastUtils.showToast("你已主动退出群聊")
                } else {
                    val msg = EMMessage.createTxtSendMessage("你已被管理员移出群聊", groupId)
                    msg.setAttribute("SELFDEF_MSG", 6)
                    msg.setAttribute("CHAT_GROUP_DELETED", true)

                    val conversation = EMClient.getInstance().chatManager().getConversation(groupId)
                    conversation?.insertMessage(msg)
                    ToastUtils.showToast("你被管理员移出群聊")
                }

                Avatar.with(appContext)
                        .loadByImGroupId(groupId!!)
                        .clearCaches()
                postSystemMessageRefreshEvent()
            }

            override fun onMemberExited(imGroupId: String?, member: String?) {
                // The lookup runs on the main thread and any exception becomes false, which is
                // discarded. The leave notice is inserted only when the receiver fires, using the
                // resolved nickname, and unlike the notices above it carries no CHAT_GROUP_DELETED
                // flag.
                Observable.fromCallable {
                    Avatar.with(appContext)
                            .loadByImUser(member!!)
                            .loadByImGroupId(imGroupId!!)
                            .into(object : AvatarLoader.Receiver {
                                override fun onAvatarReceived(
                                        nickname: String?,
                                        headerUrl: String?,
                                        userId: Int?,
                                        userName: String?,
                                        imUser: String?,
                                        groupId: Int?,
                                        ximGroupId: String?
                                ) {
                                    val msg = EMMessage.createTxtSendMessage("${nickname}退出群聊", imGroupId)
                                    msg.setAttribute("SELFDEF_MSG", 6)

                                    val conversation = EMClient.getInstance().chatManager().getConversation(imGroupId)
                                    conversation?.insertMessage(msg)

                                    postSystemMessageRefreshEvent()
                                }

                            })

                    true
                }
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn { false }
                        .subscribe()
            }
        })

    }

    /**
     * Both callbacks are optional; failed gets no error code or message, and progress reports are
     * ignored.
     */
    fun loginEaseMob(imId :String, imPasswd : String, success: (() -> Unit)? = null, failed : (() -> Unit)? = null) {
        Log.e("emHelper", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
        Log.e("emHelper", "username $imId")
        EMClient.getInstance().login(imId, imPasswd, object : EMCallBack {
            override fun onSuccess() {
                Log.e("emHelper", "login success!!!")
                success?.invoke()
            }

            override fun onError(p0: Int, p1: String?) {
                failed?.invoke()
            }

            override fun onProgress(p0: Int, p1: String?) {
            }
        })
    }

    /**
     * An empty message deletes the stored draft for the conversation, while a non-empty one
     * inserts a new draft record. The database work runs on the IO scheduler, and because errors
     * turn into false, the refresh event is posted whether or not the write succeeded.
     */
    fun saveDraft(message : String, conversationId : String) {
        Observable.fromCallable {
            if (TextUtils.isEmpty(message)) {
                DaoManager.getInstance().draftMessageDao().deleteDraftMessageByConversationId(conversationId)
            } else {
                DaoManager.getInstance().draftMessageDao().insertDraftMessage(DraftMessage(conversationId, message))
            }
            true
        }
                .onErrorReturn { false }
                .subscribeOn(Schedulers.io())
                .subscribe {
                    postConversationRefreshEvent()
                }
    }

    /**
     * A blocking database read that gives the draft text, or null when no draft exists;
     * getDraftSyncInto runs it on the IO scheduler.
     */
    fun getDraftSync(conversationId: String) = DaoManager.getInstance().draftMessageDao()
            .selectDraftMessageByConversationId(conversationId)
            ?.content
            ?: null

    fun getDraftSyncInto(conversationId: String, editText: EditText) {
        // Only a weak reference is kept so the view can be collected while the draft loads
        val weakEditText = WeakReference(editText)
        Observable.fromCallable {
            // A missing draft and a read error both become an empty string, so the field is
            // cleared rather than left unchanged.
            getDraftSync(conversationId) ?: ""
        }
                .onErrorReturn {
                    ""
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    weakEditText.get()?.let { editText ->
                        editText.setText(it)
                        // The cursor is placed at the end of the restored text.
                        editText.setSelection(editText.text.length)
                    }
                }
    }

    private fun refreshBoardDrawData(allMsg: MutableList<EMMessage>) {
        // Each record's conversation id joins the message's conversation id and the current
        // token's user id with an underscore. E.g. conversation abc and id 7 give abc_7; with no
        // token, string concatenation gives abc_null.
        val msgs = allMsg.filter { (it.body as EMCmdMessageBody).action() == "com.bravevik.qxt.whiteboard.stroke" }
        val data = msgs.map {
                    WhiteBoardStrokeRecord(
                            null,
                            msgId = it.msgId,
                            conversationId = it.conversationId() + "_" + ApiManager.getToken()?.additionalInformation?.id,
                            time = it.msgTime,
                            content = it.getStringAttribute("WHITEBOARD_STROKE", "")
                    )
                }.toList()
        data.forEach {
            WhiteBoardStrokeUtils.insertWhiteBoard(it)
        }
    }

    /**
     * Uses the same keying as refreshBoardDrawData; each image record also carries the message's
     * conferenceId attribute and is stored under that id.
     */
    private fun refreshBoardImgData(allMsg: MutableList<EMMessage>) {
        val msgs = allMsg.filter { (it.body as EMCmdMessageBody).action() == "com.bravevik.qxt.whiteboard.img" }
        val data = msgs.map {
            WhiteBoardStrokeImg(
                    null,
                    msgId = it.msgId,
                    conversationId = it.conversationId() + "_" + ApiManager.getToken()?.additionalInformation?.id,
                    time = it.msgTime,
                    content = it.getStringAttribute("WHITEBOARD_IMG", ""),
                    conferenceId = it.getStringAttribute("conferenceId")
            )
        }.toList()
        data.forEach {
            Log.e("devlog" , Gson().toJson(it))
            WhiteBoardImgUtils.insertWhiteBoard(it,it.conferenceId)
        }
    }

    private fun removeRecalledMessage(msg: EMMessage) {
        // The recall message's text body is JSON naming the target msgId. The target is removed
        // only when it exists locally and has the same sender as the recall message; a missing
        // conversation or message ends the method without change.
        val msgRecallBody: MsgRecallBody = Gson().fromJson((msg.body as EMTextMessageBody).message, MsgRecallBody::class.java)
        val conversation = EMClient.getInstance().chatManager().getConversation(msg.conversationId()) ?: return
        val original = conversation.getMessage(msgRecallBody.msgId, false) ?: return
        if (original.from == msg.from) {
            conversation.removeMessage(msgRecallBody.msgId)
        }
    }

    /**
     * Each refresh posts two events: one addressed to ChatListFragment and one to MainActivity
     * with subtype SUBTYPE_REFRESH_CONVERSATION.
     */
    private fun postConversationRefreshEvent() {
        EventManager.post(Event(this, ChatListFragment::class.java))
        EventManager.post(Event(this, MainActivity::class.java, SUBTYPE_REFRESH_CONVERSATION))
    }

    private fun postSystemMessageRefreshEvent() {
        // Posted after every group notice insert, addressed to ExEaseChatFragment.
        EventManager.post(Event(this, ExEaseChatFragment::class.java))
    }

    private fun postConferenceInvitationEvent(msgId : String) {
        // The invitation's message id travels as the event payload, with subtype
        // SUBTYPE_RECEIVE_CONFERENCE_INVITATION.
        EventManager.post(Event(this, MainActivity::class.java, SUBTYPE_RECEIVE_CONFERENCE_INVITATION, msgId))
    }
}
