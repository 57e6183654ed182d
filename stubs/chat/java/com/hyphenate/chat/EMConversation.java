// Stand-in for the chat SDK's EMConversation: the messages kept on this device with one user or group, in time order,
// with their unread count. Every change is written to the local store.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.EMAConversation;

import java.util.ArrayList;
import java.util.List;

public class EMConversation extends EMBase {
    public enum EMConversationType { Chat, GroupChat }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private final EMChatManager manager;

    EMConversation(EMChatManager manager, String id, EMConversationType type) {
        this.manager = manager;
        this.id = id;
        this.type = type;
        emaObject = new EMAConversation(this);
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) if (message.isUnread()) count++;
        return count;
    }

    public EMMessage getMessage(String msgId, boolean markAsRead) {
        EMMessage found = null;
        synchronized (this) {
            for (EMMessage message : messages) if (message.getMsgId().equals(msgId)) found = message;
        }
        if (found != null && markAsRead) markMessageAsRead(msgId);
        return found;
    }

    public void markAllMessagesAsRead() {
        List<EMMessage> read = new ArrayList<>();
        synchronized (this) {
            for (EMMessage message : messages) {
                if (message.isUnread()) {
                    message.setUnread(false);
                    read.add(message);
                }
            }
        }
        manager.messagesRead(this, read);
    }

    public void markMessageAsRead(String msgId) {
        List<EMMessage> read = new ArrayList<>();
        synchronized (this) {
            for (EMMessage message : messages) {
                if (message.getMsgId().equals(msgId) && message.isUnread()) {
                    message.setUnread(false);
                    read.add(message);
                }
            }
        }
        manager.messagesRead(this, read);
    }

    /** Puts the message in time order, after any message of the same time. */
    public void insertMessage(EMMessage message) {
        synchronized (this) {
            int at = messages.size();
            while (at > 0 && messages.get(at - 1).getMsgTime() > message.getMsgTime()) at--;
            messages.add(at, message);
        }
        manager.save();
    }

    /** Replaces the stored message that has the same id (the caller's copy may have come through a Parcel). */
    public boolean updateMessage(EMMessage message) {
        boolean found = false;
        synchronized (this) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId().equals(message.getMsgId())) {
                    messages.set(i, message);
                    found = true;
                }
            }
        }
        if (found) manager.save();
        return found;
    }

    public void removeMessage(String msgId) {
        synchronized (this) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getMsgId().equals(msgId)) messages.remove(i);
            }
        }
        manager.save();
    }

    public void clearAllMessages() {
        synchronized (this) {
            messages.clear();
        }
        manager.save();
    }

    synchronized boolean contains(String msgId) {
        for (EMMessage message : messages) if (message.getMsgId().equals(msgId)) return true;
        return false;
    }
}
