/*
 * Plain data holder for one chat group, also carried inside AddChatGroup; every field is nullable
 * and mutable.
 */
package com.bravevik.qxt.beans

data class ChatGroup(
        var id: Int?,
        var cId: Int?,
        var description: String?,
        var groupHeadUrl: String?,
        var imGroupId: String?,
        var name: String?,
        var tags: String?,
        var createBy: Int?,
        var type: Int?,
        var deleted: Boolean?
)
