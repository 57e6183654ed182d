/*
 * Holds one notice's fields; seven properties are non-null, so callers must supply them.
 */
package com.bravevik.qxt.beans

/**
 * Unlike SystemMessage, createTime here is a nullable Long rather than a String.
 */
data class SystemNotice(
    var id: String?,
    var content: String?,
    var remark: String?,
    var type: Int?,
    var userIds: String?,
    var createTime: Long?,
    var contentType: Int,
    var createBy: Int,
    var launchId: Int?,
    var launchName: String,
    var launchUrl: String,
    var messageType: Int,
    var sendType: Int,
    var showBox: Boolean?,
    var status: Int,
    var updateBy: Int?,
    var updateTime: String?
)
