package com.bravevik.qxt.beans

/**
 * msg and data are read as they come from the server, like the fields of a Java bean: data is only
 * there when code is CODE_OK, so compare code with the constants below before reading data.
 */
class ApiResponse<T>(
        val code: Int,
        val msg: String,
        val data: T
) {
    companion object {
        const val CODE_OK = 200

        const val CODE_NOT_IN_CHATGROUP = 1005

        const val CODE_INVALID_REFRESH_TOKEN = 6009
        const val CODE_INVALID_TOKEN = 6008
        const val CODE_INVALID_TOKEN_ERROR = 6001

        const val CODE_LOCAL_EXCEPTION = -1
    }
}
