/*
 * Shows a full-screen whiteboard dialog shared with one chat conversation. Each stroke drawn here
 * is sent to the peer as a CMD message carrying the stroke as JSON, and the same JSON is stored on
 * an IO thread. On start, stored strokes for the conversation are loaded off the UI thread,
 * reversed and redrawn. Incoming CMD messages for this conversation with the matching action are
 * parsed and added to the view. The message listener is added in onStart and removed in onStop, so
 * remote strokes only arrive while the dialog is started.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.WhiteBoardStrokeRecord
import com.bravevik.qxt.exhx.WhiteBoardStrokeUtils
import com.bravevik.qxt.view.WhiteBoardView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WhiteBoardDialog(context: Context, val conversationId: String) :
    BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_whiteboard)
        // -1 is MATCH_PARENT, making the window fill the screen.
        window?.attributes?.width = -1
        window?.attributes?.height = -1
        window.setBackgroundDrawable(null)
        findViewById<WhiteBoardView>(R.id.vWhiteBoard).setOnClosedListener(object :
            WhiteBoardView.IClosedListener {
            override fun onClosed() {
                this@WhiteBoardDialog.cancel()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Posting defers both the listener setup and the redraw to the view's message queue, so
        // they run on the UI thread after the current pass.
        findViewById<WhiteBoardView>(R.id.vWhiteBoard).post {
            //监听白板落笔事件
            findViewById<WhiteBoardView>(R.id.vWhiteBoard).setOnStrokeListener(object :
                WhiteBoardView.IStrokeListener {
                override fun onStrokeCreated(stroke: WhiteBoardView.Stroke) {
                    val msg = EMMessage.createSendMessage(EMMessage.Type.CMD)
                    // This action string must equal the one checked in onCmdMessageReceived, or
                    // the peer ignores the stroke.
                    val cmd = EMCmdMessageBody("com.bravevik.qxt.whiteboard.stroke")
                    msg.to = conversationId
                    msg.addBody(cmd)
                    val strokeJson = Gson().toJson(stroke)
                    // The attribute key must match the one read on receipt.
                    msg.setAttribute("WHITEBOARD_STROKE", strokeJson)
                    msg.chatType = EMMessage.ChatType.Chat
                    EMClient.getInstance().chatManager().sendMessage(msg)

                    //落地
                    Observable.fromCallable {
                        // The key joins the conversation id and the user id, e.g. "c1" and 7 give
                        // "c1_7". If the token or id is null, the template writes "null" in its
                        // place.
                        val display = "${conversationId}_${ApiManager.token?.additionalInformation?.id}"
                        val action = "local"
                        val timestamp = System.currentTimeMillis()
                        WhiteBoardStrokeUtils.insertWhiteBoard(
                            WhiteBoardStrokeRecord(null, action, display, timestamp, strokeJson, false)
                        )
                    }.onErrorReturn {
                    }.subscribeOn(Schedulers.io()).subscribe()
                }
            })

            //落地读取并绘制
            Observable.fromCallable {
                // If the load throws, an empty list is used, so the view is just cleared.
                WhiteBoardStrokeUtils.getStrokesByConversationId(conversationId).asReversed()
            }.onErrorReturn { ArrayList() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // Clearing first keeps strokes from being drawn twice when the dialog starts
                    // again.
                    findViewById<WhiteBoardView>(R.id.vWhiteBoard).clearStrokes()
                    findViewById<WhiteBoardView>(R.id.vWhiteBoard).addStrokes(it)
                }
        }

        //监听自定义消息
        EMClient.getInstance().chatManager().addMessageListener(InnerEMMessageListener)

    }

    override fun onStop() {
        super.onStop()
        // Pairs with the add in onStart, so both calls use this one listener instance.
        EMClient.getInstance().chatManager().removeMessageListener(InnerEMMessageListener)
    }

    /**
     * Only CMD callbacks are acted on; the other callbacks are left empty.
     */
    private val InnerEMMessageListener = object : EMMessageListener {
        override fun onMessageReceived(messages: MutableList<EMMessage>?) {
        }

        override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
            this@WhiteBoardDialog.onCmdMessageReceived(messages)
        }

        override fun onMessageRead(messages: MutableList<EMMessage>?) {
        }

        override fun onMessageDelivered(messages: MutableList<EMMessage>?) {
        }

        override fun onMessageChanged(message: EMMessage?, change: Any?) {
        }

        override fun onMessageRecalled(messages: MutableList<EMMessage>?) {
        }

    }

    private fun onCmdMessageReceived(messages: List<EMMessage>?) {
        // A null list does nothing, and messages from other conversations are skipped.
        messages?.filter { it.conversationId() == conversationId }?.forEach { msg ->
            val cmd = msg.body as EMCmdMessageBody
            if (cmd.action() == "com.bravevik.qxt.whiteboard.stroke") {
                val strokeJson = msg.getStringAttribute("WHITEBOARD_STROKE")
                // A null or empty attribute is skipped before Gson parses it.
                if (!TextUtils.isEmpty(strokeJson)) {
                    val stroke = Gson().fromJson(strokeJson, WhiteBoardView.Stroke::class.java)
                    // Posting runs the view update on the view's UI thread, whatever thread
                    // delivered the message.
                    findViewById<WhiteBoardView>(R.id.vWhiteBoard).post {
                        findViewById<WhiteBoardView>(R.id.vWhiteBoard).addStroke(stroke)
                    }
                }
            }
        }
    }

}
