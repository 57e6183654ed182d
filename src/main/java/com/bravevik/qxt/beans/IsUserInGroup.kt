/*
 * Pairs a user and a group with a required membership flag.
 */
package com.bravevik.qxt.beans

data class IsUserInGroup(
    var userId: Int,
    var groupId: Int,
    var isInChatGroup: Boolean
)
