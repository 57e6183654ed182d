package com.bravevik.qxt.exhx.beans

/**
 * @ 名片的消息
 */
data class MsgNameCardBody(
        var id : Int?
)
