/*
 * Wrapper holding a code, a message and a RefreshTokenAuth payload, each nullable.
 */
package com.bravevik.qxt.beans

data class TotalToken(
        var code: Int?,
        var msg: String?,
        var data: RefreshTokenAuth?)
