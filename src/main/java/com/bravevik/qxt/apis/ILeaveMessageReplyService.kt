package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.LeaveMessageReply
import com.bravevik.qxt.beans.ListPages
import io.reactivex.Flowable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 留言回复
 */
interface ILeaveMessageReplyService {

    /**
     * 新增留言回复
     * @param body 实体
     */
    @Headers("Content-Type: application/json")
    @POST("/api/leaveMessageReply/insertSelective")
    fun insertSelective(@Body body: RequestBody): Flowable<ApiResponse<Boolean>>

    /**
     * 搜索留言回复分页
     * @param mId 留言id
     * @param pageNum 页码
     * @param pageSize 页面大小
     */
    @GET("/api/leaveMessageReply/getLeaveMessageReplyPagesByMId")
    fun getLeaveMessageReplyPagesByMId(@Query("mId") mId: Int,
                                       @Query("pageNum") pageNum: Int,
                                       @Query("pageSize") pageSize: Int
    ): Flowable<ApiResponse<ListPages<LeaveMessageReply>>>

}
