/*
 * Saves a favourited item, passed as JSON in the "collect" extra, into the collect table through
 * DaoManager. onHandleIntent parses a CollectEntity and switches on its type. For images, audio
 * and files it picks a local target and rewrites typeContentJson so that localUrl points there. It
 * then downloads the remote copy, or copies a file already on disk. Text is stored at once.
 * Downloads insert the entity only after success, on a new thread, through a listener built by
 * listenerFor.
 */
package com.bravevik.qxt.service

import android.app.IntentService
import android.content.Intent

import com.google.gson.Gson
import com.bravevik.qxt.beans.entity.CollectEntity
import com.bravevik.qxt.beans.entity.typecollect.CollectAudio
import com.bravevik.qxt.beans.entity.typecollect.CollectFile
import com.bravevik.qxt.beans.entity.typecollect.CollectImg
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.models.builder.downloadfile.DownloadUtil
import com.bravevik.qxt.utils.CacheUtil
import com.bravevik.qxt.utils.FileStorageUtils
import com.bravevik.qxt.utils.FileUtil
import com.bravevik.qxt.utils.GlideUtils
import com.bravevik.qxt.utils.ToastUtils

import java.io.File

class CollectIntentService : IntentService("CollectIntentService"), DownloadUtil.OnDownloadListener {


    lateinit var collect: CollectEntity

    override fun onHandleIntent(intent: Intent?) {
        val collectJson = intent?.getStringExtra("collect")
        // Each download gets its own listener holding the entity it was started for.
        collect = Gson().fromJson(collectJson, CollectEntity::class.java)
        // Types other than 1 to 4 match no branch, so nothing is stored.
        when (collect.type) {
            //图片信息
            1 -> {
                val collectImg = Gson().fromJson(collect.typeContentJson, CollectImg::class.java)
                //文件名 使用当前时间的
                val newName = "${System.currentTimeMillis()}.jpg"
                //全路径
                val wholePath = "${FileStorageUtils.getCollectIMGDirPath()}/$newName"
                collectImg.localUrl = wholePath
                collect.typeContentJson = Gson().toJson(collectImg)

                // remoteUrl!! throws if the image has no remote address; the address is passed
                // through GlideUtils.getFilePath before downloading.
                DownloadUtil.get().download(
                    GlideUtils.getFilePath(collectImg.remoteUrl!!),
                    FileStorageUtils.getCollectIMGDirPath(),
                    newName,
                    listenerFor(collect)
                )
            }
            // 语音
            2 -> {
                val collectAudio =
                    Gson().fromJson(collect.typeContentJson, CollectAudio::class.java)

                val newName = "${System.currentTimeMillis()}.amr"
                //全路径
                val wholePath = "${FileStorageUtils.getCollectAudioDirPath()}/$newName"
                collectAudio.localUrl = wholePath
                collect.typeContentJson = Gson().toJson(collectAudio)

                DownloadUtil.get().download(
                    GlideUtils.getFilePath(collectAudio.remoteUrl!!),
                    FileStorageUtils.getCollectAudioDirPath(),
                    newName, listenerFor(collect)
                )
            }
            // 文件
            3 -> {
                val collectFile =
                    Gson().fromJson(collect.typeContentJson, CollectFile::class.java)
                // This is read before localUrl is replaced below, so it still holds the entity's
                // previous local path.
                val originalPaht = collectFile.localUrl
                // File(it).name keeps only the last path part of fileName, so a time of 1000 and
                // "docs/a.pdf" give "1000a.pdf"; a null fileName puts the text "null" into the
                // name.
                val newName = "${System.currentTimeMillis()}${collectFile.fileName?.let { File(it).name }}"
                //全路径
                val wholePath = "${FileStorageUtils.getCollectFileDirPath()}/$newName"
                collectFile.localUrl = wholePath
                collect.typeContentJson = Gson().toJson(collectFile)

                // A file still present at the old path is copied and inserted right here on the
                // worker thread, with a toast; only a missing one is downloaded. The !! throws
                // when there is no previous path.
                if (CacheUtil.fileIsExists(originalPaht!!)) {
                    FileUtil.copyFile(originalPaht, collectFile.localUrl)
                    val collectDao = DaoManager.getInstance().collectDao()
                    collectDao.insert(collect)
                    ToastUtils.showToast("收藏成功")
                } else {
                    DownloadUtil.get().download(
                        GlideUtils.getFilePath(collectFile.remoteUrl!!),
                        FileStorageUtils.getCollectFileDirPath(),
                        newName, listenerFor(collect)
                    )
                }
            }
            // 文本，直接入库
            4 -> {

                // Text needs no file, so the parsed entity is inserted unchanged.
                val collectDao = DaoManager.getInstance().collectDao()
                collectDao.insert(collect)
            }
        }
    }

    override fun onDownloadSuccess(file: File?) {
        Thread {
            val collectDao = DaoManager.getInstance().collectDao()
            collectDao.insert(collect)
        }.start()
     }

    override fun onDownloading(progress: Int) {

    }

    override fun onDownloadFailed(e: Exception?) {
    }

    /**
     * Inserting the captured item rather than reading the collect field means a late completion
     * cannot store the entity of a later intent. Progress and failure are ignored, so a failed
     * download stores nothing.
     */
    private fun listenerFor(item: CollectEntity) = object : DownloadUtil.OnDownloadListener {
        override fun onDownloadSuccess(file: File?) {
            Thread {
                DaoManager.getInstance().collectDao().insert(item)
            }.start()
        }

        override fun onDownloading(progress: Int) {
        }

        override fun onDownloadFailed(e: Exception?) {
        }
    }
}
