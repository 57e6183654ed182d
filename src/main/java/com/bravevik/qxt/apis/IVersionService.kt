package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Version

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 操作[Version]相关接口
 * */
interface IVersionService {

    /**
     * 查询最新版本
     * @param appName app名称
     * @return 返回查询的结果
     * */
    @GET("/api/version/getLastVersionByAppPages")
    fun getLastVersionByAppPages(@Query("appName")appName:String): Flowable<ApiResponse<Version>>
}
