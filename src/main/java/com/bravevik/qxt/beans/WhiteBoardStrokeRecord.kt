package com.bravevik.qxt.beans

/**
 * IM接受到的白板数据
 */
data class WhiteBoardStrokeRecord(var id:Int?,
                             var msgId:String,                   // 接受到的msgId
                             var conversationId:String,
                             var time:Long,
                             var content:String,
                             var unread:Boolean = true) // 未读
