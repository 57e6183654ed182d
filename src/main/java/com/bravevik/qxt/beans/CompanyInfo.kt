/*
 * Holds a company's profile and contact details, with every field nullable and mutable.
 */
package com.bravevik.qxt.beans

/**
 * There are no defaults, so callers must pass every field, even when it is null.
 */
data class CompanyInfo(
    var id: Int?,
    var address: String?,
    var description: String?,
    var legalPerson: String?,
    var logoUrl: String?,
    var name: String?,
    var nickName: String?,
    var personPhone: String?,
    var phoneNumber: String?,
    var position: String?,
    var telephone: String?
)
