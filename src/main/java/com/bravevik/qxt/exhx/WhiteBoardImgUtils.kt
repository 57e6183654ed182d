/*
 * Stores and reads whiteboard image strokes through the image-stroke DAO, decoding each record's
 * JSON content into a Stroke to decide what to do. Inserts and updates store the record, except a
 * clear stroke, which instead deletes the strokes of that conversation and conference. Reads key
 * records by conversation id joined with the current token's user id and fetch up to 200.
 */
package com.bravevik.qxt.exhx

import android.text.TextUtils

import com.google.gson.Gson
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.entity.WhiteBoardStrokeImg
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.view.WhiteBoardImgView

object WhiteBoardImgUtils {

    fun insertWhiteBoard(record: WhiteBoardStrokeImg, conferenceId: String?) {
        // A record with null or empty content is dropped without touching the database.
        val stroke = getStrokeFromRecord(record) ?: return
        // type 2 clears the board
        if (stroke.type != WhiteBoardImgView.Stroke.TYPE_CLEAR) {
            DaoManager.getInstance().whiteBoardImgDao().insertStroke(record)
        } else {
            DaoManager.getInstance().whiteBoardImgDao().deleteStrokes(record.conversationId, conferenceId)
        }
    }

    fun getWhiteBoardImgList(conversationId: String, conferenceId: String?): List<WhiteBoardStrokeImg> {
        // If no token is present, the key ends in the text null.
        return DaoManager.getInstance().whiteBoardImgDao()
            .selectStrokes("${conversationId}_${ApiManager.getToken()?.additionalInformation?.id}", conferenceId, 200)

    }

    fun getStrokesByConversationId(conversationId: String, conferenceId: String): List<WhiteBoardImgView.Stroke> {
        return DaoManager.getInstance().whiteBoardImgDao()
            .selectStrokes("${conversationId}_${ApiManager.getToken()?.additionalInformation?.id}", conferenceId, 200)
            .map {
                // Throws if a stored record has empty content; insertWhiteBoard and
                // updateWhiteBoard never write such records.
                getStrokeFromRecord(it)!!
            }.asReversed()
    }

    fun updateWhiteBoard(record: WhiteBoardStrokeImg, conferenceId: String?) {
        val stroke = getStrokeFromRecord(record) ?: return
        // type 2 clears the board
        if (stroke.type != WhiteBoardImgView.Stroke.TYPE_CLEAR) {
            DaoManager.getInstance().whiteBoardImgDao().updateStroke(record)
        } else {
            DaoManager.getInstance().whiteBoardImgDao().deleteStrokes(record.conversationId, conferenceId)
        }
    }

    fun getLastWhiteBoard(conversationId: String): List<WhiteBoardStrokeImg> {
        return DaoManager.getInstance().whiteBoardImgDao().selectLastStroke(conversationId)
    }

    fun getStrokeFromRecord(record: WhiteBoardStrokeImg): WhiteBoardImgView.Stroke? {
        val json = record.content
        return if (TextUtils.isEmpty(json)) {
            // A new Gson is built on each call; malformed JSON makes fromJson throw rather than
            // return null.
            null
        } else Gson().fromJson(json, WhiteBoardImgView.Stroke::class.java)
    }
}
