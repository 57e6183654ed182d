/*
 * Pairs a chat conversation with display values: its unread count, latest message, styled digest,
 * timestamp text and draft.
 */
package com.bravevik.qxt.beans

import android.text.Spannable
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage

/**
 * Only the id, the unread count and the conversation are required to be non-null.
 */
data class ConversationWrapper(
    var conversationId: String,
    var unreadMsgCount: Int,
    var lastMessage: EMMessage?,
    var digest: Spannable?,
    var timestamp: String?,
    var conversation: EMConversation,
    var draft: String?
)
