package com.bravevik.qxt.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtil {

    /**
     * Copies from over to, replacing what is there and creating to's folder.
     */
    @JvmStatic
    fun copyFile(from: String?, to: String?) {
        File(from!!).copyTo(File(to!!), true)
    }

    /**
     * Deletes dir with everything in it.
     */
    @JvmStatic
    fun deleteDir(dir: File) {
        dir.deleteRecursively()
    }

    /**
     * Cuts the file at localPath into parts of partLength bytes (the last one shorter) in the temp
     * folder, named tag_0, tag_1, ..., and returns their paths in order; joined back, they are the
     * file.
     */
    @JvmStatic
    fun fileList(tag: String, localPath: String?, partLength: Int): List<String> {
        val parts = ArrayList<String>()
        val buffer = ByteArray(8192)
        FileInputStream(localPath!!).use { input ->
            while (true) {
                var remaining = partLength
                var read = input.read(buffer, 0, minOf(buffer.size, remaining))
                if (read == -1) break
                val part = File(FileStorageUtils.getTempPath(), "${tag}_${parts.size}")
                FileOutputStream(part).use { output ->
                    while (read > 0) {
                        output.write(buffer, 0, read)
                        remaining -= read
                        read = if (remaining == 0) -1 else input.read(buffer, 0, minOf(buffer.size, remaining))
                    }
                }
                parts.add(part.absolutePath)
            }
        }
        return parts
    }

    @JvmStatic
    fun getFileSize(file: File): Long {
        return file.length()
    }

    /**
     * Writes bitmap to dir/fileName with the format's extension (.jpg, .png, .webp); false when it
     * could not be written.
     */
    @JvmStatic
    fun saveImage(bitmap: Bitmap, dir: String, fileName: String, format: Bitmap.CompressFormat, quality: Int): Boolean {
        val extension = when (format) {
            Bitmap.CompressFormat.JPEG -> "jpg"
            Bitmap.CompressFormat.PNG -> "png"
            else -> "webp"
        }
        File(dir).mkdirs()
        return FileOutputStream(File(dir, "$fileName.$extension")).use { bitmap.compress(format, quality, it) }
    }
}
