/*
 * Holds one approval record; every field is nullable, mutable and defaults to null, so a record
 * can be built with any subset set.
 */
package com.bravevik.qxt.beans

/**
 * As a data class, equals, hashCode, toString and copy cover all sixteen constructor fields.
 */
data class EmployeeApproval(
    var approvalMessage: String? = null,
    var cId: Int? = null,
    var createBy: String? = null,
    var createTime: String? = null,
    var invitation: String? = null,
    var message: String? = null,
    var realName: String? = null,
    var id: Int? = null,
    var status: Int? = null,
    var type: Int? = null,
    var uId: Int? = null,
    var updateBy: Int? = null,
    var updateTime: String? = null,

    var companyName: String? = null,
    var nickName: String? = null,
    var headUrl:String? = null
)
