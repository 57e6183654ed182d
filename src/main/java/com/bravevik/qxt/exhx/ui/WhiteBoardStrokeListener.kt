/*
 * Shares each stroke drawn locally. The stroke is sent as a command message to the chat target,
 * with its JSON in an attribute. It is then saved to local storage on an IO thread so the
 * conversation's strokes can be reloaded later.
 */
package com.bravevik.qxt.exhx.ui

import com.google.gson.Gson
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.WhiteBoardStrokeRecord
import com.bravevik.qxt.exhx.WhiteBoardStrokeUtils
import com.bravevik.qxt.view.WhiteBoardView

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class WhiteBoardStrokeListener(private val fragment: ExEaseChatFragment):WhiteBoardView.IStrokeListener {
    override fun onStrokeCreated(stroke: WhiteBoardView.Stroke) {
        val whiteBoardCmd = EMMessage.createSendMessage(EMMessage.Type.CMD)
        val body = EMCmdMessageBody("com.bravevik.qxt.whiteboard.stroke")
        whiteBoardCmd.to = fragment.toChatUsername
        whiteBoardCmd.addBody(body)
        val json = Gson().toJson(stroke)
        whiteBoardCmd.setAttribute("WHITEBOARD_STROKE", json)
        fragment.sendMessage(whiteBoardCmd)
        Observable.fromCallable {
            val data = WhiteBoardStrokeRecord(
                    null
                    , "local", "${fragment.conversation.conversationId()}_${ApiManager.token?.additionalInformation?.id}"
                    , System.currentTimeMillis(), json, false
            )
            WhiteBoardStrokeUtils.insertWhiteBoard(data)
        }.onErrorReturn {}.subscribeOn(Schedulers.io()).subscribe()
    }
}
