/*
 * Loads images into ImageViews through Glide, with placeholder and error drawables and automatic
 * disk caching. The plain showImageView overloads fill in default drawables and all end at the
 * five-argument form. That form first passes the url through getFilePath, so relative paths are
 * resolved against ApiManager.baseUrl and API-server urls carry the access token. The circle
 * overloads crop the image to a circle and load the url unchanged, and showGif plays a bundled
 * loading animation.
 */
package com.bravevik.qxt.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager

object GlideUtils {

    fun showImageView(context: Context, mImageView: ImageView, url: String) {
        showImageView(context, mImageView, url, R.drawable.ease_default_image)
    }

    fun showImageView(context: Context, mImageView: ImageView, url: String, placeholder: Int) {
        showImageView(context, mImageView, url, placeholder, R.drawable.ease_default_image)
    }

    fun showImageView(context: Context, mImageView: ImageView, url: String, placeholder: Int,
                      error: Int) {
        val options = RequestOptions().placeholder(placeholder).error(error)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context).load(getFilePath(url)).apply(options).into(mImageView)
    }

    /**
     * Resolves a relative path against the API base url and appends the current access token
     * when the resulting url points at the API server.
     */
    fun getFilePath(url: String): String {
        var urlTmp = url
        // A url not starting with "http" (which also covers "https") is treated as a path on the
        // API server: "img/a.png" becomes baseUrl + "/img/a.png" and then gets the token. An
        // absolute url for another host is returned untouched, with no token.
        if (!urlTmp.startsWith("http")) {
            urlTmp = ApiManager.baseUrl + "/" + urlTmp
        } else if (!isApiServerUrl(urlTmp)) {
            return urlTmp
        }
        // The separator is chosen from the original url: "a.png?w=1" gets "&access_token=…" and
        // "a.png" gets "?access_token=…".
        if (url.contains("?")) {
            urlTmp += "&access_token=${ApiManager.getToken()?.value}"
        } else {
            urlTmp += "?access_token=${ApiManager.getToken()?.value}"
        }
        return urlTmp
    }

    private fun isApiServerUrl(url: String): Boolean {
        val base = Uri.parse(ApiManager.baseUrl.toString())
        val target = Uri.parse(url)
        val baseHost = base.host ?: return false
        return baseHost.equals(target.host, ignoreCase = true) && base.port == target.port
    }


    fun showCircleImage(context: Context, mImageView: ImageView, url: String) {
        showCircleImage(context, mImageView, url, R.drawable.ic_default_logo)
    }

    fun showCircleImage(context: Context, mImageView: ImageView, url: String, placeholder: Int) {
        showCircleImage(context, mImageView, url, placeholder, R.drawable.ic_default_logo)
    }

    fun showCircleImage(context: Context, mImageView: ImageView, url: String, placeholder: Int, error: Int) {
        val options = RequestOptions().placeholder(placeholder).error(error)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()
        // Unlike showImageView, the url skips getFilePath, so relative paths are not resolved and
        // no token is added.
        Glide.with(context).load(url).apply(options).into(mImageView)
    }


    fun showGif(context: Context, mImageView: ImageView) {
        Glide.with(context).load(R.drawable.ic_gif_loading).listener(object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                try {
                    (resource as GifDrawable).setLoopCount(java.lang.Float.MAX_VALUE.toInt())
                    return false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // Returning false leaves the failure to Glide's normal handling.
                return false
            }
        }).into(mImageView)

    }
}
