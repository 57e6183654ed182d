/*
 * Numbers the custom message kinds that are stored as the integer attribute SELFDEF_MSG on text
 * messages, and reads that number back.
 */
package com.bravevik.qxt.exhx

import com.hyphenate.chat.EMMessage

object ExMessageType {
    const val PAYMENT = 0//付款
    const val COMPANY_VISIT = 1
    const val VIDEOCALL_RECORD = 2
    const val AUDIOCALL_RECORD = 3
    const val NAME_CARD = 4
    const val RECALL = 5
    const val SYSTEM_MESSAGE = 6
    const val FILE_MESSAGE = 7//文件
    const val CONFERENCE_INVITATION = 8//音视频通话会议邀请
    const val WHITEBOARD_CONFERENCE = 10//白板会议

    /**
     * type
     * |- 0 付款
     * |- 1 拜访
     * |- 2 视频会议记录
     * |- 3 语音会议记录
     * |- 4 名片
     * |- 5 撤回
     * |- 6 系统消息
     * |- 7 文件
     * |- 8 音视频会议邀请
     */
    fun getSelfDefMessageType(message: EMMessage): Int {
        if (message.type === EMMessage.Type.TXT) {
            // Text messages without the attribute give -1, and so do all non-text messages; -1
            // matches no constant.
            return message.getIntAttribute("SELFDEF_MSG", -1)
        }
        return -1
    }

}
