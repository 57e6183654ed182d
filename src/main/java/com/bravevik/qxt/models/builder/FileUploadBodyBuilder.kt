/*
 * Turns a single file, a list of files, a map of files and a map of extra fields into OkHttp
 * multipart parts. The single file and every file in the list share the field name held in name,
 * while files from fileMap use their own map keys. File names are URL-encoded before they are
 * sent.
 */
package com.bravevik.qxt.models.builder

import com.google.gson.Gson

import java.io.File
import java.net.URLEncoder

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FileUploadBodyBuilder(
    var fileMap : Map<String,File>? = null,
    var name: String? = null,
    val file: File? = null,
    val map: Map<String, Any>? = null,
    val fileList : List<File>? = null
) {

    fun build(): MutableList<MultipartBody.Part> {
        val multipartBuilder = MultipartBody.Builder()

        // Spaces in the shared field name become %20, so "my file" is sent as "my%20file".
        name = name?.replace(" ", "%20")

        file?.let {
            val image: RequestBody? = RequestBody.create(MediaType.parse("multipart/form-data"), it);
            multipartBuilder.addFormDataPart(name, encode(it.name), image)
        }
        fileList?.forEach {
            val image: RequestBody? = RequestBody.create(MediaType.parse("multipart/form-data"), it);
            multipartBuilder.addFormDataPart(name, encode(it.name), image)
        }

        fileMap?.forEach {
            val image:RequestBody? =RequestBody.create(MediaType.parse("multipart/form-data"),it.value)
            val fileName:MultipartBody.Part =  MultipartBody.Part.createFormData("file",it.value.name,image)
            multipartBuilder.addFormDataPart(it.key, encode(it.value.name), image);
        }

        map?.let {
            it.forEach {
                // String values go as plain text fields; any other value is serialized with Gson
                // and sent as an application/json part with no file name.
                if (it.value is String) {
                    multipartBuilder.addFormDataPart(it.key, it.value.toString())
                } else {
                    val body = MultipartBody.create(MediaType.parse("application/json"), Gson().toJson(it.value))
                    multipartBuilder.addFormDataPart(it.key, null, body)
                }
            }
        }

        return multipartBuilder.build().parts()
    }

    private fun encode(value: String): String {
        return URLEncoder.encode(value, "utf-8")
    }
}
