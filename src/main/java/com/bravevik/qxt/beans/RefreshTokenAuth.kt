/*
 * Holds four nullable token fields as read-only values fixed at construction.
 */
package com.bravevik.qxt.beans

data class RefreshTokenAuth(
    val access_token: String?,
    val refresh_token: String?,
    val token_type: String?,
    val expires_in: Long?
    )
