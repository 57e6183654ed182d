/*
 * Holds a company approval record in nullable, mutable properties; the data class supplies
 * value-based equals, hashCode and copy.
 */
package com.bravevik.qxt.beans

import com.bravevik.qxt.exhx.beans.MsgCompanyVisitBody

/**
 * Only msgCompany and imName default to null; every other argument must be passed, even as null.
 */
data class CompanyApproval(
    var address: String?,
    var approvalMessage: String?,
    var approvalStatus: Int?,
    var createBy: Int?,
    var createTime: String?,
    var creditCode: String?,
    var id: Int?,
    var legalPerson: String?,
    var legalPersonNumber: String?,
    var licensePageUrl: String?,
    var licenseType: Int?,
    var licenseUrl: String?,
    var message: String?,
    var name: String?,
    var updateBy: Int?,
    var updateTime: String?,
    var msgCompany: MsgCompanyVisitBody? = null,
    var imName: String? = null
)
