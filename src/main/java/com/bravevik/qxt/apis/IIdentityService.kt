package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Identity
import io.reactivex.Flowable
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * 身份信息相关接口
 */
interface IIdentityService {

    /**
     * 获取用户身份信息
     * @param uId 用户id
     */
    @GET("/api/identity/getIdentityByUId/{uId}")
    fun getIdentityByUId(@Path("uId") uId: Int): Flowable<ApiResponse<Identity>>

    /**
     * 保存或更新身份信息
     * @param partList form表单
     */
    @Multipart
    @POST("/api/identity/saveOrUpdateIdentity")
    fun saveOrUpdateIdentity(@Part partList: MutableList<MultipartBody.Part>): Flowable<ApiResponse<Boolean>>

}
