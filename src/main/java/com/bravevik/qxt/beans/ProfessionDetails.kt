/*
 * Describes a profession with its heat value and one required, non-null Friend.
 */
package com.bravevik.qxt.beans

data class ProfessionDetails(
        var id: Int?,
        var cid: Int?,
        var hot: Int?,
        var major: String?,
        var description: String?,
        var userBaseInfo: Friend
)
