/*
 * Downloads the file attached to a chat message and keeps the message's "CONTENT_FILE" attribute,
 * a MsgFileBody in JSON, in step with the download. onHandleIntent takes the EMMessage from the
 * "SMS_FILE" extra. download then picks a local path, records it with an empty progress, adds the
 * URL to DownloadUtil.downloadList so the same URL is not fetched twice at once, and starts the
 * transfer. Progress and completion are written back to the attribute on the UI thread and pushed
 * through FileUploadHelper.updateFileMessage. A URL leaves downloadList on success or failure.
 */
package com.bravevik.qxt.service

import android.app.IntentService
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.hyphenate.chat.EMMessage
import com.serenegiant.utils.UIThreadHelper
import com.bravevik.qxt.exhx.FileUploadHelper
import com.bravevik.qxt.exhx.beans.MsgFileBody
import com.bravevik.qxt.models.builder.downloadfile.DownloadUtil
import com.bravevik.qxt.utils.FileStorageUtils
import com.bravevik.qxt.utils.GlideUtils
import com.bravevik.qxt.utils.SecurityUtils
import com.bravevik.qxt.utils.ToastUtils

import java.io.File

class DownloadFileService : IntentService("DownloadFileService"), DownloadUtil.OnDownloadListener {

    /**
     * These fields hold the state of the latest intent. The listener methods below read them;
     * each started download keeps its own copy.
     */
    var message: EMMessage? = null
    var url: String? = null
    var wholePath: String? = null
    var json: String? = null
    override fun onHandleIntent(intent: Intent?) {
        // The !! throws if the service is started with a null intent.
        message = intent!!.getParcelableExtra("SMS_FILE")
        download()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun download() {

        json = (message?.getStringAttribute("CONTENT_FILE"))
        val fileInfoBean: MsgFileBody = Gson().fromJson(json, MsgFileBody::class.java)
        val fileDirPath = FileStorageUtils.getFileDirPath()
        // The last path part of fileName goes after the output of SecurityUtils.randomFileName();
        // a null fileName adds the text "null".
        val newName = "${SecurityUtils.randomFileName()}${fileInfoBean.fileName?.let { File(it).name }}"
        wholePath = "$fileDirPath/$newName"
        //首先将本地路径 进度设置为空
        fileInfoBean.localUrl = wholePath
        fileInfoBean.progress = ""
        // With no fileUrl, nothing is downloaded, and the localUrl and progress set above are
        // never written to the message.
        if (TextUtils.isEmpty(fileInfoBean.fileUrl)) {
            return
        }
        url = GlideUtils.getFilePath(fileInfoBean.fileUrl!!)
        // downloadList holds the URLs being fetched. A URL already in it means another download is
        // under way, so this intent ends without changing the message.
        if (DownloadUtil.downloadList.contains(url)) {
            return
        }

        //必须先设置
        message?.setAttribute("CONTENT_FILE", Gson().toJson(fileInfoBean))
        FileUploadHelper.updateFileMessage(message!!, message!!.from!!)
        Log.i("xuad", "$url")
        if (!DownloadUtil.downloadList.contains(url)) {
            DownloadUtil.downloadList.add(url)
            val msg = message
            val downloadUrl = url
            val path = wholePath
            val fileJson = json
            DownloadUtil.get().download(url, fileDirPath, newName, object : DownloadUtil.OnDownloadListener {
                // lastProgress drops repeated values, so reports of 5, 5, 6 write to the message
                // only for 5 and 6.
                var lastProgress = 0
                override fun onDownloading(progress: Int) {
                    if (lastProgress == progress) {
                        return
                    }
                    lastProgress = progress
                    showProgress(msg, path, progress)
                }

                override fun onDownloadSuccess(file: File?) {
                    finishDownload(msg, downloadUrl, path, fileJson)
                }

                override fun onDownloadFailed(e: Exception?) {
                    e?.printStackTrace()
                    // Removing the URL lets a later intent try the same file again.
                    DownloadUtil.downloadList.remove(downloadUrl)
                    ToastUtils.showToast("下载失败")
                }
            })
        }
    }

    var currentProgress = 0
    override fun onDownloading(progress: Int) {
        if (currentProgress == progress) {
            return
        }
        currentProgress = progress
        showProgress(message, wholePath, progress)
    }

    /**
     * Reads the message's current file body, sets the path and a percentage such as "42%", and
     * saves it back. The work is posted to the UI thread rather than run on the calling thread.
     */
    private fun showProgress(message: EMMessage?, wholePath: String?, progress: Int) {
        UIThreadHelper.runOnUiThread {
            val msgFileBody = FileUploadHelper.getFileCotent(message!!)
            msgFileBody.localUrl = wholePath
            msgFileBody.progress = "${progress}%"
            //必须先设置
            message?.setAttribute("CONTENT_FILE", Gson().toJson(msgFileBody))
            FileUploadHelper.updateFileMessage(message!!, message!!.from!!)
            Log.i("xuad", "${msgFileBody.progress}_____________")
        }

    }

    override fun onDownloadSuccess(file: File?) {
        finishDownload(message, url, wholePath, json)
    }

    private fun finishDownload(message: EMMessage?, url: String?, wholePath: String?, json: String?) {
        UIThreadHelper.runOnUiThread {
            DownloadUtil.downloadList.remove(url)
            // The json was read from the attribute before localUrl and the empty progress were
            // set, so the body is rebuilt from it and the path and "100%" are added here.
            val fileInfoBean: MsgFileBody = Gson().fromJson(json, MsgFileBody::class.java)
            //指定进度为100%
            fileInfoBean.progress = "100%"
            fileInfoBean.localUrl = wholePath
            message?.setAttribute("CONTENT_FILE", Gson().toJson(fileInfoBean))
            FileUploadHelper.updateFileMessage(message!!, message!!.from!!)
        }
    }

    override fun onDownloadFailed(e: Exception?) {
        e?.printStackTrace()
        DownloadUtil.downloadList.remove(url)
        ToastUtils.showToast("下载失败")
    }
}
