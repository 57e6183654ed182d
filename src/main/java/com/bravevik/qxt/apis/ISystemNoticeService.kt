package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.SystemNotice

import io.reactivex.Flowable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 获取系统消息[SystemNotice]相关接口
 * */
interface ISystemNoticeService {
    /**
     * 获取系统消息列表
     * @param uId 用户id
     * @param status 接受状态
     * @param messageType 消息类型
     * @param contentType 发送方式
     * @param showBox 是否列表形式显示
     * @param pageNum 页数
     * @param pageSize 条数
     * @return 返回查询的结果
     * */
    @FormUrlEncoded
    @POST("/api/systemMessage/getSystemMessagePages")
    fun getSystemNotices(@Field("uId") uId:Int,
                         @Field("status") status:Int,
                         @Field("messageType")messageType:Int,
                         @Field("contentType")contentType:Int,
                         @Field("showBox")showBox:Boolean,
                         @Field("pageNum")pageNum : Int,@Field("pageSize")pageSize : Int): Flowable<ApiResponse<Page<SystemNotice>>>

}
