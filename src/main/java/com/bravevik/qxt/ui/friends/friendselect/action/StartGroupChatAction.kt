/*
 * Creates a chat group from the selected friends after asking for its name. doAction opens a
 * single-line input dialog, and startChatGroup posts an AddChatGroup through ChatGroupModel. The
 * answer arrives on the event bus, which doOnCreate registers. On a 200 answer, the returned
 * ChatGroup is stored and a delayed handler message then sends an announcement into its IM group
 * and reports true; failures and errors report false. doOnDestroy releases the model, unregisters
 * and removes the delayed message, so closing the picker within the delay sends nothing.
 */
package com.bravevik.qxt.ui.friends.friendselect.action

import android.os.Handler
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.hyphenate.chat.EMClient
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

/**
 * 发起群聊的
 */
class StartGroupChatAction() : FriendSelectAction(), EventReceiver {

    /**
     * handleEvent compares event.from against this instance, so answers from other models are
     * ignored.
     */
    private val chatGroupModel = ChatGroupModel()
    /**
     * Null until a successful answer arrives; the handler reads it 500 ms later to find imGroupId.
     */
    private var chatGroup: ChatGroup? = null
    private var callback: ((Boolean) -> Unit)? = null

    /**
     * The what code of the delayed message, which doOnDestroy removes.
     */
    private val MSG_START_CHATGROUP_SUCCESS = 1

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg?.what == MSG_START_CHATGROUP_SUCCESS) {
                val chatGroup = chatGroup
                chatGroup?.apply {
                    // The text is the current user's nickname followed by the announcement; if the
                    // token or nickname is missing, the template renders it as null.
                    val message = EMMessage.createTxtSendMessage(
                        "${ApiManager.token?.additionalInformation?.nickName} 发起群聊",
                        imGroupId
                    )
                    message.setAttribute(
                        "SELFDEF_MSG",
                        6
                    )
                    message.chatType = EMMessage.ChatType.GroupChat
                    EMClient.getInstance().chatManager().sendMessage(message)
                }
                // This is reached even if chatGroup is still null, in which case no announcement
                // is sent but true is still reported.
                callback?.invoke(true)
            }
        }
    }

    constructor(parcel: Parcel) : this()

    override fun doAction(
        activity: FriendSelectActivity,
        friends: List<Friend>,
        callback: (Boolean) -> Unit
    ) {
        this.callback = callback
        SingleLineInputDialog(activity,
            "",
            "请输入群名称",
            { StringInputFormater(it, 20) },
            {
                // TextUtils.isEmpty is true for both null and empty input, so no request is made
                // and the callback is not called; past this check, it is non-null.
                if (TextUtils.isEmpty(it)) {
                    ToastUtils.showToast("群名称不能为空")
                    return@SingleLineInputDialog
                }
                startChatGroup (friends,it!!)
            }).show()

    }

    override fun doOnCreate(activity: FriendSelectActivity) {
        EventManager.eventBus.register(this)
        activity.searchResultAdapter.ignoreSelf = true
        activity.friendsAdapter.ignoreSelf = true
        super.doOnCreate(activity)

    }

    override fun doOnDestroy(activity: FriendSelectActivity) {
        chatGroupModel.releaseAll()
        EventManager.eventBus.unregister(this)
        // Without this, a message still queued from handleEvent could send the announcement and
        // call the callback after the picker is gone.
        handler.removeMessages(MSG_START_CHATGROUP_SUCCESS)
    }


    private fun startChatGroup(friends: List<Friend>,groupName:String) {
        // Only the group name is set; the created group, including imGroupId, comes back as
        // response.data.
        val chatGroup = ChatGroup(null, null, null, null, null, groupName, null, null, null, false)
        val addChatGroup =
            AddChatGroup(chatGroup, friends.map { it.id!! })
        chatGroupModel.addChatGroup(addChatGroup)
    }

    /**
     * Nothing is filtered here; the filtering happens in handleEvent, by source.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    override fun handleEvent(event: Event) {
        if (event.from != chatGroupModel) return
        // Content that is not an ApiResponse is ignored and no result is reported.
        val response = event.content as? ApiResponse<*> ?: return
        if (response.code != 200) {
            ToastUtils.showToast("创建失败: ${response.msg}")

            callback?.invoke(false)

        } else {
            ToastUtils.showToast("创建群成功")

            this@StartGroupChatAction.chatGroup = response.data as ChatGroup
            // The announcement and callback(true) wait 500 ms on the handler, and doOnDestroy
            // drops them if it runs first.
            handler.sendEmptyMessageDelayed(MSG_START_CHATGROUP_SUCCESS, 500)
        }

    }

    /**
     * Unlike handleEvent, this path does not check event.from, so any error routed here reports
     * false.
     */
    override fun handleError(throwable: Throwable) {
        callback?.invoke(false)
    }

    companion object CREATOR : Parcelable.Creator<StartGroupChatAction> {
        override fun createFromParcel(parcel: Parcel): StartGroupChatAction {
            return StartGroupChatAction(parcel)
        }

        override fun newArray(size: Int): Array<StartGroupChatAction?> {
            return arrayOfNulls(size)
        }
    }
}
