/*
 * Uploads a chat file in the background, then sends the chat message that points to it. Each
 * intent resets the shared fields. It then either posts the whole file in one request or, above 20
 * MiB, splits it into part files, asks for an upload key and posts the parts one at a time. Server
 * replies come back as bus events on the main thread and are routed by subtype: chunk replies
 * advance currentPos or lead to a final addFile call, and the addFile reply writes the file URL
 * into the message's CONTENT_FILE JSON and sends it. Progress callbacks rewrite that same JSON,
 * throttled to half-second intervals.
 */
package com.bravevik.qxt.service

import android.app.IntentService
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.exhx.FileUploadHelper
import com.bravevik.qxt.exhx.beans.MsgFileBody
import com.bravevik.qxt.models.FileManageModel
import com.bravevik.qxt.models.builder.ProgressRequestBody
import com.bravevik.qxt.utils.FileUtil
import com.bravevik.qxt.utils.SecurityUtils
import com.bravevik.qxt.utils.ToastUtils
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadIntentService : IntentService("UploadIntentService"), EventReceiver, ProgressRequestBody.ProgressRequestListener {
    /**
     * Recipient passed to updateFileMessage for every progress write.
     */
    var toChatUsername: String? = null
    var isGroup: Boolean = false
    /**
     * Time of the last progress write; it is set when the intent starts, so the first message
     * update waits more than 500 ms.
     */
    var currentTime: Long? = null
    var totalSize: Long = 0
    var model: FileManageModel = FileManageModel()
    var localUrl: String? = null
    var message: EMMessage? = null

    /**
     * Paths of the part files. This is null for single-request uploads, which makes
     * deleteChunkFiles do nothing and makes progress use the plain per-request percentage.
     */
    var chunkFileList: List<String>? = null
    var key: String? = null
    var tag = ""
    /**
     * Request parameters, reused and cleared before each request is built.
     */
    val pairList : ArrayList<Pair<String, Any?>> = arrayListOf()
    /**
     * Chunk reply code meaning a part was accepted and more are expected; a 200 chunk reply
     * instead ends the chunk phase, with its data used as the file URL.
     */
    val CODE_CONTINUE_UPLOAD = 201
    var currentProgress = 0
    /**
     * Index of the part being sent; it also offsets the overall progress.
     */
    var currentPos = 0

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes: the single-request limit and the part size given to the
     * splitter and the key request.
     */
    var partFileLength = 20 * 1024 * 1024

    override fun onHandleIntent(intent: Intent?) {
        // The check keeps a reused instance from registering twice; the instance stays subscribed
        // after this method returns, because replies arrive later as events.
        if(!EventManager.eventBus.isRegistered(this))
            EventManager.eventBus.register(this)

        currentTime = System.currentTimeMillis()
        toChatUsername = intent!!.getStringExtra("toChatUsername")
        isGroup = intent.getBooleanExtra("key_chat_type", false)
        totalSize = intent.getLongExtra("totalsize", 0)
        message = intent.getParcelableExtra("SMS_FILE")
        localUrl = intent.getStringExtra("file")
        pairList.clear()
        currentPos = 0
        currentProgress = 0
        chunkFileList = null

        // A file of exactly 20,971,520 bytes still goes in one request; a missing size extra reads
        // as 0 and also takes this path.
        if(totalSize <= partFileLength){
            pairList.add(Pair("uId", ApiManager.token!!.additionalInformation!!.id.toString()))
            pairList.add(Pair("file", File(localUrl)))
            model.addFile(pairList, this)
        } else {
            // Files larger than one part are split and uploaded chunk by chunk
            tag = SecurityUtils.randomFileName()
            chunkFileList = FileUtil.fileList(tag, localUrl, partFileLength)
            // The reply to this key request reaches handleUploadkey.
            model.getUploadKey(intent.getStringExtra("file")!!, totalSize, partFileLength.toLong())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        // Every model's errors reach every receiver: only this upload's own requests end it.
        if (event.error != null && event.from != model) return
        super.onDispatchEvent(event)
    }

    @Throws(HyphenateException::class)
    override fun handleEvent(event: Event) {
        // Only events raised by this service's own model instance are handled.
        if(event.from != model) return
        when(event.subType){
            FileManageModel.SubType.ADD_FILE -> handleAddFile(event)
            FileManageModel.SubType.GET_UPLOAD_KEY -> handleUploadkey(event)
            FileManageModel.SubType.CHUNK_UPLOAD -> handleChunkUpload(event)
        }
    }

    fun handleUploadkey(event: Event) {
        val api = event.content as? ApiResponse<*>
        if (api != null && api.code == 200) {
            // The key accompanies every part request; sending starts at currentPos, which
            // onHandleIntent resets to 0.
            key = api.data as String?
            if (chunkFileList != null && currentPos < chunkFileList!!.size) {
                pairList.clear()
                pairList.add(Pair("key", key!!))
                pairList.add(Pair("file", File(chunkFileList!![currentPos])))
                model.chunkUpload(pairList, this)
            }
        } else {
            // Rejected or missing reply: the shown text is data when present, else msg, and the
            // part files are removed.
            api?.let { ToastUtils.showToast(it.data as String? ?: it.msg) }
            deleteChunkFiles()
            EventManager.eventBus.unregister(this)
        }
    }

    fun handleChunkUpload(event: Event) {
        val api = event.content as? ApiResponse<*>
        if (api != null) {
            if (api.code == 200) {
                // A 200 reply to a part ends the chunk phase: the part files are deleted and the
                // returned data is registered as the file url through addFile, whose reply reaches
                // handleAddFile.
                deleteChunkFiles()
                pairList.clear()
                pairList.add(Pair("uId", ApiManager.token!!.additionalInformation!!.id.toString()))
                pairList.add(Pair("url", api.data))
                model.addFile(pairList, this)
            } else if (api.code == CODE_CONTINUE_UPLOAD) {
                // Example with 3 parts: a 201 after part 0 sends part 1, a 201 after part 1 sends
                // part 2, and a 201 after part 2 reaches the toast.
                currentPos++
                if (chunkFileList != null && currentPos < chunkFileList!!.size) {
                    Log.i("xuad", chunkFileList!!.size.toString() + "____________" + currentPos)
                    pairList.clear()
                    pairList.add(Pair("key", key!!))
                    pairList.add(Pair("file", File(chunkFileList!![currentPos])))
                    model.chunkUpload(pairList, this)
                } else ToastUtils.showToast("文件上传完毕")
            } else {
                ToastUtils.showToast(api.data as String? ?: api.msg)
                deleteChunkFiles()
                EventManager.eventBus.unregister(this)
            }
        }
    }

    /**
     * Transport failures stop the upload the same way rejected replies do.
     */
    override fun handleError(throwable: Throwable) {
        deleteChunkFiles()
        EventManager.eventBus.unregister(this)
    }

    private fun deleteChunkFiles() {
        chunkFileList?.forEach { File(it).delete() }
    }

    @Throws(HyphenateException::class)
    fun handleAddFile(event: Event) {
        if (event.from != model) {
            return
        }
        val api = event.content as? ApiResponse<*>
        if (api != null) {
            if (api.code != 200) {
                ToastUtils.showToast(api.data as String? ?: api.msg)
            } else {
                // CONTENT_FILE holds MsgFileBody JSON; it is parsed, given the server URL and
                // 100%, then written back before the message is sent as a group or single message.
                val json = message?.getStringAttribute("CONTENT_FILE")
                val body = Gson().fromJson(json, MsgFileBody::class.java)

                body.apply {
                    fileUrl = api.data as String?
                    progress = "100%"
                }

                message?.setAttribute("CONTENT_FILE", Gson().toJson(body))
                if (isGroup) FileUploadHelper.sendGroupMessage(message!!) else FileUploadHelper.sendFileMessage(message!!)
            }
        }

        // Runs whatever the reply was, ending this upload's event handling.
        EventManager.eventBus.unregister(this)
    }

    override fun onRequestProgress(bytesWritten: Long, contentLength: Long, done: Boolean) {
        // Skips callbacks whose raw percentage equals the stored value.
        if (currentProgress == (100 * bytesWritten / contentLength).toInt()) {
            return
        }

        if (bytesWritten != 0.toLong() && (chunkFileList?.isNotEmpty() == true)) {
            // Example with 4 parts, currentPos 2, and the part half sent: 50 / 4 = 12, plus (100 /
            // 4) * 2 = 50, giving 62%. Every step uses integer division.
            currentProgress = ((100 * bytesWritten / contentLength).toInt()) / chunkFileList!!.size
            currentProgress += (100 / chunkFileList!!.size) * currentPos
        }else{
            // Whole-file uploads, and callbacks with bytesWritten 0, use the raw percentage.
            currentProgress = (100 * bytesWritten / contentLength).toInt()
        }

        val tempTime = System.currentTimeMillis()
        if (currentTime!! < tempTime - 500) {    //减少UpdateMessage次数，提高效率。
            val json = message?.getStringAttribute("CONTENT_FILE")
            val body = Gson().fromJson(json, MsgFileBody::class.java)

            body.apply {
                progress = "$currentProgress%"
                currentTime = tempTime
                // The service's local path is copied into the body.
                localUrl = this@UploadIntentService.localUrl
            }

            message?.setAttribute("CONTENT_FILE", Gson().toJson(body))
            FileUploadHelper.updateFileMessage(message!!, toChatUsername!!)
            // Records the write time, so the next update waits another 500 ms.
            currentTime = tempTime
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
