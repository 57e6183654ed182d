/*
 * Describes one job role record; every field defaults to null, so CompanyRoles() builds an empty
 * one.
 */
package com.bravevik.qxt.beans

data class CompanyRoles(
    var cid: Int? = null,
    var content: String? = null,//职务内容
    var createBy: Int? = null,
    var id: Int? = null,
    var createTime: String? = null,
    var title: String? = null,//职务
    var updateBy: Int? = null,
    var updateTime: String? = null
)
