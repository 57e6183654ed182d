package com.bravevik.qxt.models.builder

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

/**
 * Sends delegate unchanged and tells listener how many of its bytes have been written so far.
 */
class ProgressRequestBody(val delegate: RequestBody, val listener: ProgressRequestListener) : RequestBody() {

    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val contentLength = contentLength()
        val countingSink = object : ForwardingSink(sink) {
            var bytesWritten = 0L

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                bytesWritten += byteCount
                listener.onRequestProgress(bytesWritten, contentLength, bytesWritten == contentLength)
            }
        }
        val bufferedSink = Okio.buffer(countingSink)
        delegate.writeTo(bufferedSink)
        bufferedSink.flush()
    }

    interface ProgressRequestListener {
        fun onRequestProgress(bytesWritten: Long, contentLength: Long, done: Boolean)
    }
}
