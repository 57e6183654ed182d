/*
 * Collects QR code parameters through chained setters and turns them into a Glide URL for the
 * server's QR code generator endpoint. Subclasses set their values and then call build here. Build
 * checks the required values, encodes everything into the query string and attaches the current
 * token as an Authorization header.
 */
package com.bravevik.qxt.models.builder

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.utils.SecurityUtils

import java.net.URLEncoder

open class QrCodeUrlBuilder {

    private var timeout: Long? = null
    private var redirectUrl: String? = null
    private var scene: String? = null
    private val ext = mutableMapOf<String, String>()

    fun timeout(timeout: Long): QrCodeUrlBuilder {
        this.timeout = timeout
        return this
    }

    fun redirectUrl(url: String): QrCodeUrlBuilder {
        this.redirectUrl = url
        return this
    }

    fun scene(scene: String): QrCodeUrlBuilder {
        this.scene = scene
        return this
    }

    fun ext(key: String, value: Any): QrCodeUrlBuilder {
        ext[key] = value.toString()
        return this
    }

    open fun build(): GlideUrl {

        // Both checks throw IllegalArgumentException, so timeout and scene must be set before
        // build; redirectUrl and ext entries are optional.
        require(timeout != null) { "timeout can not be null" }
        require(scene != null) { "scene can not be null" }

        val token = ApiManager.token
        val url = with(StringBuilder()) {
            append(ApiManager.baseUrl)
                    .append("/api/QrCode/generator?")
                    .append("scene=").append(scene?.encode())
                    .append("&timeOut=").append(timeout!!.toString().encode())
                    .append("&salt=").append(SecurityUtils.randomPassword().substring(0, 6))
            if (redirectUrl != null) {
                append("&redirectUrl=").append(redirectUrl!!.encode())
            }
            // Extra entries follow in insertion order, with keys and values URL-encoded, so a
            // space becomes +.
            ext.keys.forEach {
                append("&")
                        .append(it.encode())
                        .append("=")
                        .append(ext[it]!!.encode())
            }
            toString()
        }

        return GlideUrl(url, LazyHeaders.Builder().addHeader("Authorization", "${token?.tokenType} ${token?.value}").build())
    }

    private fun String.encode() = URLEncoder.encode(this, "utf-8")

}
