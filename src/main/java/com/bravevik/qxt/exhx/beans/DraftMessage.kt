package com.bravevik.qxt.exhx.beans

/**
 * 草稿消息
 */
data class DraftMessage(val conversationId: String, var content: String?)
