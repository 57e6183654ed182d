/*
 * Keeps a local friend cache in friend_cache, with replacing inserts, raw limit/offset paging, a
 * blocking count and several deletes.
 */
package com.bravevik.qxt.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.bravevik.qxt.beans.entity.FriendCacheItem

import io.reactivex.Maybe

@Dao
interface FriendDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(friends:List<FriendCacheItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(friend:FriendCacheItem)

    /**
     * The offset counts rows, not pages: limit 20 with offset 40 skips 40 rows.
     */
    @Query("select * from friend_cache limit :limit offset :offset")
    fun getFriendListFromLocal(limit:Int,offset:Int):Maybe<List<FriendCacheItem>>

    @Query("select count(*) from friend_cache")
    fun getFriendsCount():Int

    @Query("delete from friend_cache")
    fun clearFriends()

    /**
     * Removes every row whose refreshCode differs from the given one. For example, inserting a
     * batch tagged 7 and then calling this with 7 drops the rows left from earlier batches.
     */
    @Query("delete from friend_cache where refreshCode <> :refreshCode")
    fun deleteOtherRefreshCode(refreshCode:Int)

    @Query("delete from friend_cache where id = :friendId")
    fun deleteFriendById(friendId:Int)
}
