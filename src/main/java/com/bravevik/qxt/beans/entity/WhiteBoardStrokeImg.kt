package com.bravevik.qxt.beans.entity

/**
 * 视频会议中 文档批注 的图片 对象
 */
data class WhiteBoardStrokeImg(var id: Int?,
                               var msgId:String,
                               var conversationId:String,
                               var time:Long,
                               var content:String,
                               var unread: Boolean=true,
                               var conferenceId:String?)
