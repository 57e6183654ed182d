/*
 * Event carrying a nullable type code, compared against the two constants below, plus three
 * nullable strings.
 */
package com.bravevik.qxt.beans.event

class UpAndDownLoadImgEvent(var type: Int? = null, var progcess: String? = null, var url: String? = null, var localUrl: String? = null) {
    companion object {

        const val TYPE_UPLOAD = 1       //上传
        const val TYPE_DOWNLOAD = 2     //下载
    }


}
