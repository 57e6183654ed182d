package com.bravevik.qxt.beans

/**
 * 给用户留言的回复类
 */
data class LeaveMessageReply(
        var acceptuid: Int?=null,
        var content: String?=null,
        var createBy: Int?=null,
        var id: Int?=null,
        var mId: Int?=null,
        var type: Int?=null,
        var createTime: Long?=null,
        var title: String?=null,
        var updateBy: Int?=null,
        var updateTime: String?=null,
        var deleted: Int?=null
)
