/*
 * Room access to trends rows for a company, with list and single reads, replacing inserts and an
 * update matched on primary key.
 */
package com.bravevik.qxt.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.bravevik.qxt.beans.Trends

import io.reactivex.Maybe

@Dao
interface TrendsDao {
    @Transaction
    @Query("select * from trends where companyId =:companyId ")
    fun getTrendsList(companyId:Int):Maybe<List<Trends>>

    /**
     * Runs the same query as getTrendsList but emits only the first matching row, or nothing when
     * no row matches.
     */
    @Transaction
    @Query("select * from trends where companyId =:companyId ")
    fun getTrends(companyId:Int):Maybe<Trends?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(trends:Trends)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(list:List<Trends>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateTrend(trends:Trends)
}
