package com.bravevik.qxt.qrcode

data class QrCodeChatGroup(
        var groupId: Int
) : QrCodeBase(QrCodeBase.SCENE_CHATGROUP) {
    /**
     * Sets timeout after construction; the primary constructor leaves it null, meaning no expiry.
     */
    constructor(groupId: Int, timeout: Long) : this(groupId) {
        this.timeout = timeout
    }
}
