/*
 * Converts an ordered list of key and value pairs into multipart parts, choosing the kind of part
 * from each value's type. Files become file parts and can report progress through the listener.
 * Maps become URL-encoded form bodies, numbers and strings become plain fields, and other values
 * become JSON. A KEY_FILENAME pair sets the file name for the file that follows it, so order in
 * the list matters.
 */
package com.bravevik.qxt.models.builder

import com.google.gson.Gson

import java.io.File
import java.net.URLEncoder

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SimpleFileUploadBodyBuilder(val list: List<Pair<String, Any?>>, var listener: ProgressRequestBody.ProgressRequestListener? = null) {

    constructor(vararg list: Pair<String, Any?>, listener: ProgressRequestBody.ProgressRequestListener? = null) : this(list.asList(), listener)

    fun build(): MutableList<MultipartBody.Part> {
        // set by a KEY_FILENAME entry, used for the next file part only
        var name: String? = null
        val builder = MultipartBody.Builder()
        list.forEach {
            // Example: (KEY_FILENAME to "a b.jpg") then ("file" to File("x.jpg")) yields a part
            // named file with the file name a+b.jpg. A null value under any other key is sent as
            // the JSON text null.
            when (it.second) {
                is File -> {
                    val asset: RequestBody = MultipartBody.create(MediaType.parse("multipart/form-data"), it.second as File)
                    if (listener != null) {
                        builder.addFormDataPart(it.first, (name ?: (it.second as File).name).encode(), ProgressRequestBody(asset, listener!!))
                    } else {
                        builder.addFormDataPart(it.first, (name ?: (it.second as File).name).encode(), asset)
                    }
                    // Clearing the override keeps it from reaching later files.
                    name = null
                }
                is Map<*, *> -> {
                    // Map keys are cast to String, so any other key type throws
                    // ClassCastException.
                    val body =FormBody.Builder().apply {
                        (it.second as? Map<*, *>)?.forEach {entry ->
                            add(entry.key as String, "${entry.value}")
                        }
                    }.build()
                    builder.addFormDataPart(it.first, null, body)
                }
                else -> if (it.first == KEY_FILENAME) {
                    // The override is kept as given and encoded once when the file is added.
                    name = "${it.second}"
                } else if (it.second is Number || it.second is String) {
                    builder.addFormDataPart(it.first, "${it.second}")
                } else {
                    val body = MultipartBody.create(MediaType.parse("application/json"), Gson().toJson(it.second))
                    builder.addFormDataPart(it.first, null, body)
                }
            }
        }
        return builder.build().parts()
    }

    private fun String.encode(): String {
        return URLEncoder.encode(this, "utf-8")
    }

    companion object {
        const val KEY_FILENAME = "::FILE_NAME"
    }

}
