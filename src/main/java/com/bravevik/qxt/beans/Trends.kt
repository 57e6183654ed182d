/*
 * Holds one record's content, media URLs, like data and creator details; every property is a
 * nullable var defaulting to null, so instances can be built empty.
 */
package com.bravevik.qxt.beans

/**
 * Equality, hashCode and copy cover all thirteen properties; note createTime is a Long while
 * updateTime is a String.
 */
data class Trends(
        var cId: Int? = null,
        var content: String? = null,
        var createBy: Int? = null,
        var createTime: Long? = null,
        var externalLink: String? = null,
        var id: Int? = null,
        var imageUrls: String? = null,
        var likeNum: Int? = null,
        var likeuids: String? = null,
        var updateBy: String? = null,
        var updateTime: String? = null,
        var videoUrl: String? = null,
        var companyName: String? = null

)
