/*
 * Configures the base QR code builder for a chat group with a gId entry, the chatgroup scene and
 * an expiry.
 */
package com.bravevik.qxt.models.builder

import com.bumptech.glide.load.model.GlideUrl
import com.bravevik.qxt.qrcode.QrCodeChatGroup
import com.bravevik.qxt.utils.TimeUtils

class QrCodeChatGroupUrlBuilder(val qrcode: QrCodeChatGroup): QrCodeUrlBuilder() {

    override fun build(): GlideUrl {
        // A missing timeout defaults to the start of today plus 604800000 ms, which is seven days.
        super.ext("gId", "${qrcode.groupId}")
                .timeout(qrcode.timeout ?: TimeUtils.getDayStart(System.currentTimeMillis()) + 7L * 24 * 3600 * 1000)
                .scene("chatgroup")
        return super.build()
    }
}
