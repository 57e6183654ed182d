package com.bravevik.qxt.beans

/**
 * <pre>
 *     @desc 添加到群组
 *     ids 要添加进群聊的人的id，chatGroup 聊天群对象
 * </pre>
 */
data class AddChatGroup(
        val chatGroup: ChatGroup,
        val ids: List<Int>
)
