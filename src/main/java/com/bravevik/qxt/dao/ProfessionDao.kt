/*
 * Room access to profession rows: a company's professions in ascending id order, one profession by
 * its own id, and inserts that replace a row with an equal primary key.
 */
package com.bravevik.qxt.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.bravevik.qxt.beans.entity.Profession

import io.reactivex.Maybe

@Dao
interface ProfessionDao {
    @Transaction
    @Query("select * from profession where companyId =:companyId  order by id ")
    fun getProfessionList(companyId:Int): Maybe<List<Profession>>

    /**
     * Completes without a value if no profession has this id.
     */
    @Transaction
    @Query("select * from profession where id =:professionId")
    fun getProfession(professionId:Int): Maybe<Profession?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(profession: Profession)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(list:List<Profession>)
}
