package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import io.reactivex.Flowable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * 文件管理
 */
interface IFileManageService {

    /**
     * 获取分片上传key
     * @param fileName 文件名称
     * @param fileSize 文件大小
     * @param chunkSize 文件切片大小
     */
    @FormUrlEncoded
    @POST("/api/fileManage/getUploadKey")
    fun getUploadKey(@Field("fileName") fileName: String,
                     @Field("fileSize") fileSize: Long,
                     @Field("chunkSize") chunkSize: Long
    ): Flowable<ApiResponse<String>>

    /**
     * 分片上传
     * @param partList form表单
     */
    @Multipart
    @POST("/api/fileManage/chunkUpload")
    fun chunkUpload(@Part partList: MutableList<MultipartBody.Part>): Flowable<ApiResponse<String>>

    /**
     * 保存文件信息
     * @param partList form表单
     */
    @Multipart
    @POST("/api/fileManage/addFile")
    fun addFile(@Part partList: MutableList<MultipartBody.Part>): Flowable<ApiResponse<String>>
}
