/*
 * Loads a verification-code image into an ImageView with Glide. The URL is the BASE_URL manifest
 * meta-data value, the /code/image path and a fresh imageId. The id is returned so the caller can
 * send it along with the user's answer.
 */
package com.bravevik.qxt.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.security.SecureRandom
import java.util.UUID

object VerifyCodeImageUtils {
    private val random by lazy {
        val simpleId = System.currentTimeMillis()
        val temp = byteArrayOf(
            (simpleId and 0xff).toByte(),
            (simpleId shr 8 and 0xff).toByte(),
            (simpleId shr 16 and 0xff).toByte(),
            (simpleId shr 24 and 0xff).toByte()
        )
        SecureRandom(temp)
    }
    private var baseUrl: String? = null

    fun loadVerifyCodeInto(view: ImageView): String{
        val baseUrl = getBaseUrl(view.context)
        // A random UUID with its dashes removed gives a 32-character hex id.
        val imageId = UUID.randomUUID().toString().replace("-", "")
        val url = baseUrl + "/code/image?imageId=$imageId"
        Log.e("xuad", url)
        Glide.with(view).load(url).into(view)
        return imageId
    }

    /**
     * Reads BASE_URL from the application's meta-data once and caches it. If the key is missing,
     * baseUrl stays null, !! throws, and the next call reads the meta-data again.
     */
    private fun getBaseUrl(context: Context): String{
        if(baseUrl != null){
            return baseUrl!!
        }
        val appInfo: ApplicationInfo = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        baseUrl = appInfo.metaData.getString("BASE_URL")
        return baseUrl!!
    }
}
