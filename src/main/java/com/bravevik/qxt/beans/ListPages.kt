/*
 * Holds one page of records of any type, plus nullable paging counts.
 */
package com.bravevik.qxt.beans

data class ListPages<T>(
        var current: Int?,
        var pages: String?,
        var records: List<T>?,
        var searchCount: String?,
        var size: String?,
        var total: String?
)
