/*
 * Appends a Throwable's class, message and stack frames to a per-day error file under the log
 * directory. The @Synchronized annotation serializes calls, so entries from different threads
 * don't interleave. Any failure while writing is swallowed.
 */
package com.bravevik.qxt.utils

import java.io.FileWriter
import java.text.SimpleDateFormat

object ExceptionUtils {
    /**
     * 将异常信息追加写入当日的错误日志文件
     */
    @JvmStatic
    @Synchronized
    fun saveException(e: Throwable) {
        try {
            val fullName = (FileStorageUtils.getLogFilePath() + "/"
                    + SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()) + "-error.txt")
            // Append mode keeps earlier entries from the same day, and use closes the writer even
            // on failure.
            FileWriter(fullName, true).use { w ->
                val sbd = StringBuilder()
                sbd.append(SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis()) + "=======================\r\n")
                sbd.append("class:" + e.javaClass.name + "\r\n")
                sbd.append("message:" + e.message + "\r\n")
                val trace = e.stackTrace
                sbd.append("trace:" + "\r\n")
                for (ste in trace) {
                    sbd.append(ste.fileName + "[" + ste.lineNumber + "]:" +
                            ste.toString() + "\r\n")
                }
                sbd.append("\r\n")
                sbd.append("\r\n")
                w.write(sbd.toString())
            }
        } catch (e1: Exception) {
        }
    }
}
