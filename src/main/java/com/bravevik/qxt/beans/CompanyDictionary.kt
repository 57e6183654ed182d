/*
 * Holds one dictionary entry; every property defaults to null, so it can be built with no
 * arguments and filled later.
 */
package com.bravevik.qxt.beans

data class CompanyDictionary(
    var cId: Int? = null,
    var content: String? = null,
    var createBy: Int? = null,
    var id: Int? = null,
    var createTime: String? = null,
    var title: String? = null,
    var updateBy: Int? = null,
    var updateTime: String? = null,
    var reorder: Int? = null
)
