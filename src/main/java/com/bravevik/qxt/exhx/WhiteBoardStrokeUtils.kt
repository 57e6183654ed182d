/*
 * Keeps whiteboard drawing strokes in the stroke DAO, scoped by conversation only. A clear stroke
 * deletes the conversation's strokes rather than being stored, and reads return at most 200
 * records for the conversation id joined with the current token's user id, decoded and reversed.
 */
package com.bravevik.qxt.exhx

import android.text.TextUtils

import com.google.gson.Gson
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.WhiteBoardStrokeRecord
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.view.WhiteBoardView

object WhiteBoardStrokeUtils {

    fun insertWhiteBoard(record: WhiteBoardStrokeRecord) {
        val stroke = getStrokeFromRecord(record) ?: return
        // type 2 clears the board
        if (stroke.type != WhiteBoardView.Stroke.TYPE_CLEAR) {
            DaoManager.getInstance().whiteBoardStrokeDao().insertStroke(record)
        } else {
            DaoManager.getInstance().whiteBoardStrokeDao().deleteStrokes(record.conversationId)
        }
    }

    fun getStrokesByConversationId(conversationId: String): List<WhiteBoardView.Stroke> {
        return DaoManager.getInstance().whiteBoardStrokeDao()
            .selectStrokes("${conversationId}_${ApiManager.getToken()?.additionalInformation?.id}", 200)
            .map {
                // Non-null asserted because insertWhiteBoard never stores records with empty
                // content; any such row would throw here.
                getStrokeFromRecord(it)!!
            }.asReversed()
    }

    private fun getStrokeFromRecord(record: WhiteBoardStrokeRecord): WhiteBoardView.Stroke? {
        val json = record.content
        // Null or empty content yields null, which makes insertWhiteBoard ignore the record.
        return if (TextUtils.isEmpty(json)) {
            null
        } else Gson().fromJson(json, WhiteBoardView.Stroke::class.java)
    }
}
