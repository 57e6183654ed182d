/*
 * Name-card payload that points at a user id, optionally with an expiry.
 */
package com.bravevik.qxt.qrcode

data class QrCodeNameCard(
        var userId: Int
) : QrCodeBase(QrCodeBase.SCENE_NAMECARD) {
    constructor(userId: Int, timeout: Long) : this(userId) {
        this.timeout = timeout
    }
}
