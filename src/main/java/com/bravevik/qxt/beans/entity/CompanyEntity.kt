/*
 * Stores a Company as Gson JSON in one of two fields and rebuilds it from there. fromCompany fills
 * dictionaryGson when companyDictionaryList is non-empty, otherwise content. toCompany reads
 * dictionaryGson unless it is null or empty, then falls back to content, so a round trip parses
 * the same JSON. The list helpers convert element by element, keeping order.
 */
package com.bravevik.qxt.beans.entity

import android.text.TextUtils
import com.google.gson.Gson
import com.bravevik.qxt.beans.Company

/**
 * 组织架构实体
 */
data class CompanyEntity (
    var companyId:Int,

    var companyName:String,

    var content:String?=null,

    var dictionaryGson:String?=null
) {
    companion object {
        /**
         * company.id and company.name must be non-null, or the !! throws.
         */
        fun fromCompany(company:Company):CompanyEntity {

            if (company.companyDictionaryList!=null && company.companyDictionaryList!!.size!=0){
                return CompanyEntity(company.id!!, company.name!!, null, Gson().toJson(company))
            }
            return CompanyEntity(company.id!!, company.name!!, Gson().toJson(company), null)
        }

        fun fromCompanyList(companys: List<Company>): List<CompanyEntity> {
            val arrayList = arrayListOf<CompanyEntity>()
            companys.forEach {
                arrayList.add(fromCompany(it))
            }
            return arrayList
        }

        fun convertCompanyList(companys: List<CompanyEntity>): List<Company> {
            val arrayList = arrayListOf<Company>()
            companys.forEach {
                arrayList.add(toCompany(it))
            }
            return arrayList
        }

        fun toCompany(companyEntity: CompanyEntity):Company {
            if (TextUtils.isEmpty(companyEntity.dictionaryGson)){
                return Gson().fromJson(companyEntity.content, Company::class.java)
            }
            return Gson().fromJson(companyEntity.dictionaryGson, Company::class.java)

        }
    }
}
