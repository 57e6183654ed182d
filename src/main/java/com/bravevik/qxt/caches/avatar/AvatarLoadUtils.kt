/*
 * Loads an image URL into an ImageView through Glide as a circle-cropped picture, using one
 * drawable as both placeholder and error image. Relative paths are resolved against
 * ApiManager.baseUrl. URLs whose scheme, host and port match the base URL get an Authorization
 * header built from the current token, and other URLs load without it.
 */
package com.bravevik.qxt.caches.avatar

import android.net.Uri
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import com.bravevik.qxt.apis.ApiManager

object AvatarLoadUtils {

    fun loadInto(url: String?, imageView: ImageView, placeHolder: Int) {
        // Glide rejects loads for a destroyed activity, so loading stops early; non-activity
        // contexts skip this check.
        val activity = imageView.context as? AppCompatActivity
        if (activity?.isDestroyed == true)
            return

        // Example: "avatar/1.png" becomes baseUrl + "/avatar/1.png", while absolute http(s) URLs
        // and null pass through unchanged.
        val urlAdjust = when {
            url == null || url.startsWith("http://") || url.startsWith("https://") -> url
            else -> "${ApiManager.baseUrl}/$url"
        }

        val token = ApiManager.token
        val imageRequest = when {
            urlAdjust != null && isApiHost(urlAdjust) -> {
                // Only the API host (the base URL's scheme, host and port) gets the Authorization
                // header, built from the current token on every request.
                val glideUrl = GlideUrl(urlAdjust, LazyHeaders.Builder()
                        .addHeader("Authorization", "${token?.tokenType} ${token?.value}")
                        .build())

                Glide.with(imageView.context)
                        .load(glideUrl)
            }
            urlAdjust != null -> {
                Glide.with(imageView.context).load(urlAdjust)
            }
            else -> {
                // A null URL still starts a request, so the placeholder set below ends up in the
                // view.
                Glide.with(imageView.context).load("")
            }
        }

        System.currentTimeMillis()
        imageRequest
                .apply(RequestOptions()
                        .placeholder(placeHolder)
                        .error(placeHolder)
                        .circleCrop()
                )
                .into(imageView)
    }

    private fun isApiHost(url: String): Boolean {
        val target = Uri.parse(url)
        val base = Uri.parse("${ApiManager.baseUrl}")
        return target.scheme.equals(base.scheme, ignoreCase = true) &&
                target.host != null &&
                target.host.equals(base.host, ignoreCase = true) &&
                target.port == base.port
    }
}
