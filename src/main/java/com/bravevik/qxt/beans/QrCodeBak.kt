/*
 * Holds QR code content, path and type; every field defaults to null.
 */
package com.bravevik.qxt.beans

data class QrCodeBak(
        var content: String?=null,
        var path: String?=null,
        var type: Int?=null
)
