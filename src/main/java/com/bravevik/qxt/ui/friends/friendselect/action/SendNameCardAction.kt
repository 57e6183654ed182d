/*
 * Sends a name card for each selected friend into the single conversation named by toChatName.
 * Each friend's id is wrapped in a MsgNameCardBody, serialized with Gson and sent as a text
 * message tagged SELFDEF_MSG 4. The success toast and callback(true) follow the loop straight
 * away, without waiting on any send result. toChatName and isGroup are parcelled so the action can
 * be rebuilt from a Parcel.
 */
package com.bravevik.qxt.ui.friends.friendselect.action

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.exhx.beans.MsgNameCardBody
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.utils.ToastUtils

class SendNameCardAction(val toChatName: String, val isGroup: Int) : FriendSelectAction() {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt())

    override fun doAction(
        activity: FriendSelectActivity,
        friends: List<Friend>,
        callback: (Boolean) -> Unit
    ) {
        friends.forEach { friend ->
            val msgBody = MsgNameCardBody(
                friend.id
            )
            val message = EMMessage.createTxtSendMessage(Gson().toJson(msgBody), toChatName)
            message.setAttribute("SELFDEF_MSG", 4)
            // isGroup works as a flag: any value above 0 makes the message a group chat, while 0
            // or a negative value leaves the default single chat.
            if (isGroup > 0)
                message.chatType = EMMessage.ChatType.GroupChat
            EMClient.getInstance().chatManager().sendMessage(message)
        }
        // With an empty friend list, no message is sent, yet success is still shown and reported.
        ToastUtils.showToast("发送名片成功")
        callback.invoke(true)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(toChatName)
        parcel.writeInt(isGroup)
    }

    companion object CREATOR : Parcelable.Creator<SendNameCardAction> {
        override fun createFromParcel(parcel: Parcel): SendNameCardAction {
            return SendNameCardAction(parcel)
        }

        override fun newArray(size: Int): Array<SendNameCardAction?> {
            return arrayOfNulls(size)
        }
    }
}
