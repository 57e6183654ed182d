/*
 * Base for decoded QR payloads: scene selects the subclass, and timeout is an expiry in epoch
 * milliseconds.
 */
package com.bravevik.qxt.qrcode

open class QrCodeBase(
        // scene 标记类型，可确定唯一的子类extends类型
        var scene: String? = null,
        // 二维码失效时间，当前时间大于失效时间，二维码失效
        var timeout: Long? = null
) {
    companion object {
        const val SCENE_NAMECARD = "namecard"
        const val SCENE_CHATGROUP = "chatgroup"
    }
}
