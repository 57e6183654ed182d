/*
 * Handles chat SDK message events for one chat fragment. Changed messages update their file state
 * and refresh the list. Received messages in a group chat clear that group's at-me marker. Command
 * messages for the open conversation that carry a whiteboard stroke are parsed from JSON and drawn
 * on the UI thread. If the board is hidden, the show button appears and the fragment's handler
 * starts the reminder blink. Recall, delivery and read events are ignored.
 */
package com.bravevik.qxt.exhx.ui

import android.view.View
import android.widget.FrameLayout

import com.google.gson.Gson
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.EaseConstant
import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.R
import com.bravevik.qxt.exhx.ExEaseAtMessageHelper
import com.bravevik.qxt.exhx.FileUploadHelper
import com.bravevik.qxt.view.WhiteBoardView

class ChatMessageListener(private val fragment: ExEaseChatFragment):EMMessageListener {
    override fun onMessageChanged(message: EMMessage?, change: Any?) {
        FileUploadHelper.updateFileMessage(message!!,fragment.toChatUsername)
        fragment.messageList.refresh()
    }

    override fun onMessageReceived(messages: List<EMMessage>?) {
        // 2 = group chat
        if (fragment.chatType == EaseConstant.CHATTYPE_GROUP) {
            ExEaseAtMessageHelper.removeAtMeGroup(fragment.toChatUsername)
        }
    }

    @Throws(HyphenateException::class)
    override fun onCmdMessageReceived(msgs: List<EMMessage>?) {
        // Only commands for the open conversation are handled; commands belonging to other
        // conversations are skipped.
        msgs?.filter { it.conversationId() == fragment.conversation.conversationId() }?.forEach {
            it.body.let { b ->
                b as EMCmdMessageBody
                // The action string and the stroke attribute key must match the ones
                // WhiteBoardStrokeListener uses when sending, or remote strokes are never drawn.
                if (b.action() == "com.bravevik.qxt.whiteboard.stroke") {
                    val whiteBoardStroke = it.getStringAttribute("WHITEBOARD_STROKE")
                    if (whiteBoardStroke != null) {
                        val stroke = Gson().fromJson(whiteBoardStroke, WhiteBoardView.Stroke::class.java)
                        fragment.activity?.run {
                            // Views must only be touched on the UI thread, so the drawing and
                            // visibility changes are posted there.
                            runOnUiThread {
                                fragment.requireView().findViewById<WhiteBoardView>(R.id.vWhiteBoard).addStroke(stroke)
                                val vWhiteBoard: WhiteBoardView = fragment.requireView().findViewById(R.id.vWhiteBoard)
                                if (vWhiteBoard.visibility == View.GONE) {
                                    val flShowWhiteBoard: FrameLayout = fragment.requireView().findViewById(R.id.flShowWhiteBoard)
                                    flShowWhiteBoard.visibility = View.VISIBLE
                                    // Removing pending reminders before sending a new one keeps a
                                    // single blink loop running instead of several stacked ones.
                                    fragment.mHandler.removeMessages(fragment.MSG_WHITEBOARD_MSG_REMIND)
                                    fragment.mHandler.sendEmptyMessage(fragment.MSG_WHITEBOARD_MSG_REMIND)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onMessageRecalled(messages: List<EMMessage>?) {
    }

    override fun onMessageDelivered(messages: List<EMMessage>?) {
    }

    override fun onMessageRead(messages: List<EMMessage>?) {
    }
}
