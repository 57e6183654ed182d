package com.bravevik.qxt.beans.entity

/**
 * Description: - 职业
 */
data class Profession(
        var id: Int?,
        var cId: Int?,
        var major: String?,
        var description: String?,
        var hot: Int?,
        var hidden: Boolean? //是否隐藏
)
