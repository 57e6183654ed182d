/*
 * Room access to cached company rows: the list returns them all newest id first, getCompany looks
 * one up by id, and both inserts replace a row with the same primary key.
 */
package com.bravevik.qxt.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.bravevik.qxt.beans.entity.CompanyEntity

import io.reactivex.Maybe

@Dao
interface CompanyDao {

    @Transaction
    @Query("select * from company order by id desc")
    fun getCompanyList(): Maybe<List<CompanyEntity>>

    /**
     * The Maybe completes without a value when no row has this id.
     */
    @Transaction
    @Query("select * from company where id = :companyId")
    fun getCompany(companyId: Int): Maybe<CompanyEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(company: CompanyEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(companys: List<CompanyEntity>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDictionary(company: CompanyEntity)
}
