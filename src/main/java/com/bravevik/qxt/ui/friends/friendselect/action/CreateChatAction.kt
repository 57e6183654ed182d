/*
 * Opens a chat from the friend picker. If exactly one friend is selected, it goes straight to a
 * one-to-one conversation. Any other count leads through a group-name dialog to a create request
 * via ChatGroupModel, whose reply arrives as an Event on the main thread through the EventBus
 * registration made in doOnCreate. handleEvent keeps only replies from that model and, on success,
 * stores the group and posts a delayed Handler message that sends an opening group message, sets
 * the activity result and reports success. doOnDestroy releases the model, unregisters from the
 * bus and drops any pending message.
 */
package com.bravevik.qxt.ui.friends.friendselect.action

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.AddChatGroup
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.ChatGroupModel
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.dialog.SingleLineInputDialog
import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

class CreateChatAction(): FriendSelectAction(), EventReceiver {

    /**
     * The message code is shared by sendEmptyMessageDelayed and removeMessages, so doOnDestroy can
     * cancel a pending success.
     */
    private val MSG_START_CHATGROUP_SUCCESS = 1
    /**
     * Weak, and null before doOnCreate and after doOnDestroy; if it is null or cleared when the
     * handler runs, the result is skipped but the callback still fires.
     */
    private var activity: WeakReference<FriendSelectActivity>? = null
    private val chatGroupModel = ChatGroupModel()
    /**
     * This is set from the success reply and read by the handler, not passed in the Message.
     */
    private var chatGroup: ChatGroup? = null

    private val handler = @SuppressLint("HandlerLeak")
    object: Handler() {
        // This runs 500 ms after a successful reply. If the reply carried no group, no message is
        // sent and no result is set, yet the callback still reports true.
        override fun handleMessage(msg: Message?) {
            if (msg?.what == MSG_START_CHATGROUP_SUCCESS) {
                if (chatGroup != null) {
                    val message: EMMessage = EMMessage.createTxtSendMessage(
                            "${ApiManager.token?.additionalInformation?.nickName} 发起群聊", chatGroup!!.imGroupId)
                    message.setAttribute("SELFDEF_MSG", 6)
                    message.setChatType(EMMessage.ChatType.GroupChat)
                    EMClient.getInstance().chatManager().sendMessage(message)
                    val resultIntent = Intent()
                    // The activity's caller gets the group's IM id under CONVERSATION_ID, the same
                    // key the single chat path uses.
                    resultIntent.putExtra("CONVERSATION_ID", chatGroup!!.imGroupId)
                    activity?.get()?.setResult(Activity.RESULT_OK, resultIntent)
                }
                callback?.invoke(true)
            }
        }
    }

    private var callback: ((Boolean) -> Unit)? = null

    /**
     * EventBus calls this on the main thread for each posted Event while this object is registered
     * between doOnCreate and doOnDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    /**
     * The callback is saved for the asynchronous group path. A list of size zero also goes to the
     * group dialog.
     */
    override fun doAction(activity: FriendSelectActivity, friends: List<Friend>, callback: (Boolean) -> Unit) {
        this.callback = callback
        if (friends.size == 1) {
            doStartSingleChat(friends[0], activity)
        } else {
            doStartGroupChat(friends, activity)
        }
    }

    override fun doOnCreate(activity: FriendSelectActivity) {
        EventManager.eventBus.register(this)
        activity.searchResultAdapter.ignoreSelf = true
        activity.friendsAdapter.ignoreSelf = true
        this.activity = WeakReference(activity)
        super.doOnCreate(activity)
    }

    override fun doOnDestroy(activity: FriendSelectActivity) {
        // The model is released and the bus unregistered so no late reply reaches handleEvent;
        // queued success messages are then removed so no group message or callback follows
        // destroy.
        chatGroupModel.releaseAll()
        EventManager.eventBus.unregister(this)
        this.activity = null
        handler.removeMessages(MSG_START_CHATGROUP_SUCCESS)
    }

    private fun doStartSingleChat(friend: Friend, activity: FriendSelectActivity) {
        // The final true lets the SDK create the conversation if it does not exist, so
        // conversationId() is available at once.
        val conversation = EMClient.getInstance().chatManager().getConversation(
                friend.imName, EMConversation.EMConversationType.Chat, true)
        val resultIntent = Intent()
        resultIntent.putExtra("CONVERSATION_ID", conversation.conversationId())
        activity.setResult(Activity.RESULT_OK, resultIntent)
        // The single chat path completes synchronously: the result is set and the callback invoked
        // before returning.
        callback?.invoke(true)
    }

    private fun doStartGroupChat(friends: List<Friend>, activity: FriendSelectActivity) {
        // An empty or null name only shows a toast and never invokes the callback, so nothing is
        // created until a non-empty name is entered.
        SingleLineInputDialog(activity, "", "请输入群名称",
                { content -> StringInputFormater(content, 20) }, { groupName ->
            if (TextUtils.isEmpty(groupName)) {
                ToastUtils.showToast("群名称不能为空")
            } else {
                startChatGroup(friends, groupName!!)
            }
        }).show()
    }

    private fun startChatGroup(friends: List<Friend>, groupName: String) {
        // Only the name is filled besides the trailing false; the full group comes back in the
        // create reply.
        val chatGroup = ChatGroup(null, null, null, null, null,
                groupName, null, null, null, false)
        // Members are the selected friends' ids, and a friend with a null id throws here before
        // any request is made.
        val addChatGroup = AddChatGroup(chatGroup, friends.map { it.id!! })
        chatGroupModel.addChatGroup(addChatGroup)
    }

    override fun handleEvent(event: Event) {
        // Events from other sources are ignored, as is content that is not an ApiResponse.
        if (event.from != chatGroupModel) return
        val response = event.content as? ApiResponse<*> ?: return
        // Any code other than 200 counts as failure: the server message is shown and the callback
        // gets false.
        if (response.code != 200) {
            ToastUtils.showToast("创建失败: ${response.msg}")
            callback?.invoke(false)
        } else {
            ToastUtils.showToast("创建群成功")
            // The field is stored before posting because the handler reads it, not the message;
            // the 500 ms delay gives doOnDestroy a chance to cancel it.
            chatGroup = response.data as ChatGroup?
            handler.sendEmptyMessageDelayed(MSG_START_CHATGROUP_SUCCESS, 500)
        }
    }

    /**
     * Nothing is read, matching the inherited writeToParcel, which writes nothing.
     */
    constructor(parcel: Parcel) : this()

    /**
     * Errors report failure through the callback.
     */
    override fun handleError(throwable: Throwable) {
        callback?.invoke(false)
    }

    /**
     * Unparcelling always yields a fresh instance with no activity, callback or group until
     * doOnCreate and doAction run.
     */
    companion object CREATOR : Parcelable.Creator<CreateChatAction> {
        override fun createFromParcel(parcel: Parcel): CreateChatAction {
            return CreateChatAction(parcel)
        }

        override fun newArray(size: Int): Array<CreateChatAction?> {
            return arrayOfNulls(size)
        }
    }
}
