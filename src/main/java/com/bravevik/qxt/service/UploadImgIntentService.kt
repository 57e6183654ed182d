/*
 * For each intent, this service reads a JSON whiteboard stroke and either uploads its local
 * picture or downloads its remote picture into the edit-image directory, then posts the updated
 * stroke on the default EventBus. Uploads go through FileManageModel: the service registers on
 * EventManager's bus, calls addFile, and receives the result as an event routed from
 * onDispatchEvent to handleEvent and then to handleAddFile, which unregisters. Downloads use
 * DownloadUtil with an anonymous listener that captures that intent's values. The stroke, type and
 * wholePath fields are shared by both paths and are overwritten by each intent.
 */
package com.bravevik.qxt.service

import android.app.IntentService
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.FileManageModel
import com.bravevik.qxt.models.builder.ProgressRequestBody
import com.bravevik.qxt.models.builder.downloadfile.DownloadUtil
import com.bravevik.qxt.utils.FileStorageUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.WhiteBoardImgView

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadImgIntentService : IntentService("UploadImgIntentService"), EventReceiver, ProgressRequestBody.ProgressRequestListener, DownloadUtil.OnDownloadListener {


    /**
     * Decoded from the "stroke" extra on each intent; both paths change this object and post it.
     */
    var stroke: WhiteBoardImgView.Stroke?=null
    var type = 1
    /**
     * Events are matched to this instance by identity in handleEvent.
     */
    var model = FileManageModel()
    /**
     * Reused for every upload and cleared first, so it only ever holds the "file" and "uId" parts.
     */
    val pairList =ArrayList<Pair<String, Any>>()
    var currentProgress = 0
    var currentTime: Long? = null
    override fun onHandleIntent(intent: Intent?) {
        currentTime = System.currentTimeMillis()
        val gson = Gson()
        // Requires a non-null intent; a missing extra leaves stroke null.
        stroke = gson.fromJson(intent!!.getStringExtra("stroke"), WhiteBoardImgView.Stroke().javaClass)
        // type 1 uploads the local picture, anything else downloads the remote one
        type = intent.getIntExtra("type", 1)
        if (type == 1) {
            uploadImg()

        } else {
            downLoadImg()
        }

    }

    fun uploadImg() {
        // A null or empty localUrl shows a toast and returns before registering, so nothing is
        // posted.
        if (TextUtils.isEmpty(stroke?.pic?.localUrl)) {
            ToastUtils.showToast("\u56fe\u7247\u8def\u5f84\u4e0d\u5b58\u5728")
            return
        }
        // The guard avoids registering twice when several upload intents arrive.
        if (!EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.register(this)
        }
        pairList.clear()
        pairList.add(Pair("file", File(stroke?.pic?.localUrl)))
        // Requires a token with non-null additionalInformation.
        pairList.add(Pair("uId", ApiManager.token!!.additionalInformation!!.id.toString()))
        model.addFile(pairList, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onDispatchEvent(event: Event) {
        super<EventReceiver>.onDispatchEvent(event)
    }
    override fun handleEvent(event: Event) {
        when (event.from) {
            // Only ADD_FILE events from this service's own model are handled; all others are
            // ignored.
            model -> when (event.subType) {
                FileManageModel.SubType.ADD_FILE -> handleAddFile(event)
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        EventManager.eventBus.unregister(this)
    }

    /**
     * With code 200, data is the uploaded picture's URL, which is stored with picType before the
     * stroke is posted; other codes show data as a toast. The bus is unregistered in every case,
     * including when content is not an ApiResponse.
     */
    fun handleAddFile(event: Event) {
        val apiResponse = event.content as? ApiResponse<*>
        if (apiResponse != null) {
            if (apiResponse.code != 200) {
                ToastUtils.showToast(apiResponse.data as String)
            } else {
                stroke?.picType = type
                stroke?.pic?.url =  apiResponse.data as String
                Log.i("xuad", apiResponse.data as String + "----------------")
                EventBus.getDefault().post(stroke)
            }
        }
        EventManager.eventBus.unregister(this)
    }

    /**
     * For a URL "a/b/c1", the file name is "c1.jpg", saved in the edit-image directory and fetched
     * from baseUrl + "/a/b/c1". A null URL does nothing.
     */
    fun downLoadImg() {
        val fileUrl = stroke?.pic?.url
        if(fileUrl !=null){
            val path = FileStorageUtils.getEditImageDirPath()
            wholePath = path + "/" + fileUrl.split("/").last() + ".jpg"
            val fileName = fileUrl.split("/").last() + ".jpg"
            // Each download keeps its own stroke, type and path: a later intent overwrites the fields.
            val downloadStroke = stroke
            val downloadType = type
            val downloadPath = wholePath
            DownloadUtil.get().download(ApiManager.baseUrl + "/" + fileUrl, path, fileName, object : DownloadUtil.OnDownloadListener {
                override fun onDownloadSuccess(file: File?) {
                    downloadStroke?.picType = downloadType
                    downloadStroke?.pic?.localUrl = downloadPath
                    EventBus.getDefault().post(downloadStroke)
                }

                override fun onDownloading(progress: Int) {
                }

                override fun onDownloadFailed(e: Exception?) {
                }
            })
        }
    }
    /**
     * Read by the class-level onDownloadSuccess.
     */
    var wholePath:String? = null
    override fun onRequestProgress(bytesWritten: Long, contentLength: Long, done: Boolean) {
        // Integer percent: 512 of 2048 bytes gives 25.
        val nowProgress = (100 * bytesWritten / contentLength).toInt()
        if (currentProgress == nowProgress) {
            return
        } else {
            currentProgress = nowProgress
            val nowTime = System.currentTimeMillis()
            // currentTime only moves forward once more than 1000 ms have passed since its last
            // value.
            if (currentTime!! < nowTime - 1000) {
                currentTime = nowTime
            }

        }
    }

    /**
     * Unlike the anonymous listener in downLoadImg, this reads the current fields, so it reflects
     * whichever intent set them last.
     */
    override fun onDownloadSuccess(file: File?) {
        Log.i("xuad", "onDownloadSuccess---------------" + wholePath)
        stroke?.picType = type
        stroke?.pic?.localUrl = wholePath
        EventBus.getDefault().post(stroke)
    }

    override fun onDownloading(progress: Int) {
        Log.i("xuad", "$progress")
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onDownloadFailed(e: Exception?) {
    }
}
