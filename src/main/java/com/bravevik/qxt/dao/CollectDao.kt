/*
 * Reads and writes a user's saved collect rows through Room. Three paged queries return RxJava
 * Maybe lists, and insert, remark update and delete act on rows by id. The reads filter on userId,
 * which defaults to the id in ApiManager's current token and is evaluated at each call.
 */
package com.bravevik.qxt.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.entity.CollectEntity

import io.reactivex.Maybe

@Dao
interface CollectDao {
    /**
     * Pages start at 1, since the offset is (currentPage - 1) * totalSize: page 3 of size 10 skips
     * 20 rows and returns rows 21–30 by ascending id. Without a token userId is null, and userId =
     * NULL matches no row.
     */
    @Transaction
    @Query("select * from collect where userId = :userId and type = :type order by id limit :totalSize offset (:currentPage -1)*:totalSize")
    fun getCollectList(
        type: Int?,
        currentPage: Int,
        totalSize: Int? = 10,
        userId: Int? = ApiManager.token?.additionalInformation?.id
    ): Maybe<List<CollectEntity>>

    @Transaction
    @Query("select * from collect where userId = :userId order by id limit :totalSize offset (:currentPage -1)*:totalSize")
    fun getCollectAllList(
        currentPage: Int,
        totalSize: Int? = 10,
        userId: Int? = ApiManager.token?.additionalInformation?.id
    ): Maybe<List<CollectEntity>>

    /**
     * Each type searches its own column: 1 searches companyName, 2 searches content and 3 searches
     * links. The default empty content gives '%%', which matches any non-null value.
     */
    @Transaction
    @Query("select * from collect where userId = :userId and ((type = 1 and companyName like '%' || :content || '%')or(type = 2 and content like '%' || :content || '%')or(type = 3 and links like '%' || :content || '%')) order by id limit :totalSize offset (:currentPage -1)*:totalSize")
    fun getSearchList(
        content: String? = "",
        currentPage: Int,
        totalSize: Int? = 10,
        userId: Int? = ApiManager.token?.additionalInformation?.id
    ): Maybe<List<CollectEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(company: CollectEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(companys: List<CollectEntity>)

    /**
     * This update and the delete below match on id alone, not on userId.
     */
    @Query("update collect set remark = :remark where id = :collectId")
    fun updateRemark(collectId: Int, remark: String)

    @Query("delete from collect where id = :collectId")
    fun deleteCollectById(collectId: Int)
}
