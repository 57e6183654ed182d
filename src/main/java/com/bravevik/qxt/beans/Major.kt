package com.bravevik.qxt.beans

/**
 * 专业
 */
data class Major(
        var cid: Int?,
        var createBy: String?,
        var createTime: String?,
        var description: String?,
        var hot: String?,
        var id: String?,
        var major: String?,
        var updateBy: String?,
        var updateTime: String?,
        var userBaseInfos: String?
)
