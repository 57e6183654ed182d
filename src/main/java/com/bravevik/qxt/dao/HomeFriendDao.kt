/*
 * Stores home_friend rows grouped by professionId. A group can be cleared with deleteList and
 * rewritten with insertList, and reads return at most five rows of one group.
 */
package com.bravevik.qxt.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.bravevik.qxt.beans.entity.HomeFriendEntity

import io.reactivex.Maybe

@Dao
interface HomeFriendDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(friend: HomeFriendEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(friends: List<HomeFriendEntity>)

    @Query("delete from home_friend where professionId =:professionId")
    fun deleteList(professionId:Int)

    /**
     * Rows come lowest specTime first, and rows past the fifth are never returned.
     */
    @Query("select * from home_friend where professionId =:professionId order by specTime limit 5")
    fun getFriendListByProfessionId(professionId:Int):Maybe<List<HomeFriendEntity>>
}
