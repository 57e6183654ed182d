package com.bravevik.qxt.beans

/**
 * The user's place in a company: role is "owner", "manager" or "member".
 */
data class CompanyUserInfo(
        var companyId: String?,
        var companyName: String?,
        var role: String?
)
