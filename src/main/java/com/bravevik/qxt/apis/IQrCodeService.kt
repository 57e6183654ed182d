/*
 * Declares Retrofit calls for the QR code endpoints: one fetches a key, the others request
 * generation, and every call returns a Flowable of ApiResponse carrying a String.
 */
package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse

import io.reactivex.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 二维码服务
 * */
interface IQrCodeService {

    /**
     * 获取公钥
     * */
    @POST("/api/QrCode/getPub")
    fun getPublicSignatureKey():Flowable<ApiResponse<String>>

    /**
     * 生成二维码
     * @param body 请求参数（json格式传入）
     * */
    @Headers("Content-Type: application/json")
    @POST("/api/QrCode/generator")
    fun generator(@Body body: RequestBody):Flowable<ApiResponse<String>>

    /**
     * Same path as the POST above, but sent as GET with timeOut and scene as query parameters
     * rather than a JSON body.
     */
    @GET("/api/QrCode/generator")
    fun testQrcode(@Query("timeOut") timeOut:Long, @Query("scene")scene:String): Flowable<ApiResponse<String>>
}
