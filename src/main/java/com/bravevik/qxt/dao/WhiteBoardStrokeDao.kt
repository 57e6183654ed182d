/*
 * Stores whiteboard stroke records per conversation and reads them back in insertIndex order,
 * blocking the calling thread.
 */
package com.bravevik.qxt.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.bravevik.qxt.beans.WhiteBoardStrokeRecord

@Dao
interface WhiteBoardStrokeDao {

    /**
     * Returns at most maxCount rows, lowest insertIndex first.
     */
    @Query("select * from whiteboardstrokerecord where conversationId=:conversationId order by insertIndex limit :maxCount")
    fun selectStrokes(conversationId: String?,maxCount: Int): List<WhiteBoardStrokeRecord>

    /**
     * A primary key conflict makes the insert fail with an exception instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insertStroke(stroke: WhiteBoardStrokeRecord)

    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insertStrokeList(list: List<WhiteBoardStrokeRecord>);

    /**
     * Clears every record of the conversation, and a null id deletes nothing.
     */
    @Query("delete from whiteboardstrokerecord where conversationId = :conversationId")
    fun deleteStrokes(conversationId: String?);
}
