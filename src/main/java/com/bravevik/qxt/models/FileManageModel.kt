/*
 * Sends whole-file and chunked uploads, plus upload-key requests, through the Retrofit
 * IFileManageService and passes each result on over EventManager. Every method builds its request,
 * hands it to asApi bound to this model, and in the result lambda posts an Event. Each Event names
 * the class it is meant for and carries a SubType code.
 */
package com.bravevik.qxt.models

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.IFileManageService
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.models.builder.ProgressRequestBody
import com.bravevik.qxt.models.builder.SimpleFileUploadBodyBuilder
import com.bravevik.qxt.service.UploadImgIntentService
import com.bravevik.qxt.service.UploadIntentService

class FileManageModel : BaseModel() {
    protected val service = ApiManager.retrofit.create(IFileManageService::class.java)

    fun addFile(pairList: List<Pair<String, *>>, listener: ProgressRequestBody.ProgressRequestListener) {
        // The same ADD_FILE result is posted twice, addressed once to UploadImgIntentService and
        // once to UploadIntentService.
        service.addFile(SimpleFileUploadBodyBuilder(pairList, listener).build()).asApi(this) {
            EventManager.post(Event(this, UploadImgIntentService::class.java, SubType.ADD_FILE, it))
            EventManager.post(Event(this, UploadIntentService::class.java, SubType.ADD_FILE, it))
        }
    }

    /**
     * The request carries the file name, size and chunk size; its reply is addressed only to
     * UploadIntentService.
     */
    fun getUploadKey(fileName: String, fileSize: Long, chunkSize: Long) {
        service.getUploadKey(fileName, fileSize, chunkSize).asApi(this) {
            EventManager.post(Event(this, UploadIntentService::class.java, SubType.GET_UPLOAD_KEY, it))
        }
    }

    fun chunkUpload(pairList: List<Pair<String, *>>, listener: ProgressRequestBody.ProgressRequestListener) {
        service.chunkUpload(SimpleFileUploadBodyBuilder(pairList, listener).build()).asApi(this) {
            EventManager.post(Event(this, UploadIntentService::class.java, SubType.CHUNK_UPLOAD, it))
        }
    }

    /**
     * These values repeat other models' codes (ADD_FILE and IdentityModel's
     * SAVE_OR_UPDATE_IDENTITY are both 0x01), so a code alone does not identify the model.
     */
    object SubType : BaseModel.SubType() {
        val ADD_FILE = 0x01
        val GET_UPLOAD_KEY = 0x02
        val CHUNK_UPLOAD = 0X03
    }
}
