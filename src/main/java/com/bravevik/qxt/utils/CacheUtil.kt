/*
 * Reports and clears the app's cache. The internal cache directory is always included, and the
 * external cache directory is included only while external storage is mounted. getTotalCacheSize
 * sums getFolderSize over those directories and passes the byte total to getFormatSize, which
 * returns a unit string. clearAllCache walks the same directories with the recursive deleteDir.
 * fileIsExists is a separate path check, and none of the methods share state.
 */
package com.bravevik.qxt.utils

import android.content.Context
import android.os.Environment
import android.text.TextUtils

import java.io.File
import java.math.BigDecimal

object CacheUtil {
    /**
     * 获取当前目录的总缓存大小
     */
    fun getTotalCacheSize(context: Context): String {
        // 获取当前app的data缓存目录：/data/data/<package>/cache
        var cacheSize = getFolderSize(context.cacheDir)
        // 如果sd卡存在
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(cacheSize.toDouble())
    }

    /**
     * 清除所有缓存 参数：当前應用上下文對象Context
     */
    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        // 如果存在sdcard，清除sdcard缓存
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    /**
     * 删除方法，参数：文件夹路径
     */
    private fun deleteDir(dir: File?): Boolean {
        // Deletion is depth-first: children are removed before their parent, and the first failed
        // deletion stops the walk and returns false, leaving the rest in place. A plain file skips
        // the loop and is deleted directly.
        if (dir != null && dir.isDirectory) {
            // 获取dir目录下的所有目录或文件，返回保存这些目录或文件绝对路径的字符串数组children
            val children = dir.list()!!
            for (i in children.indices) {
                // 循环遍历时将当前目录下所有的子目录和文件逐一删除
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        // A directory can only be deleted once it is empty, which is why the loop above must run
        // first.
        return dir!!.delete()
    }

    // 获取文件目录的内存大小，参数：文件对象
    fun getFolderSize(file: File): Long {
        var size: Long = 0
        // listFiles gives null for a non-directory or on an I/O error; the !! then throws into the
        // catch, so such input yields 0, and a failure partway through returns the sum counted so
        // far.
        try {
            val fileList = file.listFiles()
            for (aFileList in fileList!!) {
                // 如果是目录则递归计算其大小
                size = if (aFileList.isDirectory) {
                    size + getFolderSize(aFileList)
                } else {
                    size + aFileList.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    // 格式化转换，由于系统计算出来的内存的大小为非规格单位
    fun getFormatSize(size: Double): String {
        // Each tier divides by 1024; for example, 1536 bytes gives 1.5 KB, printed as 1.50KB,
        // while anything under 1024 bytes returns 0K.
        val kiloByte = size / 1024.0
        if (kiloByte < 1) {
            return "0K"
        }
        val megaByte = kiloByte / 1024.0
        if (megaByte < 1) {
            // The value is built from the double's string form, then rounded half-up to two
            // decimal places.
            val result1 = BigDecimal(kiloByte.toString())
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB"
        }
        val gigaByte = megaByte / 1024.0
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toString())
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB"
        }
        val teraBytes = gigaByte / 1024.0
        if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte.toString())
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB"
        }
        val result4 = BigDecimal(teraBytes)
        return (result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB")
    }

    // 检查文件在本地是否存在
    fun fileIsExists(strFile: String?): Boolean {
        // A null or empty path returns false, and an exception while checking the file also yields
        // false.
        if (TextUtils.isEmpty(strFile)) {
            return false
        }
        try {
            val f = File(strFile)
            if (!f.exists()) {
                return false
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }
}
