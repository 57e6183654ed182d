/*
 * Token data holder: value and type with expiry fields, plus nested refresh token and user
 * details.
 */
package com.bravevik.qxt.beans

data class Token(
        var value: String?,
        var tokenType: String?,
        var expiration: Long?,
        var expiresIn: Long?,
        var expired: Boolean?,
        var refreshToken: RefreshToken?,
        var additionalInformation: AdditionalInformation?
) {
    /**
     * Refresh token carrying its own expiration, separate from the outer token's.
     */
    data class RefreshToken(
            var expiration: Long?,
            var value: String?
    )

    /**
     * User account details sent with the token; any field may be null.
     */
    data class AdditionalInformation(
            var id: Int?,
            var imId: String?,
            var imName: String?,
            var imPassword: String?,
            var userName: String?,
            var nickName: String?,
            var havePassword: Boolean?,
            var phoneNumber: String?,
            var proved: Boolean?
    )
}
