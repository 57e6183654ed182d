package com.bravevik.qxt.exhx.beans

/**
 * @ 文件的消息
 */
data class MsgFileBody(
        var fileName: String? = null, var size: String? = null, var FileType: String? = null,
        var fileUrl: String? = null, var localUrl: String? = null,
        var progress: String? = null,var downloaded: Boolean? = null,var currentTime: Long ? = null
)
