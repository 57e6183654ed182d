package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.Trends

import io.reactivex.Flowable

import okhttp3.MultipartBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths start with "/", so they resolve from the host root of the base URL. Removing, liking and
 * unliking all go out as GET with the trend id in the query, so nothing is form-encoded. The
 * company list sends only paging values. getTrendsPages picks the user by id and the list kind by
 * type. Both return ListPages, not Page.
 */
interface ITrendsService {

    /**
     * 删除朋友圈
     * @param id 朋友圈id
     * @return 返回删除的结果
     * */
    @GET("/api/trends/removeTrends")
    fun removeTrends(@Query("id") id: Int): Flowable<ApiResponse<Boolean>>

    /**
     * 添加朋友圈
     * @param partList 入参
     * @return 返回添加结果
     * */
    @Multipart
    @POST("/api/trends/addTrends")
    fun addTrends(@Part partList:MutableList<MultipartBody.Part>): Flowable<ApiResponse<Boolean>>

    /**
     * 获取指定的【我的】或【其他】的朋友圈列表
     * @param pageNum 页数
     * @param pageSize 条数
     * @param id 用户id
     * @param type 类型
     * @return 返回获取朋友圈列表
     * */
    @GET("/api/trends/getTrendsPages")
    fun getTrendsPages(@Query("pageNum")pageNum: Int, @Query("pageSize")pageSize: Int,@Query("id")id:Int,@Query("type")type:Int): Flowable<ApiResponse<ListPages<Trends>>>

    /**
     * 获取【单位】朋友圈列表
     * @param pageNum 页数
     * @param pageSize 条数
     * @return 返回获取朋友圈列表
     * */
    @GET("/api/trends/getCompanyTrendsPages")
    fun getAllCompanyTrendsPages(@Query("pageNum")pageNum: Int, @Query("pageSize")pageSize: Int): Flowable<ApiResponse<ListPages<Trends>>>


    /**
     * 根据id获取朋友圈详细
     * @param id 朋友圈id
     * @return 返回获取的结果
     * */
    @GET("/api/trends/getTrendsById/{id}")
    fun getTrendsById(@Path("id") id: Int): Flowable<ApiResponse<Trends>>

    /**
     * 点赞朋友圈
     * @param id 朋友圈id
     * @return 返回点赞的结果
     * */
    @GET("/api/trends/like")
    fun like(@Query("id") id: Int): Flowable<ApiResponse<Boolean>>

    /**
     * 取消点赞朋友圈
     * @param id 朋友圈id
     * @return 返回取消点赞的结果
     * */
    @GET("/api/trends/unlike")
    fun unlike(@Query("id") id: Int): Flowable<ApiResponse<Boolean>>
}
