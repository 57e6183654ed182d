/*
 * Carries the same four nullable token fields as mutable properties.
 */
package com.bravevik.qxt.beans

data class RefreshTokenResponse(
    var access_token: String?,
    var token_type: String?,
    var refresh_token: String?,
    var expires_in: Long?
)
