/*
 * Holds shared string constants: action strings for joining a whiteboard, whiteboard strokes and
 * whiteboard images, plus keys for system messages, notices, the conference id and whiteboard
 * payloads.
 */
package com.bravevik.qxt.exhx

object ExCmdAction {

    const val ACTION_JOIN_WHITEBOARD = "com.bravevik.qxt.join.whitebard"

    const val ACTION_WHITEBOARD_STROKE = "com.bravevik.qxt.whiteboard.stroke"

    const val ACTION_WHITEBOARD_IMG = "com.bravevik.qxt.whiteboard.img"

    const val KEY_SYSTEM_MESSAGE = "systemMessage"
    const val KEY_SYSTEM_NOTICE = "systemNotice"

    const val KEY_CONFERENCE_ID = "conferenceId"

    const val KEY_WHITEBOARD_STROKE = "WHITEBOARD_STROKE"
    const val KEY_WHITEBOARD_IMG = "WHITEBOARD_IMG"

}
