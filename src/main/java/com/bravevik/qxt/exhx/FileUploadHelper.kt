/*
 * Sends files as text messages tagged with SELFDEF_MSG = FILE_MESSAGE, the MsgFileBody as JSON in
 * CONTENT_FILE, and a GROUP flag. addFileMessage only stores the message locally in the
 * conversation. Later, sendFileMessage or sendGroupMessage updates that message, removes the local
 * copy by id and sends it through the chat manager. Each step posts an event aimed at
 * ExEaseChatFragment. getFileCotent parses the JSON back.
 */
package com.bravevik.qxt.exhx

import android.util.Log

import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.exhx.beans.MsgFileBody
import com.bravevik.qxt.exhx.ui.ExEaseChatFragment

object FileUploadHelper {


    fun addFileMessage(content: MsgFileBody, toChatUsername: String, isGroup: Boolean): EMMessage {
        /*创建一条文本消息，toChatUsername 为对方用户或者群聊的 id */
        val message = EMMessage.createTxtSendMessage("[文件]", toChatUsername)
        message.setAttribute("SELFDEF_MSG", ExMessageType.FILE_MESSAGE)
        val objStr = Gson().toJson(content)
        message.setAttribute("CONTENT_FILE", objStr)
        message.setAttribute("GROUP", isGroup)
        /*插入本地消息到聊天区域 */
        val conversationType = if (isGroup) EMConversation.EMConversationType.GroupChat else EMConversation.EMConversationType.Chat
        // Passing true creates the conversation if it does not exist yet, so the insert always has
        // a target.
        val conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, conversationType, true)
        conversation.insertMessage(message)
        return message
    }

    /**
     * 发送文件
     */
    fun sendFileMessage(message: EMMessage): EMMessage {
        val from = message.from
        updateFileMessage(message, from)
        // The locally inserted copy is removed by id just before the same message is handed to
        // sendMessage.
        EMClient.getInstance().chatManager().getConversation(message.userName).removeMessage(message.msgId)
        EMClient.getInstance().chatManager().sendMessage(message)
        EventManager.post(Event(this, ExEaseChatFragment::class.java))
        return message
    }


    /**
     * 发送文件
     */
    fun sendGroupMessage(message: EMMessage?) {
        if (message == null)
            return
        val from = message.from
        updateFileMessage(message, from)
        EMClient.getInstance().chatManager().getConversation(message.userName).removeMessage(message.msgId)
        // The chat type is set after the local removal and before sending, so the message goes out
        // as a group message.
        message.chatType = EMMessage.ChatType.GroupChat
        EMClient.getInstance().chatManager().sendMessage(message)
        EventManager.post(Event(this, ExEaseChatFragment::class.java))
    }

    /**
     * 刷新消息
     */
    fun updateFileMessage(message: EMMessage, toChatUsername: String) {
        Log.i("devlog", "updateFileMessage---------------------")
        // If no conversation exists for this id, nothing is updated, but the event is still
        // posted.
        EMClient.getInstance().chatManager().getConversation(toChatUsername)?.updateMessage(message)
        EventManager.post(Event(this, ExEaseChatFragment::class.java))
        Log.i("devlog", message.msgId + "---------------------updateFileMessage")
    }

    /**
     * 获取content
     */
    fun getFileCotent(message: EMMessage): MsgFileBody {
        val json = message.getStringAttribute("CONTENT_FILE")
        // Reads the JSON that addFileMessage stored under CONTENT_FILE.
        return Gson().fromJson(json, MsgFileBody::class.java)
    }


}
