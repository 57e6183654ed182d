/*
 * Room DAO for saved draft messages looked up by conversationId. Drafts are written with
 * insert-or-replace, read per conversation, and deleted either per conversation or all at once.
 */
package com.bravevik.qxt.exhx.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bravevik.qxt.exhx.beans.DraftMessage

@Dao
interface DraftMessageDao {
    /**
     * With REPLACE, inserting a draft whose primary key already exists overwrites the stored row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDraftMessage(draft: DraftMessage)

    /**
     * Returns null when the conversation has no saved draft.
     */
    @Query("select * from DraftMessage where conversationId = :conversationId")
    fun selectDraftMessageByConversationId(conversationId: String): DraftMessage?

    @Query("delete from DraftMessage where conversationId = :conversationId")
    fun deleteDraftMessageByConversationId(conversationId: String)

    @Query("delete from DraftMessage;")
    fun clearAllDraftMessages()
}
