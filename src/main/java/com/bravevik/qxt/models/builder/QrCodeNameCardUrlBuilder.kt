/*
 * Configures the base QR code builder for a name card with a uId entry, the namecard scene and an
 * expiry.
 */
package com.bravevik.qxt.models.builder

import com.bumptech.glide.load.model.GlideUrl
import com.bravevik.qxt.qrcode.QrCodeNameCard
import com.bravevik.qxt.utils.TimeUtils

class QrCodeNameCardUrlBuilder(val qrcode: QrCodeNameCard) : QrCodeUrlBuilder() {

    override fun build(): GlideUrl {
        // A missing timeout defaults to the start of today plus 86400000 ms, which is one day.
        super.ext("uId", "${qrcode.userId}")
                .timeout(qrcode.timeout ?: TimeUtils.getDayStart(System.currentTimeMillis()) + 24L * 3600 * 1000)
                .scene("namecard")
        return super.build()
    }
}
