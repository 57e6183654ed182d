/*
 * Plain data holder for one company's record, with its dictionary entries in a nested list.
 */
package com.bravevik.qxt.beans

/**
 * Fields are nullable, so any may be null; times stay unparsed strings, and deleted is an Int here
 * but a Boolean in ChatGroup.
 */
data class Company(
        var account: Int?,
        var accountNonLocked: Int?,
        var address: String?,
        var adversUrl: String?,
        var createBy: Int?,
        var createTime: String?,
        var deleted: Int?,
        var description: String?,
        var id: Int?,
        var legalPerson: String?,
        var licenseUrl: String?,
        var logoUrl: String?,
        var name: String?,
        var personPhone: String?,
        var phoneNumber: String?,
        var telephone: String?,
        var updateBy: Int?,
        var updateTime: String?,
        var companyDictionaryList: List<CompanyDictionary>?
)
