/*
 * Chat-SDK message listener that forwards recalls, status changes and newly received messages to
 * ExEMConversation. Command messages and delivery or read receipts are accepted but ignored.
 */
package com.bravevik.qxt.exhx

import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMMessage

class ExEMMessageListener : EMMessageListener {
    /**
     * A null list is ignored.
     */
    override fun onMessageRecalled(list: MutableList<EMMessage>?) {
        list?.let {
            //收到消息撤回的时候，移除对应消息
            ExEMConversation.removeMessages(it)
        }
    }

    override fun onMessageChanged(msg: EMMessage?, change: Any?) {
        //消息的状态改变
        msg?.let {
            // The message's own msgId identifies which stored entry to update.
            ExEMConversation.updateMessage(it, it.msgId)
        }
    }

    override fun onMessageReceived(list: MutableList<EMMessage>?) {
        //收到消息
        list?.let {
            ExEMConversation.addNewMessages(it)
        }
    }

    override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
        //收到透传消息
    }

    override fun onMessageDelivered(messages: MutableList<EMMessage>?) {
        //收到已送达回执
    }

    override fun onMessageRead(messages: MutableList<EMMessage>?) {
        //收到已读回执
    }

}
