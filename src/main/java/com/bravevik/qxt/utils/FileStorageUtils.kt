package com.bravevik.qxt.utils

import android.os.Environment
import java.io.File

/**
 * The app's folders under external storage. Each getter creates its folder when it is missing,
 * so callers can write into the returned path at once.
 */
object FileStorageUtils {
    private fun dir(name: String): String {
        val dir = File(Environment.getExternalStorageDirectory(), "qxt/$name")
        dir.mkdirs()
        return dir.absolutePath
    }

    @JvmStatic
    fun getCollectAudioDirPath() = dir("collect/audio")

    @JvmStatic
    fun getCollectFileDirPath() = dir("collect/file")

    @JvmStatic
    fun getCollectIMGDirPath() = dir("collect/img")

    @JvmStatic
    fun getEditImageDirPath() = dir("editimage")

    /**
     * Files received in chat.
     */
    @JvmStatic
    fun getFileDirPath() = dir("file")

    @JvmStatic
    fun getLogFilePath() = dir("log")

    @JvmStatic
    fun getNameCardSavingPath() = dir("namecard")

    /**
     * Recorded calls.
     */
    @JvmStatic
    fun getRecordDirPath() = dir("record")

    /**
     * Scratch files such as upload chunks; clearing the cache deletes it.
     */
    @JvmStatic
    fun getTempPath() = dir("temp")

    val screenShotDirPath: String
        get() = dir("screenshot")
}
