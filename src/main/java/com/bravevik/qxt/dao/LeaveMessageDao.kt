/*
 * Room access to leave_message rows for a company, with paged and single reads and inserts that
 * replace a row with an equal primary key.
 */
package com.bravevik.qxt.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.bravevik.qxt.beans.entity.LeaveMessage

import io.reactivex.Maybe

@Dao
interface LeaveMessageDao {
    /**
     * Newest id comes first: with a page size of 10, page 1 has offset 0 and page 2 has offset 10.
     */
    @Transaction
    @Query("select * from leave_message where companyId =:companyId  order by id desc limit :totalSize offset (:currentPage-1)*:totalSize")
    fun getLeaveMessageList(companyId:Int,currentPage:Int,totalSize:Int? = 10):Maybe<List<LeaveMessage>>

    /**
     * Emits the first matching row when a company has several, and completes empty when it has
     * none.
     */
    @Transaction
    @Query("select * from leave_message where companyId =:companyId ")
    fun getLeaveMessage(companyId:Int):Maybe<LeaveMessage?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(leaveMessage:LeaveMessage)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(list:List<LeaveMessage>)
}
