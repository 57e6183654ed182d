/*
 * Holds one user's profile, account status flags and audit fields as mutable nullable properties,
 * each defaulting to null so an empty instance can be filled in later.
 */
package com.bravevik.qxt.beans

/**
 * Equality and hashCode use every property, so changing a field changes its hash.
 */
data class User(
    var account: Double? = null,
    var accountNonExpired: Boolean? = null,
    var accountNonLocked: Boolean? = null,
    var createBy: Int? = null,
    var createTime: String? = null,
    var credentialsNonExpired: Boolean? = null,
    var description: String? = null,
    var enUse: Boolean? = null,
    var enabled: Boolean? = null,
    var headUrl: String? = null,
    var id: Int? = null,
    var identityNumber: String? = null,
    var imId: String? = null,
    var imName: String? = null,
    var nickName: String? = null,
    var password: String? = null,
    var phoneNumber: String? = null,
    var proved: String? = null,
    var pyName: String? = null,
    var sex: String? = null,
    var updateBy: Int? = null,
    var updateTime: String? = null,
    var username: String? = null
)
