/*
 * Invites chosen friends into an existing group chat and, on success, posts a group text message
 * announcing who joined. doOnCreate sets ignoreSelf on both adapters, has the presenter load data
 * for groupId, and registers on the event bus. doAction stores the callback, sends the invite
 * through ChatGroupModel and prepares the announcement text, and handleEvent reads the server
 * reply. A success is deferred by 500 ms through a Handler, whose message both invokes the
 * callback with true and sends the announcement via the chat SDK. doOnDestroy unregisters,
 * releases the model and drops any pending message.
 */
package com.bravevik.qxt.ui.friends.friendselect.action

import android.os.Handler
import android.os.Message
import android.os.Parcel
import android.os.Parcelable

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.ChatGroupModel
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.utils.ToastUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description 选择好友行为回调 - 将好友列表拉入群聊
 */
class AddUsersToChatGroupAction(val groupId: Int, val conversionId: String) : FriendSelectAction(), EventReceiver {
    /**
     * Null until doAction, so earlier replies or errors invoke nothing.
     */
    private var callback: ((Boolean) -> Unit)? = null

    private val MSG_ADD_USERS_TO_CHATGROUP_SUCCESS = 1

    /**
     * Built in doAction; if it is still null when the success message runs, only the callback
     * fires and no chat message is sent.
     */
    private var systemMessageContent: String? = null

    private val chatGroupModel = ChatGroupModel()
    /**
     * Created with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that builds this action.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MSG_ADD_USERS_TO_CHATGROUP_SUCCESS -> {
                    callback?.invoke(true)
                    systemMessageContent?.apply {
                        // 构建文本消息
                        val message = EMMessage.createTxtSendMessage(this, conversionId)
                        message.chatType = EMMessage.ChatType.GroupChat
                        // 设置消息类型
                        message.setAttribute("SELFDEF_MSG", 6)
                        // 发送消息
                        EMClient.getInstance().chatManager().sendMessage(message)
                    }
                }
            }
        }
    }

    /**
     * Reads groupId, then conversionId, in the order writeToParcel writes them; the !! throws if
     * the parcel held no string.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!)

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super<EventReceiver>.onDispatchEvent(event)
    }

    override fun doOnCreate(activity: FriendSelectActivity) {
        super.doOnCreate(activity)

        activity.searchResultAdapter.ignoreSelf = true
        activity.friendsAdapter.ignoreSelf = true

        activity.mPresenter?.setModelFriendsWithChatGroup(groupId)

        // 注册事件
        EventManager.eventBus.register(this)
    }

    override fun doOnDestroy(activity: FriendSelectActivity) {
        super.doOnDestroy(activity)

        chatGroupModel.releaseAll()
        // 反注册
        EventManager.eventBus.unregister(this)
        // Drops a pending success message so that neither the callback nor the announcement runs
        // after teardown.
        handler.removeMessages(MSG_ADD_USERS_TO_CHATGROUP_SUCCESS)
    }

    override fun doAction(activity: FriendSelectActivity, friends: List<Friend>, callback: (Boolean) -> Unit) {
        this.callback = callback

        // Each friend needs a non-null id, or the map throws before the request. The request
        // starts before the text below is built.
        chatGroupModel.addUsersToChatGroup(friends.map { it.id!! }, groupId)

        // 构建系统消息字串 - example: A 邀请 B、C 加入群聊
        systemMessageContent = StringBuilder().apply {
            append(ApiManager.getToken()?.additionalInformation?.nickName).append(" 邀请 ")
            friends.forEachIndexed { i, f ->
                if (i > 0) {
                    append("、")
                }
                append(f.nickName)
            }
            append(" 加入群聊")
        }.toString()
    }

    override fun handleEvent(event: Event) {
        when (event.from) {
            // Every event from chatGroupModel is treated as the add result, whatever its sub-type;
            // content that is not an ApiResponse is ignored.
            chatGroupModel -> {
                val response = event.content as? ApiResponse<Any?>
                response?.apply {
                    // Failure reports false at once, while success reports true only when the
                    // handler message runs 500 ms later.
                    if (code != 200) {
                        ToastUtils.showToast("添加失败 $msg")
                        callback?.invoke(false)
                    } else {
                        ToastUtils.showToast("添加成功")
                        handler.sendEmptyMessageDelayed(MSG_ADD_USERS_TO_CHATGROUP_SUCCESS, 500)
                    }
                }
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        callback?.invoke(false)
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(groupId)
        parcel.writeString(conversionId)
    }

    companion object CREATOR : Parcelable.Creator<AddUsersToChatGroupAction> {
        override fun createFromParcel(parcel: Parcel): AddUsersToChatGroupAction {
            return AddUsersToChatGroupAction(parcel)
        }

        override fun newArray(size: Int): Array<AddUsersToChatGroupAction?> {
            return arrayOfNulls(size)
        }
    }
}
