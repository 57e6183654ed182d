package com.bravevik.qxt.exhx.beans

/**
 * @ 消息撤回时，消息体附带的数据
 */
data class MsgRecallBody(
        var msgId : String,//被撤回的消息的消息ID
        var content: String?//被撤回的消息的原内容
)
