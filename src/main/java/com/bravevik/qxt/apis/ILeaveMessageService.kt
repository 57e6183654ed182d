package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.entity.LeaveMessage

import io.reactivex.Flowable

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Every path here starts with "/", so Retrofit resolves it from the host root and ignores any path
 * on the base URL. A message's read flag is changed by GET with mId in the query. A reply's read
 * flag is changed by a form-encoded POST field. Parts for insertSelective are sent unnamed, so
 * each part must carry its own form name.
 */
interface ILeaveMessageService {
    /**
     * 添加留言
     * @param partList 入参
     * @return 返回添加结果
     * */
    @Multipart
    @POST("/api/leaveMessage/saveOrUpdateMessage")
    fun insertSelective(@Part partList: MutableList<MultipartBody.Part>): Flowable<ApiResponse<Boolean>>

    /**
     * 获取【单位】留言列表
     * @param cId 单位id
     * @param pageNum 页数
     * @param pageSize 条数
     * @return 返回查询结果
     * */
    @GET("/api/leaveMessage/getLeaveMessagePages")
    fun getLeaveMessagePages(@Query("cId") cId: Int,
                             @Query("pageNum") pageNum: Int,
                             @Query("pageSize") pageSize: Int): Flowable<ApiResponse<ListPages<LeaveMessage>>>

    /**
     * 获取【个人】留言列表
     * @param uId 用户id
     * @param pageNum 页数
     * @param pageSize 条数
     * @return 返回查询结果
     * */
    @GET("/api/leaveMessage/getLeaveMessagePagesUser")
    fun getLeaveMessagePagesUser(@Query("uId") uId: Int,
                                 @Query("pageNum") pageNum: Int,
                                 @Query("pageSize") pageSize: Int): Flowable<ApiResponse<ListPages<LeaveMessage>>>

    /**
     * 更改留言已读状态
     * @param mId 留言消息id
     * @return 返回更改结果
     * */
    @GET("/api/leaveMessage/changeReadStatus")
    fun changeReadStatus(@Query("mId") mId: Int): Flowable<ApiResponse<Boolean>>

    /**
     * 更改留言回复已读状态
     * @param mId 留言消息id
     * @return 返回更改结果
     * */
    @FormUrlEncoded
    @POST("/api/leaveMessageReply/changeStatus")
    fun changeApplyReadStatus(@Field("mId") mId: Int): Flowable<ApiResponse<Boolean>>

}
