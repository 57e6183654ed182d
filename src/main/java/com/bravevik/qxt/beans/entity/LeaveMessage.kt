package com.bravevik.qxt.beans.entity

import com.bravevik.qxt.beans.LeaveMessageReply

/**
 * 留言
 */
data class LeaveMessage(var cId: Int? = null,
                        var content: String? = null,
                        var createBy: Int? = null,
                        var id: Int? = null,
                        var createTime: Long? = null,
                        var title: String? = null,
                        var updateBy: Int? = null,
                        var updateTime: String? = null,
                        var reply: Boolean = false,
                        var deleted: Int? = null,
                        var imageUrl: String? = null,
                        var majorName: String? = null,
                        var companyName: String? = null,
                        var mId: Int? = null,
                        var leaveMessageReplies: List<LeaveMessageReply>? = null,
                        var readed: Boolean = true,  //是否已读留言
                        var replyReaded: Boolean = false //是否已读留言板回复
)
