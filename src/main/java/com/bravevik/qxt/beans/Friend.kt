/*
 * Holds one friend's profile as a mutable record. Every property is nullable and defaults to null,
 * so an instance can be built with no arguments and filled in field by field.
 */
package com.bravevik.qxt.beans

/**
 * As a data class, equals, hashCode and copy cover all twenty-two properties.
 */
data class Friend(
    var id: Int? = null,
    var description: String? = null,
    var fansCount: Int? = null,
    var follow: Boolean? = null,
    var followCount: Int? = null,
    var headUrl: String? = null,
    var imId: String? = null,
    var imName: String? = null,
    var nickName: String? = null,
    var phoneNumber: String? = null,
    var position: String? = null,
    var proved: Int? = null,
    var pyName: String? = null,
    var remark: String? = null,
    var userName: String? = null,
    var companyInfo: List<CompanyInfo>? = null,
    var sex: String? = null,
    var pyRemark: String? = null,
    var createTime: Long? = null,
    var group: Boolean? = null,
    var major: Boolean? = null,
    var professionId: Int? = null
)
