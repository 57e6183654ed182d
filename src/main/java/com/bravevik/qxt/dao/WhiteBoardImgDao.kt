/*
 * Stores whiteboard stroke image rows keyed by conversationId and conferenceId and returns them
 * synchronously in insertIndex order, so the calling thread blocks.
 */
package com.bravevik.qxt.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.bravevik.qxt.beans.entity.WhiteBoardStrokeImg

@Dao
interface WhiteBoardImgDao {
    /**
     * Returns every row of the conversation across all conferences, lowest insertIndex first, with
     * no limit.
     */
    @Query("select * from whiteboardstrokeimg where conversationId=:conversationId order by insertIndex")
    fun selectLastStroke(conversationId: String?): List<WhiteBoardStrokeImg>

    @Query("select * from whiteboardstrokeimg where conversationId=:conversationId and conferenceId=:conferenceId order by insertIndex limit :maxCount")
    fun selectStrokes(conversationId: String?,conferenceId :String?,maxCount: Int): List<WhiteBoardStrokeImg>

    /**
     * With FAIL, a primary key conflict aborts with an exception, so a stored stroke is never
     * overwritten here; updateStroke changes it instead.
     */
    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insertStroke(stroke: WhiteBoardStrokeImg)

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insertStrokeList(list: List<WhiteBoardStrokeImg>);

    /**
     * Both ids must match, and a null argument matches no row because = NULL is never true.
     */
    @Query("delete from whiteboardstrokeimg where conferenceId = :conferenceId and conversationId = :conversationId")
    fun deleteStrokes(conversationId: String?,conferenceId: String?);

    @Update
    fun updateStroke(whiteBoardStrokeImg: WhiteBoardStrokeImg);
}
