package com.bravevik.qxt.exhx.beans

/**
 * @ 职位访问记录的消息
 */
data class MsgCompanyVisitBody(
        val fromUsername: String, val fromNickname: String,
        val toUsername: String, val toNickname: String,
        val companyName: String, val companyId: Int,
        var aId: Int? = null
)
