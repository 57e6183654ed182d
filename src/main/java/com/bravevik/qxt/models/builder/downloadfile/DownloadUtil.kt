package com.bravevik.qxt.models.builder.downloadfile

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads a url into a file on OkHttp's own threads, reporting progress in whole percent.
 * The listener is called on those threads, not on the main thread.
 */
class DownloadUtil private constructor() {
    private val okHttpClient = OkHttpClient()

    fun download(url: String?, saveDir: String, fileName: String, listener: OnDownloadListener) {
        val request = try {
            Request.Builder().url(url!!).build()
        } catch (e: Exception) {
            // A missing or malformed url fails like a download that could not start.
            listener.onDownloadFailed(e)
            return
        }
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadFailed(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val file = try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code()} for $url")
                        val body = it.body()!!
                        val total = body.contentLength()
                        File(saveDir).mkdirs()
                        val file = File(saveDir, fileName)
                        body.byteStream().use { input ->
                            FileOutputStream(file).use { output ->
                                val buffer = ByteArray(8192)
                                var sum = 0L
                                var read = input.read(buffer)
                                while (read != -1) {
                                    output.write(buffer, 0, read)
                                    sum += read
                                    // Without a known length there is no percentage to report.
                                    if (total > 0) listener.onDownloading((sum * 100 / total).toInt())
                                    read = input.read(buffer)
                                }
                            }
                        }
                        file
                    }
                } catch (e: Exception) {
                    listener.onDownloadFailed(e)
                    return
                }
                listener.onDownloadSuccess(file)
            }
        })
    }

    interface OnDownloadListener {
        fun onDownloadSuccess(file: File?)

        /**
         * progress is 0..100.
         */
        fun onDownloading(progress: Int)

        fun onDownloadFailed(e: Exception?)
    }

    companion object {
        private val instance by lazy { DownloadUtil() }

        /**
         * Urls being downloaded, so that a service does not start the same one twice.
         */
        val downloadList: MutableList<String?> = Collections.synchronizedList(ArrayList<String?>())

        fun get(): DownloadUtil = instance
    }
}
