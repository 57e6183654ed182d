// Stand-in for the chat SDK's stored conversation behind an EMConversation: loads a stored message by id.
package com.hyphenate.chat.adapter;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class EMAConversation {
    private final EMConversation conversation;

    public EMAConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

    public EMAMessage loadMessage(String msgId) {
        EMMessage message = conversation.getMessage(msgId, false);
        return message == null ? null : new EMAMessage(message);
    }
}
